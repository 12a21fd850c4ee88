/*
 * Service that plays one audio file at a time with MediaPlayer, driven by broadcasts. onCreate
 * keeps the application context and registers a receiver for the song actions. Play, next and back
 * broadcasts carry a serialized songsItem, and each requests audio focus and then plays its path.
 * Pause and resume broadcasts record where playback stopped and later seek back to that point.
 * Every new play releases the previous player first. A permanent focus loss releases the player
 * too, after which resume has nothing to act on. onDestroy unregisters the receiver, releases the
 * player and gives up audio focus.
 */
package com.fensano.mp3.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.io.File;
import java.util.TimerTask;

public class musicPlayer extends Service {

    /**
     * This is null before the first play, after a failed create, and after any release. pause and
     * resume check it before use.
     */
    private MediaPlayer mediaPlayer = null;
   
    /**
     * The application context, set in onCreate. It is used for the AudioManager lookup and
     * MediaPlayer.create.
     */
    private Context context;
    /**
     * The playback offset in milliseconds, captured by pause and passed to seekTo by resume.
     */
    private int pausePosition = 0;
    /**
     * Set true by the pause broadcast, and false by the resume broadcast or a new play.
     */
    private boolean isPaused = false;
    /**
     * Returned to every binding client. MusicBinder declares no members.
     */
    private final IBinder binder = new MusicBinder();
    /**
     * Only a permanent loss acts. It releases the player, so a later resume finds it null and does
     * nothing. A transient loss that allows ducking, and a regain, are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // release when you get notification
                    // that you lack the focus
                    releaseMediaPlayer();
                    break;
            }

        }
    };


    /**
     * If focus for the music stream is not granted, the song is dropped with no further attempt.
     */
    private void requestFocusAndPlay(String path) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            play(path);
        }
    }


    /**
     * Setting the field to null after release is what lets pause, resume and play see that no
     * player exists. A failure during release is printed and the field is left as it was.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause playback.
     */
    public void pause() {
        // A player that is already paused is skipped, so the first captured position is kept.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausePosition = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Play song..
     *
     * @param path path of file.
     */
    synchronized public void play(final String path) {

        System.out.println("walldata callmedia started");
        // The old player is released before the file check. A missing file therefore still stops
        // the current song.
        releaseMediaPlayer();
        try {
            final File file = new File(path);
            if (file.exists()) {

                try {

                    // MediaPlayer.create returns null when it cannot create the player. The next
                    // call then throws NullPointerException, which the catch below prints.
                    mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));

                    isPaused = false;


                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {

                                mp.start();

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                        }
                    });

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume playback.
     */
    public void resume() {
        // This acts only when a player exists and is not playing. It seeks to the offset saved by
        // pause and then starts.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(pausePosition);
            mediaPlayer.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Service binder.
     */

    public class MusicBinder extends Binder {

    }

    @Override

    public void onCreate() {
        super.onCreate();
        // The application context outlives any activity, so the service does not hold an activity.
        context = getApplicationContext();
        // Registered once for the service's life; each start command would register it again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_ACTION_SONG_START");
        filter.addAction("INTENT_ACTION_SONG_PLAY");
        filter.addAction("INTENT_ACTION_SONG_PAUSE");
        filter.addAction("INTENT_ACTION_SONG_RESUME");
        filter.addAction("INTENT_ACTION_SONG_NEXT");
        filter.addAction("INTENT_ACTION_SONG_BACK");
        filter.addAction("INTENT_ACTION_SONG_SEEK_TO");
        // Not exported, so the receiver gets only broadcasts sent from this app.
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered by onCreate; unregistering one that is not registered
        // throws IllegalArgumentException.
        this.unregisterReceiver(actionReceiver);
        // The player is released before focus is abandoned, so no sound plays without focus.
        releaseMediaPlayer();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service.
        return START_STICKY;
    }

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // Actions in the filter that have no case here, such as start and seek-to, have no
            // effect.
            switch (action) {
                //action handle
                case "INTENT_ACTION_SONG_PLAY":
                    // The "data" extra must be a Serializable songsItem. Without one, the
                    // broadcast is ignored and the current player is kept.
                    songsItem songItem = (songsItem) intent.getSerializableExtra("data");
                    if (songItem == null)
                        return;
                    requestFocusAndPlay(songItem.getPath());
                    break;
                case "INTENT_ACTION_SONG_PAUSE":
                    // The flag is set even when nothing is playing and pause does nothing.
                    isPaused = true;
                    pause();
                    break;
                case "INTENT_ACTION_SONG_RESUME":
                    isPaused = false;
                    resume();
                    break;
                // Next and back carry the target song in the intent. The service keeps no queue of
                // its own.
                case "INTENT_ACTION_SONG_NEXT":
                    songItem = (songsItem) intent.getSerializableExtra("data");
                    if (songItem == null)
                        return;
                    requestFocusAndPlay(songItem.getPath());
                    break;
                case "INTENT_ACTION_SONG_BACK":
                    songItem = (songsItem) intent.getSerializableExtra("data");
                    if (songItem == null)
                        return;
                    requestFocusAndPlay(songItem.getPath());
                    break;
            }
        }
    };



    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                }
            });
        }
    }

}
