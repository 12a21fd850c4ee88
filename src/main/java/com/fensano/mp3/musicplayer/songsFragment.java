/*
 * Lists the device's audio tracks from the media store in a RecyclerView and turns taps into
 * playback and per-song actions. onCreateView creates the songs list, fills it through loadSongs
 * when storage permission is granted, and hands that same list object to CustomAdapter, so the
 * fragment and the adapter read and change one shared list. A row tap or the option menu passes
 * that list and a position to MainActivity, which owns the player queue and service. deleteSong
 * removes a track from the disk file, the media store, this list and the player queue, in that
 * order.
 */
package com.fensano.mp3.musicplayer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class songsFragment extends Fragment {

    private RecyclerView recyclerView;
    private CustomAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with CustomAdapter by reference and null until onCreateView runs, so loadSongs and
     * the adapter depend on that call coming first.
     */
    ArrayList<songsItem> songs;
    /**
     * Set in onCreateView from getActivity(); the cast assumes the host is MainActivity, whose
     * queue and playback methods the click handlers call.
     */
    MainActivity mainActivity = null;


    // Loads the audio files of the media store into the song list
    private void loadSongs() {

        try {

            // Each column listed here is looked up by name in the loop below; asking there for one
            // not in this projection would make getColumnIndexOrThrow throw
            // IllegalArgumentException.
            String[] proj = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DURATION};


            // No selection or arguments, so every external audio row is returned, sorted by title
            // ascending; that order becomes the list order and so the positions later passed to
            // the player.
            Cursor musicCursor = getActivity().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE + " ASC");

            // moveToFirst returns false on an empty result, so no row is read and the list stays
            // empty.
            if (musicCursor != null && musicCursor.moveToFirst()) {

                do {

                    // Fetch columns
                    int id_column = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int name_column = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    int title_column = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int artist_id_column = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                    int artist_column = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    int album_column_id = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                    int album_column_name = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                    int path_column = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    int duration_column = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);


                    //Fetch details of audio
                    int id = musicCursor.getInt(id_column);
                    String file_name = musicCursor.getString(name_column);
                    String title = musicCursor.getString(title_column);
                    int artist_id = musicCursor.getInt(artist_id_column);
                    String artist = musicCursor.getString(artist_column);
                    int album_id = musicCursor.getInt(album_column_id);
                    String album_name = musicCursor.getString(album_column_name);
                    String path = musicCursor.getString(path_column);
                    int duration = musicCursor.getInt(duration_column);

                    // A zero duration in the store falls back to the file's own metadata; for
                    // example a row stored as 0 whose file reports 183000 ms is kept with 183000,
                    // while a file with no readable duration still gives 0.
                    if (duration == 0) duration = getSongDuration(path);



                    // checking audio duration length
                    if (duration > 0) {
                        // Only rows with a positive duration become items, so a track whose length
                        // could not be found either way never appears in the list or reaches the
                        // player.
                        songsItem audio = new songsItem();
                        audio.setId(id);
                        audio.setTitle(title);
                        audio.setArtistId(artist_id);
                        audio.setArtist(artist);
                        audio.setAlbumId(album_id);
                        audio.setAlbum(album_name);
                        audio.setPath(path);
                        audio.setDuration(duration);
                        this.songs.add(audio);
                    }


                } while (musicCursor.moveToNext());

            }
            musicCursor.close();
        } catch (IllegalArgumentException e) {
            // A failure part way through the rows is printed and not rethrown; items added before
            // it stay in songs and are shown.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the container is not used to resolve the root's layout
        // parameters.
        View view = inflater.inflate(R.layout.fragment_songs, null);

        mainActivity = (MainActivity) getActivity();

        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Created fresh each time the view is built, so returning to this fragment reloads the
        // store rather than appending duplicates to an old list.
        songs = new ArrayList<>();


        // Without the permission no query runs and the adapter starts with an empty list.
        if (hasStoragePermission()) {
            loadSongs();
        }

        // The adapter keeps this same list reference, so removals made through
        // songsFragment.this.songs in deleteSong are exactly what it then displays.
        adapter = new CustomAdapter(songs);
        recyclerView.setAdapter(adapter);


        return view;

    }

    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        private ArrayList<songsItem> songs;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView songName, artistName;
            ImageView albumArt, optionMenu;

            public MyViewHolder(View itemView) {

                super(itemView);
                songName = itemView.findViewById(R.id.txt_song_name);
                artistName = itemView.findViewById(R.id.txt_artist_name);
                albumArt = itemView.findViewById(R.id.img_song);
                optionMenu = itemView.findViewById(R.id.img_option_menu);

            }
        }

        public CustomAdapter(ArrayList<songsItem> arr) {
            songs = arr;
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        /**
         * The listeners set here capture the bound position; deleteSong calls
         * notifyDataSetChanged, which rebinds the visible rows so their captured positions match
         * the list again after a removal.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            TextView songName = holder.songName;
            TextView artistName = holder.artistName;
            ImageView optionMenu = holder.optionMenu;

            // The album id is turned into an album-art URI and then into a file path below, for
            // Picasso to load.
            long albumArtId = songs.get(position).getAlbumId();


            songName.setText(songs.get(position).getTitle());
            artistName.setText(songs.get(position).getArtist());

            // Resolving the album-art file may throw; for example, new File(null) throws
            // NullPointerException. The exception is printed and the recycled image view is reset
            // to the default cover, with no earlier song's load left to finish into it.
            try {
                File file = new File(AppUtils.getPathFromUri(mainActivity, mediaUtils.getAlbumArtUri(albumArtId)));
                Picasso.with(mainActivity).load(file).placeholder(R.drawable.default_cover_songs).into(holder.albumArt);

            } catch (Exception e) {
                e.printStackTrace();
                Picasso.with(mainActivity).cancelRequest(holder.albumArt);
                holder.albumArt.setImageResource(R.drawable.default_cover_songs);
            }


            // Setting click listener of song
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting song list
                    mainActivity.setPlayerQueue(songsFragment.this.songs);

                    // To play specific song
                    mainActivity.playSongAt(position);

                    // To start playback
                    mainActivity.startPlayback();

                    // Called on every row tap, after playback has been started; whether anything
                    // is shown is decided inside MainActivity.
                    mainActivity.showInterstitialIfDue();


                }
            });

            // Setting clicklistener of song's option menu
            optionMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The popup is built from MenuBuilder and MenuPopupHelper so that
                    // setForceShowIcon can show the icons of song_menu, anchored at the tapped
                    // option view.
                    MenuBuilder mMenuBuilder = new MenuBuilder(getActivity());
                    MenuInflater inflater = new MenuInflater(getActivity());
                    inflater.inflate(R.menu.song_menu, mMenuBuilder);
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), mMenuBuilder, v);
                    optionsMenu.setForceShowIcon(true);
                    mMenuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                            // Each branch reads songsFragment.this.songs at the captured position;
                            // play all replaces the player queue with the whole list and starts at
                            // this song.
                            if (item.getItemId() == R.id.menu_play_all) {
                                playSong(position);
                            } else if (item.getItemId() == R.id.menu_append) {

                                songsItem audio = songsFragment.this.songs.get(position);

                                // Append needs a bound player service; when it is null the tap
                                // does nothing and no toast is shown.
                                if (mainActivity.playerService != null) {
                                    mainActivity.playerService.addSong(audio);
                                    Toast.makeText(mainActivity, "Song Appended", Toast.LENGTH_SHORT).show();
                                }


                            } else if (item.getItemId() == R.id.menu_add_to_playlist) {

                                songsItem song = songsFragment.this.songs.get(position);
                                ((MainActivity) getActivity()).requestAddToPlaylist(mediaUtils.ADD_TO_PLAYLIST.SINGLE_SONG, song);

                            } else if (item.getItemId() == R.id.menu_edit_info) {

                                songsItem song = songsFragment.this.songs.get(position);
                                Intent intent = new Intent(mainActivity, songInfoEditActivity.class);
                                intent.putExtra("data", song);
                                mainActivity.startActivity(intent);

                            } else if (item.getItemId() == R.id.menu_set_as_ringtone) {

                                // checkWriteSettings gates the ringtone change, and only the
                                // song's media store id is passed on.
                                MainActivity mainActivity = (MainActivity) getActivity();

                                if (mainActivity.checkWriteSettings()) {
                                    mainActivity.setRingtone(songsFragment.this.songs.get(position).getId());
                                }


                            } else if (item.getItemId() == R.id.menu_delete) {
                                showDeleteDialog(position);
                            }

                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                            LinearLayout mLayout = new LinearLayout(getActivity());
                            mLayout.setBackgroundColor(Color.parseColor("#ff0000"));
                        }
                    });
                    optionsMenu.show();
                }
            });

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_song, parent, false);

            return new MyViewHolder(v);
        }


        /**
         * Only the OK button calls deleteSong; Cancel has an empty handler, so the dialog just
         * closes and nothing changes.
         */
        final void showDeleteDialog(final int position) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Are you sure ?");
            builder.setMessage("Delete the file '" + songsFragment.this.songs.get(position).getTitle() + "' ?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteSong(position);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }


        /**
         * The MediaStore row, the in-memory list and the player queue are changed only when
         * File.delete returns true.
         */
        public void deleteSong(int position) {

            try {

                MainActivity mainActivity = (MainActivity) getActivity();
                songsItem audio = songsFragment.this.songs.get(position);

                String audioPath = audio.getPath();
                File file = new File(audioPath);


                try {

                    boolean deleted = file.delete();
                    if (!deleted) {
                        Log.e("MusicUtils", "Failed to delete file" + audioPath);
                    } else {

                        // Removes the store row by its _ID, so later loadSongs queries no longer
                        // return the deleted track.
                        mainActivity.getContentResolver().delete(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.MediaColumns._ID + "=" + audio.getId(), null);

                        // Removes the item from the one list shared with the adapter, then redraws
                        // the rows so their captured positions are refreshed.
                        songsFragment.this.songs.remove(position);
                        adapter.notifyDataSetChanged();


                        if (mainActivity.playerService != null) {

                            songsItem currentSong = mainActivity.playerService.getCurrentSong();

                            // If the deleted song is the one playing, the service's current index
                            // identifies it; otherwise its index is looked up with indexOfSong.
                            // Either index is then passed to removeSongAt.
                            if (currentSong.getId() == audio.getId()) {

                                int currentPos = mainActivity.playerService.getCurrentIndex();
                                mainActivity.playerService.removeSongAt(currentPos);

                            } else {

                                int songRemovingIndex = mainActivity.playerService.indexOfSong(audio);

                                System.out.println("songRemovingIndexIs=====" + songRemovingIndex);

                                mainActivity.playerService.removeSongAt(songRemovingIndex);

                            }

                            String filename = audio.getTitle();

                            // The toast sits inside the player-service check, so it appears only
                            // when a service is bound; without one the file, store row and list
                            // item are still removed.
                            Toast.makeText(mainActivity, "Music file '" + filename + "' has been deleted.", Toast.LENGTH_SHORT).show();

                        }

                    }

                } catch (Exception e) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Replaces the player queue with this fragment's list and starts at position, the same
         * steps as a row tap but without the interstitial call.
         */
        public void playSong(int position) {

            mainActivity.setPlayerQueue(songsFragment.this.songs);
            mainActivity.playSongAt(position);
            mainActivity.startPlayback();

        }

    }

    /**
     * Reads the duration straight from the file at path, in milliseconds as MediaMetadataRetriever
     * reports it, and returns 0 when that fails, which loadSongs treats as a track to skip.
     */
    public int getSongDuration(String path) {

        int duration = 0;

        System.out.println("=====" + duration);

        try {

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String time;
            try {
                retriever.setDataSource(path);
                time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws on
                // an unreadable path.
                retriever.release();
            }
            // A missing duration key gives null, and "" + null is the text "null", so parseInt
            // throws NumberFormatException and the catch leaves duration at 0.
            duration = Integer.parseInt("" + time);

            System.out.println("duration is here for song=====" + duration);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * On API 23 and later the runtime grant of WRITE_EXTERNAL_STORAGE decides whether onCreateView
     * queries the media store at all.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

}
