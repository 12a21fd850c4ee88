package com.fensano.mp3.musicplayer;

public final class BuildConfig {
}
