/*
 * One method maps a row position to that row's bubble label.
 */
package com.fensano.mp3.musicplayer.widgets;

/**
 * Gives the short text a fast-scroll bubble shows for the row at a position.
 */
public interface BubbleTextGetter {
    String getBubbleText(int pos);
}
