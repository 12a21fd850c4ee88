/*
 * Browses the file system one folder at a time, listing subdirectories and audio files together.
 * Tapping a directory loads its contents. Tapping a file queues every non-directory entry of the
 * folder and plays the tapped one. Two lists share indices: files holds the listing, and songs
 * holds the song lookup for each path, directories included. Listings load on the calling thread
 * in the constructor and in loadFolder, or on a pool thread through navigateTo and NavigateTask.
 * While a background load runs, the loading flag blocks clicks and further navigation. A ".."
 * entry is treated as a request to go to the parent of the current directory.
 */
package com.fensano.mp3.musicplayer.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.MainActivity;
import com.fensano.mp3.musicplayer.PrefHelper;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.dataloaders.FolderLoader;
import com.fensano.mp3.musicplayer.dataloaders.SongLoader;
import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.widgets.BubbleTextGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ItemHolder> implements BubbleTextGetter {

    /**
     * The current listing as returned by FolderLoader; row positions index into it.
     */
    @NonNull
    List<File> files;
    /**
     * Parallel to files, with the same size and order; both are always replaced together.
     */
    List<songsItem> songs;
    Activity activity;
    // The directory currently shown; persisted after each async navigation
    private File currentDirectory;
    /**
     * True from onPreExecute until onPostExecute of a NavigateTask; while set, row clicks, bubble
     * text and navigation calls do nothing.
     */
    private boolean loading = false;
    /**
     * Slots are 0 open folder, 1 the ".." parent entry, 2 music file, and 3 the waiting icon shown
     * on a directory row while it loads.
     */
    private final Drawable[] icons;
    /**
     * Written by getPlayableSongs with the number of directories in files; subtracted from a row
     * position to get a queue index.
     */
    int folderCount = 0;

    public FolderAdapter(Activity activity, File root) {
        this.activity = activity;
        icons = new Drawable[4];
        icons[0] = ContextCompat.getDrawable(activity, R.drawable.ic_folder_open_black_24dp);
        icons[1] = ContextCompat.getDrawable(activity, R.drawable.ic_folder_parent_dark);
        icons[2] = ContextCompat.getDrawable(activity, R.drawable.ic_file_music_dark);
        icons[3] = ContextCompat.getDrawable(activity, R.drawable.ic_timer_wait);

        songs = new ArrayList<>();
        // The first listing is read on the calling thread, so data exists before the first bind.
        loadFolder(root);
    }


    /**
     * Returns a new list with one entry per file, directories included, so it keeps the same
     * indices as files.
     */
    private List<songsItem> loadSongs(final List<File> files){

        List<songsItem> songs = new ArrayList<>();
        // One lookup per entry keeps songs index-aligned with files, even for directories.
        for(File file: files){
            songs.add(SongLoader.findSongByPath(file.getAbsolutePath(), activity));
        }
        return songs;
    }


    /**
     * Collects the songs of non-directory entries in list order and counts the directories.
     * Example: files [dirA, dirB, x.mp3, y.mp3] gives the queue [x, y] and folderCount 2, so row 3
     * maps to queue index 3 - 2 = 1, which is y. The subtraction assumes every directory is listed
     * before every file.
     */
    final ArrayList<songsItem> getPlayableSongs(){
        ArrayList<songsItem> songsItems = new ArrayList<>();
        // Reset on each call so the count reflects only the current listing.
        folderCount = 0;

        for(int i = 0; i < files.size(); i++){
            if(!files.get(i).isDirectory()){
                songsItems.add(songs.get(i));
            }else {
                folderCount++;
            }
        }

        return songsItems;
    }


    @Override
    public int getItemCount() { return files.size(); }

    @Override
    public String getBubbleText(int pos) {
        // Gives no letter while a listing is loading or when there are no rows.
        if(loading || files.size() == 0)
            return "";
        try {
            final File f = files.get(pos);
            // Uses the first character of the name; the try turns any failure, such as an
            // out-of-range position or an empty name, into an empty string.
            if (f.isDirectory()) return String.valueOf(f.getName().charAt(0));
            return Character.toString(f.getName().charAt(0));
        } catch (final Exception e) {
            return "";
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final File file = files.get(position);
        // Relies on songs having the same length as files.
        final songsItem song = songs.get(position);

        holder.titleView.setText(file.getName());
        if (file.isDirectory()) {
            // Directory rows hide the option menu, and ".." gets the parent icon instead of the
            // folder icon.
            holder.optionMenu.setVisibility(View.GONE);
            holder.albumArt.setImageDrawable("..".equals(file.getName()) ?
                    icons[1] : icons[0]);
        }
        else {
            // File rows always show the default cover image.
            holder.albumArt.setImageResource(R.drawable.default_cover_songs);

            holder.optionMenu.setVisibility(View.VISIBLE);
            holder.optionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MenuBuilder menuBuilder = new MenuBuilder(activity);
                    MenuInflater inflater = new MenuInflater(activity);
                    inflater.inflate(R.menu.folder_menu, menuBuilder);

                    MenuPopupHelper optionsMenu = new MenuPopupHelper(activity, menuBuilder, v);
                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                            if (item.getItemId() == R.id.menu_play_all) {

                                // The work is posted to run 100 ms later on the looper of the
                                // thread handling the click.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity mainActivity = (MainActivity) activity;
                                        mainActivity.setPlayerQueue(getPlayableSongs());
                                        // getPlayableSongs runs in the previous call, so
                                        // folderCount is fresh when this index is computed.
                                        mainActivity.playSongAt(position - folderCount);
                                        mainActivity.startPlayback();
                                    }
                                }, 100);

                            } else if (item.getItemId() == R.id.menu_append) {
                                MainActivity mainActivity = (MainActivity) activity;
                                // The song is looked up again by path instead of being read from
                                // songs.
                                songsItem song = SongLoader.findSongByPath(files.get(position).getAbsolutePath(), activity);
                                if (mainActivity.playerService != null) {
                                    mainActivity.playerService.addSong(song);
                                    Toast.makeText(mainActivity, "Song Appended", Toast.LENGTH_SHORT).show();
                                }

                            }
                            else if (item.getItemId() == R.id.menu_delete) {

                                try {
                                    // If the lookup yields null, getPath throws and the outer
                                    // catch prints the stack trace.
                                    songsItem selectedsong = SongLoader.findSongByPath(files.get(position).getAbsolutePath(), activity);
                                    String srcpath= selectedsong.getPath();
                                    File file = new File(srcpath);
                                    try {
                                        // File.delete returns false instead of throwing when the
                                        // file cannot be removed; that case is only logged.
                                        if (!file.delete()) {
                                            Log.e("MusicUtils", "Failed to delete file" + srcpath);
                                        }
                                        else {
                                            // The MediaStore row goes, and both lists drop the same
                                            // index to stay aligned, only after the file delete
                                            // succeeds.
                                            activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + selectedsong.getId(), null);
                                            files.remove(position);
                                            songs.remove(position);
                                            // Rebinding every row also gives each row new
                                            // listeners with updated positions.
                                            notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                            // Returning false reports the item as not handled by this callback.
                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menuBuilder) {
                            LinearLayout linearLayout = new LinearLayout(activity);
                            linearLayout.setBackgroundColor(Color.parseColor("#ff0000"));
                        }
                    });
                    optionsMenu.setForceShowIcon(true);
                    optionsMenu.show();
                }
            });
        }

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_folder_list, parent, false);
        return new ItemHolder(v);
    }

    public void applyIconTint(boolean dark) {

        // A white SRC_ATOP filter recolors the opaque pixels of all four icons.
        int tint = Color.WHITE;

        PorterDuffColorFilter filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        for (Drawable icon : icons) icon.setColorFilter(filter);
    }

    /**
     * Loads a folder on the calling thread and does nothing while a background load runs. A ".."
     * entry is sent to navigateUpSync. Unlike NavigateTask, it neither notifies the adapter nor
     * saves the folder preference.
     */
    @Deprecated
    public void loadFolder(File file) {
        if (loading) return;
        if ("..".equals(file.getName())) {
            navigateUpSync();
            return;
        }
        // currentDirectory is set first so that a later move up starts from this folder.
        currentDirectory = file;
        this.files = FolderLoader.listFolder(file, true);
        this.songs = loadSongs(files);
    }

    /**
     * Async method
     */
    public boolean navigateTo(File file) {
        // Returns true only when a background load was started. It returns false while a load is
        // running, and also for "..", which it passes on to navigateUp.
        if (loading) return false;
        if ("..".equals(file.getName())) {
            navigateUp();
            return false;
        }
        currentDirectory = file;
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it on
        // the serial executor.
        new NavigateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.currentDirectory);
        return true;
    }

    /**
     * Loads the parent of currentDirectory synchronously. It returns false when there is no
     * current directory, a load is running, the directory has no parent, or the parent cannot be
     * read.
     */
    @Deprecated
    public boolean navigateUpSync() {
        if (currentDirectory == null || loading)
            return false;
        File parent = currentDirectory.getParentFile();
        if (parent != null && parent.canRead()) {
            this.loadFolder(parent);
            return true;
        }
        return false;

    }

    /**
     * Asynchronous counterpart of navigateUpSync; on success its result is navigateTo's.
     */
    public boolean navigateUp() {
        if (currentDirectory == null || loading)
            return false;
        File parent = currentDirectory.getParentFile();
        if (parent != null && parent.canRead())
            return navigateTo(parent);
        return false;
    }

    /**
     * Lists a directory and looks up its songs on a pool thread, then installs both lists on the
     * main thread.
     */
    private class NavigateTask extends AsyncTask<File, Void, List<File>> {
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs these in order and
         * makes the background result visible to the post step.
         */
        private List<songsItem> songs;

        @Override
        protected List<File> doInBackground(File... params) {
            // Runs off the main thread; listing and song lookup happen here, into new lists that
            // the shown ones are swapped for in onPostExecute.
            List<File> list = FolderLoader.listFolder(params[0], true);
            songs = loadSongs(list);
            return list;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            super.onPostExecute(files);
            // The lists are swapped and announced before loading is cleared, so clicks resume
            // against the new lists.
            FolderAdapter.this.files = files;
            FolderAdapter.this.songs = songs;
            FolderAdapter.this.notifyDataSetChanged();
            FolderAdapter.this.loading = false;
            // Saves the folder that navigateTo set before starting the task as the last folder.
            PrefHelper.putString(PrefHelper.lastFolderKey, currentDirectory.getPath());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so clicks are blocked from the
            // moment the task starts.
            FolderAdapter.this.loading = true;
        }
    }

    public class ItemHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected TextView titleView;
        protected ImageView albumArt;
        protected ImageView optionMenu;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.folder_title);
            albumArt = itemView.findViewById(R.id.album_art);
            optionMenu = itemView.findViewById(R.id.img_option_menu);
            // The holder handles its own row clicks and reads the live adapter position at click
            // time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (loading) return;
            // A negative position means the row is no longer tied to an item, for example while a
            // data change is pending.
            if (getAdapterPosition() < 0) return;

            File clicked = files.get(getAdapterPosition());
            if (clicked.isDirectory() && navigateTo(clicked)) {
                // The waiting icon marks the tapped row until onPostExecute rebinds the list.
                albumArt.setImageDrawable(icons[3]);
            }
            else if (clicked.isFile()) {


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.setPlayerQueue(getPlayableSongs());
                        // The position is read again when the runnable runs, 100 ms after the
                        // click.
                        mainActivity.playSongAt(getAdapterPosition() - folderCount);
                        mainActivity.startPlayback();

                        mainActivity.showInterstitialIfDue();
                    }
                }, 100);

            }

        }
    }

}
