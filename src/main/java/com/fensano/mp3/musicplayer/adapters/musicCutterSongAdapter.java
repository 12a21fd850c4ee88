/*
 * Lists songs for the music cutter in a RecyclerView and hands a tapped song's file to
 * CutterActivity. Each row shows the title and artist from the shared songs list, and the row's
 * option menu is hidden. A tap first asks the host activity for write-settings permission. Only
 * after that does it start the cutter for a result, so the host receives the outcome under request
 * code 100.
 */
package com.fensano.mp3.musicplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.MainActivity;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.edit.CutterActivity;
import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.musicCutterSongActivity;

import java.util.ArrayList;

public class musicCutterSongAdapter extends RecyclerView.Adapter<musicCutterSongAdapter.MyViewHolder> {

    /**
     * Finds the row's views once for each inflated view_song layout, so binding does not search
     * the view tree again.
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
            // Hide the option menu view
            optionMenuView.setVisibility(View.GONE);
        }
    }

    private ArrayList<songsItem> songs;
    // The cutter list, or MainActivity when the list is its musicCutterFragment.
    private Activity activity;

    /**
     * The list is kept by reference. Changes the caller makes to it show once the adapter is
     * notified. The host must be a MainActivity or a musicCutterSongActivity, because the row
     * click handler casts to one of the two, and any other host throws ClassCastException on the
     * first tap.
     */
    public musicCutterSongAdapter(Activity activity, ArrayList<songsItem> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    /**
     * Does nothing for a null song. The intent passes the file path under "fileName" and sets
     * "was_get_content_intent" to false. Any exception from building or starting the intent is
     * swallowed, so a failed launch leaves the screen as it was.
     */
    private void openCutter(songsItem songItem) {
        if (songItem != null) {
            String filePath = songItem.getPath();
            try {

                    Intent intent = new Intent(activity, CutterActivity.class);
                    intent.putExtra("was_get_content_intent", false);
                    intent.putExtra("fileName", filePath);
                    activity.startActivityForResult(intent, 100);
            } catch (Exception e) {}
        }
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
                final songsItem selectedSong = songs.get(position);
                // Proceed with Cutting the Music File
                if (activity instanceof MainActivity ? ((MainActivity) activity).checkWriteSettings()
                        : ((musicCutterSongActivity) activity).requestWriteSettingsPermission()) {
                    // The cutter opens only when the host's write-settings check returns true.
                    // Otherwise the tap does nothing here.
                    openCutter(selectedSong);
                }
            }
        });
    }

    /**
     * The layout is inflated without attaching it to the parent, because RecyclerView adds the
     * returned view itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_song, parent, false);

        return new MyViewHolder(view);
    }
}
