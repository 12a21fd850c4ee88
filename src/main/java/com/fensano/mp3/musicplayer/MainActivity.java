/*
 * Runs the player's main screen: five fragment tabs in a ViewPager with a tinted tab strip, one
 * song-list overlay for an album, artist or playlist, a search box, a now-playing title, a sleep
 * timer and a drawer. songPlayer is started and bound in initData; the screen calls it directly
 * through playerService once bound, and it also sends broadcasts built from ACTION, while
 * songReceiver gets the current song back. Playlists are read and written through DBAdapter, the
 * sleep timer's state lives in PrefHelper so it outlives the screen, and house ads load once on a
 * worker thread.
 */
package com.fensano.mp3.musicplayer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensano.mp3.musicplayer.adapters.albumSongAdapter;
import com.fensano.mp3.musicplayer.adapters.artistSongAdapter;
import com.fensano.mp3.musicplayer.adapters.playlistSongAdapter;
import com.fensano.mp3.musicplayer.adapters.searchSongAdapter;
import com.fensano.mp3.musicplayer.dialogs.StorageSelectDialog;
import com.fensano.mp3.musicplayer.dialogs.privateAdDialog;
import com.fensano.mp3.musicplayer.dialogs.privateAdListDialog;
import com.fensano.mp3.musicplayer.dialogs.sleepTimerDialog;
import com.fensano.mp3.musicplayer.fragments.FoldersFragment;
import com.fensano.mp3.musicplayer.model.Album;
import com.fensano.mp3.musicplayer.model.Artist;
import com.fensano.mp3.musicplayer.model.playlistItem;
import com.fensano.mp3.musicplayer.model.privateAdItem;
import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.server.serverApis;
import com.fensano.mp3.musicplayer.server.serverResponseParser;
import com.fensano.mp3.musicplayer.server.serverResultListener;
import com.fensano.mp3.musicplayer.server.serverThread;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import at.favre.lib.dali.builder.nav.DaliBlurDrawerTogglev4;

/**
 * The main screen: song, album, artist, playlist and folder tabs, a search box, the now-playing
 * bar and the drawer. It starts and binds songPlayer, which the lists and adapters drive through
 * playerService and the queue methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix of every broadcast action this screen sends or listens for; MediaButtonReceiver
     * spells out the same prefix as literals, so the two must change together.
     */
    private static final String ACTION = "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_";

    /**
     * Null until onServiceConnected and again after a disconnect; every caller here checks for
     * null and then does nothing, so taps before binding are dropped.
     */
    public songPlayer playerService = null;

    private DrawerLayout drawerLayout;
    private LinearLayout mainLayout;
    private LinearLayout tabStrip;
    private ViewPager pager;
    private LinearLayout songListLayout;
    private TextView songListTitle;
    private RecyclerView songList;
    private TextView nowPlayingTitle;
    private AutoCompleteTextView searchView;
    private searchSongAdapter searchAdapter;

    /**
     * Both are set only in setUpTabs, so they stay null until the tabs exist; playlists is
     * null-checked before each refresh.
     */
    private playlistsFragment playlists;
    private FoldersFragment folders;

    /**
     * The dialog last opened by showSleepTimer; sleepTick updates it only while it is showing.
     */
    private sleepTimerDialog timerDialog;
    /**
     * Created while the activity is built on the main thread, so sleepTick runs on the main thread
     * and may touch views.
     */
    private final Handler timerHandler = new Handler();

    /**
     * Filled only on the UI thread by loadPrivateAds; adImage is set in the same step and is
     * non-null only when the first ad's image decoded, so a non-null adImage means this list has
     * an element 0.
     */
    private ArrayList<privateAdItem> privateAds = new ArrayList<>();
    private Bitmap adImage = null;
    /**
     * Keeps the house ad to one showing per instance of this activity.
     */
    private boolean adShown = false;

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the bound service to be songPlayer in this process; the binding is
            // made in initData and released in onDestroy.
            playerService = ((songPlayer.serviceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    /**
     * songPlayer sends the current song with SONG_NEW_START and, while playing, every second with
     * SONG_DETAIL. SONG_SHUTDOWN carries no song and clears the title.
     */
    private BroadcastReceiver songReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            songsItem song = (songsItem) intent.getSerializableExtra("data");
            nowPlayingTitle.setText(song == null ? "" : song.getTitle());
        }
    };

    /**
     * Counts the stored sleep time down one second a tick and pauses playback when it runs out.
     */
    private final Runnable sleepTick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is kept in preferences rather than a field, so it survives this
            // activity and showSleepTimer can read it; each tick adds 1000 ms.
            long elapsed = PrefHelper.getLong(PrefHelper.elapsedSleepTimeKey, 0) + 1000;
            PrefHelper.putLong(PrefHelper.elapsedSleepTimeKey, elapsed);
            // Example: total 60000 with elapsed 59000 after this tick leaves 1000, so one more
            // tick is posted; that tick makes elapsed 60000 and remain 0, and the countdown ends.
            long remain = PrefHelper.getLong(PrefHelper.totalSleepTimeKey, 0) - elapsed;
            if (remain > 0) {
                timerHandler.postDelayed(this, 1000);
            } else {
                remain = 0;
                // Clearing the flag keeps initState from restarting the countdown on a later
                // launch.
                PrefHelper.putBoolean(PrefHelper.timerStartKey, false);
                if (playerService != null) playerService.pausePlayback();
            }
            // remain is in milliseconds and the dialog gets whole seconds, so 1500 shows as 1.
            if (timerDialog != null && timerDialog.isShowing()) timerDialog.showRemainingTime(remain / 1000);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // initListeners and every later method use these views, so they must be found before
        // anything else runs.
        drawerLayout = findView(R.id.main_drawer_layout);
        mainLayout = findView(R.id.main_layout);
        tabStrip = findView(R.id.main_tabs);
        pager = findView(R.id.main_pager);
        songListLayout = findView(R.id.main_song_list_layout);
        songListTitle = findView(R.id.main_song_list_title);
        songList = findView(R.id.main_song_list);
        // The overlay list needs a layout manager before showSongList sets an adapter, or
        // RecyclerView lays out nothing.
        songList.setLayoutManager(new LinearLayoutManager(this));
        nowPlayingTitle = findView(R.id.main_now_playing_title);
        searchView = findView(R.id.main_search);
        // Starts with an empty list; a picked row is read back through songAt in the click
        // listener.
        searchAdapter = new searchSongAdapter(this, R.layout.view_search_song, new ArrayList<songsItem>());
        searchView.setAdapter(searchAdapter);
    }

    @Override
    protected void initListeners() {
        drawerLayout.addDrawerListener(new DaliBlurDrawerTogglev4(this, drawerLayout, R.drawable.ic_launcher,
                R.string.main_drawer_open, R.string.main_drawer_close));
        int[] clickable = {R.id.main_menu, R.id.main_previous, R.id.main_play, R.id.main_next, R.id.main_play_mode, R.id.main_queue,
                R.id.main_equalizer, R.id.main_themes, R.id.main_music_cutter, R.id.main_sleep_timer,
                R.id.main_select_storage, R.id.main_more_apps};
        // All these ids share onClick, which tells them apart by id; each must exist in the
        // layout, since findViewById returns null for a missing one and the call on it then
        // throws.
        for (int id : clickable) findViewById(id).setOnClickListener(this);
        // Tab views get the same listener; onClick knows them by their parent and uses the child
        // index as the pager page, so the strip's children must be in page order.
        for (int i = 0; i < tabStrip.getChildCount(); i++) tabStrip.getChildAt(i).setOnClickListener(this);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step when the user swipes instead of tapping a tab.
                selectTab(position);
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked song goes out as a broadcast, so sending it does not depend on
                // playerService being bound.
                Intent intent = new Intent(ACTION + "SEARCH_SONG");
                intent.putExtra("data", searchAdapter.songAt(position));
                sendBroadcast(intent);
                searchView.setText("");
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION + "SONG_NEW_START");
        filter.addAction(ACTION + "SONG_DETAIL");
        filter.addAction(ACTION + "SONG_SHUTDOWN");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, songReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void initData() {
        Intent playIntent = new Intent(this, songPlayer.class);
        // Starting as well as binding keeps songPlayer running after onDestroy unbinds, so
        // playback can outlive this screen.
        startService(playIntent);
        bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);

        // The ad fetch and the play mode label don't need storage access, so they run before the
        // permission check.
        loadPrivateAds();
        showPlayMode();

        // The lists read the media store only when their views are created, so the tabs are set
        // up once the storage permission is there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setUpTabs();
        } else {
            // Request code 1 is not looked at again when the answer comes back.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void initState(Bundle savedInstanceState) {
        // A sleep timer started before this screen was opened keeps counting.
        if (PrefHelper.getBoolean(PrefHelper.timerStartKey, false)) timerHandler.postDelayed(sleepTick, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tabs are set up for any request code and whichever permissions were granted.
        setUpTabs();
    }

    private void setUpTabs() {
        playlists = new playlistsFragment();
        folders = new FoldersFragment();
        // The fragments are kept in an array and handed out by getItem, so playlists and folders
        // are the same instances the pager shows; index 4 is the folders tab the storage dialog
        // jumps to.
        final Fragment[] tabs = {new songsFragment(), new albumsFragment(), new artistsFragment(), playlists, folders};
        // A limit of 4 keeps all five tabs alive off screen, so none is torn down and rebuilt when
        // another tab is selected.
        pager.setOffscreenPageLimit(tabs.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        // The pager starts on page 0, so the first tab is highlighted to match.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // 0x66FFFFFF is white at alpha 0x66 of 0xFF, about 40 percent, and 0 is fully
            // transparent, so only the selected tab is tinted.
            tabStrip.getChildAt(i).setBackgroundColor(i == position ? 0x66FFFFFF : 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same as the other screens: the saved theme position picks the background.
        try {
            // An index outside backgrounds throws, which the catch only logs, leaving the
            // background as it was.
            mainLayout.setBackgroundResource(themeActivity.backgrounds[PrefHelper.getInt(PrefHelper.themePositionKey, 0)]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps the countdown from touching a destroyed activity; the
        // start flag stays set in PrefHelper, so initState resumes the countdown on the next
        // launch.
        timerHandler.removeCallbacks(sleepTick);
        unregisterReceiver(songReceiver);
        unbindService(playerConnection);
        super.onDestroy();
    }

    // songPlayer's play modes 1, 2 and 3: shuffle, repeat the queue, repeat the song.
    private void showPlayMode() {
        // The stored mode defaults to 1 and picks names[mode - 1], so mode 2 shows
        // main_play_mode_all; a stored value outside 1 to 3 throws ArrayIndexOutOfBoundsException.
        int[] names = {R.string.main_play_mode_shuffle, R.string.main_play_mode_all, R.string.main_play_mode_one};
        ((TextView) findViewById(R.id.main_play_mode)).setText(names[PrefHelper.getInt(PrefHelper.shuffleModeKey, 1) - 1]);
    }

    @Override
    public void onBackPressed() {
        // Back closes the song-list overlay first, then an open drawer, and only then leaves the
        // screen.
        if (songListLayout.getVisibility() == View.VISIBLE) {
            songListLayout.setVisibility(View.GONE);
            // A song removed from a playlist's list changes that playlist's count.
            if (playlists != null) playlists.refreshPlaylists();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Tab views are recognised by their parent rather than by id; a tap also hides the song
        // list and refreshes the playlists, as Back does.
        if (view.getParent() == tabStrip) {
            songListLayout.setVisibility(View.GONE);
            if (playlists != null) playlists.refreshPlaylists();
            pager.setCurrentItem(tabStrip.indexOfChild(view));
            return;
        }
        // Any item inside the drawer closes it before its own action runs.
        if (view.getParent() == findViewById(R.id.main_drawer)) drawerLayout.closeDrawer(GravityCompat.START);
        switch (view.getId()) {
            case R.id.main_menu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.main_previous:
                sendBroadcast(new Intent(ACTION + "SONG_BACK"));
                break;
            case R.id.main_play:
                sendBroadcast(new Intent(ACTION + "SONG_PLAY"));
                break;
            case R.id.main_next:
                sendBroadcast(new Intent(ACTION + "SONG_NEXT"));
                break;
            case R.id.main_play_mode:
                // Toggling needs the bound service; before binding the tap does nothing and the
                // label stays.
                if (playerService == null) return;
                playerService.togglePlayMode();
                // showPlayMode reads shuffleModeKey from PrefHelper rather than the service, so
                // the label depends on togglePlayMode having stored the new mode there.
                showPlayMode();
                break;
            case R.id.main_queue:
                new nowPlayingMenuDialog(this, new nowPlayingMenuDialog.callbackListner() {
                    @Override
                    public void onSelect(String type) {
                        // The service is checked again when an option is picked, since it can
                        // disconnect while the dialog is open.
                        if (playerService == null) return;
                        if (type.equals("savelist")) {
                            // Saving hands the service's current queue to requestAddToPlaylist,
                            // which then asks which playlist to add it to.
                            requestAddToPlaylist(mediaUtils.ADD_TO_PLAYLIST.NOW_PLAYING_QUEUE_SONG, playerService.getPlaylist());
                        } else if (type.equals("cleanlist")) {
                            playerService.clearPlaylist();
                        }
                    }
                }).show();
                break;
            case R.id.main_equalizer:
                startActivity(new Intent(this, equalizerActivity.class));
                break;
            case R.id.main_themes:
                startActivity(new Intent(this, themeActivity.class));
                break;
            case R.id.main_music_cutter:
                startActivity(new Intent(this, musicCutterSongActivity.class));
                break;
            case R.id.main_sleep_timer:
                showSleepTimer();
                break;
            case R.id.main_select_storage:
                new StorageSelectDialog(this, new StorageSelectDialog.OnDirSelectListener() {
                    @Override
                    public void onDirSelected(File dir) {
                        // folders is the tab instance from setUpTabs; it gets the chosen directory
                        // and the pager moves to page 4, the folders tab.
                        folders.onDirSelected(dir);
                        pager.setCurrentItem(4);
                    }
                }).show();
                break;
            case R.id.main_more_apps:
                // The list holds whatever loadPrivateAds has delivered so far: empty before the
                // fetch returns or when it failed.
                new privateAdListDialog(this, privateAds).show();
                break;
            default:
                break;
        }
    }

    // Queue and playback, handed to songPlayer

    public void setPlayerQueue(ArrayList<songsItem> songs) {
        // These three calls are dropped silently while playerService is null, so callers can't
        // tell whether they took effect.
        if (playerService != null) playerService.setPlaylist(songs);
    }

    public void playSongAt(int index) {
        if (playerService != null) playerService.setCurrentIndex(index);
    }

    public void startPlayback() {
        if (playerService != null) playerService.playCurrent();
    }

    // Song lists over the tabs; Back closes them

    private void showSongList(String title, RecyclerView.Adapter adapter) {
        // One overlay and one RecyclerView serve albums, artists and playlists; each call swaps in
        // a new adapter and shows it over the tabs until Back or a tab tap hides it.
        songListTitle.setText(title);
        songList.setAdapter(adapter);
        songListLayout.setVisibility(View.VISIBLE);
    }

    public void showAlbumSongs(Album album) {
        // The album's songs are loaded synchronously on this thread before the overlay appears.
        showSongList(album.title, new albumSongAdapter(this, AlbumSongLoader.getAlbumSongs(this, album.id)));
    }

    public void showArtist(Artist artist) {
        showSongList(artist.name, new artistSongAdapter(this, ArtistSongLoader.getArtistSongs(this, artist.id)));
    }

    public void showPlaylist(playlistItem playlist) {
        // The playlist's songs come from the app database through loadPlaylistSongs, and its id is
        // passed to the adapter as well.
        showSongList(playlist.getName(), new playlistSongAdapter(this, loadPlaylistSongs(playlist.getId()), playlist.getId()));
    }

    // Playlists

    public ArrayList<songsItem> loadPlaylistSongs(int playlistId) {
        ArrayList<songsItem> songs = new ArrayList<>();
        // Each call opens its own database connection and closes it after reading.
        DBAdapter dbAdapter = new DBAdapter(this).open();
        Cursor cursor = dbAdapter.getPlaylistSongs(playlistId);
        // A fresh cursor sits before the first row, so moveToNext visits every row and leaves the
        // list empty when the playlist has none; columns are found by name on every row.
        while (cursor.moveToNext()) {
            songsItem song = new songsItem();
            song.setId(cursor.getInt(cursor.getColumnIndex("song_id")));
            song.setTitle(cursor.getString(cursor.getColumnIndex("song_title")));
            song.setPath(cursor.getString(cursor.getColumnIndex("song_path")));
            song.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
            song.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
            song.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
            song.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            songs.add(song);
        }
        cursor.close();
        dbAdapter.close();
        return songs;
    }

    /**
     * data is the songsItem for SINGLE_SONG, the album or artist id for ALBUM_SONG and
     * ARTIST_SONG, and the song list for NOW_PLAYING_QUEUE_SONG.
     */
    public void requestAddToPlaylist(mediaUtils.ADD_TO_PLAYLIST type, Object data) {
        // The songs are gathered into a list of this method's own before a playlist is chosen, so
        // the callback works on a fixed set.
        final ArrayList<songsItem> songs = new ArrayList<>();
        switch (type) {
            case SINGLE_SONG:
                songs.add((songsItem) data);
                break;
            case ALBUM_SONG:
                // Casting to Number lets the album or artist id arrive as either an Integer or a
                // Long.
                songs.addAll(AlbumSongLoader.getAlbumSongs(this, ((Number) data).longValue()));
                break;
            case ARTIST_SONG:
                songs.addAll(ArtistSongLoader.getArtistSongs(this, ((Number) data).longValue()));
                break;
            case NOW_PLAYING_QUEUE_SONG:
                // The queue is copied element by element, so clearing the queue afterwards does
                // not empty this list.
                songs.addAll((ArrayList<songsItem>) data);
                break;
        }
        // Nothing is written unless the dialog calls back with a playlist id.
        new tempPlayListDialog(this, new tempPlayListDialog.callbackListner() {
            @Override
            public void onPlaylistSelected(int playlistId) {
                addToPlaylist(playlistId, songs);
            }
        }).show();
    }

    private void addToPlaylist(int playlistId, ArrayList<songsItem> songs) {
        int added = 0;
        DBAdapter dbAdapter = new DBAdapter(this).open();
        for (songsItem song : songs) {
            // A song already in the playlist, matched by playlist and song id, is skipped, so
            // adding twice never duplicates it; example: 10 songs with 3 already present insert 7,
            // and the toast says 7.
            Cursor found = dbAdapter.findPlaylistSong(playlistId, song.getId());
            if (found.getCount() == 0) {
                // getPath must be non-null, since new File(null) throws NullPointerException; the
                // stored file name is the last part of the path.
                dbAdapter.insertPlaylistSong(playlistId, song.getId(), song.getTitle(), new File(song.getPath()).getName(),
                        song.getPath(), song.getArtist(), song.getArtistId(), song.getAlbum(), song.getAlbumId(), "", song.getDuration());
                added++;
            }
            found.close();
        }
        dbAdapter.close();
        // Refreshing lets the playlists tab show the new song counts.
        if (playlists != null) playlists.refreshPlaylists();
        Toast.makeText(this, added + " Songs added to playlist", Toast.LENGTH_SHORT).show();
    }

    // Ringtone

    /**
     * Like musicCutterSongActivity.requestWriteSettingsPermission: without the write-settings
     * access it opens that settings screen and returns false.
     */
    public boolean checkWriteSettings() {
        // Below API 23 there is no per-app write-settings grant, so true is returned at once; from
        // 23 on, canWrite decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
            // The settings screen opens for this package with request code 200 and the method
            // returns false, so the caller must not go on and has to ask again once the user
            // returns.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())), 200);
            return false;
        }
        return true;
    }

    public void setRingtone(int songId) {
        // songId is a media store audio id, turned into its content uri on the external volume;
        // changing the default ringtone needs the access checkWriteSettings asks for.
        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, songUri);
        Toast.makeText(this, "Ringtone set", Toast.LENGTH_SHORT).show();
    }

    // Sleep timer

    private void showSleepTimer() {
        // A new dialog is built each time and stored in timerDialog, which is how sleepTick finds
        // the one on screen.
        timerDialog = new sleepTimerDialog(this, new sleepTimerDialog.callbackListner() {
            @Override
            public void onTimerChanged(int action) {
                // Any pending tick is removed first, so starting again never leaves two countdowns
                // posting at once, and elapsed time restarts from 0.
                timerHandler.removeCallbacks(sleepTick);
                PrefHelper.putLong(PrefHelper.elapsedSleepTimeKey, 0);
                // 0 is start; stop and reset have already cleared the flag.
                if (action == 0) {
                    PrefHelper.putBoolean(PrefHelper.timerStartKey, true);
                    timerHandler.postDelayed(sleepTick, 1000);
                    // Shows the full time right away, since the first tick comes only a second
                    // later.
                    timerDialog.showRemainingTime(PrefHelper.getLong(PrefHelper.totalSleepTimeKey, 0) / 1000);
                }
            }
        });
        timerDialog.show();
        // With a countdown already running the dialog opens on the time left; example: total
        // 1800000 and elapsed 600000 show 1200 seconds.
        if (PrefHelper.getBoolean(PrefHelper.timerStartKey, false)) {
            timerDialog.showRemainingTime((PrefHelper.getLong(PrefHelper.totalSleepTimeKey, 0)
                    - PrefHelper.getLong(PrefHelper.elapsedSleepTimeKey, 0)) / 1000);
        }
    }

    // House ads

    /**
     * Reads the ads from serverApis.privateAdsUrl and fetches the first ad's image, both on
     * serverThread's worker thread.
     */
    private void loadPrivateAds() {
        new serverThread(serverApis.privateAdsUrl, null, false, new serverResultListener() {
            @Override
            public void onResult(String json) {
                // onResult runs on the worker thread, so results are built in locals and published
                // on the UI thread below.
                final ArrayList<privateAdItem> ads = new ArrayList<>();
                Bitmap image = null;
                try {
                    // A parse failure part way keeps the ads read so far, but the image is then
                    // not fetched and adImage stays null.
                    JSONArray items = new JSONObject(json).getJSONArray("ads");
                    for (int i = 0; i < items.length(); i++) {
                        privateAdItem ad = new privateAdItem();
                        ad.setTitle(serverResponseParser.getString(items.getJSONObject(i), "title"));
                        ad.setImageUrl(serverResponseParser.getString(items.getJSONObject(i), "image_url"));
                        ad.setLink(serverResponseParser.getString(items.getJSONObject(i), "link"));
                        ads.add(ad);
                    }
                    // Only the first ad's image is downloaded; with no ads get(0) throws, which is
                    // caught and leaves image null.
                    image = BitmapFactory.decodeStream(new URL(ads.get(0).getImageUrl()).openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loadedImage = image;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both fields are set in one runnable on the main thread, so
                        // showInterstitialIfDue never sees an image without its ad.
                        privateAds.addAll(ads);
                        adImage = loadedImage;
                    }
                });
            }
        }).execute();
    }

    /**
     * The house ad is due once a launch, at the first song played after its image has loaded.
     */
    public void showInterstitialIfDue() {
        // A non-null adImage means privateAds has an element 0, so get(0) can't fail here; adShown
        // is set before showing, so later calls do nothing.
        if (!adShown && adImage != null) {
            adShown = true;
            new privateAdDialog(this, privateAds.get(0), adImage, null).show();
        }
    }
}
