/*
 * Tests the artists tab and albumActivity: an artist's song list and menu actions, the albums
 * listed for an artist id, and the label for songs with no artist. Files a test adds are indexed
 * again before the screen reads them.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.Album;
import com.fensano.mp3.musicplayer.stubs.MediaStoreStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ArtistsTest extends AppTestBase {

    @Test
    public void artistsTabShowsAnArtistsSongsAndItsMenuPlaysAppendsAndAddsToAPlaylist() {
        DBAdapter db = new DBAdapter(app).open();
        // Made before startMain, so the picker's row 0 is Road.
        int road = (int) db.insertPlaylist("Road");
        db.close();
        MainActivity main = startMain();
        RecyclerView artists = tabList(main, artistsFragment.class);
        assertEquals(List.of("Alpha Band", "Beta Trio"), rows(artists, R.id.txt_artist_name));

        row(artists, 0).performClick();
        idle();
        assertEquals("Alpha Band", text(main.getWindow().getDecorView(), R.id.main_song_list_title));
        RecyclerView songs = main.findViewById(R.id.main_song_list);
        assertEquals(List.of("Dawn", "Noon"), rows(songs, R.id.txt_song_name));
        // A song tap queues all of the artist's songs and starts at the tapped one.
        row(songs, 1).performClick();
        assertEquals(List.of("Dawn", "Noon"), titles(player.getPlaylist()));
        assertEquals("Noon", player.getCurrentSong().getTitle());

        pickMenuItem(row(artists, 1).findViewById(R.id.img_option_menu), R.id.menu_play_all);
        assertEquals(List.of("Moon"), titles(player.getPlaylist()));
        assertEquals("Moon", player.getCurrentSong().getTitle());
        pickMenuItem(row(artists, 0).findViewById(R.id.img_option_menu), R.id.menu_append);
        assertEquals(List.of("Moon", "Dawn", "Noon"), titles(player.getPlaylist()));

        pickMenuItem(row(artists, 0).findViewById(R.id.img_option_menu), R.id.menu_add_to_playlist);
        tempPlayListDialog picker = (tempPlayListDialog) ShadowDialog.getLatestDialog();
        row(picker.<RecyclerView>findViewById(R.id.recycler_view), 0).performClick();
        idle();
        assertEquals(List.of("Dawn", "Noon"), titles(main.loadPlaylistSongs(road)));
    }

    @Test
    public void albumActivityShowsTheArtistsAlbumsAndATapShowsAnAlbumsSongs() throws IOException {
        // Adds a second Alpha Band album, so the artist has two albums to list.
        mp3(new File(musicDir, "Alpha Band/Dusk/01 Eve.mp3"), 2, "Eve", "Alpha Band", "Dusk", 1);
        MediaStoreStub.index(app, musicDir);
        // The artist id is read from the loaded albums rather than fixed, and it is passed as an
        // int extra.
        long artistId = 0;
        for (Album album : AlbumLoader.getAllAlbums(app)) {
            if (album.title.equals("First Light")) artistId = album.artistId;
        }
        Intent intent = new Intent(app, albumActivity.class).putExtra("artistId", (int) artistId);
        albumActivity activity = Robolectric.buildActivity(albumActivity.class, intent).setup().get();
        RecyclerView albums = activity.findViewById(R.id.recycler_view_album);
        // Albums are listed by title, Dusk before First Light, with each album's song count.
        assertEquals(List.of("Dusk", "First Light"), rows(albums, R.id.album_title));
        assertEquals(List.of("1 Songs", "2 Songs"), rows(albums, R.id.album_details));

        row(albums, 1).performClick();
        assertEquals(List.of("Dawn", "Noon"), rows(activity.findViewById(R.id.recycler_view_song), R.id.txt_song_name));
    }

    @Test
    public void anArtistWithoutANameIsListedAsUnknown() throws IOException {
        // An empty artist tag is listed as UnKnown Artist, ahead of the named artists.
        MediaStoreStub.index(app, mp3(new File(musicDir, "Hum.mp3"), 2, "Hum", "", "Loose", 1));
        MainActivity main = startMain();
        assertEquals(List.of("UnKnown Artist", "Alpha Band", "Beta Trio"),
                rows(tabList(main, artistsFragment.class), R.id.txt_artist_name));
    }

    @Test
    public void anArtistsSongMenuPlaysFromThatSong() {
        MainActivity main = startMain();
        row(tabList(main, artistsFragment.class), 0).performClick();
        idle();
        // Play all from a song's own menu queues all of the artist's songs and starts at that
        // song, Noon.
        pickMenuItem(row(main.<RecyclerView>findViewById(R.id.main_song_list), 1).findViewById(R.id.img_option_menu),
                R.id.menu_play_all);
        assertEquals(List.of("Dawn", "Noon"), titles(player.getPlaylist()));
        assertEquals("Noon", player.getCurrentSong().getTitle());
    }
}
