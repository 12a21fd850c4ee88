/*
 * Tests the song info editor. It loads a song's ID3 title, album and artist from the file. Save
 * writes them back into the MP3 and waits for the media scan to update MediaStore. The editor
 * refuses blank fields, closes on unreadable files or a missing song, and reports a failed write.
 * `dawnSong` queries MediaStore afresh each time, so `before` and `after` show the stored record
 * at that moment.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fensano.mp3.musicplayer.dataloaders.SongLoader;
import com.fensano.mp3.musicplayer.model.songsItem;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class TagEditorTest extends AppTestBase {

    private File dawn() {
        return new File(musicDir, "Alpha Band/01 Dawn.mp3");
    }

    private songInfoEditActivity open(songsItem song) {
        // The song goes in under "data", the same extra the song menu uses.
        Intent intent = new Intent(app, songInfoEditActivity.class).putExtra("data", song);
        songInfoEditActivity editor = Robolectric.buildActivity(songInfoEditActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    private songsItem dawnSong() {
        return SongLoader.findSongByPath(dawn().getPath(), app);
    }

    private static void type(songInfoEditActivity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    @Test
    public void showsTheTagsAndSaveWritesThemIntoTheFileAndTheMediaStore() throws Exception {
        songsItem before = dawnSong();
        songInfoEditActivity editor = open(before);
        assertEquals("Dawn", text(editor.getWindow().getDecorView(), R.id.edt_title));
        assertEquals("First Light", text(editor.getWindow().getDecorView(), R.id.edt_album));
        assertEquals("Alpha Band", text(editor.getWindow().getDecorView(), R.id.edt_artist));

        // The title is typed with spaces around it, and the tag ends up as "Sunrise", so values
        // are trimmed before they are written.
        type(editor, R.id.edt_title, " Sunrise ");
        type(editor, R.id.edt_album, "Early");
        type(editor, R.id.edt_artist, "Gamma");
        editor.findViewById(R.id.img_save).performClick();
        idle();

        Mp3File file = new Mp3File(dawn());
        ID3v2 tag = file.getId3v2Tag();
        assertEquals("Sunrise", tag.getTitle());
        assertEquals("Early", tag.getAlbum());
        assertEquals("Gamma", tag.getArtist());
        // The length stays 5000 ms, give or take 30, so rewriting the tags keeps the audio frames.
        assertEquals(5000, file.getLengthInMilliseconds(), 30);
        // the media scanner reports back on its own thread, then the screen closes
        for (int i = 0; i < 400 && !editor.isFinishing(); i++) {
            Thread.sleep(5);
            idle();
        }
        assertTrue(editor.isFinishing());
        songsItem after = dawnSong();
        // The MediaStore id does not change, so the existing row was updated with the new tags,
        // not replaced.
        assertEquals(before.getId(), after.getId());
        assertEquals(List.of("Sunrise", "Early", "Gamma"), List.of(after.getTitle(), after.getAlbum(), after.getArtist()));
    }

    @Test
    public void anEmptyOrBlankFieldIsRefusedAndNothingIsWritten() throws Exception {
        songInfoEditActivity editor = open(dawnSong());
        byte[] original = Files.readAllBytes(dawn().toPath());

        // A field of only spaces is refused like an empty one. Album is checked before artist, so
        // each try shows one message.
        type(editor, R.id.edt_album, "   ");
        editor.findViewById(R.id.img_save).performClick();
        idle();
        assertEquals("Please enter album", ShadowToast.getTextOfLatestToast());

        type(editor, R.id.edt_album, "Early");
        type(editor, R.id.edt_artist, "");
        editor.findViewById(R.id.img_save).performClick();
        idle();
        assertEquals("Please enter artist", ShadowToast.getTextOfLatestToast());
        // The file's bytes are compared with the snapshot, which proves neither refused save wrote
        // anything.
        assertTrue(Arrays.equals(original, Files.readAllBytes(dawn().toPath())));
    }

    @Test
    public void aFileWithoutReadableTagsIsToldAndClosed() throws Exception {
        songsItem song = dawnSong();
        // Overwriting the file with 4096 zero bytes leaves no tags to read, so opening the editor
        // shows the error and closes at once.
        try (FileOutputStream out = new FileOutputStream(dawn())) {
            out.write(new byte[4096]);
        }
        songInfoEditActivity editor = open(song);
        assertEquals("There is some problem in song file to read info", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    /** Opened with no song, the screen just closes; a save whose write fails says so and stays open. */
    @Test
    public void noSongClosesAndAFailedWriteIsToldWithTheEditsKept() throws Exception {
        // Built with no intent extras, the editor has no song and finishes during setup.
        assertTrue(Robolectric.buildActivity(songInfoEditActivity.class).setup().get().isFinishing());

        songInfoEditActivity editor = open(dawnSong());
        type(editor, R.id.edt_title, "Sunrise");
        // Deleting the file makes the write fail. The editor stays open and keeps the typed title.
        assertTrue(dawn().delete());
        editor.findViewById(R.id.img_save).performClick();
        idle();
        assertEquals("Song info could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("Sunrise", text(editor.getWindow().getDecorView(), R.id.edt_title));
    }
}
