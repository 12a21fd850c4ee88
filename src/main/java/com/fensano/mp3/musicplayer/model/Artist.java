/*
 * Immutable artist record; the no-argument constructor gives -1 ids and counts and an empty name,
 * and the full one takes trackCount before albumCount.
 */
package com.fensano.mp3.musicplayer.model;

public class Artist {
    public final int albumCount;
    public final int id;
    public final String name;
    public final int trackCount;

    public Artist(int id, String name, int trackCount, int albumCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.trackCount = trackCount;
    }

    public Artist() {
        this.id = -1;
        this.name = "";
        this.albumCount = -1;
        this.trackCount = -1;
    }
}
