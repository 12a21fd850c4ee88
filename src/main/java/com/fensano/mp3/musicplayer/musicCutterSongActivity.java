/*
 * Activity that lists every song on the device in a RecyclerView through musicCutterSongAdapter.
 * onCreate sets the layout, applies the saved theme background to the root layout, sets up the
 * list and a back button that finishes the activity, and loads songs through SongLoader only if
 * storage permission is already granted. The adapter gets this activity and the song list.
 * requestWriteSettingsPermission sends the user to the system screen for modifying system settings
 * when that right is missing.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.adapters.musicCutterSongAdapter;
import com.fensano.mp3.musicplayer.dataloaders.SongLoader;
import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class musicCutterSongActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private musicCutterSongAdapter adapter;
    private ArrayList<songsItem> songs;
    private Activity activity;
    private ImageView backButton;
    private LinearLayout mainLayout;
    /**
     * Holds the drawable resource id chosen by applyTheme. It stays 0 until a theme index
     * resolves.
     */
    private int themeBackground = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_music_cutter);
        activity = this;

        mainLayout = findViewById(R.id.ly_main);
        // This must run after mainLayout is found. If the view were missing, the resulting
        // NullPointerException would be caught and printed, and the background would stay
        // unchanged.
        applyTheme();

        recyclerView = findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        songs = new ArrayList<songsItem>();

        if (hasStoragePermission()) {

            // Loading runs before the adapter is built, so the first bind already sees every song.
            // With no permission, the list stays empty.
            songs.addAll(SongLoader.loadAllSongs(activity));

        }

        adapter = new musicCutterSongAdapter(this, songs);
        recyclerView.setAdapter(adapter);


    }

    /**
     * This returns true when the app may already write system settings, or on versions before M.
     * Otherwise it opens the system settings screen and returns false. The user's choice arrives
     * later through onActivityResult with request code 200.
     */
    public boolean requestWriteSettingsPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 200);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    public void applyTheme() {
        try {
            // The saved index, defaulting to 0, picks a background from themeActivity.backgrounds.
            // An index outside the array throws, which the catch prints, and the layout keeps its
            // old background.
            themeBackground = themeActivity.backgrounds[PrefHelper.getInt(PrefHelper.themePositionKey, 0)];
            mainLayout.setBackgroundResource(themeBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
