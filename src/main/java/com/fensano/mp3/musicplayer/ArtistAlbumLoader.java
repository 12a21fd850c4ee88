/*
 * Gives the albums of one artist by handing that artist's albums uri on the external volume to
 * AlbumLoader.getAlbums, so columns and sort match the full album list.
 */
package com.fensano.mp3.musicplayer;

import android.content.Context;
import android.provider.MediaStore;

import com.fensano.mp3.musicplayer.model.Album;

import java.util.ArrayList;

// Loads the albums of an artist from the media store
public class ArtistAlbumLoader {

    /**
     * Returns the artist's albums sorted by album name; empty when the artist has none.
     */
    public static ArrayList<Album> getAlbumsForArtist(Context context, int artistId) {
        return AlbumLoader.getAlbums(context,
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistId));
    }
}
