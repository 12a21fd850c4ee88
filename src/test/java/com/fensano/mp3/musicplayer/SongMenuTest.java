/*
 * Exercises each entry of a song row's overflow menu on the songs tab: append to queue, add to a
 * playlist, edit info, set as ringtone and delete. `open` starts the main screen and keeps its
 * songs list. `pick` opens a row's menu and selects an item, and `deleteAfterOk` confirms the
 * delete dialog. The delete tests check what happens to the queue, both when the deleted song is
 * playing and when it is not.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.songsItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class SongMenuTest extends AppTestBase {

    private MainActivity main;
    private RecyclerView list;

    private void open() {
        main = startMain();
        list = tabList(main, songsFragment.class);
    }

    /** Picks an item of the menu of row i (Dawn, Moon, Noon at first). */
    private void pick(int i, int itemId) {
        // Row indexes follow the list as it is now, so after a delete the same index can name a
        // different song.
        pickMenuItem(row(list, i).findViewById(R.id.img_option_menu), itemId);
    }

    private void deleteAfterOk(int i) {
        pick(i, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void songMenuAppendsAddsToPlaylistEditsSetsRingtoneAndDeletes() {
        open();
        // Moon is appended twice and then Dawn, but the queue holds Moon once, followed by Dawn. A
        // second append of a song already queued adds nothing.
        pick(1, R.id.menu_append);
        pick(1, R.id.menu_append);
        pick(0, R.id.menu_append);
        assertEquals(List.of("Moon", "Dawn"), titles(player.getPlaylist()));
        assertEquals("Song Appended", ShadowToast.getTextOfLatestToast());

        DBAdapter db = new DBAdapter(app).open();
        // The playlist is made straight in the database, so the chooser dialog lists it as its
        // first row.
        int mix = (int) db.insertPlaylist("Mix");
        db.close();
        pick(1, R.id.menu_add_to_playlist);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), 0).performClick();
        idle();
        assertEquals(List.of("Moon"), titles(main.loadPlaylistSongs(mix)));

        pick(1, R.id.menu_edit_info);
        // Edit info opens the tag editor and passes the whole song, serialised under "data".
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(songInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        songsItem moon = (songsItem) edit.getSerializableExtra("data");
        assertEquals("Moon", moon.getTitle());

        pick(1, R.id.menu_set_as_ringtone);
        // The ringtone is set to the song's MediaStore content URI, built from its id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, moon.getId()),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // The path is taken before the delete, because the file, the MediaStore row and the list
        // row must all be gone afterwards.
        File file = new File(moon.getPath());
        deleteAfterOk(1);
        assertFalse(file.exists());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media._ID + "=" + moon.getId(), null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(List.of("Dawn", "Noon"), rows(list, R.id.txt_song_name));
    }

    /** Deleting a song that is not playing takes that song, not the playing one, off the queue. */
    @Test
    public void deletingAnotherSongKeepsThePlayingOne() {
        open();
        row(list, 0).performClick();
        idle();
        // Row 2 is Noon. Removing it leaves Dawn as the current song, and the current index still
        // points at Dawn in the shorter queue.
        deleteAfterOk(2);
        assertEquals(List.of("Dawn", "Moon"), titles(player.getPlaylist()));
        assertEquals("Dawn", player.getPlaylist().get(player.getCurrentIndex()).getTitle());
        assertTrue(player.isPlaying());
        assertEquals("Music file 'Noon' has been deleted.", ShadowToast.getTextOfLatestToast());
    }

    /** Deleting the playing song plays another; the rows left are rebound, so a tap plays the row tapped. */
    @Test
    public void deletingThePlayingSongPlaysAnother() {
        open();
        row(list, 1).performClick();
        idle();
        // Moon was playing, so deleting it moves playback on to Dawn.
        deleteAfterOk(1);
        assertEquals(List.of("Dawn", "Noon"), titles(player.getPlaylist()));
        assertEquals("Dawn", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());

        // Row 1 now holds Noon. The tap must play Noon, not the deleted Moon that row 1 held
        // before the rebind.
        row(list, 1).performClick();
        idle();
        assertEquals("Noon", player.getCurrentSong().getTitle());
    }

    /** Without write-settings access the menu opens that settings screen and sets no ringtone. */
    @Test
    public void ringtoneWithoutWriteSettingsAccessAsksForIt() {
        // Marking the write-settings op as errored makes the app see that permission as denied.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        open();
        pick(1, R.id.menu_set_as_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
