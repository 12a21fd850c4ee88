/*
 * Checks the songs tab: its rows are sorted by title, and a tap plays that song. The tap also
 * fills the queue with the whole list, posts a foreground notification and updates the now-playing
 * title. A second test starts with storage permission denied. The tab pager has no adapter until
 * the permission result comes back granted, and then it lists the same songs.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.List;

public class SongsTabTest extends AppTestBase {

    @Test
    public void songsTabListsByTitleAndATapPlaysThatSongWithTheListAsQueue() {
        MainActivity main = startMain();
        RecyclerView list = tabList(main, songsFragment.class);
        // Rows come out in title order, not in the order the files sit in the folders.
        assertEquals(List.of("Dawn", "Moon", "Noon"), rows(list, R.id.txt_song_name));
        assertEquals("Beta Trio", text(row(list, 1), R.id.txt_artist_name));
        assertRebindWithoutArtShows(list, 1, R.drawable.default_cover_songs);

        row(list, 1).performClick();
        idle();
        assertEquals(List.of("Dawn", "Moon", "Noon"), titles(player.getPlaylist()));
        assertEquals("Moon", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
        // The notification's remote view is inflated here so its text fields can be read like
        // normal views.
        View notification = shadowOf(player).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("Moon", text(notification, R.id.txt_notification_song_title));
        // The notification's artist line reads "Night Songs", which is not the artist shown on the
        // row.
        assertEquals("Night Songs", text(notification, R.id.txt_notification_artist));
        assertEquals("Moon", ((TextView) main.findViewById(R.id.main_now_playing_title)).getText().toString());
    }

    /** Without storage access the tabs wait for the user's answer, then list the songs. */
    @Test
    public void theTabsAreSetUpOnceStorageAccessIsGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        MainActivity main = startMain();
        // With storage denied, the pager gets no adapter, so no tab has been built yet.
        assertNull(((ViewPager) main.findViewById(R.id.main_pager)).getAdapter());
        // The permission request asks for both storage permissions, with write storage in second
        // place.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);

        shadowOf(app).grantPermissions(storage);
        // The answer is delivered by calling the callback directly, with request code 1 and both
        // permissions granted. The tabs are then built.
        main.onRequestPermissionsResult(1, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(List.of("Dawn", "Moon", "Noon"), rows(tabList(main, songsFragment.class), R.id.txt_song_name));
    }
}
