/*
 * Playlist summary with an id, a name and a count, which start at 0, "" and 0; the accessors read
 * and write them without checks.
 */
package com.fensano.mp3.musicplayer.model;

public class playlistItem {
    private int id = 0;
    private String name = "";
    private int count = 0;

    public int getId() {
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setName(String title){
        this.name = title;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count){
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
