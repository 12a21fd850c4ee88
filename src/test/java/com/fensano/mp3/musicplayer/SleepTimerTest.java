/*
 * Drives the sleep timer dialog against a playing song and checks its countdown, its refusal of
 * bad times and its stop button. Each test starts with Dawn playing and the dialog open. `start`
 * types hours, minutes and seconds and presses start, `pass` moves the main looper's clock
 * forward, and `shown` reads the three fields back as h:m:s. `running` counts the timer as on only
 * when the stored flag and the start/stop button visibility all agree.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SleepTimerTest extends AppTestBase {

    private MainActivity main;
    private Dialog dialog;

    /** Dawn (5 s) plays, and the drawer's sleep timer item opens the dialog. */
    @Before
    public void playAndOpenTimer() {
        // Tapping row 0 of the songs tab plays Dawn, so the timer has something to pause when it
        // ends.
        main = startMain();
        row(tabList(main, songsFragment.class), 0).performClick();
        idle();
        openTimer();
    }

    private void openTimer() {
        main.findViewById(R.id.main_sleep_timer).performClick();
        idle();
        // The dialog is looked up again after each open, so `dialog` always points at the one now
        // showing.
        dialog = ShadowDialog.getLatestDialog();
    }

    private void start(String h, String m, String s) {
        ((EditText) dialog.findViewById(R.id.edt_hours)).setText(h);
        ((EditText) dialog.findViewById(R.id.edt_minute)).setText(m);
        ((EditText) dialog.findViewById(R.id.edt_second)).setText(s);
        dialog.findViewById(R.id.btn_start).performClick();
        idle();
    }

    private String shown() {
        View view = dialog.getWindow().getDecorView();
        return text(view, R.id.edt_hours) + ":" + text(view, R.id.edt_minute) + ":" + text(view, R.id.edt_second);
    }

    private static void pass(int millis) {
        // Delayed main-thread posts run only as the shadow clock passes, so each call lets the
        // countdown tick that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean running() {
        // Needs the saved flag and both button states, so a dialog that shows stop while the flag
        // is cleared does not count as running.
        return PrefHelper.getBoolean(PrefHelper.timerStartKey, false)
                && dialog.findViewById(R.id.btn_stop).getVisibility() == View.VISIBLE
                && dialog.findViewById(R.id.btn_start).getVisibility() == View.GONE;
    }

    @Test
    public void refusesZeroAnd24HoursCountsDownAndPausesAtTheEnd() {
        // An all-zero time and a 24-hour time are both refused with their own toasts, and neither
        // starts the timer.
        start("00", "00", "00");
        assertEquals("Please enter time!", ShadowToast.getTextOfLatestToast());
        start("24", "00", "00");
        assertEquals("Please enter a valid time!", ShadowToast.getTextOfLatestToast());
        assertFalse(running());

        start("00", "00", "03");
        assertTrue(running());
        assertEquals("00:00:03", shown());
        assertFalse(dialog.findViewById(R.id.edt_second).isEnabled());
        // After 1 s of the 3 s the fields read 00:00:02 and the song still plays. Two more seconds
        // reach 00:00:00, which pauses the player and clears the running state.
        pass(1000);
        assertEquals("00:00:02", shown());
        assertTrue(player.isPlaying());
        pass(2000);
        assertEquals("00:00:00", shown());
        assertTrue(player.isPaused());
        assertFalse(running());
    }

    @Test
    public void reopenedDialogShowsTheTimeLeftAndStopCancelsIt() {
        // Blank hours and minutes are accepted beside a 4-second value, and the fields show them
        // as 00.
        start("", "", "4");
        pass(1000);
        dialog.dismiss();
        // A dialog opened anew still shows the timer as running, with 4 − 1 = 3 seconds left.
        openTimer();
        assertTrue(running());
        assertEquals("00:00:03", shown());

        dialog.findViewById(R.id.btn_stop).performClick();
        idle();
        assertFalse(running());
        // The cancelled countdown would have ended 3 s later, so 4 s goes past that point and the
        // song must still be playing.
        pass(4000);
        assertFalse(player.isPaused());
        assertTrue(player.isPlaying());
    }
}
