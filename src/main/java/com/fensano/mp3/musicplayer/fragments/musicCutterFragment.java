/*
 * Lists the songs from SongLoader.loadAllSongs in a RecyclerView through a musicCutterSongAdapter,
 * plus a back button that calls the host's onBackPressed. Songs load synchronously in
 * onCreateView, and only when WRITE_EXTERNAL_STORAGE is granted; otherwise the adapter gets an
 * empty list. The host has to be a MainActivity, because getActivity() is cast to it.
 */
package com.fensano.mp3.musicplayer.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.MainActivity;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.adapters.musicCutterSongAdapter;
import com.fensano.mp3.musicplayer.dataloaders.SongLoader;
import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class musicCutterFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ImageView backButton;
    private ArrayList<songsItem> songs;
    /**
     * Set from the host in onCreateView; both song loading and the back button go through it.
     */
    private MainActivity mainActivity = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_cutter, null);
        // Throws ClassCastException when the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        backButton = rootView.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();

            }
        });

        // A new list each time the view is created, so a re-created view does not hold songs
        // twice.
        songs = new ArrayList<songsItem>();
        // Without the permission the list stays empty and the adapter is given no songs.
        if(hasStoragePermission()) {
            songs.addAll(SongLoader.loadAllSongs(mainActivity));
        }
        recyclerView.setAdapter(new musicCutterSongAdapter(mainActivity, songs));
        return rootView;
    }

    /**
     * Before API 23 (M) permissions are granted at install, so it returns true there. From M on it
     * checks the grant but never asks for it, and getActivity() must then be non-null.
     */
    public boolean hasStoragePermission() {
        boolean result = true;
        /** check permission **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);

        }
        return result;
    }
}
