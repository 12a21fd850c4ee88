/*
 * Declares an empty class with no fields or methods.
 */
package com.fensano.mp3.musicplayer.model;

public class AudioModel {
}
