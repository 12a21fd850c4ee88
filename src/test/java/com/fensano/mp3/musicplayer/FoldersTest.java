/*
 * Drives the folders tab of MainActivity under Robolectric against the music tree that AppTestBase
 * sets up, and checks FolderLoader.listFolder directly. Each test writes the last-folder
 * preference before startMain, so the tab opens in that folder, and then reads the row titles from
 * the folder RecyclerView. By default every AsyncTask body runs inline, so a tap loads its folder
 * at once. Two tests swap in an executor that collects tasks, to cover loads that finish late or
 * off the main thread. Row taps are delayed, so tap idles the main looper past that delay before
 * anything is checked.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fensano.mp3.musicplayer.dataloaders.FolderLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FoldersTest extends AppTestBase {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void runTasksInPlace() {
        // With this executor a folder load has finished before the next assertion. Tests that need
        // a pending load replace it again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void openFolders(File folder) {
        // This must be written before startMain, because the folders tab reads the key when it
        // first loads.
        PrefHelper.putString(PrefHelper.lastFolderKey, folder.getPath());
        main = startMain();
        list = main.findViewById(R.id.folder_recyclerview);
    }

    /** A row tap acts 100 ms later. */
    private void tap(int i) {
        row(list, i).performClick();
        // Idling for twice the tap delay leaves a margin, so the delayed click handler has run
        // before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void opensLastFolderGoesDownAndUpPlaysFromTheTappedFileAndDeletes() throws Exception {
        File band = new File(musicDir, "Alpha Band");
        // Gives Alpha Band a subfolder, so its listing has a folder row between ".." and the song
        // files.
        mp3(new File(band, "Live/03 Dusk.mp3"), 2, "Dusk", "Alpha Band", "Live", 3);
        openFolders(musicDir);
        // Row 0 is "..", even at the music root. Folders follow it, sorted by name.
        assertEquals(List.of("..", "Alpha Band", "Beta Trio"), rows(list, R.id.folder_title));

        tap(1);
        assertEquals(List.of("..", "Live", "01 Dawn.mp3", "02 Noon.mp3"), rows(list, R.id.folder_title));
        // Entering a folder stores its path as the last folder, so a later start reopens it there.
        assertEquals(band.getPath(), PrefHelper.getString(PrefHelper.lastFolderKey, ""));

        // Row 3 follows ".." and a folder: the queue is the folder's two songs, from the second.
        tap(3);
        assertEquals(2, player.getPlaylist().size());
        assertEquals("Dawn", player.getPlaylist().get(0).getTitle());
        assertEquals("Noon", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());

        // Row 2 is now "01 Dawn.mp3", after ".." and Live. Deleting it through the row menu
        // removes the file and its entry.
        pickMenuItem(row(list, 2).findViewById(R.id.img_option_menu), R.id.menu_delete);
        File dawn = new File(band, "01 Dawn.mp3");
        assertFalse(dawn.exists());
        // Queries MediaStore by file path, to prove the media entry is gone as well as the file on
        // disk.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{dawn.getPath()}, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(List.of("..", "Live", "02 Noon.mp3"), rows(list, R.id.folder_title));

        // The ".." row goes up to the parent, and the stored last folder follows it back to the
        // music root.
        tap(0);
        assertEquals(List.of("..", "Alpha Band", "Beta Trio"), rows(list, R.id.folder_title));
        assertEquals(musicDir.getPath(), PrefHelper.getString(PrefHelper.lastFolderKey, ""));
    }

    /** A scroll rebinds the shown rows while the next folder is still loading on a worker thread. */
    @Test
    public void shownRowsStillBindWhileTheNextFolderLoads() throws Exception {
        openFolders(musicDir);
        List<Runnable> tasks = new ArrayList<>();
        // From here each AsyncTask body is only collected, so the click below leaves the Beta Trio
        // load pending.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        row(list, 2).performClick();
        // Runs the load's background work on a separate thread and waits for it. Its delivery to
        // the main thread stays queued until idle().
        Thread worker = new Thread(tasks.get(0));
        worker.start();
        worker.join();
        // Rebinds a shown row of the old listing while the new result is ready but not yet
        // delivered. The test fails if this throws.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(2), 2);
        idle();
        assertEquals(List.of("..", "01 Moon.mp3"), rows(list, R.id.folder_title));
    }

    @Test
    public void selectStorageMovesTheListToThePickedRootOrToMusic() throws Exception {
        // A file outside the music folder gives the storage root a Podcasts folder to list.
        mp3(new File(Environment.getExternalStorageDirectory(), "Podcasts/Talk.mp3"), 1, "Talk", "A", "B", 1);
        openFolders(new File(musicDir, "Beta Trio"));
        assertEquals(List.of("..", "01 Moon.mp3"), rows(list, R.id.folder_title));

        // Opens the storage dialog and picks its first list entry. The assertions expect that
        // entry to be the external storage root.
        main.findViewById(R.id.main_select_storage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(List.of("..", "Podcasts"), rows(list, R.id.folder_title));
        // Picking a storage also moves the pager to page 4.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());

        // The positive button takes the list back to the music folder instead of a storage root.
        main.findViewById(R.id.main_select_storage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("..", "Alpha Band", "Beta Trio"), rows(list, R.id.folder_title));
    }

    @Test
    public void aStoragePickedBeforeTheFoldersHaveLoadedIsShownOnceTheyHave() {
        List<Runnable> held = new ArrayList<>();
        // Holds every AsyncTask, so the first Beta Trio load has not finished when the storage is
        // picked.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        openFolders(new File(musicDir, "Beta Trio"));
        main.findViewById(R.id.main_select_storage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Inline running is restored before the held tasks are released, so any task they start
        // also runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Releases the held loads in the order they were queued. The assertion expects the listing
        // picked later to win over the earlier Beta Trio load.
        held.forEach(Runnable::run);
        idle();
        assertEquals(List.of("..", "Alpha Band", "Beta Trio"), rows(list, R.id.folder_title));
    }

    @Test
    public void folderLoaderListsParentFirstThenFoldersThenAudioFilesByName() throws Exception {
        File dir = new File(musicDir, "Mixed");
        // Mixes audio names of different case and extension, a text file, a dot file, a name
        // ending in a dot, a name with no extension, and subfolders with and without audio.
        for (String name : new String[]{"b.mp3", "A.OGG", "notes.txt", ".nomedia", "track.", "noext",
                "zdir/x.mp3", "Adir/y.wav", "Adir/sub/.keep", "textdir/readme.txt"}) {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // The assertions expect an empty folder, like textdir with only a text file, to be left
        // out.
        new File(dir, "emptydir").mkdirs();
        List<String> names = new ArrayList<>();
        for (File file : FolderLoader.listFolder(dir, true)) names.add(file.getName());
        // With true, folders holding audio come first, then the audio files, each sorted by name
        // ignoring case. notes.txt, .nomedia, "track." and noext are dropped.
        assertEquals(List.of("..", "Adir", "zdir", "A.OGG", "b.mp3"), names);

        names.clear();
        for (File file : FolderLoader.listFolder(dir, false)) names.add(file.getName());
        // With false, no folders are listed, only ".." and the audio files.
        assertEquals(List.of("..", "A.OGG", "b.mp3"), names);
        // A file given in place of a folder yields a single entry.
        assertEquals(1, FolderLoader.listFolder(new File(dir, "b.mp3"), true).size());
    }
}
