/*
 * Stand-in for org.cmc.music.metadata.MusicMetadataSet of the MyID3 library (org.cmc.music), which
 * no registry here serves: the tags read from a file, merged into one simplified set of values.
 */
package org.cmc.music.metadata;

public class MusicMetadataSet {
    private final MusicMetadata simplified;

    public MusicMetadataSet(MusicMetadata simplified) {
        this.simplified = simplified;
    }

    public IMusicMetadata getSimplified() {
        return simplified;
    }

    @Override
    public String toString() {
        return String.valueOf(simplified);
    }
}
