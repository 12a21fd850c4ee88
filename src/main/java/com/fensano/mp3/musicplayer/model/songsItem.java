/*
 * Serializable song record with library metadata and, for streamed tracks, a soundCloudTrack.
 * Identity rests on id alone: equals and hashCode compare nothing else. Two entries with the same
 * id therefore match in sets and list lookups, even when their titles or paths differ.
 */
package com.fensano.mp3.musicplayer.model;

import android.net.Uri;

import java.io.Serializable;

public class songsItem implements Serializable{

    /**
     * Public boxed Integer; equals unboxes it on both sides and throws NullPointerException on a
     * null id, while hashCode treats null as 0.
     */
    public Integer id = 0;
    private int albumId = 0;
    private int artistId = 0;
    private int duration = 0;
    private String title = "";
    private String album = "";
    private String artist = "";
    private String path = "";
    private int rating = 0;
    private int trackNumber = 0;
    private Uri uri = null;
    private boolean soundCloud = false;
    private soundCloudTrack soundCloudTrack = null;

    public int getDuration(){
        return duration;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    /**
     * Sets the soundCloud flag even when sct is null, and no method clears the flag again.
     */
    public void setSoundCloudTrack(soundCloudTrack sct){
        soundCloudTrack = sct;
        soundCloud = true;
    }

    public void setArtist(String artist){
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbumId(int id){
        this.albumId = id;
    }

    public void setArtistId(int id){
        this.artistId = id;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setAlbum(String album){
        this.album = album;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setTrackNumber(int trackNumber){
        this.trackNumber = trackNumber;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setRating(int rating){
        this.rating = rating;
    }

    public void setPath(String path){
        this.path = path;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getRating() {
        return rating;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean equals(Object o) {
        return (o instanceof songsItem) && ((songsItem) o).id.intValue() == id.intValue();
    }
    /**
     * Consistent with equals: for id 5 it gives 7*17 + 5 = 124, and a null id gives 119.
     */
    public int hashCode() {
        return 7* 17 + (id != null ? id.hashCode() : 0);
    }

    public String getPath() {
        return path;
    }

    public soundCloudTrack getSoundCloudTrack(){
        return soundCloudTrack;
    }

    public boolean isSoundCloud(){
        return soundCloud;
    }
}
