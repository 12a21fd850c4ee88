/*
 * Stand-in for org.cmc.music.myid3.MyID3 of the MyID3 library (org.cmc.music), which no registry
 * here serves: reads and rewrites the title, album and artist ID3 tags of an MP3 file. The work is
 * handed on to mp3agic (com.mpatric:mp3agic).
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MyID3 {

    /**
     * Returns null when the file holds no ID3 tag, or is no MP3 mp3agic can parse. A value of the
     * ID3v2 tag is preferred over the ID3v1 one.
     */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (InvalidDataException | UnsupportedTagException e) {
            return null;
        }
        if (!mp3.hasId3v2Tag() && !mp3.hasId3v1Tag()) {
            return null;
        }
        MusicMetadata metadata = new MusicMetadata(file.getName());
        ID3v2 v2 = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : null;
        ID3v1 v1 = mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
        metadata.setSongTitle(pick(v2 == null ? null : v2.getTitle(), v1 == null ? null : v1.getTitle()));
        metadata.setAlbum(pick(v2 == null ? null : v2.getAlbum(), v1 == null ? null : v1.getAlbum()));
        metadata.setArtist(pick(v2 == null ? null : v2.getArtist(), v1 == null ? null : v1.getArtist()));
        return new MusicMetadataSet(metadata);
    }

    private static String pick(String first, String second) {
        return first != null && first.length() > 0 ? first : second;
    }

    /**
     * Writes the non-null values into the file's tags (an ID3v2 tag is added if there is none;
     * an ID3v1 tag, if present, is kept in step). The file is rewritten through a temporary file
     * beside it.
     */
    public void update(File file, MusicMetadataSet set, IMusicMetadata values)
            throws UnsupportedEncodingException, ID3WriteException, IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (InvalidDataException | UnsupportedTagException e) {
            throw new ID3WriteException("cannot parse " + file, e);
        }
        ID3v2 v2 = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        ID3v1 v1 = mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
        if (values.getSongTitle() != null) {
            v2.setTitle(values.getSongTitle());
            if (v1 != null) v1.setTitle(values.getSongTitle());
        }
        if (values.getAlbum() != null) {
            v2.setAlbum(values.getAlbum());
            if (v1 != null) v1.setAlbum(values.getAlbum());
        }
        if (values.getArtist() != null) {
            v2.setArtist(values.getArtist());
            if (v1 != null) v1.setArtist(values.getArtist());
        }
        mp3.setId3v2Tag(v2);

        File temp = new File(file.getParentFile(), file.getName() + ".id3tmp");
        try {
            mp3.save(temp.getPath());
        } catch (NotSupportedException e) {
            temp.delete();
            throw new ID3WriteException("cannot write tags of " + file, e);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot replace " + file);
        }
    }
}
