/*
 * Lists the app's saved playlists in a dialog and lets the user choose one or name a new one. The
 * constructor only stores the activity and listener and creates the DBAdapter; onCreate inflates
 * the layout and calls loadPlaylists, which reads each playlist with its song count from the
 * database and attaches a new CustomAdapter. A row tap, or Save in the nested AlertDialog from
 * showNewPlaylistDialog, closes this dialog before the listener is called. Each database read or
 * write opens dbAdapter just around itself and closes it afterwards.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.playlistItem;

import java.util.ArrayList;

/**
 * Picks an existing playlist or creates a new one. Either way, the dialog closes and the playlist
 * id goes to listener.onPlaylistSelected.
 */
public class tempPlayListDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    private DBAdapter dbAdapter = null;
    /**
     * May be null; both places that report a playlist check it before calling.
     */
    private callbackListner listener = null;
    /**
     * Replaced with a new list by each loadPlaylists call, and the new adapter then holds that
     * list.
     */
    private ArrayList<playlistItem> playlists;

    private LinearLayout newPlaylistLayout;
    private RecyclerView recyclerView;
    private CustomAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    public interface callbackListner {
        void onPlaylistSelected(int playlistId);
    }

    public tempPlayListDialog(Activity activity, callbackListner listener) {

        super(activity);


        this.activity = activity;
        this.listener = listener;

        // Created here but opened only for the length of each query or insert.
        dbAdapter = new DBAdapter(activity);
        playlists = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_save_playlist_dialog);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        newPlaylistLayout = findViewById(R.id.ly_new_playlist);
        newPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPlaylistDialog();
            }
        });

        // Runs after recyclerView is found, because loadPlaylists sets the adapter on it.
        loadPlaylists();


    }

    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        private ArrayList<playlistItem> playlists;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView playlistName, songCount;
            ImageView optionMenu;

            public MyViewHolder(View itemView) {

                super(itemView);
                playlistName = itemView.findViewById(R.id.txt_playlist_name);
                songCount = itemView.findViewById(R.id.txt_song_count);
                optionMenu = itemView.findViewById(R.id.img_option_menu);

            }
        }

        public CustomAdapter(ArrayList<playlistItem> arr) {
            playlists = arr;
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            TextView playlistName = holder.playlistName;
            TextView songCount = holder.songCount;

            ImageView optionMenu = holder.optionMenu;
            // Rows here are read-only, so the option icon is hidden and only a tap on the whole
            // row acts.
            optionMenu.setVisibility(View.GONE);

            playlistName.setText(playlists.get(position).getName());
            // The count comes from loadPlaylists; for example a playlist with 3 song ids shows "3
            // Songs".
            songCount.setText(playlists.get(position).getCount() + " Songs");


            // Setting clicklistener of playlist
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener receives the playlist's database id, not its row position.
                    int playlistId = tempPlayListDialog.this.playlists.get(position).getId();
                    dismiss();
                    if (listener != null)
                        listener.onPlaylistSelected(playlistId);

                }
            });

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_playlist_dialog, parent, false);

            return new MyViewHolder(v);
        }


    }

    private void showNewPlaylistDialog() {


        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        builder.setTitle("Title");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog, null);
        final EditText nameEdit = view.findViewById(R.id.edt_new_playlist);
        builder.setView(view);


        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                String playlistName = nameEdit.getText().toString();
                // A name made only of spaces passes the button guard below but not this check.
                if (playlistName.trim().equals("")) {
                    Toast.makeText(getContext(), "Please enter playlist name", Toast.LENGTH_SHORT).show();
                    nameEdit.requestFocus();
                } else {

                    dbAdapter.open();
                    // insertPlaylist returns the new row id as a long, which is turned into an int
                    // through its text form, so an id beyond the int range would make parseInt
                    // throw NumberFormatException.
                    long playlistId = dbAdapter.insertPlaylist(playlistName);
                    dbAdapter.close();

                    // Closes the picker itself; the name dialog is closed by its own Save button.
                    tempPlayListDialog.this.dismiss();
                    if (listener != null)
                        listener.onPlaylistSelected(Integer.parseInt("" + playlistId));



                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Save starts disabled and the watcher below toggles it; getButton is called after show
        // because the buttons exist only once the dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);


        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() == 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }

            }
        });

    }


    private ArrayList<playlistItem> loadPlaylists() {

        playlists = new ArrayList<>();

        dbAdapter.open();
        Cursor cursor = dbAdapter.getPlaylists();

        // Each playlist row is read by index; its song count comes from a second cursor over that
        // playlist's song ids, which is closed right after counting.
        for (int i = 0; i < cursor.getCount(); i++) {


            cursor.moveToPosition(i);
            int playlistId = cursor.getInt(cursor.getColumnIndex("_id"));
            String playlistName = cursor.getString(cursor.getColumnIndex("playlist_name"));

            System.out.println("playlist id here=====" + playlistId);
            System.out.println("playlist name here=====" + playlistName);


            Cursor songIdCursor = dbAdapter.getPlaylistSongIds(playlistId);
            int songsCount = songIdCursor.getCount();
            songIdCursor.close();

            System.out.println("playlist songsCount here=====" + songsCount);

            playlistItem item = new playlistItem();
            item.setId(playlistId);
            item.setName(playlistName);
            item.setCount(songsCount);

            playlists.add(item);

        }
        cursor.close();
        // Closed only after every playlist and its count have been read, since the song-id queries
        // run on the same open connection.
        dbAdapter.close();

        // A new adapter is attached on every load, so the rows shown match this call's result.
        adapter = new CustomAdapter(playlists);
        recyclerView.setAdapter(adapter);

        return playlists;

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }

    }


}
