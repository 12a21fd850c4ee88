/*
 * Lists the device's albums in a vertical RecyclerView and turns taps into playback requests to
 * the host MainActivity. onCreateView makes an empty list, fills it through AlbumLoader only when
 * storage permission is already granted, and then hands that same list to CustomAdapter. Each
 * bound row shows the title, the artist and the cover loaded with Picasso. Tapping a row opens the
 * album's songs. The row's option menu can play the album, append its songs to the player
 * service's queue, or ask MainActivity to add them to a playlist. The adapter depends on the
 * mainActivity field that onCreateView sets first.
 */
package com.fensano.mp3.musicplayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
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

import com.fensano.mp3.musicplayer.model.Album;
import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class albumsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CustomAdapter adapter;
    /**
     * Set in onCreateView before the adapter exists. The adapter reads it for art loading, song
     * loading and playback, so it stays null until a view has been created.
     */
    private MainActivity mainActivity = null;
    /**
     * The adapter holds this same list object, so rows reflect whatever it holds when the adapter
     * counts and binds it.
     */
    private ArrayList<Album> albums = null;

    // Loads all albums from device.
    private void loadAlbums() {

        // addAll appends rather than replaces. It is safe here only because onCreateView builds a
        // fresh empty list just before calling this.
        albums.addAll(AlbumLoader.getAllAlbums(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, null);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();

        recyclerView = view.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        albums = new ArrayList<Album>();

        // Without the permission the list stays empty and the adapter shows zero rows. This
        // fragment loads again only when its view is recreated.
        if (hasStoragePermission()) {
            loadAlbums();
        }

        // The adapter is built after loading, so its first item count already includes every
        // loaded album and no change notification is needed.
        adapter = new CustomAdapter(albums);
        recyclerView.setAdapter(adapter);
        return view;
    }


    /**
     * Binds Album entries to view_album rows. It shares the fragment's list and reaches
     * MainActivity for playback and navigation.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {
        private ArrayList<Album> albums;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView albumName, artistName;
            ImageView optionMenu;
            ImageView albumArt;

            public MyViewHolder(View v) {
                super(v);
                albumName = v.findViewById(R.id.txt_album_name);
                artistName = v.findViewById(R.id.txt_artist_name);
                optionMenu = v.findViewById(R.id.img_option_menu);
                albumArt = v.findViewById(R.id.img_song);
            }
        }

        public CustomAdapter(ArrayList<Album> albums) {
            this.albums = albums;
        }

        @Override
        public CustomAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_album, parent, false);

            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final Album album = albums.get(position);
            TextView albumName = holder.albumName;
            TextView artistName = holder.artistName;
            ImageView optionMenu = holder.optionMenu;

            albumName.setText(albums.get(position).title);
            artistName.setText(albums.get(position).artist);

            try {
                // Art is looked up through the album-art URI for this album id. Any failure, such
                // as no art or no path, is logged, and the recycled row's image view is reset to
                // the default cover, with no earlier album's load left to finish into it.
                File imgFile = new File(AppUtils.getPathFromUri(mainActivity, mediaUtils.getAlbumArtUri(album.id)));

                // The placeholder cover shows until Picasso finishes decoding the file into the
                // row's image view.
                Picasso.with(mainActivity).load(imgFile).placeholder(R.drawable.default_cover_albums_fg).into(holder.albumArt);

            } catch (Exception e) {
                e.printStackTrace();
                Picasso.with(mainActivity).cancelRequest(holder.albumArt);
                holder.albumArt.setImageResource(R.drawable.default_cover_albums_fg);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Album album = albums.get(position);
                    ((MainActivity) getActivity()).showAlbumSongs(album);

                }
            });

            optionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MenuBuilder menuBuilder = new MenuBuilder(getActivity());
                    MenuInflater inflater = new MenuInflater(getActivity());
                    // The album rows reuse the artist_menu resource. Only the three item ids
                    // checked below trigger any action.
                    inflater.inflate(R.menu.artist_menu, menuBuilder);
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, v);
                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            if (item.getItemId() == R.id.menu_play_all) {

                                long albumId = albums.get(position).id;
                                playSongList(AlbumSongLoader.getAlbumSongs(mainActivity, albumId));


                            } else if (item.getItemId() == R.id.menu_append) {
                                // Each song is added to the service only while playerService is
                                // non-null, and the toast appears either way. An exception from
                                // loading or adding is printed, and the toast is skipped.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            long albumId = albums.get(position).id;
                                            ArrayList<songsItem> albumSongs = AlbumSongLoader.getAlbumSongs(mainActivity, albumId);

                                            for (int i = 0; i < albumSongs.size(); i++) {

                                                songsItem song = albumSongs.get(i);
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


                                long albumId = albums.get(position).id;
                                ((MainActivity) getActivity()).requestAddToPlaylist(mediaUtils.ADD_TO_PLAYLIST.ALBUM_SONG, albumId);
                            }

                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                            LinearLayout ll = new LinearLayout(getActivity());
                            ll.setBackgroundColor(Color.parseColor("#ff0000"));
                        }
                    });
                    // Popup menus hide item icons by default, and this makes them show.
                    optionsMenu.setForceShowIcon(true);
                    optionsMenu.show();

                }
            });
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        //add all songs to playing list and play
        public void playSongList(ArrayList<songsItem> songs) {
            mainActivity.setPlayerQueue(songs);
            mainActivity.playSongAt(0);
            mainActivity.startPlayback();
        }
    }


    /**
     * From API 23 (M) on, storage access is a runtime grant, so this only checks its current state
     * and never asks for it. Below M, permissions are granted at install, so it always returns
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
