/*
 * One ad entry with a title, image URL and link as private strings that start empty; setters store
 * values as given, so setting null replaces the empty default.
 */
package com.fensano.mp3.musicplayer.model;

public class privateAdItem {

    private String title = "";
    private String imageUrl = "";
    private String link = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
