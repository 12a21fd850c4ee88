/*
 * Backs a filterable song list with an ArrayAdapter over one mutable list. The Filter runs a song
 * search for the typed text on a worker thread. Then, on the UI thread, it replaces the list's
 * contents with the results and tells the view whether anything was found. getView fills the title
 * and artist into a recycled or newly inflated row.
 */
package com.fensano.mp3.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.songLoader;

import java.util.ArrayList;

public class searchSongAdapter extends ArrayAdapter<songsItem> implements Filterable {

    ArrayList<songsItem> songs = null;
    int layoutResId;
    Context context;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater. The same
     * list instance is given both to ArrayAdapter and to the songs field.
     */
    public searchSongAdapter(Context context, int layoutResourceId, ArrayList<songsItem> songs) {
        super(context, layoutResourceId, songs);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.songs = songs;
    }

    /**
     * Indexes the current, possibly filtered, list. A position taken before the last publish may
     * point at a different song, or throw IndexOutOfBoundsException if the list has shrunk.
     */
    public songsItem songAt(int position) {
        return songs.get(position);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Create filter results object
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // A null constraint leaves values null and count 0. publishResults then keeps the
                // old list but invalidates the view.
                if (constraint != null) {
                    // Runs on a worker thread, so the results go into a new list; the shown list
                    // changes only in publishResults.
                    ArrayList<songsItem> found = songLoader.searchSongs(context, constraint.toString());
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
                // The list passed to the constructor is refilled in place on the UI thread.
                // ArrayAdapter holds that same list, so it sees the new contents without
                // reassignment.
                if (filterResults != null && filterResults.values != null) {
                    songs.clear();
                    songs.addAll((ArrayList<songsItem>) filterResults.values);
                }
                // A non-null result with no songs clears the list and also takes the invalidated
                // branch. For example, a search returning 3 songs refills the list with those 3
                // and calls notifyDataSetChanged.
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        viewHolder holder = null;
        // Only a newly inflated row gets a new holder, which is stored as its tag. A recycled row
        // reuses its tag, so each row keeps the holder for its own views.
        if (row == null) {
            row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            holder = new viewHolder();
            holder.titleView = row.findViewById(R.id.txt_song_name);
            holder.artistView = row.findViewById(R.id.txt_artist_name);

            row.setTag(holder);
        } else {
            holder = (viewHolder) row.getTag();
        }
        songsItem song = songs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());
        return row;
    }

    /**
     * Holds the two text views found once for each inflated row.
     */
    class viewHolder {
        TextView titleView;
        TextView artistView;
    }
}
