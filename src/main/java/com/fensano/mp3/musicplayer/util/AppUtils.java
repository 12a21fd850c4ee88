/*
 * Turns a uri into a file-system path: a file uri gives its own path at once, and any other uri is
 * looked up through the content resolver for its DATA column.
 */
package com.fensano.mp3.musicplayer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Static helpers shared by the list screens and the player.
 */
public class AppUtils {

    /**
     * The file path behind a uri: the path of a file uri, or the DATA column of a content uri's
     * row, such as a media store song or album art. Null when there is no such row.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the first row is read; a media store song uri names one row, so its DATA value is
        // that file's path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
