/*
 * Tests equalizerActivity against songPlayer's audio effects. DeviceEqualizer gives the equalizer
 * engine two named presets, and choosing one sets all five band levels, so the screen's preset
 * list and band bars can be compared with the player's equalizer. The tests cover choosing and
 * saving presets, the on/off switch, and keeping reverb, bass, virtualizer, bands and preset
 * across reopened screens and a new songPlayer. Settings stored during one open are what the next
 * open reads.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;

import com.fensano.mp3.musicplayer.util.CustomSpinner;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The shadow applies to every Equalizer created in these tests, including the one inside
 * songPlayer.
 */
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest extends AppTestBase {

    /** An equalizer engine with two presets; using a preset sets its band levels, as a device's does. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Both arrays are indexed by preset number; each LEVELS row holds one level for each of
         * the five bands.
         */
        static final String[] NAMES = {"Flat", "Rock"};
        static final short[][] LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 200, 400}};

        private static ByteBuffer buffer(int size) {
            // Uses native order, the order in which the Equalizer packs its parameter and value
            // bytes.
            return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        }

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            if (buffer(psize).put(param, 0, psize).getInt(0) == 6) { // PARAM_CURRENT_PRESET
                // The value is the preset number as a short; each band's level is first set
                // through the superclass as if PARAM_BAND_LEVEL had been sent for it.
                short preset = buffer(2).put(value, 0, 2).getShort(0);
                for (int band = 0; band < 5; band++) {
                    super.native_setParameter(8, buffer(8).putInt(0, 2).putInt(4, band).array(), // PARAM_BAND_LEVEL
                            2, buffer(2).putShort(0, LEVELS[preset][band]).array());
                }
            }
            // The preset call is passed on as well, so the superclass also records the current
            // preset.
            return super.native_setParameter(psize, param, vsize, value);
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // A duplicate in native order, so reading from it moves nothing in the caller's
            // buffer.
            param = param.duplicate().order(ByteOrder.nativeOrder());
            if (param.getInt(0) == 7) { // PARAM_GET_NUM_OF_PRESETS
                return Optional.of(buffer(2).putShort(0, (short) NAMES.length));
            }
            if (param.getInt(0) == 8) { // PARAM_GET_PRESET_NAME
                // The second int of the parameter is the preset index; index 1 returns "Rock".
                return Optional.of(ByteBuffer.wrap(NAMES[param.getInt(4)].getBytes(StandardCharsets.US_ASCII)));
            }
            return super.getDefaultParameter(param);
        }
    }

    private static final int[] BANDS = {R.id.seekbar_70hz, R.id.seekbar_240hz, R.id.seekbar_920hz,
            R.id.seekbar_5khz, R.id.seekbar_15khz};

    private ActivityController<equalizerActivity> controller;

    /** Opens the screen and waits for it to bind songPlayer on its own thread. */
    private equalizerActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(equalizerActivity.class).setup();
        // Waits up to 400 rounds of 5 ms, about 2 seconds, idling each time so the bind result
        // posted to the main looper is delivered.
        for (int i = 0; i < 400 && controller.get().player == null; i++) {
            Thread.sleep(5);
            idle();
        }
        idle();
        return controller.get();
    }

    private static String presetRow(equalizerActivity eq, int position) {
        CustomSpinner spinner = eq.findViewById(R.id.equalizer_spinner);
        SpinnerAdapter rows = spinner.getAdapter();
        // Builds a fresh row view from the adapter instead of opening the dropdown, so it reads
        // the row the adapter would show at that position.
        return text(rows.getView(position, null, spinner), R.id.txt_title);
    }

    private static void choosePreset(equalizerActivity eq, int position) {
        CustomSpinner spinner = eq.findViewById(R.id.equalizer_spinner);
        // Clicks the row's own title layout, which handles the choice, as a tap in the open
        // dropdown would.
        spinner.getAdapter().getView(position, null, spinner).findViewById(R.id.ly_title).performClick();
        idle();
    }

    /** A key press on the focused bar: the way a user's change reaches the bar's listener. */
    private static void nudgeBand(equalizerActivity eq, int band) {
        SeekBar bar = eq.findViewById(BANDS[band]);
        // DPAD_RIGHT moves the bar by its key increment, and the listener receives it as a change
        // from the user.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
    }

    @Test
    public void devicePresetsAreStoredAndSetTheBandsAndMovedBandsSaveAsANamedPreset() throws Exception {
        equalizerActivity eq = open();
        View screen = eq.getWindow().getDecorView();
        SpinnerAdapter rows = ((CustomSpinner) eq.findViewById(R.id.equalizer_spinner)).getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("Flat", presetRow(eq, 0));
        assertEquals("Rock", presetRow(eq, 1));

        choosePreset(eq, 1);
        assertEquals("Rock", text(screen, R.id.txt_preset_name));
        for (int band = 0; band < 5; band++) {
            // Bar progress is 1500 plus the band level; Rock's band 0 at 500 shows as 2000.
            assertEquals(1500 + DeviceEqualizer.LEVELS[1][band], ((SeekBar) eq.findViewById(BANDS[band])).getProgress());
            assertEquals(DeviceEqualizer.LEVELS[1][band], player.getEqualizer().getBandLevel((short) band));
        }

        // Turns the equalizer on; the bars stay disabled until then.
        eq.findViewById(R.id.btn_eq_on_off).performClick();
        nudgeBand(eq, 2);
        int moved = ((SeekBar) eq.findViewById(BANDS[2])).getProgress();
        // Rock's band 2 sat at 1400 (level -100), and one press moves it to 1550 (level 50); that
        // matches no preset, so the name turns Custom and row 0 becomes Save.
        assertEquals(1550, moved);
        assertEquals(50, player.getEqualizer().getBandLevel((short) 2));
        assertEquals("Custom", text(screen, R.id.txt_preset_name));
        assertEquals("Save", presetRow(eq, 0));

        // Choosing Save opens a naming dialog whose positive button enables only once text is
        // typed.
        choosePreset(eq, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(save.isEnabled());
        ((EditText) dialog.findViewById(R.id.edt_new_playlist)).setText("Mine");
        assertTrue(save.isEnabled());
        save.performClick();
        idle();
        assertEquals("Mine", text(screen, R.id.txt_preset_name));
        // Mine joins Flat and Rock at position 2.
        assertEquals(3, rows.getCount());
        assertEquals("Mine", presetRow(eq, 2));

        // Rock, then Mine, which differs from it in one band: each band is Mine's.
        choosePreset(eq, 1);
        choosePreset(eq, 2);
        assertEquals(moved, ((SeekBar) eq.findViewById(BANDS[2])).getProgress());
        short[] mine = {500, 300, 50, 200, 400};
        for (int band = 0; band < 5; band++) {
            assertEquals(mine[band], player.getEqualizer().getBandLevel((short) band));
        }
    }

    @Test
    public void onOffIsKeptAndANewSongPlayerReadsIt() throws Exception {
        equalizerActivity eq = open();
        // The equalizer starts off, so the bars start disabled.
        assertFalse(eq.findViewById(BANDS[0]).isEnabled());
        eq.findViewById(R.id.btn_eq_on_off).performClick();
        // One switch turns on both the equalizer and bass boost.
        assertTrue(player.getEqualizer().getEnabled());
        assertTrue(player.getBassBoost().getEnabled());
        assertTrue(eq.findViewById(BANDS[0]).isEnabled());

        assertTrue(open().findViewById(BANDS[0]).isEnabled());
        // A songPlayer created after the switch reads the stored on state for all its effects.
        songPlayer next = Robolectric.buildService(songPlayer.class).create().get();
        assertTrue(next.getEqualizer().getEnabled());
        assertTrue(next.getVirtualizer().getEnabled());
        assertTrue(next.getPresetReverb().getEnabled());
    }

    @Test
    public void reverbBassVirtualizerBandsAndPresetAreKeptAcrossOpens() throws Exception {
        equalizerActivity eq = open();
        eq.findViewById(R.id.btn_eq_on_off).performClick();
        ((CustomSpinner) eq.findViewById(R.id.reverb_preset_spinner)).setSelection(3);
        // After the selection callback runs, spinner position 3 has applied medium hall to the
        // player.
        idle();
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, player.getPresetReverb().getPreset());
        ((SeekArc) eq.findViewById(R.id.seek_arc_bass)).setProgress(135);
        // Arc position 135 gives a bass strength of 500, and 90 on the virtualizer arc gives 333;
        // reopened, these show as knob rotations of 315 and 270 degrees.
        assertEquals(500, player.getBassBoost().getRoundedStrength());
        ((SeekArc) eq.findViewById(R.id.seek_arc_virtualizer)).setProgress(90);
        assertEquals(333, player.getVirtualizer().getRoundedStrength());
        nudgeBand(eq, 4);
        // The screen is destroyed before reopening, so the next open can read only stored
        // settings.
        controller.pause().stop().destroy();

        // Cleared on the player, so medium hall after reopening can only come from what the screen
        // stored.
        player.getPresetReverb().setPreset(PresetReverb.PRESET_NONE);
        equalizerActivity again = open();
        View screen = again.getWindow().getDecorView();
        assertEquals("Medium Hall", text(screen, R.id.txt_reverb_preset_name));
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, player.getPresetReverb().getPreset());
        assertEquals(315f, again.findViewById(R.id.img_bass_circle).getRotation(), 0f);
        assertEquals(270f, again.findViewById(R.id.img_virtualizer_circle).getRotation(), 0f);
        assertEquals("Custom", text(screen, R.id.txt_preset_name));
        // Band 4 keeps its nudged position, 1650.
        assertEquals(1650, ((SeekBar) again.findViewById(BANDS[4])).getProgress());
        // the device presets were stored once: Save, Flat, Rock
        assertEquals(3, ((CustomSpinner) again.findViewById(R.id.equalizer_spinner)).getAdapter().getCount());
        assertEquals("Save", presetRow(again, 0));

        // Rock, chosen below the Save row, is the preset the next open shows.
        choosePreset(again, 2);
        controller.pause().stop().destroy();
        equalizerActivity third = open();
        assertEquals("Rock", text(third.getWindow().getDecorView(), R.id.txt_preset_name));
        // Rock's band 4 level, 400, shows as 1900.
        assertEquals(1900, ((SeekBar) third.findViewById(BANDS[4])).getProgress());
    }
}
