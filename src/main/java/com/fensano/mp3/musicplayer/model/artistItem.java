/*
 * Serializable artist id, name and art string, private, without accessors.
 */
package com.fensano.mp3.musicplayer.model;

import java.io.Serializable;

public class artistItem implements Serializable {

    private int id = 0;
    private String name = "";
    private String artistArt = "";

}
