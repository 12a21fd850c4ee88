/*
 * Puts the media store stand-in (MediaStoreProvider) in place of the device's media store in a
 * Robolectric run, for the tests and the start runner: registers it for the "media" authority,
 * indexes a music folder, and tells Robolectric's media player about each indexed song, by path,
 * file uri and content uri, with its duration.
 */
package com.fensano.mp3.musicplayer.stubs;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class MediaStoreStub {

    /**
     * Registers a fresh media store and indexes the MP3 files under folder. Returns the number of
     * files indexed.
     */
    public static int install(Context context, File folder) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return index(context, folder);
    }

    /**
     * (Re)indexes an MP3 file or a folder, as the media scanner does, and makes every indexed song
     * playable. Returns the number of files indexed.
     */
    public static int index(Context context, File fileOrFolder) {
        // The store is filled before this call returns, so the query below already sees every
        // song, whereas a device's media scanner indexes in the background and updates the store
        // later.
        int count = MediaStoreProvider.index(fileOrFolder);
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                null, null, null)) {
            while (c.moveToNext()) {
                // A preparation delay of 0 makes the shadowed player finish preparing at once,
                // where a real player takes time to load the file.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                // Each song is registered under all three forms a caller may hand to
                // setDataSource, because the shadowed player looks its MediaInfo up by that exact
                // data source, while a real player plays any readable file however it is named.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(1)), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(new File(c.getString(1)))), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))), info);
            }
        }
        return count;
    }
}
