/*
 * Lists the artists known to the device's media store and lets the user open or play each one.
 * onCreateView makes an empty list. When storage permission is already granted, loadArtists fills
 * it by walking a MediaStore cursor sorted by artist name, and then the same list goes to
 * CustomAdapter. Rows show only the artist name. A tap asks MainActivity to show the artist. The
 * option menu plays every song by the artist, appends them to the player service, or asks
 * MainActivity to add them to a playlist. The adapter uses the mainActivity field set in
 * onCreateView.
 */
package com.fensano.mp3.musicplayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.Artist;
import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class artistsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CustomAdapter adapter;
    /**
     * Filled by loadArtists and shared by reference with the adapter. It is created in
     * onCreateView before loadArtists runs, since loadArtists adds to it directly.
     */
    private ArrayList<Artist> artists;
    private MainActivity mainActivity = null;

    // Loads all artists from device.
    private void loadArtists() {
        try {
            // Only the id, the name and the album and track counts are read, which keeps each
            // cursor row small.
            String[] columns = {BaseColumns._ID, MediaStore.Audio.ArtistColumns.ARTIST,
                    MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS, MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS};
            // Sorting is done by the provider, so artists are added in ascending name order. A
            // null cursor leaves the list empty.
            Cursor cur = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns, null, null, "artist ASC");
            if (cur != null) {
                try {
                    if (cur.moveToFirst()) {
                        do {
                            // getColumnIndexOrThrow throws IllegalArgumentException when a column
                            // is missing. The catch below ends the scan and keeps the artists
                            // added so far.
                            int idIndx = cur.getColumnIndexOrThrow(BaseColumns._ID);
                            int artistIndx = cur.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST);
                            int numberOfAlbumIndx = cur.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS);
                            int numberOfTrackIndx = cur.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS);

                            int artistId = cur.getInt(idIndx);
                            String artist = cur.getString(artistIndx);
                            int numberOfAlbum = cur.getInt(numberOfAlbumIndx);
                            int numberOfTrack = cur.getInt(numberOfTrackIndx);

                            // Prints every row's fields to standard output as it is read.
                            System.out.println("artistId====" + artistId);
                            System.out.println("artist====" + artist);
                            System.out.println("numberOfAlbum====" + numberOfAlbum);
                            System.out.println("numberOfTrack====" + numberOfTrack);

                            // A name containing "<unknown>", such as the media store's
                            // "<unknown>", becomes "UnKnown Artist". A null or empty name is
                            // stored unchanged.
                            if (artist != null && artist.length() > 0) {
                                if (artist.contains("<unknown>")) {
                                    artist = "UnKnown Artist";
                                }
                            }

                            // One Artist is added per cursor row, in cursor order. Duplicate names
                            // are kept as separate entries.
                            Artist artistObj = new Artist(artistId, artist, numberOfAlbum, numberOfTrack);
                            artists.add(artistObj);

                        } while (cur.moveToNext());
                    }

                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The inner catches take every Exception, so the cursor is still closed after a
            // failure partway through the scan.
            if (cur != null) {
                cur.close();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_artists, null);
        mainActivity = (MainActivity) getActivity();

        recyclerView = view.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        artists = new ArrayList<Artist>();

        // Without the permission, no query is made and the adapter shows no rows until the view is
        // created again.
        if (hasStoragePermission()) {
            loadArtists();
        }

        // Built after loading, so the first layout already counts every loaded artist.
        adapter = new CustomAdapter(artists);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Binds Artist entries to view_artist rows. Only the name is shown, even though the album and
     * track counts are loaded.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {
        private ArrayList<Artist> artists;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView artistName;
            ImageView optionMenu;

            public MyViewHolder(View v) {
                super(v);
                artistName = v.findViewById(R.id.txt_artist_name);
                optionMenu = v.findViewById(R.id.img_option_menu);
            }
        }

        public CustomAdapter(ArrayList<Artist> artists) {
            this.artists = artists;
        }

        @Override
        public CustomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_artist, parent, false);

            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            TextView artistName = holder.artistName;
            ImageView optionMenu = holder.optionMenu;
            artistName.setText(artists.get(position).name);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The artist is read at click time from the shared list, using the position
                    // this row was bound with.
                    Artist artist = artists.get(position);
                    ((MainActivity) getActivity()).showArtist(artist);

                }
            });

            optionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MenuBuilder menuBuilder = new MenuBuilder(getActivity());
                    MenuInflater inflater = new MenuInflater(getActivity());
                    // Only the play-all, append and add-to-playlist ids lead to an action. Other
                    // items fall through to return false.
                    inflater.inflate(R.menu.artist_menu, menuBuilder);
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, v);
                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            if (item.getItemId() == R.id.menu_play_all) {

                                int artistId = artists.get(position).id;
                                // The artist id is an int here, from the cursor's getInt, while
                                // albums use a long id.
                                playSongList(ArtistSongLoader.getArtistSongs(mainActivity, artistId));

                            } else if (item.getItemId() == R.id.menu_append) {
                                // Songs are loaded and added inside the posted Runnable. The loop
                                // skips adding while playerService is null, but the toast still
                                // appears. Any exception is printed, and then no toast appears.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            int artistId = artists.get(position).id;
                                            ArrayList<songsItem> artistSongs = ArtistSongLoader.getArtistSongs(mainActivity, artistId);

                                            for (int i = 0; i < artistSongs.size(); i++) {

                                                songsItem song = artistSongs.get(i);
                                                if (mainActivity.playerService != null)
                                                    mainActivity.playerService.addSong(song);
                                            }

                                            Toast.makeText(mainActivity, "Song Appended", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (item.getItemId() == R.id.menu_add_to_playlist) {

                                int artistId = artists.get(position).id;
                                ((MainActivity) getActivity()).requestAddToPlaylist(mediaUtils.ADD_TO_PLAYLIST.ARTIST_SONG, artistId);
                            }

                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                            LinearLayout ll = new LinearLayout(getActivity());
                            ll.setBackgroundColor(Color.parseColor("#ff0000"));
                        }
                    });
                    // Forces item icons to show in the popup, which omits them by default.
                    optionsMenu.setForceShowIcon(true);
                    optionsMenu.show();

                }
            });

        }

        @Override
        public int getItemCount() {
            // Read from the shared list, so the count is 0 when permission was missing at creation
            // time.
            return artists.size();
        }

        //add all songs to playing list and play
        public void playSongList(ArrayList<songsItem> songs) {
            mainActivity.setPlayerQueue(songs);
            mainActivity.playSongAt(0);
            mainActivity.startPlayback();
        }
    }


    /**
     * On API 23 and above, this returns the current runtime grant of WRITE_EXTERNAL_STORAGE
     * without asking for it. On older versions the permission came with the install, so it returns
     * true.
     */
    public boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}
