/*
 * Shows a title-less dialog listing every stored playlist by name, read through DBAdapter when the
 * dialog is created. loadPlaylists fills the playlists field, and the inner BaseAdapter reads that
 * shared field directly for its count and rows. For this reason the list is built before the
 * adapter is attached to listView.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensano.mp3.musicplayer.model.playlistItem;

import java.util.ArrayList;

public class savePlayListDialog extends Dialog implements
        android.view.View.OnClickListener {


    public Activity hostActivity;

    private ListView listView;
    private customerAdapter adapter;

    /**
     * Created in the constructor from the host activity and kept open only for the span of one
     * load.
     */
    private DBAdapter database;

    private ArrayList<playlistItem> playlists;



    public interface callbackListner {
    }



    /**
     * Only id and name are read for each playlist; song counts are not queried here, so each row's
     * count text is left empty.
     */
    private void loadPlaylists() {
        playlists = new ArrayList<>();
        database.open();
        Cursor playlistCursor = database.getPlaylists();
        for (int i = 0; i < playlistCursor.getCount(); i++) {
            playlistCursor.moveToPosition(i);
            int playlistId = playlistCursor.getInt(playlistCursor.getColumnIndex("_id"));
            String playlistName = playlistCursor.getString(playlistCursor.getColumnIndex("playlist_name"));

            playlistItem item = new playlistItem();
            item.setId(playlistId);
            item.setName(playlistName);

            playlists.add(item);
        }
        playlistCursor.close();
        database.close();
        // The adapter keeps no copy of its own and reads the outer playlists field on every call.
        adapter = new customerAdapter(hostActivity);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_save_playlist_dialog);
        listView = findViewById(R.id.list_view);

        // Runs after setContentView and after listView is found, because loading attaches the
        // adapter to that view.
        loadPlaylists();

    }

    public savePlayListDialog(Activity activity) {
        super(activity);
        this.hostActivity = activity;
        this.database = new DBAdapter(activity);
    }


    public class customerAdapter extends BaseAdapter {
        /*Adapter class to display the item*/

        private Activity activity;

        public customerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Row count follows the outer list, e.g. three stored playlists give three rows.
            return playlists.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself, boxed, rather than the playlistItem at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View row = view;

            ViewHolder holder;
            // A null view means there is no row to recycle, so a new one is inflated and its
            // holder is stored as the tag; recycled rows reuse that holder and skip findViewById.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.view_playlist_dialog, null);
                holder = new ViewHolder();

                holder.nameView = row.findViewById(R.id.txt_playlist_name);
                holder.countView = row.findViewById(R.id.txt_song_count);
                row.setTag(holder);
            } else {

                holder = (ViewHolder) row.getTag();
            }


                // Both fields are set on every bind, so a recycled row keeps no text from its
                // previous position.
                holder.nameView.setText(playlists.get(position).getName());
                holder.countView.setText("");

            return row;
        }

        public class ViewHolder{
            public TextView nameView;
            public TextView countView;

        }
    }

}
