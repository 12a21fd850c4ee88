/*
 * Key/value pair that encodeParams reads; package-private fields, getters only.
 */
package com.fensano.mp3.musicplayer.server;

public class serverKeyValue {
    String key;
    String value;

    public String getKey(){
        return key;
    }

    public String getValue(){
        return value;
    }
}
