/*
 * Stand-in for the device's media store (the provider behind android.provider.MediaStore, authority
 * "media"), which the Robolectric host lacks. It indexes the MP3 files of a folder, with the title,
 * artist, album, track and year of their ID3 tags and their durations as read by mp3agic, into an
 * in-memory SQLite database, and answers the app's queries on audio media, albums, artists, an
 * artist's albums and album art with their projections, selections and sort orders. Rows of
 * audio media can be deleted. index(File) is what the media scanner would do; the "scan_file" call
 * of MediaStore.scanFile (what MediaScannerConnection runs) does it for one file.
 */
package com.fensano.mp3.musicplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5,
            ARTIST_ID = 6, ARTIST_ALBUMS = 7, ALBUM_ART = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The first segment is the volume (external, internal, ...); all volumes share one index.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albumart/#", ALBUM_ART);
    }

    private static MediaStoreProvider current;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist_id INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, artist_id INTEGER, album_id INTEGER, duration INTEGER,"
                + " track INTEGER, year INTEGER, is_music INTEGER, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE VIEW audio AS SELECT files.*, artist, album FROM files"
                + " JOIN artists ON artists._id = files.artist_id JOIN albums ON albums._id = files.album_id");
        // The albums view has no album_key or artist_key column, which the platform's albums table
        // does have, so a projection or sort order naming one of them fails with an SQLite error.
        db.execSQL("CREATE VIEW album_info AS SELECT albums._id AS _id, album, albums.artist_id AS artist_id, artist,"
                + " album_art, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear FROM albums"
                + " JOIN artists ON artists._id = albums.artist_id JOIN files ON files.album_id = albums._id"
                + " GROUP BY albums._id");
        db.execSQL("CREATE VIEW artist_info AS SELECT artists._id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM artists JOIN files ON files.artist_id = artists._id GROUP BY artists._id");
        db.execSQL("CREATE VIEW album_art AS SELECT _id AS album_id, album_art AS _data FROM albums"
                + " WHERE album_art IS NOT NULL AND _id IN (SELECT album_id FROM files)");
        current = this;
        return true;
    }

    /**
     * (Re)indexes an MP3 file, or every MP3 file under a folder, in the provider created last, as
     * the media scanner does. A file keeps its row id; rows of files there that are gone are
     * dropped. Returns the number of files indexed.
     */
    public static int index(File fileOrFolder) {
        MediaStoreProvider provider = current;
        String path = fileOrFolder.getAbsolutePath();
        try (Cursor c = provider.db.query("files", new String[]{"_data"}, "_data = ? OR substr(_data, 1, ?) = ?",
                new String[]{path, String.valueOf(path.length() + 1), path + "/"}, null, null, null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(0)).isFile()) {
                    provider.db.delete("files", "_data = ?", new String[]{c.getString(0)});
                }
            }
        }
        int count = provider.scan(fileOrFolder);
        provider.getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        return count;
    }

    private int scan(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            int count = 0;
            for (File child : children) {
                count += scan(child);
            }
            return count;
        }
        // Only names ending in .mp3 are indexed, whereas the platform's media scanner also takes
        // other audio formats, images and video.
        if (!file.isFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3")) {
            return 0;
        }
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file.getAbsolutePath());
        } catch (Exception e) {
            // Not an MPEG audio file.
            return 0;
        }
        ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
        String name = file.getName().substring(0, file.getName().length() - 4);
        String title = orElse(tag == null ? null : tag.getTitle(), name);
        String artist = orElse(tag == null ? null : tag.getArtist(), MediaStore.UNKNOWN_STRING);
        String album = orElse(tag == null ? null : tag.getAlbum(), file.getParentFile().getName());

        ContentValues artistRow = new ContentValues();
        artistRow.put("artist", artist);
        long artistId = findOrInsert("artists", artistRow);
        ContentValues albumRow = new ContentValues();
        albumRow.put("album", album);
        albumRow.put("artist_id", artistId);
        long albumId = findOrInsert("albums", albumRow);
        byte[] art = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
        if (art != null) {
            File artFile = new File(getContext().getCacheDir(), "albumthumbs/" + albumId);
            artFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(artFile)) {
                out.write(art);
                ContentValues artRow = new ContentValues();
                artRow.put("album_art", artFile.getAbsolutePath());
                db.update("albums", artRow, "_id = ?", new String[]{String.valueOf(albumId)});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("mime_type", "audio/mpeg");
        values.put("title", title);
        values.put("artist_id", artistId);
        values.put("album_id", albumId);
        values.put("duration", mp3.getLengthInMilliseconds());
        // track holds only the tag's leading number and never a disc number, whereas the
        // platform's media store encodes the disc number in the thousands of the track.
        values.put("track", leadingNumber(tag == null ? null : tag.getTrack()));
        values.put("year", leadingNumber(tag == null ? null : tag.getYear()));
        // Every indexed MP3 counts as music, also in folders such as Ringtones or Alarms, where
        // the platform's scanner marks files as ringtones or alarms rather than music.
        values.put("is_music", 1);
        values.put("date_modified", file.lastModified() / 1000);
        if (db.update("files", values, "_data = ?", new String[]{file.getAbsolutePath()}) == 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            db.insert("files", null, values);
        }
        return 1;
    }

    private long findOrInsert(String table, ContentValues row) {
        String[] columns = row.keySet().toArray(new String[0]);
        String[] args = new String[columns.length];
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            where.append(i == 0 ? "" : " AND ").append(columns[i]).append(" = ?");
            args[i] = row.getAsString(columns[i]);
        }
        try (Cursor c = db.query(table, new String[]{"_id"}, where.toString(), args, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        return db.insert(table, null, row);
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    // "3/12" gives 3, "1999" gives 1999; no digits give 0.
    private static int leadingNumber(String value) {
        int number = 0;
        for (int i = 0; value != null && i < value.length() && Character.isDigit(value.charAt(i)) && i < 9; i++) {
            number = number * 10 + (value.charAt(i) - '0');
        }
        return number;
    }

    // The view a uri reads and, for a uri naming a row, the column its id is matched against.
    private static String[] target(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA: return new String[]{"audio", null};
            case MEDIA_ID: return new String[]{"audio", "_id"};
            case ALBUMS: return new String[]{"album_info", null};
            case ALBUM_ID: return new String[]{"album_info", "_id"};
            case ARTISTS: return new String[]{"artist_info", null};
            case ARTIST_ID: return new String[]{"artist_info", "_id"};
            case ARTIST_ALBUMS: return new String[]{"album_info", "artist_id"};
            case ALBUM_ART: return new String[]{"album_art", "album_id"};
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static String where(String idColumn, String selection) {
        if (idColumn == null) {
            return selection;
        }
        return idColumn + " = ?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
    }

    // The id of a row uri is its fourth segment: external/audio/<table>/<id>[/albums].
    private static String[] whereArgs(Uri uri, String idColumn, String[] selectionArgs) {
        if (idColumn == null) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getPathSegments().get(3);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        Cursor cursor = db.query(target[0], projection, where(target[1], selection),
                whereArgs(uri, target[1], selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA: return "vnd.android.cursor.dir/audio";
            case MEDIA_ID:
                try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                    return c.moveToFirst() ? c.getString(0) : null;
                }
            // Albums, artists, album art and unknown uris all give null here, while the platform's
            // media store names a directory or item type for album and artist uris.
            default: return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        if (!"audio".equals(target[0])) {
            throw new UnsupportedOperationException("Only audio media rows can be deleted: " + uri);
        }
        String where = where(target[1], selection);
        // Only the index rows go and the MP3 files stay on disk, whereas deleting a media row from
        // the platform's media store also deletes its file.
        int count = db.delete("files", "_id IN (SELECT _id FROM audio" + (where == null ? ")" : " WHERE " + where + ")"),
                whereArgs(uri, target[1], selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Where the platform's media store adds a row for an insert, this provider always throws,
        // so an insert through the content resolver fails here.
        throw new UnsupportedOperationException("The app inserts no media rows; index(File) adds files");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw here, whereas the platform's media store edits columns such as the
        // title of a row.
        throw new UnsupportedOperationException("The app updates no media rows; index(File) re-reads files");
    }

    /**
     * MediaStore.scanFile's call: (re)indexes the file whose absolute path is arg and returns its
     * audio uri under Intent.EXTRA_STREAM, none where it is no MP3 file.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        index(new File(arg));
        Bundle result = new Bundle();
        try (Cursor c = db.query("files", new String[]{"_id"}, "_data = ?", new String[]{arg}, null, null, null)) {
            if (c.moveToFirst()) {
                result.putParcelable(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
            }
        }
        return result;
    }

    /**
     * Opens the file of an audio row, or the album art of an album; an album without art has none.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match == MEDIA_ID || match == ALBUM_ART) {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (c.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }
}
