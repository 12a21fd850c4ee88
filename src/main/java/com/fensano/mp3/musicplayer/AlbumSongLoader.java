/*
 * Reads songs from the device's external audio media store and turns each row into a songsItem.
 * Both methods build a selection string and query the content resolver with the same nine-column
 * projection, sorted by title. They walk the cursor from the first row to the last, copy each
 * row's fields into a new songsItem, and close the cursor before returning. The first method
 * filters by album only; the second also requires the row to be flagged as music and to belong to
 * the given artist. A null cursor or no matching rows both give an empty list, never null.
 */
package com.fensano.mp3.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class AlbumSongLoader {
    private static final long[] EMPTY_IDS = new long[0];

    /**
     * Returns the songs of one album in ascending title order, across all artists.
     */
    public static ArrayList<songsItem> getAlbumSongs(Context context, long albumId) {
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

        // Rows with an empty title are left out; for example, albumId 42 gives "title != '' AND
        // album_id=42".
        String selection = MediaStore.Audio.AudioColumns.TITLE + " != ''" + " AND " + "album_id=" + albumId;
        ArrayList<songsItem> arrSongList = new ArrayList<songsItem>();

        // No selection arguments are passed, because the album id is already written into the
        // selection string.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                MediaStore.Audio.Media.TITLE + " ASC");
        // When the content resolver returns null, the still-empty list is returned.
        if (cursor == null) {
            // No cursor available, nothing to read or close
            return arrSongList;
        }

        // moveToFirst is false for an empty result, so the loop body is skipped and the empty list
        // is returned after the cursor is closed.
        if (cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing;
                // the indexes are looked up again on every row.
                int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int displayCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                int titleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int artistIdCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                int albumIDCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                int albumTitleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                int durationCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);


                // Ids and duration are read with getInt and stored as int in the songsItem.
                int songId = cursor.getInt(idCol);
                String songDisplayName = cursor.getString(displayCol);
                String songTitle = cursor.getString(titleCol);
                int artistId = cursor.getInt(artistIdCol);
                String artist = cursor.getString(artistCol);
                int curAlbumId = cursor.getInt(albumIDCol);
                String albumTitle = cursor.getString(albumTitleCol);
                String songPath = cursor.getString(dataCol);
                int songDuration = cursor.getInt(durationCol);


                // Writes each song's fields to standard output, one line per field, for every row.
                System.out.println("songId====" + songId);
                System.out.println("title====" + songTitle);
                System.out.println("artistId====" + artistId);
                System.out.println("artist====" + artist);
                System.out.println("albumId====" + curAlbumId);
                System.out.println("album====" + albumTitle);
                System.out.println("data====" + songPath);


                // Each row becomes its own songsItem, added in cursor order, so the list keeps the
                // title sort.
                songsItem song = new songsItem();
                song.setId(songId);
                song.setTitle(songTitle);
                song.setArtistId(artistId);
                song.setArtist(artist);
                song.setAlbumId(curAlbumId);
                song.setAlbum(albumTitle);
                song.setPath(songPath);
                song.setDuration(songDuration);

                arrSongList.add(song);

            } while (cursor.moveToNext());
        }
        // The cursor is closed only after the last row is copied; the returned list holds the
        // copied values, not the cursor.
        cursor.close();

        return arrSongList;
    }

    /**
     * Returns one artist's songs on one album, in ascending title order.
     */
    public static ArrayList<songsItem> getAlbumArtistSongs(Context context, long albumId, long artistId) {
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

        // Adds is_music=1 so only rows flagged as music count; for example, albumId 7 and artistId
        // 3 give "is_music=1 AND title != '' AND album_id=7 AND artist_id=3".
        String selection = "is_music=1" + " AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''" + " AND " + "album_id=" + albumId + " AND " + "artist_id=" + artistId;
        ArrayList<songsItem> arrSongList = new ArrayList<songsItem>();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor == null) {
            // No cursor available, nothing to read or close

            return arrSongList;
        }

        // Copies rows into songsItem objects the same way as getAlbumSongs, except that the artist
        // id read from the row goes into curArtistId so it does not clash with the artistId
        // parameter.
        if (cursor.moveToFirst()) {
            do {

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
                int curArtistId = cursor.getInt(artistIdCol);
                String artist = cursor.getString(artistCol);
                int curAlbumId = cursor.getInt(albumIDCol);
                String albumTitle = cursor.getString(albumTitleCol);
                String songPath = cursor.getString(dataCol);
                int songDuration = cursor.getInt(durationCol);


                System.out.println("songId====" + songId);
                System.out.println("title====" + songTitle);
                System.out.println("artistId====" + curArtistId);
                System.out.println("artist====" + artist);
                System.out.println("albumId====" + curAlbumId);
                System.out.println("album====" + albumTitle);
                System.out.println("data====" + songPath);


                songsItem song = new songsItem();
                song.setId(songId);
                song.setTitle(songTitle);
                song.setArtistId(curArtistId);
                song.setArtist(artist);
                song.setAlbumId(curAlbumId);
                song.setAlbum(albumTitle);
                song.setPath(songPath);
                song.setDuration(songDuration);

                arrSongList.add(song);

            } while (cursor.moveToNext());
        }
        // Reached for zero rows as well, so the cursor is closed on every path past the null
        // check.
        cursor.close();

        return arrSongList;
    }
}
