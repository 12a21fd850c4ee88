/*
 * Stand-in for org.cmc.music.metadata.IMusicMetadata of the MyID3 library (org.cmc.music), which
 * no registry here serves: the tag values of a song. Only the values this app reads.
 */
package org.cmc.music.metadata;

public interface IMusicMetadata {
    String getSongTitle();

    String getAlbum();

    String getArtist();
}
