/*
 * Before each test it writes three tagged MP3 files, two by Alpha Band on First Light and one by
 * Beta Trio on Night Songs. It indexes them with MediaStoreStub and registers songPlayer's binder
 * for its component, so MainActivity's bindService reaches the same instance the tests inspect.
 * The helpers drive the UI the way taps do, idling the main looper after each step so posted work
 * and layout finish before anything is asserted.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.stubs.MediaStoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the device gives the app in each test: a music folder of small real MP3 files, the media
 * store stand-in indexing it, storage permission, and songPlayer running for MainActivity to bind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected File musicDir;
    protected songPlayer player;
    protected ServiceController<songPlayer> playerController;

    @Before
    public void setUpDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Files are written before MediaStoreStub.install so the index sees them; files a test
        // adds later need MediaStoreStub.index again.
        mp3(new File(musicDir, "Alpha Band/01 Dawn.mp3"), 5, "Dawn", "Alpha Band", "First Light", 1);
        mp3(new File(musicDir, "Alpha Band/02 Noon.mp3"), 4, "Noon", "Alpha Band", "First Light", 2);
        mp3(new File(musicDir, "Beta Trio/01 Moon.mp3"), 3, "Moon", "Beta Trio", "Night Songs", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStub.install(app, musicDir);
        // startCommand(0, 1) passes no flags and start id 1, so the service is started as well as
        // created before any activity binds.
        playerController = Robolectric.buildService(songPlayer.class).create().startCommand(0, 1);
        player = playerController.get();
        // Any bind to songPlayer now gets this instance's binder, so tests read the queue and
        // playback state straight from player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, songPlayer.class), player.onBind(null));
    }

    /** The service stops its progress timer, whose thread would post into the next test. */
    @After
    public void stopPlayer() {
        playerController.destroy();
    }

    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including posted view updates and dialog
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of MainActivity's tab that shows this fragment class. */
    protected static RecyclerView tabList(MainActivity main, Class<? extends Fragment> tab) {
        // Works only for fragments whose view exists; getView returns null for one whose view is
        // not yet created.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("No tab " + tab.getSimpleName());
    }

    protected static List<String> titles(List<songsItem> songs) {
        List<String> titles = new ArrayList<>();
        for (songsItem song : songs) titles.add(song.getTitle());
        return titles;
    }

    protected static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Walks the adapter's count, not the child views, so row lays out each row as it is
        // needed.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(row(list, i), textId));
        return texts;
    }

    /** Row i of a list, laid out. */
    protected static View row(RecyclerView list, int i) {
        idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which then
        // fails here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Row i, showing another cover, is bound again to its item, which has no art: it shows defaultCover. */
    protected static void assertRebindWithoutArtShows(RecyclerView list, int i, int defaultCover) {
        ImageView art = row(list, i).findViewById(R.id.img_song);
        // Setting another image first makes the check prove that the bind resets the art, rather
        // than finding the default left from the first bind.
        art.setImageResource(R.drawable.theme_thumbnail1);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.findContainingViewHolder(art), i);
        assertEquals(defaultCover, shadowOf(art.getDrawable()).getCreatedFromResId());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a menu view and then, in the popup menu it opens, the item with this id. */
    protected void pickMenuItem(View menuView, int itemId) {
        menuView.performClick();
        idle();
        // The popup's content is a ListView whose items are MenuItems, so each item is matched by
        // its id.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Writes a silent MP3 of whole MPEG-1 Layer III frames (128 kbps, 44.1 kHz, 26.1 ms each)
     * behind an ID3v2.3 tag with title, artist, album and track.
     */
    protected static File mp3(File file, double seconds, String title, String artist, String album,
                              int track) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(frame("TIT2", title));
        frames.write(frame("TPE1", artist));
        frames.write(frame("TALB", album));
        frames.write(frame("TRCK", String.valueOf(track)));
        int size = frames.size();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ID3v2.3 header: version 3.0, no flags, then the tag size as four 7-bit bytes; for
            // example, 300 bytes of frames gives 0, 0, 2, 44.
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, (byte) ((size >> 21) & 0x7f),
                    (byte) ((size >> 14) & 0x7f), (byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f)});
            frames.writeTo(out);
            // Only the four header bytes are set; the rest of each frame stays zero.
            byte[] audio = new byte[417];
            audio[0] = (byte) 0xff;
            audio[1] = (byte) 0xfb;
            audio[2] = (byte) 0x90;
            audio[3] = (byte) 0xc0;
            // The frame count is seconds × 44100 / 1152, truncated; 5 seconds gives 191 frames and
            // 3 seconds gives 114.
            for (int i = 0; i < (int) (seconds * 44100 / 1152); i++) {
                out.write(audio);
            }
        }
        return file;
    }

    private static byte[] frame(String id, String text) {
        byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
        // Ten header bytes and one encoding byte, left zero for ISO-8859-1, come before the text;
        // "Dawn" gives a 15-byte frame with its two flag bytes zero.
        byte[] frame = new byte[11 + value.length];
        System.arraycopy(id.getBytes(StandardCharsets.ISO_8859_1), 0, frame, 0, 4);
        // The size counts the encoding byte but not the header, so "Dawn" stores 5.
        int size = value.length + 1;
        frame[4] = (byte) (size >> 24);
        frame[5] = (byte) (size >> 16);
        frame[6] = (byte) (size >> 8);
        frame[7] = (byte) size;
        System.arraycopy(value, 0, frame, 11, value.length);
        return frame;
    }
}
