/*
 * Keeps the player's own SQLite database of playlists, their songs, equalizer presets and
 * per-preset band levels. The constructor only creates the open helper. open must run before any
 * other method, because every insert, update, delete and query goes through the database it opens.
 * The helper creates four tables on first use and drops and recreates all of them on a version
 * change. Queries return raw cursors for the caller to read and close.
 */
package com.fensano.mp3.musicplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
    private static final String DATABASE_NAME = "kikamusic.db";
    /**
     * Raising this number makes onUpgrade run, which erases all stored playlists and presets.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String PLAYLIST_TABLE = "playlist";
    private static final String PLAYLIST_SONG_TABLE = "playlist_song";
    private static final String EQ_PRESET_TABLE = "eq_preset";
    private static final String EQ_PRESET_BAND_TABLE = "eq_preset_band";

    private final Context context;

    private DatabaseHelper dbHelper;
    /**
     * Null until open is called.
     */
    private SQLiteDatabase database;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        dbHelper = new DatabaseHelper(context);
    }

    public DBAdapter open() {
        // On the first call, getWritableDatabase creates the file and its tables through
        // DatabaseHelper.onCreate.
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the helper's database; open must be called again before any further use.
        dbHelper.close();
    }

    /**
     * Stores five band levels linked to a preset by its _id, and returns the new row id, or -1 if
     * the insert fails.
     */
    public long insertEqPresetBand(int presetId, int band1, int band2, int band3, int band4, int band5) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("eq_preset_id", presetId);
        contentValues.put("band_1", band1);
        contentValues.put("band_2", band2);
        contentValues.put("band_3", band3);
        contentValues.put("band_4", band4);
        contentValues.put("band_5", band5);

        return database.insert(EQ_PRESET_BAND_TABLE, null, contentValues);
    }

    /**
     * Copies a song's media store fields into the playlist. The schema does not stop the same song
     * from being added twice, so callers can check with findPlaylistSong first.
     */
    public long insertPlaylistSong(int playlistId, int songId, String title, String displayName,
                                   String path, String artistName, int artistId, String albumName,
                                   int albumId, String track, int durationInMillis) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("playlist_id", Integer.valueOf(playlistId));
        contentValues.put("song_id", Integer.valueOf(songId));
        contentValues.put("song_title", title);
        contentValues.put("song_display_name", displayName);
        contentValues.put("song_path", path);
        contentValues.put("artist_id", Integer.valueOf(artistId));
        contentValues.put("artist", artistName);
        contentValues.put("album_id", Integer.valueOf(albumId));
        contentValues.put("album", albumName);
        contentValues.put("track", track);
        contentValues.put("duration", Integer.valueOf(durationInMillis));

        return database.insert(PLAYLIST_SONG_TABLE, null, contentValues);
    }

    public long insertEqPreset(int presetPosition, String name, String source) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("presetposition", Integer.valueOf(presetPosition));
        contentValues.put("preset_name", name);
        contentValues.put("preset_source", source);

        return database.insert(EQ_PRESET_TABLE, null, contentValues);
    }

    public long insertPlaylist(String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("playlist_name", name);

        return database.insert(PLAYLIST_TABLE, null, contentValues);
    }

    /**
     * Deletes only the playlist row; its songs in playlist_song remain.
     */
    public void deletePlaylist(int id) {
        database.execSQL("delete from " + PLAYLIST_TABLE + " where _id=" + id);
    }

    /**
     * Removes every row with this playlist and song pair, so any duplicates go as well.
     */
    public void deletePlaylistSong(int playlistId, int songId) {
        database.execSQL("delete from " + PLAYLIST_SONG_TABLE + " where playlist_id=" + playlistId + " and song_id=" + songId);
    }


    public void renamePlaylist(int id, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("playlist_name", name);
        database.update(PLAYLIST_TABLE, contentValues, "_id=" + id, null);
    }

    /**
     * Each query returns a cursor that the caller must close.
     */
    public Cursor getPlaylists() {
        return database.rawQuery("select * from " + PLAYLIST_TABLE, null);
    }

    public Cursor getEqPresetBands(int eqPresetId) {
        return database.rawQuery("select * from " + EQ_PRESET_BAND_TABLE + " where eq_preset_id=" + eqPresetId, null);
    }

    /**
     * The playlist contains the song when the returned cursor has at least one row.
     */
    public Cursor findPlaylistSong(int playlistId, int songId) {
        return database.rawQuery("select song_id from " + PLAYLIST_SONG_TABLE + " where playlist_id=" + playlistId
                + " and song_id=" + songId, null);
    }

    public Cursor getEqPresets() {
        return database.rawQuery("select * from " + EQ_PRESET_TABLE, null);
    }

    public Cursor getPlaylistSongs(int playlistId) {
        return database.rawQuery("select * from " + PLAYLIST_SONG_TABLE + " where playlist_id=" + playlistId, null);
    }

    public Cursor getPlaylistSongIds(int playlistId) {
        return database.rawQuery("select song_id from " + PLAYLIST_SONG_TABLE + " where playlist_id=" + playlistId, null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // There are no foreign keys: playlist_song.playlist_id and eq_preset_band.eq_preset_id
            // hold the parent's _id by convention only.
            db.execSQL("create table " + PLAYLIST_TABLE + " (_id integer primary key autoincrement, playlist_name text);");
            db.execSQL("create table " + PLAYLIST_SONG_TABLE + " (_id integer primary key autoincrement, playlist_id integer, song_id integer, song_title text, song_display_name text,  song_path text, artist_id integer, artist text, album_id integer, album text, track text, duration integer);");
            db.execSQL("create table " + EQ_PRESET_TABLE + " (_id integer primary key autoincrement, presetposition integer, preset_name text, preset_source text);");
            db.execSQL("create table " + EQ_PRESET_BAND_TABLE + " (_id integer primary key autoincrement, band_1 integer, band_2 integer, band_3 integer, band_4 integer, band_5 integer, eq_preset_id integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_SONG_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EQ_PRESET_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EQ_PRESET_BAND_TABLE);
            onCreate(db);
        }
    }
}
