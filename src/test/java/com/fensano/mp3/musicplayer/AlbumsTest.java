/*
 * Tests the albums tab: its rows, the song list it opens over the tabs, and each album's menu
 * actions for playing, appending and adding to a playlist. It also checks that back closes that
 * song list before the screen, and that appending never queues a song twice.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AlbumsTest extends AppTestBase {

    @Test
    public void albumsTabShowsAnAlbumsSongsAndItsMenuPlaysAppendsAndAddsToAPlaylist() {
        // The playlist is made before MainActivity starts, so the picker lists it.
        DBAdapter db = new DBAdapter(app).open();
        int road = (int) db.insertPlaylist("Road");
        db.close();
        MainActivity main = startMain();
        RecyclerView albums = tabList(main, albumsFragment.class);
        assertEquals(List.of("First Light", "Night Songs"), rows(albums, R.id.txt_album_name));
        assertEquals("Alpha Band", text(row(albums, 0), R.id.txt_artist_name));
        // The generated files carry no art, so a rebound row must show the album default cover.
        assertRebindWithoutArtShows(albums, 1, R.drawable.default_cover_albums_fg);

        row(albums, 0).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_song_list_layout).getVisibility());
        assertEquals("First Light", text(main.getWindow().getDecorView(), R.id.main_song_list_title));
        RecyclerView songs = main.findViewById(R.id.main_song_list);
        assertEquals(List.of("Dawn", "Noon"), rows(songs, R.id.txt_song_name));
        // Tapping a song queues the whole album and starts at that song.
        row(songs, 1).performClick();
        assertEquals(List.of("Dawn", "Noon"), titles(player.getPlaylist()));
        assertEquals("Noon", player.getCurrentSong().getTitle());

        pickMenuItem(row(albums, 1).findViewById(R.id.img_option_menu), R.id.menu_play_all);
        assertEquals(List.of("Moon"), titles(player.getPlaylist()));
        assertEquals("Moon", player.getCurrentSong().getTitle());
        // isPlaying is asserted only after the looper idles, so work the start posted to the main
        // looper has run.
        idle();
        assertTrue(player.isPlaying());
        pickMenuItem(row(albums, 0).findViewById(R.id.img_option_menu), R.id.menu_append);
        // Append keeps Moon first and adds the album after it.
        assertEquals(List.of("Moon", "Dawn", "Noon"), titles(player.getPlaylist()));
        assertEquals("Song Appended", ShadowToast.getTextOfLatestToast());

        pickMenuItem(row(albums, 0).findViewById(R.id.img_option_menu), R.id.menu_add_to_playlist);
        tempPlayListDialog picker = (tempPlayListDialog) ShadowDialog.getLatestDialog();
        RecyclerView playlists = picker.findViewById(R.id.recycler_view);
        assertEquals("Road", text(row(playlists, 0), R.id.txt_playlist_name));
        row(playlists, 0).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(List.of("Dawn", "Noon"), titles(main.loadPlaylistSongs(road)));
    }

    @Test
    public void backClosesTheSongListBeforeTheScreen() {
        MainActivity main = startMain();
        row(tabList(main, albumsFragment.class), 1).performClick();
        idle();
        // The first back press only hides the song list; the activity finishes on the second.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.main_song_list_layout).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void appendingAnAlbumAddsNoQueuedSongTwice() {
        MainActivity main = startMain();
        RecyclerView albums = tabList(main, albumsFragment.class);
        // Play all then append of the same album leaves Dawn, Noon; appending Noon again from the
        // song list leaves it unchanged too.
        pickMenuItem(row(albums, 0).findViewById(R.id.img_option_menu), R.id.menu_play_all);
        pickMenuItem(row(albums, 0).findViewById(R.id.img_option_menu), R.id.menu_append);
        row(albums, 0).performClick();
        idle();
        pickMenuItem(row(main.<RecyclerView>findViewById(R.id.main_song_list), 1).findViewById(R.id.img_option_menu),
                R.id.menu_append);
        assertEquals(List.of("Dawn", "Noon"), titles(player.getPlaylist()));
    }
}
