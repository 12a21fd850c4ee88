/*
 * Shows a search box that suggests songs by title as the user types. The adapter supplies a filter
 * that runs a song search with the typed text on a worker thread. On the UI thread it then
 * replaces the adapter's list with the matches and refreshes the dropdown. Each suggestion row
 * shows a song title, and picking a suggestion puts that title into the box.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class CountriesActivity extends Activity {

    private static final String[] COUNTRIES = new String[]{"Belgium", "France", "Italy", "Germany", "Spain"};
    AutoCompleteTextView songSearchView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        songSearchView = findViewById(R.id.auto_complete_view_songs);
        // Suggestions start only after two characters have been typed.
        songSearchView.setThreshold(2);
        ArrayList<songsItem> songs = new ArrayList<songsItem>();
        // The adapter starts with an empty list, which the filter fills.
        songSearchView.setAdapter(new searchSongAdapter(this, R.layout.view_search_song, songs));

    }

    /**
     * songs is the same list handed to ArrayAdapter. Clearing and refilling it in place, on the UI
     * thread, changes what both see.
     */
    public class searchSongAdapter extends ArrayAdapter<songsItem> implements Filterable {
        Context context;
        ArrayList<songsItem> songs = null;
        int layoutResId;

        public searchSongAdapter(Context context, int layoutResourceId, ArrayList<songsItem> songs) {
            super(context, layoutResourceId, songs);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.songs = songs;
        }

        @Override
        public int getCount() {
            // Counts the shared list directly, so the dropdown size follows whatever
            // publishResults put there.
            return songs.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    // A null constraint leaves values null and count 0, so the list is kept and
                    // the adapter is invalidated.
                    if (constraint != null) {


                        // A list of its own on this worker thread; publishResults moves it into songs.
                        ArrayList<songsItem> found = songLoader.searchSongs(CountriesActivity.this, constraint.toString());

                        System.out.println("songsItem detail count====" + found.size());
                        results.values = found;
                        results.count = found.size();


                    }
                    return results;
                }

                // A picked song goes into the box as its title.
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((songsItem) resultValue).getTitle();
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // songs changes here, on the UI thread that draws the rows.
                    if (results.values != null) {
                        songs.clear();
                        songs.addAll((ArrayList<songsItem>) results.values);
                    }
                    // A count of 0, including an empty search result, invalidates the adapter
                    // instead of reporting a data change.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();

                    } else {
                        notifyDataSetInvalidated();

                    }
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; the holder stored as its tag when it was
            // first inflated saves a second findViewById.
            View row = convertView;
            System.out.println("position=======" + position);
            WeatherHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);

                holder = new WeatherHolder();
                holder.songNameText = row.findViewById(R.id.txt_song_name);

                row.setTag(holder);
            } else {
                holder = (WeatherHolder) row.getTag();
            }

            // position indexes the shared list, which changes only on the UI thread, so it stays
            // within getCount.
            songsItem song = songs.get(position);
            holder.songNameText.setText(song.getTitle());


            return row;
        }

        class WeatherHolder {
            TextView songNameText;
        }
    }
}
