/*
 * Decodes the bundled default cover resource on each call, so every caller gets a freshly decoded
 * Bitmap.
 */
package com.fensano.mp3.musicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Constants {

    /**
     * The cover shown when a song has no album art of its own.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover_songs);
    }
}
