/*
 * Tests saving the play queue or an album into playlists through the playlist picker. Songs
 * already in the picked playlist are skipped, new ones go after the songs already there, and a
 * toast gives the count added.
 */
package com.fensano.mp3.musicplayer;

import static com.fensano.mp3.musicplayer.PlaylistsTest.playlist;
import static com.fensano.mp3.musicplayer.PlaylistsTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistTest extends AppTestBase {

    /** Opens the now-playing menu and saves the queue; returns the playlist picker. */
    private tempPlayListDialog saveQueue(MainActivity main) {
        // Each tap shows a dialog whose content is posted, so the looper idles before the next
        // dialog is looked up.
        main.findViewById(R.id.main_queue).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_save_list).performClick();
        idle();
        return (tempPlayListDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theQueueGoesToANewOrPickedPlaylistWithoutDuplicates() {
        MainActivity main = startMain();
        // Album 0 is First Light; tapping its first song makes the queue Dawn and Noon, the two
        // songs saved below.
        row(tabList(main, albumsFragment.class), 0).performClick();
        idle();
        row(main.<RecyclerView>findViewById(R.id.main_song_list), 0).performClick();

        tempPlayListDialog picker = saveQueue(main);
        picker.findViewById(R.id.ly_new_playlist).performClick();
        idle();
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        Button save = naming.getButton(DialogInterface.BUTTON_POSITIVE);
        // Save stays disabled until a name is typed.
        assertFalse(save.isEnabled());
        naming.<EditText>findViewById(R.id.edt_new_playlist).setText("Mix");
        save.performClick();
        idle();
        // Saving the new playlist also dismisses the picker behind the naming dialog.
        assertFalse(picker.isShowing());
        RecyclerView playlists = tabList(main, playlistsFragment.class);
        assertEquals(List.of("Mix"), rows(playlists, R.id.txt_playlist_name));
        assertEquals("2 Songs", text(row(playlists, 0), R.id.txt_song_count));

        // The same queue goes into Mix again; both songs are already there, so none are added and
        // the count stays 2.
        picker = saveQueue(main);
        RecyclerView choices = picker.findViewById(R.id.recycler_view);
        assertEquals("2 Songs", text(row(choices, 0), R.id.txt_song_count));
        row(choices, 0).performClick();
        idle();
        assertEquals("0 Songs added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals("2 Songs", text(row(playlists, 0), R.id.txt_song_count));
    }

    @Test
    public void onlyTheSongsNotYetInThePickedPlaylistAreAdded() {
        // Road holds Noon and Gym holds Dawn; picker row 0 is Road, the first made.
        int road = playlist("Road", song("Noon"));
        int gym = playlist("Gym", song("Dawn"));
        MainActivity main = startMain();
        pickMenuItem(row(tabList(main, albumsFragment.class), 0).findViewById(R.id.img_option_menu),
                R.id.menu_add_to_playlist);
        row(ShadowDialog.getLatestDialog().<RecyclerView>findViewById(R.id.recycler_view), 0).performClick();
        idle();
        // Album 0 brings Dawn and Noon; Noon is already in Road, so only Dawn is added, after
        // Noon.
        assertEquals("1 Songs added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Noon", "Dawn"), titles(main.loadPlaylistSongs(road)));
        assertEquals(List.of("Dawn"), titles(main.loadPlaylistSongs(gym)));
    }

    @Test
    public void savePlaylistDialogListsThePlaylistsByName() {
        playlist("Road");
        playlist("Gym");
        savePlayListDialog dialog = new savePlayListDialog(startMain());
        dialog.show();
        idle();
        ListView list = dialog.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        // Reads the laid-out child rows, so only the rows the list has drawn are compared.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.txt_playlist_name));
        assertEquals(List.of("Road", "Gym"), names);
    }
}
