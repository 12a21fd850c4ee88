/*
 * Shared MediaStore helpers: a fixed column projection for song queries, an enum that tags what
 * kind of id a playlist request carries, and a builder for album-art content URIs.
 */
package com.fensano.mp3.musicplayer;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

public class mediaUtils {
    /**
     * These are the columns song queries ask for. Code that reads a cursor by index depends on
     * this order.
     */
    public static String[] songProjection = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
    };
    /**
     * What data to add to a playlist.
     */
    public enum ADD_TO_PLAYLIST {
        /**
         * Each value names the source of the songs, so a receiver can tell whether an id refers to
         * a song, the queue, an artist or an album.
         */
        SINGLE_SONG, NOW_PLAYING_QUEUE_SONG, ARTIST_SONG, ALBUM_SONG
    }


    public static Uri getAlbumArtUri(long album_id) {
        return ContentUris
                .withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        album_id);
    }
}
