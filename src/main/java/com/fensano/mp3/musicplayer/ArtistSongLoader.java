/*
 * Fetches every song of one artist from the external audio media store, sorted by title, as a list
 * of songsItem. A single static method builds a selection on the artist id and queries the content
 * resolver with a nine-column projection. It then copies each cursor row into a new songsItem and
 * closes the cursor. A null cursor or an empty result gives an empty list.
 */
package com.fensano.mp3.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

// Loads the songs of an artist from the media store
public class ArtistSongLoader {
    private static final long[] EMPTY_IDS = new long[0];

    /**
     * id is the media store artist id; songs from every album of that artist are included.
     */
    public static ArrayList<songsItem> getArtistSongs(Context context, long id) {
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION};

        // Skips rows with an empty title; for example, id 5 gives "title != '' AND artist_id=5".
        // There is no is_music filter, so any audio row of the artist qualifies.
        String selection = MediaStore.Audio.AudioColumns.TITLE
                + " != ''" + " AND " + "artist_id=" + id;
        ArrayList<songsItem> arrSongList = new ArrayList<songsItem>();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor from the resolver returns the empty list without touching a cursor.
        if (cursor == null) {
            // No cursor available, nothing to read or close

            return arrSongList;
        }

        // An empty result makes moveToFirst false, so control skips straight to close.
        if (cursor.moveToFirst()) {
            do {

                // Each lookup throws IllegalArgumentException if its column is absent from the
                // projection.
                int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int displayCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                int titleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int artistIdCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                int albumIDCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                int albumTitleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                int durationCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);


                int songId = cursor.getInt(idCol);
                String songDisplayName = cursor.getString(displayCol);
                String songTitle = cursor.getString(titleCol);
                int artistId = cursor.getInt(artistIdCol);
                String artist = cursor.getString(artistCol);
                int albumId = cursor.getInt(albumIDCol);
                String albumTitle = cursor.getString(albumTitleCol);
                String songPath = cursor.getString(dataCol);
                int songDuration = cursor.getInt(durationCol);


                // Prints the song's fields to standard output for every row.
                System.out.println("songId====" + songId);
                System.out.println("title====" + songTitle);
                System.out.println("artistId====" + artistId);
                System.out.println("artist====" + artist);
                System.out.println("albumId====" + albumId);
                System.out.println("album====" + albumTitle);
                System.out.println("data====" + songPath);


                // Each row becomes its own songsItem, added in cursor order, so the list keeps the
                // title sort.
                songsItem song = new songsItem();
                song.setId(songId);
                song.setTitle(songTitle);
                song.setArtistId(artistId);
                song.setArtist(artist);
                song.setAlbumId(albumId);
                song.setAlbum(albumTitle);
                song.setPath(songPath);
                song.setDuration(songDuration);

                arrSongList.add(song);

            } while (cursor.moveToNext());
        }
        // Closed before returning; the list holds copies of the values, not the cursor.
        cursor.close();

        return arrSongList;
    }

}
