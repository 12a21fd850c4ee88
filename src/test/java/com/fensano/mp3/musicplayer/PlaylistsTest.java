/*
 * Covers playlists from end to end: creating, renaming and deleting them on the playlists tab,
 * opening one to play and remove its songs, and play all. playlist writes rows straight into
 * DBAdapter before the activity starts, so the tab lists them on its first load. song fetches the
 * fixture's songs by title through songLoader. Each check reads row texts from the tab's
 * RecyclerView or the opened playlist's song list, and idles after dialog buttons so the reload
 * has run.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.songsItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PlaylistsTest extends AppTestBase {

    /** A playlist of the given songs, stored as MainActivity stores them. */
    static int playlist(String name, songsItem... songs) {
        // Opens its own database handle and closes it before returning.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // The new row id, narrowed to int, is the playlist id that each song row refers to.
        int id = (int) db.insertPlaylist(name);
        for (songsItem song : songs) {
            // Song rows are written in argument order, and the tests expect the playlist to list
            // them in that order.
            db.insertPlaylistSong(id, song.getId(), song.getTitle(), "", song.getPath(), song.getArtist(), 0,
                    song.getAlbum(), song.getAlbumId(), "", song.getDuration());
        }
        db.close();
        return id;
    }

    static songsItem song(String title) {
        // Takes the first hit of a title search, so each title used here must find its own song
        // first.
        return songLoader.searchSongs(RuntimeEnvironment.getApplication(), title).get(0);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void playlistsAreCreatedRenamedDeletedAfterOkAndShowTheirSongs() {
        int road = playlist("Road", song("Dawn"), song("Moon"));
        MainActivity main = startMain();
        RecyclerView playlists = tabList(main, playlistsFragment.class);
        // The label reads "N Songs" for every count, including 1.
        assertEquals("2 Songs", text(row(playlists, 0), R.id.txt_song_count));

        main.findViewById(R.id.ly_new_playlist).performClick();
        idle();
        Button save = latestDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        EditText name = latestDialog().findViewById(R.id.edt_new_playlist);
        // Save stays disabled while the name is empty. It is checked again on every edit, both
        // ways.
        assertFalse(save.isEnabled());
        name.setText("Gym");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Gym");
        save.performClick();
        idle();
        // A new playlist goes to the end of the list.
        assertEquals(List.of("Road", "Gym"), rows(playlists, R.id.txt_playlist_name));
        assertEquals("0 Songs", text(row(playlists, 1), R.id.txt_song_count));

        pickMenuItem(row(playlists, 1).findViewById(R.id.img_option_menu), R.id.playlist_rename);
        Button update = latestDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        latestDialog().<EditText>findViewById(R.id.edt_new_playlist).setText("Run");
        update.performClick();
        idle();
        assertEquals(List.of("Road", "Run"), rows(playlists, R.id.txt_playlist_name));

        pickMenuItem(row(playlists, 1).findViewById(R.id.img_option_menu), R.id.playlist_delete);
        // The negative button cancels the delete, so the playlist stays.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, playlists.getAdapter().getItemCount());
        pickMenuItem(row(playlists, 1).findViewById(R.id.img_option_menu), R.id.playlist_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Road"), rows(playlists, R.id.txt_playlist_name));

        row(playlists, 0).performClick();
        idle();
        RecyclerView songs = main.findViewById(R.id.main_song_list);
        // Opening a playlist shows its songs in stored order.
        assertEquals(List.of("Dawn", "Moon"), rows(songs, R.id.txt_song_name));
        row(songs, 1).performClick();
        // Compares paths, because the playlist song that plays is the one at the stored path.
        assertEquals(song("Moon").getPath(), player.getCurrentSong().getPath());
        pickMenuItem(row(songs, 0).findViewById(R.id.img_option_menu), R.id.menu_delete);
        assertEquals(List.of("Moon"), rows(songs, R.id.txt_song_name));
        // Removing the row from the shown list also deletes it from the database.
        assertEquals(List.of("Moon"), titles(main.loadPlaylistSongs(road)));
        main.onBackPressed();
        // Going back refreshes the song count on the playlists tab.
        assertEquals("1 Songs", text(row(playlists, 0), R.id.txt_song_count));
    }

    @Test
    public void removingASongLeavesItInOtherPlaylists() {
        playlist("Road", song("Dawn"));
        int gym = playlist("Gym", song("Dawn"));
        MainActivity main = startMain();
        row(tabList(main, playlistsFragment.class), 0).performClick();
        idle();
        pickMenuItem(row(main.<RecyclerView>findViewById(R.id.main_song_list), 0).findViewById(R.id.img_option_menu),
                R.id.menu_delete);
        // Deleting Dawn from Road leaves it in Gym, so the delete is scoped to one playlist.
        assertEquals(List.of("Dawn"), titles(main.loadPlaylistSongs(gym)));
    }

    @Test
    public void playAllPlaysAPlaylistAndAnEmptyOneLeavesTheQueue() {
        playlist("Road", song("Noon"), song("Moon"));
        playlist("Empty");
        MainActivity main = startMain();
        RecyclerView playlists = tabList(main, playlistsFragment.class);
        pickMenuItem(row(playlists, 0).findViewById(R.id.img_option_menu), R.id.menu_play_all);
        // Play all on an empty playlist leaves the queue from the earlier play all untouched.
        pickMenuItem(row(playlists, 1).findViewById(R.id.img_option_menu), R.id.menu_play_all);
        assertEquals(List.of("Noon", "Moon"), titles(player.getPlaylist()));
        assertEquals("Noon", player.getCurrentSong().getTitle());
    }
}
