/*
 * Shows one playlist's songs in a RecyclerView. A tap plays the whole playlist from the chosen
 * song, and each row has a popup menu. The host must be MainActivity, because queueing, playback,
 * playlist and ringtone requests all go through it, and appending uses its playerService. Deletion
 * goes through a DBAdapter built in the constructor. It removes the song from the playlist given
 * by playlistId, then from the in-memory list, and the list is then redrawn.
 */
package com.fensano.mp3.musicplayer.adapters;

import android.app.Activity;
import android.database.SQLException;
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

import com.fensano.mp3.musicplayer.DBAdapter;
import com.fensano.mp3.musicplayer.MainActivity;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.mediaUtils;
import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class playlistSongAdapter extends RecyclerView.Adapter<playlistSongAdapter.MyViewHolder> {

    /**
     * Finds the title, artist and option-menu views once for each inflated view_playlist_song row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView songNameView;
        TextView artistNameView;
        ImageView optionMenuView;

        public MyViewHolder(View view) {
            super(view);
            songNameView = view.findViewById(R.id.txt_song_name);
            artistNameView = view.findViewById(R.id.txt_artist_name);
            optionMenuView = view.findViewById(R.id.img_option_menu);
        }
    }

    private ArrayList<songsItem> songs;
    private MainActivity activity;

    /**
     * Identifies the playlist whose rows the delete action removes. The default 0 is always
     * replaced by the constructor argument.
     */
    private int playlistId = 0;
    private DBAdapter dbAdapter = null;

    /**
     * Casts activity to MainActivity, so any other host throws ClassCastException here at
     * construction. The DBAdapter is built once and is opened and closed around each delete.
     */
    public playlistSongAdapter(Activity activity, ArrayList<songsItem> songs, int playlist_id) {
        this.songs = songs;
        this.activity = (MainActivity) activity;
        this.playlistId = playlist_id;
        this.dbAdapter = new DBAdapter(this.activity);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final TextView songNameTextView = holder.songNameView;
        final TextView artistNameTextView = holder.artistNameView;
        final ImageView optionMenu = holder.optionMenuView;

        songNameTextView.setText(songs.get(position).getTitle());
        artistNameTextView.setText(songs.get(position).getArtist());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters. The queue is replaced with this adapter's list before the
                // index is chosen, so position indexes into the playlist on screen. For example,
                // tapping the third row queues the whole playlist and starts at index 2. The
                // interstitial check runs only after playback has started.
                activity.setPlayerQueue(songs);
                activity.playSongAt(position);
                activity.startPlayback();
                activity.showInterstitialIfDue();
            }
        });

        optionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built from MenuBuilder and MenuPopupHelper, which lets
                // setForceShowIcon below show icons next to the menu items.
                final MenuBuilder popupMenu = new MenuBuilder(activity);
                MenuInflater menuInflater = new MenuInflater(activity);
                menuInflater.inflate(R.menu.playlist_song_menu, popupMenu);
                MenuPopupHelper optionMenu = new MenuPopupHelper(activity, popupMenu, v);
                popupMenu.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        // Each branch looks up the song at the bound position only when its item
                        // is chosen.
                        if (item.getItemId() == R.id.menu_append) {
                            songsItem selectedSong = songs.get(position);
                            // Appending needs the bound music service. The toast is shown only
                            // when the service was there.
                            if (activity.playerService != null) {
                                activity.playerService.addSong(selectedSong);
                                Toast.makeText(activity, "Song Appended", Toast.LENGTH_SHORT).show();
                            }
                        }

                        else if (item.getItemId() == R.id.menu_add_to_playlist) {
                            final songsItem selectedSong = songs.get(position);
                            // The request goes to MainActivity, which is asked to add this one
                            // song to a playlist.
                            activity.requestAddToPlaylist(mediaUtils.ADD_TO_PLAYLIST.SINGLE_SONG, selectedSong);
                        }

                        else if (item.getItemId() == R.id.menu_set_as_ringtone) {
                            // The ringtone is set by song id only when checkWriteSettings returns
                            // true. Otherwise the choice does nothing here.
                            if (activity.checkWriteSettings()) {
                                final  songsItem selectedSong = songs.get(position);
                                activity.setRingtone(selectedSong.getId());
                            }
                        }

                        else if (item.getItemId() == R.id.menu_delete) {
                            final songsItem selectedSong = songs.get(position);
                            // The database row is deleted first. If open or delete throws
                            // SQLException, the list and the screen are left unchanged. The list
                            // entry is removed only after a successful delete, and then every row
                            // is rebound.
                            try {
                                dbAdapter.open();
                                dbAdapter.deletePlaylistSong(playlistId, selectedSong.getId());
                                dbAdapter.close();
                                songs.remove(position);
                                playlistSongAdapter.this.notifyDataSetChanged();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false reports the item as not handled by this callback.
                        return false;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                        LinearLayout linearLayout = new LinearLayout(activity);
                        linearLayout.setBackgroundColor(Color.parseColor("#ff0000"));
                    }
                });
                optionMenu.setForceShowIcon(true);
                optionMenu.show();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_playlist_song, parent, false);
        return new MyViewHolder(view);
    }
}
