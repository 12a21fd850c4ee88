/*
 * Shows a folder browser in a RecyclerView. onCreateView inflates the layout and, with an activity
 * attached, starts loadFolders. That task builds a FolderAdapter rooted at the saved last folder
 * and tints it for the dark_theme preference. When the task finishes, it attaches the adapter,
 * adds a divider and hides the progress bar. Picks from StorageSelectDialog arrive in
 * onDirSelected, and pickedDir carries one across until the adapter exists.
 */
package com.fensano.mp3.musicplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.PrefHelper;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.adapters.FolderAdapter;
import com.fensano.mp3.musicplayer.dialogs.StorageSelectDialog;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.io.File;

public class FoldersFragment extends Fragment implements StorageSelectDialog.OnDirSelectListener {

    private RecyclerView recyclerView;
    private FolderAdapter folderAdapter;
    private ProgressBar progressBar;
    // A directory picked before loadFolders has built folderAdapter; shown once it has.
    private File pickedDir;

    /**
     * The String parameter and the "Executed" result are never read; the task's real output is the
     * shared folderAdapter field.
     */
    private class loadFolders extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The start folder is the value stored under PrefHelper.lastFolderKey, with the
                // path of getExternalStoragePublicDirectory("/") as the default when none is
                // stored.
                folderAdapter = new FolderAdapter(activity, new File(PrefHelper.getString(PrefHelper.lastFolderKey, Environment.getExternalStoragePublicDirectory("/").getPath())));
                // updateAdapterTheme dereferences folderAdapter, so it has to follow the
                // assignment above.
                updateAdapterTheme();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // folderAdapter is still null if the activity was gone during doInBackground; the
                // list then gets no adapter.
                if(folderAdapter != null) {
                    recyclerView.setAdapter(folderAdapter);
                    // Applies a pick that arrived before the adapter existed, then clears it so it
                    // is applied once.
                    if(pickedDir != null) {
                        folderAdapter.navigateTo(pickedDir);
                        pickedDir = null;
                    }
                }

                if(getActivity() != null) {
                    addDivider();
                }

                if(folderAdapter != null)
                    folderAdapter.notifyDataSetChanged();
                // Reached only if nothing above threw; an exception is printed and leaves the
                // progress bar showing.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each call adds another decoration, and it runs once per loadFolders run.
     */
    private void addDivider() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_folders, container, false);
        this.recyclerView = view.findViewById(R.id.folder_recyclerview);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setHasFixedSize(true);
        // Without an activity no task runs, so no adapter is built for this view.
        if(getActivity() != null)
            new loadFolders().execute("");
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("folder fragment view created");
    }

    @Override
    public void onDirSelected(File dir) {
        // Until loadFolders has built folderAdapter, the pick waits for it.
        if (this.folderAdapter == null)
            this.pickedDir = dir;
        else
            this.folderAdapter.navigateTo(dir);
    }

    /**
     * Tints folder icons by the dark_theme preference, false when unset; folderAdapter must
     * already be set, and nothing happens without an activity.
     */
    public void updateAdapterTheme() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.folderAdapter.applyIconTint(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("dark_theme",false));
        }
    }
}
