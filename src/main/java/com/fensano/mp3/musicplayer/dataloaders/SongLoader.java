/*
 * Reads audio entries from the MediaStore external audio table into songsItem objects.
 * loadAllSongs walks every row in title order, fills in a missing duration by probing the file
 * with getSongDuration, and keeps only songs with a positive duration. findSongByPath looks up one
 * song by its exact file path through songFromCursor. Each public lookup catches exceptions and
 * returns a fallback instead of throwing: zero, the songs gathered so far, or a blank songsItem.
 */
package com.fensano.mp3.musicplayer.dataloaders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

public class SongLoader {

    /**
     * Both queries use these: title ascending, and the nine columns that the cursor readers look
     * up by name. A column left out of PROJECTION makes getColumnIndexOrThrow throw.
     */
    public static String SORT_ORDER = MediaStore.Audio.AudioColumns.TITLE + " ASC";
    public static String PROJECTION[] = new String[] {
        MediaStore.Audio.AudioColumns._ID,
        MediaStore.Audio.AudioColumns.DATA,
        MediaStore.Audio.AudioColumns.DISPLAY_NAME,
        MediaStore.Audio.AudioColumns.TITLE,
        MediaStore.Audio.AudioColumns.ARTIST_ID,
        MediaStore.Audio.AudioColumns.ARTIST,
        MediaStore.Audio.AudioColumns.ALBUM_ID,
        MediaStore.Audio.AudioColumns.ALBUM,
        MediaStore.Audio.AudioColumns.DURATION
    };

    /**
     * Returns the duration in milliseconds from the file's metadata, or 0 when the path cannot be
     * opened or has no duration. A null metadata value becomes the text "null", whose parse fails
     * and is caught, leaving 0. The retriever is released in the finally block even when
     * setDataSource or parsing fails.
     */
    public static int getSongDuration(String songPath) {
        int duration = 0;
        System.out.println("=====" + duration);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(songPath);
                duration = Integer.parseInt("" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                retriever.release();
            }
            System.out.println("duration is here for song=====" + duration);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    private static final long[] EMPTY_IDS = new long[0];

    /**
     * Reads only the cursor's first row and ignores the rest. A null or empty cursor yields a new
     * songsItem with none of its setters called. The cursor is not closed here, so the caller must
     * close it.
     */
    private static songsItem songFromCursor(final Cursor cursor) {
        songsItem song = null;
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID);
            final int display_name = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
            final int title = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
            final int artist_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID);
            final int artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
            final int album_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID);
            final int album = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM);
            final int data = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
            final int duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);

            int songId = cursor.getInt(id);
            String songDisplayName = cursor.getString(display_name);
            String songTitle = cursor.getString(title);
            int songArtistId = cursor.getInt(artist_id);
            String songArtist = cursor.getString(artist);
            int songAlbumId = cursor.getInt(album_id);
            String songAlbum = cursor.getString(album);
            String songPath = cursor.getString(data);
            int songDuration = cursor.getInt(duration);

            song = new songsItem();
            song.setId(songId);
            song.setTitle(songTitle);
            song.setArtistId(songArtistId);
            song.setArtist(songArtist);
            song.setAlbumId(songAlbumId);
            song.setAlbum(songAlbum);
            song.setPath(songPath);
            song.setDuration(songDuration);

        } else {
            song = new songsItem();
        }
        return song;
    }

    public static ArrayList<songsItem> loadAllSongs(Activity activity) {
        Cursor cursor;
        ArrayList<songsItem> songs = new ArrayList<>();

        // Any exception, including a missing column, ends the walk and returns the songs gathered
        // so far, never null.
        try {
            cursor = activity.getContentResolver().query(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    SORT_ORDER
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up again for each row, although they stay the same
                    // for every row of one cursor.
                    do {
                        final int id = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID);
                        final int display_name = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
                        final int title = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
                        final int artist_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID);
                        final int artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
                        final int album_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID);
                        final int album = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM);
                        final int data = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                        final int duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);

                        int songId = cursor.getInt(id);
                        String songDisplayName = cursor.getString(display_name);
                        String songTitle = cursor.getString(title);
                        int songArtistId = cursor.getInt(artist_id);
                        String songArtist = cursor.getString(artist);
                        int songAlbumId = cursor.getInt(album_id);
                        String songAlbum = cursor.getString(album);
                        String songPath = cursor.getString(data);
                        int songDuration = cursor.getInt(duration);

                        // Fall back to reading the duration from the file itself
                        if (songDuration == 0) {
                            songDuration = getSongDuration(songPath);
                        }

                        // Songs with no duration from either source are left out of the list.
                        if (songDuration > 0) {
                            songsItem song = new songsItem();
                            song.setId(songId);
                            song.setTitle(songTitle);
                            song.setArtistId(songArtistId);
                            song.setArtist(songArtist);
                            song.setAlbumId(songAlbumId);
                            song.setAlbum(songAlbum);
                            song.setPath(songPath);
                            song.setDuration(songDuration);
                            songs.add(song);
                        }
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

    public static songsItem findSongByPath(String songPath, Context context) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    MediaStore.Audio.AudioColumns.DATA + "=?",
                    new String[] { songPath },
                    MediaStore.Audio.AudioColumns.TITLE + " ASC"
            );
            // DATA must match the path exactly. When several rows share the path, only the first
            // in title order is used.
            if (cursor != null && cursor.getCount() > 0) {
                songsItem song = songFromCursor(cursor);
                cursor.close();
                return song;
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never returns null. No match, a null cursor or an exception all give a blank songsItem,
        // so callers must check its fields rather than test for null.
        return  new songsItem();
    }
}
