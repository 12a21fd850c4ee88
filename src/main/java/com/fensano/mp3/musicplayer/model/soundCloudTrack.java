/*
 * Serializable streamed-track record: numeric id, title, artist, album and stream URL. The strings
 * start empty and the id at 0. Each setter stores its value as given and each getter returns it,
 * with no null checks.
 */
package com.fensano.mp3.musicplayer.model;

import java.io.Serializable;

public class soundCloudTrack implements Serializable{
    private int id;
    private String album = "";
    private String title = "";
    private String streamUrl = "";
    private String artist = "";

    public String getTitle() {
        return title;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist){
        this.artist = artist;
    }

    public int getId(){
        return id;
    }

    public void setStreamUrl(String streamUrl){
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl(){
        return streamUrl;
    }

    public void setAlbum(String album){
        this.album = album;
    }

    public String getAlbum(){
        return album;
    }

}
