/*
 * Exercises the shared player through the main screen's buttons, the queue dialog and media-button
 * broadcasts sent to MediaButtonReceiver. click and press each idle the main looper afterwards, so
 * work the player posts has run before the assertions read its index, song and state. The
 * play-mode button cycles shuffle (mode 1), loop all and loop current, then back to shuffle. The
 * tests switch to loop all where they need a predictable order.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlayerTest extends AppTestBase {

    private MainActivity main;

    /** The songs tab's first row starts the queue Dawn, Moon, Noon (by title) at Dawn. */
    @Before
    public void playFirstSong() {
        main = startMain();
        row(tabList(main, songsFragment.class), 0).performClick();
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void assertPlaying(int index, String title) {
        // Idles again because a skip can reach the player through posted work.
        idle();
        assertEquals(index, player.getCurrentIndex());
        assertEquals(title, player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void pauseResumeNextAndPreviousInEachPlayMode() {
        assertPlaying(0, "Dawn");
        click(R.id.main_play);
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());
        click(R.id.main_play);
        assertFalse(player.isPaused());
        assertPlaying(0, "Dawn");

        // 1 shuffle (the default): another song each time.
        assertEquals(1, player.getPlayMode());
        click(R.id.main_next);
        // The assertion expects shuffle never to replay the current song on next.
        assertNotEquals(0, player.getCurrentIndex());
        int shuffled = player.getCurrentIndex();
        click(R.id.main_previous);
        // Previous in shuffle also moves to a different song, rather than back to the one before.
        assertNotEquals(shuffled, player.getCurrentIndex());

        // 2 loop all: in order, wrapping at both ends.
        click(R.id.main_play_mode);
        assertEquals("Repeat all", text(main.findViewById(android.R.id.content), R.id.main_play_mode));
        // Starting from index 1, two nexts go 1, 2, 0, which shows the wrap at the end. The
        // previous after them shows the wrap back at the start.
        player.setCurrentIndex(1);
        click(R.id.main_next);
        assertPlaying(2, "Noon");
        click(R.id.main_next);
        assertPlaying(0, "Dawn");
        click(R.id.main_previous);
        assertPlaying(2, "Noon");

        // 3 loop current: the same song again.
        click(R.id.main_play_mode);
        click(R.id.main_next);
        assertPlaying(2, "Noon");
        click(R.id.main_previous);
        assertPlaying(2, "Noon");

        click(R.id.main_play_mode);
        assertEquals(1, player.getPlayMode());
        assertEquals("Shuffle", text(main.findViewById(android.R.id.content), R.id.main_play_mode));
    }

    @Test
    public void removingFromTheQueueKeepsTheOrderAndClearingStops() {
        click(R.id.main_play_mode); // loop all
        // In loop all, next moves from Dawn at 0 to Moon at 1.
        click(R.id.main_next);
        assertPlaying(1, "Moon");

        // An earlier song goes: Moon plays on and Noon still follows it.
        player.removeSongAt(0);
        // Removing index 0 shifts Moon to 0, and the current index moves with it.
        assertPlaying(0, "Moon");
        click(R.id.main_next);
        assertPlaying(1, "Noon");

        // The playing song goes: the one now at its place plays.
        player.removeSongAt(1);
        assertPlaying(0, "Moon");
        // Only Moon remains after the two removals.
        assertEquals(1, player.getPlaylist().size());

        // Paused first, so no progress update of the player's timer thread is still on its way.
        click(R.id.main_play);
        assertTrue(player.isPaused());
        click(R.id.main_queue);
        // The clean-list entry of the queue dialog empties the queue and stops the player, leaving
        // it neither playing nor paused.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_clean_list).performClick();
        idle();
        assertTrue(player.getPlaylist().isEmpty());
        assertFalse(player.isPlaying() || player.isPaused());
        // With nothing queued, the now-playing title is blank.
        assertEquals("", text(main.findViewById(android.R.id.content), R.id.main_now_playing_title));
    }

    private void press(int keyCode, int keyAction) {
        // The explicit component makes the broadcast reach MediaButtonReceiver, which reads the
        // KeyEvent from EXTRA_KEY_EVENT.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(keyAction, keyCode)));
        idle();
    }

    @Test
    public void mediaButtonsDriveThePlayer() {
        click(R.id.main_play_mode); // loop all
        // Play/pause toggles the playing Dawn to paused.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        assertTrue(player.isPaused());
        // The headset hook toggles too, and resumes Dawn.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        assertPlaying(0, "Dawn");
        // Key-up events leave the player where it is. Only key-down moves it.
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP);
        assertPlaying(0, "Dawn");
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN);
        assertPlaying(1, "Moon");
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN);
        assertPlaying(0, "Dawn");
        press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
        assertTrue(player.isPaused());
        // Pause is not a toggle: a second pause keeps the player paused.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
        assertTrue(player.isPaused());
    }

    @Test
    public void aSecondStartOfThePlayerStillMovesOneSongANext() {
        click(R.id.main_play_mode); // loop all
        // Each new main screen (a rotation, say) starts songPlayer again.
        playerController.startCommand(0, 2);
        // After the extra start command, next must still move one song, from Dawn to Moon.
        click(R.id.main_next);
        assertPlaying(1, "Moon");
    }
}
