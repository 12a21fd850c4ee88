/*
 * Lists songs as rows of title and album. Tapping a row makes the whole list the player queue and
 * starts playing from that row, then lets the activity decide whether to show an interstitial.
 * Each row's option icon opens a popup built from the album song menu, offering append to player,
 * add to playlist, or set as ringtone. The constructor's list is kept by reference, so row
 * positions and queue indices are the same numbers.
 */
package com.fensano.mp3.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.MainActivity;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.mediaUtils;
import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class albumSongAdapter  extends RecyclerView.Adapter<albumSongAdapter.MyViewHolder> {

    /**
     * The list passed to the constructor; binding, queueing and menu actions all read it by
     * position.
     */
    private ArrayList<songsItem> songs;
    private MainActivity activity;

    public albumSongAdapter(Activity activity, ArrayList<songsItem> songs) {
        this.songs = songs;
        // Any Activity that is not a MainActivity makes this cast throw ClassCastException.
        this.activity = (MainActivity) activity;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TextView songName = holder.songName;
        TextView artistName = holder.artistName;
        ImageView optionMenu = holder.optionMenu;

        songName.setText(songs.get(position).getTitle());
        // The view named for the artist receives the album name.
        artistName.setText(songs.get(position).getAlbum());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handing over the full list lets position select the song directly; tapping row 0
                // plays the first song of the list.
                activity.setPlayerQueue(songs);
                activity.playSongAt(position);
                activity.startPlayback();

                // Called only after playback has started.
                activity.showInterstitialIfDue();
            }
        });

        optionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new menu is built and inflated each time the icon is tapped.
                MenuBuilder menuBuilder = new MenuBuilder(activity);
                MenuInflater inflater = new MenuInflater(activity);
                inflater.inflate(R.menu.album_song_menu, menuBuilder);

                // The tapped icon v is the anchor the popup is positioned against.
                MenuPopupHelper optionsMenu = new MenuPopupHelper(activity, menuBuilder, v);
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                        if (item.getItemId() == R.id.menu_append) {
                            // Uses the position captured when this row was last bound.
                            songsItem song = songs.get(position);
                            // Appending, and its message, are skipped when no player exists yet.
                            if (activity.playerService != null) {
                                activity.playerService.addSong(song);
                                Toast.makeText(activity, "Song Appended", Toast.LENGTH_SHORT).show();
                            }

                        } else if (item.getItemId() == R.id.menu_add_to_playlist) {
                            songsItem song = songs.get(position);
                            activity.requestAddToPlaylist(mediaUtils.ADD_TO_PLAYLIST.SINGLE_SONG, song);
                        } else if (item.getItemId() == R.id.menu_set_as_ringtone) {
                            // Nothing is done unless checkWriteSettings returns true.
                            if (activity.checkWriteSettings()) {
                                songsItem song = songs.get(position);
                                activity.setRingtone(song.getId());

                            }
                        }
                        // false tells the menu the item was not handled here.
                        return false;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menuBuilder) {
                        LinearLayout linearLayout = new LinearLayout(activity);
                        linearLayout.setBackgroundColor(Color.parseColor("#ff0000"));
                    }
                });
                // Icons of the menu items are drawn even though popups hide them by default.
                optionsMenu.setForceShowIcon(true);
                optionsMenu.show();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_song, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Exposes the bound list itself, not a copy.
     */
    public ArrayList<songsItem> getSongs() { return songs; }

    /**
     * Caches the title, second text line and option icon, each looked up once when the holder is
     * created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView songName, artistName;
        ImageView optionMenu;

        public MyViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.txt_song_name);
            artistName = itemView.findViewById(R.id.txt_artist_name);
            optionMenu = itemView.findViewById(R.id.img_option_menu);

        }
    }
}
