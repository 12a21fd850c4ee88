/*
 * Lists the stored playlists with their song counts in a vertical RecyclerView and lets the user
 * create, rename, delete, play or append a playlist. Each database change wraps its DBAdapter call
 * in open and close and is followed by reloadPlaylists. That method rebuilds the whole list from
 * the database and installs a new adapter instead of notifying the old one. The viewCreated flag
 * gates the reloads that callers outside onCreateView can trigger, because recyclerView exists
 * only after inflation. Playback and queue actions are handed to the hosting MainActivity.
 */
package com.fensano.mp3.musicplayer;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.playlistItem;
import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class playlistsFragment extends Fragment {
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MainActivity mainActivity = null;
    private CustomAdapter adapter;
    /**
     * Built before the fragment is attached; onCreateView replaces it with an adapter bound to the
     * host activity before any database call is made.
     */
    private DBAdapter database = new DBAdapter(getActivity());
    private LinearLayout newPlaylistButton;

    /**
     * Backs the current adapter and is reassigned on each reload; row taps read from it by
     * position.
     */
    private ArrayList<playlistItem> playlistItems;

    /**
     * Holds the text last submitted in the create or rename dialog, shared by both dialogs.
     */
    String playlistName = "";
    /**
     * Set once the view is inflated; setUserVisibleHint and refreshPlaylists do nothing before
     * that, since reloadPlaylists needs recyclerView.
     */
    private boolean viewCreated = false;
    /**
     * Only OK deletes, shows the toast and rebuilds the list; CANCEL just closes the dialog.
     */
    private void confirmDeletePlaylist(final int playlistId, final String name) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Are you sure ?");
        alertDialog.setMessage("Delete playlist '" + name + "' ?");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePlaylist(playlistId);
                Toast.makeText(mainActivity, "Playlist '" + name + "' has been deleted.", Toast.LENGTH_SHORT).show();
                reloadPlaylists();
            }
        });
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
    }

    /**
     * Opens the shared name-entry layout prefilled with the current name; Update writes the new
     * name under the same id.
     */
    private void showRenameDialog(final int playlistId, String currentName) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Title");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.view_dialog, null);
        final EditText editText = view.findViewById(R.id.edt_new_playlist);
        // Concatenating with an empty string turns a null name into the text "null" rather than
        // passing null to setText.
        editText.setText("" + currentName);
        alertDialog.setView(view);
        alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playlistName = editText.getText().toString();
                // The empty check backs up the disabled button. A name of only spaces passes the
                // button but not this check.
                if (playlistName.trim().equals("")) {
                    Toast.makeText(getContext(), "Please enter playlist name", Toast.LENGTH_SHORT).show();
                    editText.requestFocus();
                } else {
                    // Open, write and close wrap the single call, and the list is rebuilt only
                    // after the database is closed.
                    database.open();
                    database.renamePlaylist(playlistId, playlistName);
                    database.close();
                    reloadPlaylists();
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        // The button can be looked up only after show(). It starts disabled even though the field
        // is prefilled, so the name must be edited before Update can be pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tracks length only, e.g. typing "a" enables the button and deleting back to
                // length 0 disables it again.
                if (s.length() == 0)
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                else
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
    }

    /**
     * Any exception from open or delete is printed and swallowed, so the caller's toast and reload
     * still run afterwards.
     */
    private void deletePlaylist(int playlistId) {
        try {
            database.open();
            database.deletePlaylist(playlistId);
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog flow as rename but with an empty field; Save inserts a new playlist row under
     * the typed name.
     */
    private void showCreateDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Title");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.view_dialog, null);
        final EditText editText = view.findViewById(R.id.edt_new_playlist);
        alertDialog.setView(view);
        alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playlistName = editText.getText().toString();
                // The trimmed text decides whether the name is accepted, but the untrimmed text is
                // what gets stored.
                if (playlistName.trim().equals("")) {
                    Toast.makeText(getContext(), "Please enter playlist name", Toast.LENGTH_SHORT).show();
                    editText.requestFocus();
                } else {
                    database.open();
                    database.insertPlaylist(playlistName);
                    database.close();
                    reloadPlaylists();
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        // Starts disabled because the field is empty; the watcher below enables it once any text
        // is entered.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                else
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
    }

    /**
     * Walks the playlist cursor row by row and, for each playlist, runs a second query just to
     * count its song ids, so a reload with n playlists runs n + 1 queries. The database stays open
     * for the whole loop, and both cursors are closed before close(). The returned list is also
     * the new adapter's data.
     */
    private ArrayList<playlistItem> reloadPlaylists() {
        playlistItems = new ArrayList<>();

        database.open();
        Cursor playlistCursor = database.getPlaylists();
        for (int i = 0; i < playlistCursor.getCount(); i++) {
            playlistCursor.moveToPosition(i);
            // Columns are looked up by name, so the playlist query must return columns named _id
            // and playlist_name.
            int playlistId = playlistCursor.getInt(playlistCursor.getColumnIndex("_id"));
            String playlistName = playlistCursor.getString(playlistCursor.getColumnIndex("playlist_name"));
            Cursor songIdCursor = database.getPlaylistSongIds(playlistId);
            // Only the row count is used, e.g. a playlist linked to three songs shows "3 Songs".
            int songCount = songIdCursor.getCount();
            songIdCursor.close();

            playlistItem item = new playlistItem();
            item.setId(playlistId);
            item.setName(playlistName);
            item.setCount(songCount);

            playlistItems.add(item);
        }
        playlistCursor.close();
        database.close();

        // A new adapter replaces the old one rather than the old one being told about changes.
        adapter = new CustomAdapter(playlistItems);
        recyclerView.setAdapter(adapter);

        return playlistItems;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing null as the parent means the root element's layout_ attributes are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_playlists, null);
        viewCreated = true;
        // The host is expected to be MainActivity; for any other activity this cast throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        database = new DBAdapter(getActivity());

        playlistItems = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // use a linear layout manager since the cards are vertically scrollable
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        newPlaylistButton = rootView.findViewById(R.id.ly_new_playlist);
        newPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateDialog();
            }
        });
        // Fills the list during view creation, after recyclerView and its layout manager are
        // ready.
        reloadPlaylists();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the view exists the call is dropped, including the super call, because a reload
        // would touch a null recyclerView.
        if (viewCreated) {
            super.setUserVisibleHint(isVisibleToUser);
            //Load data here
            if (isVisibleToUser) {
                reloadPlaylists();
            }
        }
    }

    /**
     * Lets callers outside this fragment rebuild the list; it is ignored until the view has been
     * created.
     */
    public void refreshPlaylists() {
        if (viewCreated)
            reloadPlaylists();
    }

    /**
     * Binds playlist rows and builds each row's popup menu. It reads the list passed in at
     * construction and does not modify it.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {
        private ArrayList<playlistItem> playlists;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView countText;
            ImageView menuButton;

            public MyViewHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.txt_playlist_name);
                countText = view.findViewById(R.id.txt_song_count);
                menuButton = view.findViewById(R.id.img_option_menu);
            }
        }

        public CustomAdapter(ArrayList<playlistItem> playlists) {
            this.playlists = playlists;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_playlist, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            TextView titleText = holder.titleText;
            TextView countText = holder.countText;
            ImageView menuButton = holder.menuButton;

            titleText.setText(playlists.get(position).getName());
            countText.setText(playlists.get(position).getCount() + " Songs");

            // position is captured at bind time, and the click reads playlistItems, which is the
            // same list this adapter was built with, so the tapped row's playlist is opened.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playlistItem item = playlistItems.get(position);
                    ((MainActivity) getActivity()).showPlaylist(item);
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The popup is rebuilt from the playlist_menu resource on every tap and
                    // anchored to the tapped icon.
                    MenuBuilder menuBuilder = new MenuBuilder(getActivity());
                    MenuInflater inflater = new MenuInflater(getActivity());
                    inflater.inflate(R.menu.playlist_menu, menuBuilder);
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, v);


                    // Set Item Click Listener
                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            if (item.getItemId() == R.id.menu_play_all) {
                                int playlistId = playlists.get(position).getId();
                                // playPlaylistSongs replaces the player queue with this playlist
                                // and starts playback from its first song.
                                playPlaylistSongs(playlistId);


                            } else if (item.getItemId() == R.id.menu_append) {
                                // Songs are appended one by one and skipped when playerService is
                                // null. Any exception is printed, and the toast is then not shown.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            int playlistId = playlists.get(position).getId();
                                            // Songs are added in the order the returned list holds
                                            // them, one addSong call per song.
                                            ArrayList<songsItem> songsItems = mainActivity.loadPlaylistSongs(playlistId);
                                            for (int i = 0; i < songsItems.size(); i++) {
                                                songsItem item = songsItems.get(i);
                                                if (mainActivity.playerService != null)
                                                    mainActivity.playerService.addSong(item);
                                            }
                                            Toast.makeText(mainActivity, "Song Appended", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (item.getItemId() == R.id.playlist_delete) {
                                // Nothing is deleted here; the id and name go to the confirmation
                                // dialog, which does the delete only on OK.
                                int playlistId = playlists.get(position).getId();
                                String name = playlists.get(position).getName();
                                confirmDeletePlaylist(playlistId, name);
                            } else if (item.getItemId() == R.id.playlist_rename) {
                                String name = playlists.get(position).getName();
                                int playlistId = playlists.get(position).getId();
                                showRenameDialog(playlistId, name);
                                // show() does not wait for the user, so this reload runs while the
                                // dialog is still open; a new name appears through the reload in
                                // the Update handler.
                                reloadPlaylists();
                            }


                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                        }
                    });
                    // Makes the popup show the icons defined in the menu resource.
                    optionsMenu.setForceShowIcon(true);
                    optionsMenu.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        /**
         * Ids of 0 or below and empty playlists are ignored, and the current queue is then left
         * untouched. Otherwise the loaded songs are copied into a new list before going to
         * setPlayerQueue.
         */
        public void playPlaylistSongs(int playlistId) {
            if (playlistId > 0) {
                ArrayList<songsItem> songsItems = new ArrayList<>();
                songsItems.addAll(mainActivity.loadPlaylistSongs(playlistId));
                if (songsItems.size() > 0) {
                    // The queue is set first so that index 0 passed to playSongAt refers to this
                    // playlist's first song, and startPlayback runs last.
                    mainActivity.setPlayerQueue(songsItems);
                    mainActivity.playSongAt(0);
                    mainActivity.startPlayback();
                }
            }
        }
    }
}
