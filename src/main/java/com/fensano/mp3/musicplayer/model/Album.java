/*
 * Public mutable album record. The no-argument constructor uses -1 for ids, counts and year and ""
 * for text. The full constructor writes those defaults, then overwrites every field with its
 * argument.
 */
package com.fensano.mp3.musicplayer.model;

public class Album {
    public long id;
    public String title;
    public String artist;
    public long artistId;
    public int songCount;
    public int year;

    public Album(long id, String title, String artist, long artistId, int songCount, int year) {
        this.id = -1;
        this.title = "";
        this.artist = "";
        this.artistId = -1;
        this.songCount = -1;
        this.year = -1;
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }

    public Album() {
        this.id = -1;
        this.title = "";
        this.artist = "";
        this.artistId = -1;
        this.songCount = -1;
        this.year = -1;
    }
}
