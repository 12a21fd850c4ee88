/*
 * Tests the MP3 cutter and the two lists that open it. A tap on a row checks write-settings
 * access. When access is missing it asks for it with request code 200, and otherwise it starts the
 * cutter with code 100 and the file path. The cutter reads start and end times and refuses bad
 * ones. It writes the chosen frames to a new "_cut" file next to the source, hands it to the media
 * scanner, and returns its URI when opened for get-content. `Mp3Frames` parses the frames and is
 * checked directly for its length and its byte slices.
 */
package com.fensano.mp3.musicplayer.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.AppTestBase;
import com.fensano.mp3.musicplayer.MainActivity;
import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.fragments.musicCutterFragment;
import com.fensano.mp3.musicplayer.musicCutterSongActivity;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class CutterTest extends AppTestBase {

    private File dawn() {
        return new File(musicDir, "Alpha Band/01 Dawn.mp3");
    }

    private CutterActivity open(File song, boolean getContent) {
        // "was_get_content_intent" tells the cutter whether to hand the new file's URI back as its
        // result.
        Intent intent = new Intent(app, CutterActivity.class).putExtra("fileName", song.getPath())
                .putExtra("was_get_content_intent", getContent);
        return Robolectric.buildActivity(CutterActivity.class, intent).setup().get();
    }

    /**
     * Typing both times and pressing save runs one cut. The main looper is idled so its result is
     * visible.
     */
    private static void cut(CutterActivity cutter, String start, String end) {
        ((EditText) cutter.findViewById(R.id.edt_start)).setText(start);
        ((EditText) cutter.findViewById(R.id.edt_end)).setText(end);
        cutter.findViewById(R.id.btn_save).performClick();
        idle();
    }

    @Test
    public void theListOpensTheCutterAndACutSavesThatPartAndHasItScanned() throws Exception {
        musicCutterSongActivity list = Robolectric.buildActivity(musicCutterSongActivity.class).setup().get();
        idle();
        RecyclerView songs = list.findViewById(R.id.recycler_view);
        assertEquals("Dawn", text(row(songs, 0), R.id.txt_song_name));
        ShadowActivity.IntentForResult opened;

        // Without write-settings access the tap asks for it instead.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        row(songs, 0).performClick();
        opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.intent.getAction());
        // With access denied, the tap opens the write-settings screen for a result, with request
        // code 200.
        assertEquals(200, opened.requestCode);

        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        row(songs, 0).performClick();
        opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CutterActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(100, opened.requestCode);
        assertEquals(dawn().getPath(), opened.intent.getStringExtra("fileName"));
        // The list opens the cutter as a plain edit, not a get-content call.
        assertFalse(opened.intent.getBooleanExtra("was_get_content_intent", true));

        CutterActivity cutter = Robolectric.buildActivity(CutterActivity.class, opened.intent).setup().get();
        // The song name is shown without its ".mp3" extension.
        assertEquals("01 Dawn", text(cutter.getWindow().getDecorView(), R.id.txt_song_name));
        // The end may be plain seconds: "3" is read as 0:03, so 3 − 1 = 2 s of audio is kept, give
        // or take 30 ms.
        cut(cutter, "0:01", "3");
        File part = new File(dawn().getParentFile(), "01 Dawn_cut.mp3");
        assertEquals(2000, new Mp3File(part).getLengthInMilliseconds(), 30);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(part.getAbsolutePath()));
        assertTrue(cutter.isFinishing());
    }

    @Test
    public void theCutterFragmentOnTheMainScreenListsTheSongsAndATapOpensTheCutter() {
        MainActivity main = startMain();
        musicCutterFragment fragment = new musicCutterFragment();
        // The fragment is added straight into the activity's content view and committed now, so
        // its list exists at once.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView songs = fragment.getView().findViewById(R.id.recycler_view);
        assertEquals(List.of("Dawn", "Moon", "Noon"), rows(songs, R.id.txt_song_name));
        row(songs, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CutterActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(dawn().getPath(), opened.intent.getStringExtra("fileName"));
    }

    @Test
    public void badStartEndOrFileIsRefusedAndNothingIsWritten() throws IOException {
        CutterActivity cutter = open(dawn(), false);
        // A start after the end, an end at 6 s past the 5 s song, and a malformed "1:x" are each
        // refused with their own message. The screen stays open through all three.
        cut(cutter, "0:03", "0:01");
        assertEquals("Start must be before end", ShadowToast.getTextOfLatestToast());
        cut(cutter, "0:01", "0:06");
        assertEquals("End is past the song's length", ShadowToast.getTextOfLatestToast());
        cut(cutter, "1:x", "0:02");
        assertEquals("Please enter start and end as m:ss", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());

        File noise = new File(dawn().getParentFile(), "noise.mp3");
        try (FileOutputStream out = new FileOutputStream(noise)) {
            out.write(new byte[4096]);
        }
        // 4096 zero bytes hold no frames, so the cut is refused.
        cut(open(noise, false), "0:00", "0:01");
        assertEquals("This file can't be cut", ShadowToast.getTextOfLatestToast());
        String[] folder = dawn().getParentFile().list();
        Arrays.sort(folder);
        // The folder still holds only the three files, and nothing was scanned, so no refused cut
        // wrote any output.
        assertArrayEquals(new String[]{"01 Dawn.mp3", "02 Noon.mp3", "noise.mp3"}, folder);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void startAndEndLeftAsShownCutTheWholeSong() throws IOException {
        CutterActivity cutter = open(dawn(), false);
        // Saving with the fields left as they are covers the whole song, so the cut has the same
        // length within 1e-9 s.
        cutter.findViewById(R.id.btn_save).performClick();
        idle();
        File part = new File(dawn().getParentFile(), "01 Dawn_cut.mp3");
        assertEquals(new CutterActivity.Mp3Frames(dawn()).length, new CutterActivity.Mp3Frames(part).length, 1e-9);
    }

    @Test
    public void aSecondCutGetsItsOwnNameAndAGetContentCallerGetsItsUri() {
        // The first cut takes "01 Dawn_cut.mp3", so the second one is named "01 Dawn_cut2.mp3"
        // instead of overwriting it.
        cut(open(dawn(), false), "0:00", "0:01");
        CutterActivity cutter = open(dawn(), true);
        cut(cutter, "0:01", "0:02");
        File second = new File(dawn().getParentFile(), "01 Dawn_cut2.mp3");
        assertTrue(second.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        assertEquals(Uri.fromFile(second), shadowOf(cutter).getResultIntent().getData());
    }

    @Test
    public void framesAreFoundPastAnId3TagThatLooksLikeAFrame() throws IOException {
        // The title's bytes are an MPEG frame header: read as audio, it would add a frame.
        File file = mp3(new File(musicDir, "sync.mp3"), 2, "\u00ff\u00fb\u0090\u00c0", "A", "B", 1);
        CutterActivity.Mp3Frames frames = new CutterActivity.Mp3Frames(file);
        // 2 × 44100 / 1152 is 76.56 in integer division, so count is 76, and the expected length
        // is 76 × 1152 / 44100 ≈ 1.985 s.
        int count = (int) (2 * 44100 / 1152);
        assertEquals(count * 1152 / 44100.0, frames.length, 1e-9);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Cutting the whole length returns exactly the last 76 × 417 = 31692 bytes of the file,
        // which are all the frames and none of the tag.
        assertArrayEquals(Arrays.copyOfRange(bytes, bytes.length - count * 417, bytes.length),
                frames.cut(0, frames.length));
        // A 10 × 1152 / 44100 ≈ 0.261 s span starting at 1 s takes exactly ten frames, which is
        // 4170 bytes.
        assertEquals(10 * 417, frames.cut(1, 1 + 10 * 1152 / 44100.0).length);
    }
}
