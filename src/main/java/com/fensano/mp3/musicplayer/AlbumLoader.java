/*
 * Queries the media store's albums table and turns each row into an Album. getAllAlbums covers
 * every album on the external volume, and ArtistAlbumLoader reuses getAlbums with an artist's
 * albums uri, so both lists share one projection and one sort by album name.
 */
package com.fensano.mp3.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fensano.mp3.musicplayer.model.Album;

import java.util.ArrayList;

/**
 * Reads the albums of the external media store, sorted by album name. Returns an empty list rather
 * than null.
 */
public class AlbumLoader {

    public static ArrayList<Album> getAllAlbums(Context context) {
        return getAlbums(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
    }

    // Builds one Album per row of an albums uri: all albums, or an artist's.
    static ArrayList<Album> getAlbums(Context context, Uri uri) {
        String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ARTIST_ID,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                MediaStore.Audio.Albums.FIRST_YEAR};
        ArrayList<Album> albums = new ArrayList<Album>();

        // Selection and its arguments are null, so every row under the given uri comes back; ALBUM
        // ASC orders the rows by album name.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.Audio.Albums.ALBUM + " ASC");
        // The resolver's query can return null, and the caller then gets an empty list instead of
        // a crash.
        if (cursor == null) {
            return albums;
        }

        // On an empty result moveToFirst is false, so the loop never runs and the list stays
        // empty; each column is looked up by name, and getColumnIndexOrThrow throws if one is
        // missing.
        if (cursor.moveToFirst()) {
            do {
                albums.add(new Album(
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR))));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return albums;
    }
}
