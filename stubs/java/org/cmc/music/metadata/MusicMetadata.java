/*
 * Stand-in for org.cmc.music.metadata.MusicMetadata of the MyID3 library (org.cmc.music), which
 * no registry here serves: title, album and artist tag values; null means not set.
 */
package org.cmc.music.metadata;

public class MusicMetadata implements IMusicMetadata {
    private final String name;
    private String songTitle;
    private String album;
    private String artist;

    public MusicMetadata(String name) {
        this.name = name;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public String toString() {
        return name + "{title=" + songTitle + ", album=" + album + ", artist=" + artist + "}";
    }
}
