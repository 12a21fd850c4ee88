/*
 * Searches external-storage audio for songs whose title, album or artist contains a query string,
 * and returns them sorted by title as new songsItem objects. searchSongs builds a parameterized
 * LIKE selection and queries the content resolver. It then walks the cursor row by row, copying
 * columns into items, and closes the cursor. Errors are printed and swallowed, so callers receive
 * whatever list was built before the failure.
 */
package com.fensano.mp3.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class songLoader {
    /**
     * Never returns null. An empty queryArg yields the pattern "%%", which matches every row whose
     * title is non-empty.
     */
    public static ArrayList<songsItem> searchSongs(Context context, String queryArg) {
        ArrayList<songsItem> songs = new ArrayList<songsItem>();
        try {
        String[] projection = {BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION};
            // Match the query against title, album or artist; the query is passed as selection arguments
            final String selection = "(" + MediaStore.Audio.Media.TITLE + " != '')" + " AND (" + MediaStore.Audio.Media.TITLE + " LIKE ?" + " OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?" + " OR " + MediaStore.Audio.Media.ARTIST + " LIKE ?)";
            // For example, "love" becomes "%love%", which matches "Lovely Day" because SQLite LIKE
            // ignores ASCII case. A % or _ typed in the query also acts as a wildcard.
            final String pattern = "%" + queryArg + "%";
            // Holds one copy of the pattern for each ? placeholder, bound in order to title, album
            // and artist.
            final String[] selectionArgs = {pattern, pattern, pattern};
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC");
        if (c != null) {
            try {
                // moveToFirst returns false for an empty result, so the loop is skipped and an
                // empty list is returned.
                if (c.moveToFirst()) {
                    do {
                        // getColumnIndexOrThrow throws IllegalArgumentException for an absent
                        // column, which ends the loop through the catch below.
                        int indexId = c.getColumnIndexOrThrow(BaseColumns._ID);
                        int indexDisplayName = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                        int indexTitle = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                        int indexArtistId = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                        int indexArtist = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                        int indexAlbumId = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                        int indexAlbum = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                        int indexPath = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        int indexDuration = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                        int songID = c.getInt(indexId);
                        String displayName = c.getString(indexDisplayName);
                        String title = c.getString(indexTitle);
                        int artistId = c.getInt(indexArtistId);
                        String artist = c.getString(indexArtist);
                        int albumId = c.getInt(indexAlbumId);
                        String album = c.getString(indexAlbum);
                        String path = c.getString(indexPath);
                        int duration = c.getInt(indexDuration);
                        System.out.println("searchData title====" + title);
                        System.out.println("searchData artist====" + artist);
                        System.out.println("searchData album====" + album);
                        // Each row produces a fresh item, so entries in the list never share
                        // state.
                        songsItem songItem = new songsItem();
                        songItem.setId(songID);
                        songItem.setTitle(title);
                        songItem.setArtistId(artistId);
                        songItem.setArtist(artist);
                        songItem.setAlbumId(albumId);
                        songItem.setAlbum(album);
                        songItem.setPath(path);
                        songItem.setDuration(duration);
                        songs.add(songItem);
                    } while (c.moveToNext());
                }
            } catch (IllegalArgumentException e) {
                // Any exception stops iteration, but rows already added stay in the list and
                // execution continues to the close below.
                e.printStackTrace();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The cursor is closed after the inner catches, so it is released even when a row fails
        // partway through.
        if (c != null)
            c.close();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds all matches on success, or a partial or empty list on failure.
        return songs;
    }

}
