/*
 * Called by serverThread on its worker thread with the response text, possibly null.
 */
package com.fensano.mp3.musicplayer.server;

public interface serverResultListener{
    void onResult(String json);
}
