/*
 * Converts media key presses delivered as ACTION_MEDIA_BUTTON into the app's own playback
 * broadcasts, sent only to this package, one broadcast per press.
 */
package com.fensano.mp3.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns the media keys (headset, Bluetooth) into songPlayer's broadcast actions.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver is ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the down event is used, so one press sends one broadcast rather than two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // SONG_PLAY resumes when paused and pauses when playing.
                action = "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_PLAY";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Stop is treated the same as pause.
                action = "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_NEXT";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_BACK";
                break;
            default:
                // Any other key sends nothing.
                return;
        }
        // setPackage limits delivery to receivers in this app; the prefix must match
        // MainActivity's ACTION.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
