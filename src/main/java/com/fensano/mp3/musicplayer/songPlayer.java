/*
 * Runs music playback as a bound Android service that keeps a playlist, drives one MediaPlayer and
 * shows a foreground notification with back, play/pause and next buttons. Bound callers reach the
 * service through serviceBinder and call methods such as setPlaylist, setCurrentIndex and
 * playCurrent. The notification buttons and other app components instead send broadcasts, which
 * commandReceiver maps onto the same methods. playCurrent requests audio focus and passes the
 * chosen song's path to startPlayback, which prepares the player asynchronously and then starts a
 * one-second timer that broadcasts the song with its position. Completion, errors and focus
 * changes lead back into playNext, pausePlayback and resumePlayback, which all share currentIndex,
 * paused and pausePosition.
 */
package com.fensano.mp3.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared state: playlist is the queue, currentIndex points into it, and currentSong caches the
 * item that playCurrent last took from it. The index is only turned into a song when playCurrent
 * runs, so setPlaylist, setCurrentIndex and selectSong change what will play but start nothing
 * themselves.
 */
public class songPlayer extends Service {
    private final String logTag = songPlayer.class.getSimpleName();

    /**
     * Set in onCreate and used by pausePlayback to repost the paused notification under id 1, the
     * same id used for the foreground notification, so the paused version replaces it.
     */
    NotificationManager notificationManager = null;
    /**
     * Built by buildNotification and reused by pausePlayback and resumePlayback, which only change
     * its content and flags, so both depend on buildNotification having run first.
     */
    NotificationCompat.Builder notificationBuilder = null;
    /**
     * Holds the custom layout; its play button image switches between the pause and play icons as
     * playback is paused and resumed.
     */
    RemoteViews notificationViews = null;

    //current song list
    ArrayList<songsItem> playlist = new ArrayList<songsItem>();
    //currently playing song
    private songsItem currentSong = null;
    //current position
    private int currentIndex = 0, pausePosition = 0;
    //binder
    private final IBinder binder = new serviceBinder();

    private String playSourcePath= "";
    /**
     * True only between a pausePlayback and the next resumePlayback or stopPlayer; resumePlayback
     * refuses to start unless it is set.
     */
    private boolean paused = false;
    private Random random = new Random();
    //media player
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Context appContext;

    // Timer declare
    private Timer timer;
    private MyTimerTask timerTask;
    /**
     * Timer period in milliseconds, so position updates are broadcast once per second.
     */
    private int timerPeriod = 1000;

    //init audio effect
    private Equalizer equalizer;
    /**
     * All four effects are attached to the initial player's audio session in onCreate; a getter
     * returns null for any effect whose construction failed.
     */
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;

    //pause by focus loss
    private boolean pausedByFocusLoss = false;

    /**
     * Receives the control broadcasts registered in onCreate and turns each action into a call on
     * this service.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SEARCH_SONG":
                    try {
                        // A search result replaces the whole queue with that one song and plays it
                        // at index 0; a missing extra is skipped, and an extra of the wrong type
                        // throws in the cast and is caught.
                        songsItem songsItem = (songsItem) intent.getSerializableExtra("data");
                        if (songsItem != null) {
                            playlist.clear();
                            playlist.add(songsItem);
                            setCurrentIndex(0);
                            playCurrent();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                case "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_PLAY":
                    // PLAY acts as a toggle: when nothing is playing it resumes, otherwise there
                    // is no break and control falls through to the PAUSE case. The notification's
                    // play button sends this action, which is how one button both pauses and
                    // resumes.
                    if(!isPlaying()){
                        resumePlayback();
                        break;
                    }
                case "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_PAUSE":
                    pausePlayback();
                    break;
                case "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_NEXT":
                    playNext();
                    break;
                case "MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_BACK":
                    playPrevious();
                    break;
            }
        }

    };

    /**
     * Creates an equalizer, bass boost, virtualizer and reverb on the player's audio session and
     * enables or disables them together from one stored preference. Each effect has its own try,
     * so a device that rejects one effect still gets the others; each is created with priority 0.
     */
    private void initAudioEffects(MediaPlayer myMediaPlayer){
        if(myMediaPlayer == null){
            return;
        }

        try {
            // Defaults to off when the preference has never been written.
            boolean isEnabled = PrefHelper.getBoolean(PrefHelper.equalizerEnabledKey, false);

            try {
                equalizer = new Equalizer(0, myMediaPlayer.getAudioSessionId());
                equalizer.setEnabled(isEnabled);
            }catch (RuntimeException ex){
                ex.printStackTrace();
            }

            try {
                bassBoost = new BassBoost(0, myMediaPlayer.getAudioSessionId());
                bassBoost.setEnabled(isEnabled);
            }catch (RuntimeException ex){
                ex.printStackTrace();
            }

            try {
                virtualizer = new Virtualizer(0, myMediaPlayer.getAudioSessionId());
                virtualizer.setEnabled(isEnabled);
            }catch (RuntimeException ex){
                ex.printStackTrace();
            }

            try {
                presetReverb = new PresetReverb(0, myMediaPlayer.getAudioSessionId());
                presetReverb.setEnabled(isEnabled);
            }catch (RuntimeException ex){
                ex.printStackTrace();
            }
        }catch (RuntimeException ex){
            ex.printStackTrace();
        }
        catch(Exception ex){
             ex.printStackTrace();
        }
    }

    /**
     * Playback starts only if focus is granted at once; if it is denied nothing plays, even though
     * playCurrent has already updated currentSong. The media button receiver is registered after
     * playback starts, each time this path runs.
     */
    private void requestFocusAndPlay(String playPath){
        // Get the audio manager:
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            startPlayback(playPath);

            audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonReceiver.class));
        }

    }

    //notification
    String channelId = "ID";

    /**
     * Called once from onCreate on the initial player; the partial wake lock keeps the CPU running
     * while audio plays with the screen off.
     */
    private void configureMediaPlayer() {
        //set up MediaPlayer
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Precondition: currentSong must be set, because the non-SoundCloud branch and the album art
     * lookup read it directly. The three button PendingIntents share request code 0 but carry
     * different actions, so the system keeps them as separate intents rather than merging them
     * into one.
     */
    private Notification buildNotification() {
        PendingIntent pendingIntentBack = PendingIntent.getBroadcast(this, 0, new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_BACK"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(this, 0, new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_PLAY"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 0, new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_NEXT"), PendingIntent.FLAG_IMMUTABLE);

        notificationViews = new RemoteViews(getPackageName(), R.layout.view_song_notification);
        notificationViews.setOnClickPendingIntent(R.id.notification_back_img, pendingIntentBack);
        notificationViews.setOnClickPendingIntent(R.id.notification_next_img, pendingIntentNext);
        notificationViews.setOnClickPendingIntent(R.id.notification_play_img, pendingIntentPlayPause);
        // The notification is built only when a song starts, so the button starts out showing the
        // pause icon.
        notificationViews.setImageViewResource(R.id.notification_play_img, R.drawable.ic_pause1);

        if (currentSong != null && currentSong.isSoundCloud()) {
            notificationViews.setTextViewText(R.id.txt_notification_song_title, "" + currentSong.getSoundCloudTrack().getTitle());
            notificationViews.setTextViewText(R.id.txt_notification_artist, "" + "");
        } else {
            notificationViews.setTextViewText(R.id.txt_notification_song_title, "" + getCurrentSong().getTitle());
            notificationViews.setTextViewText(R.id.txt_notification_artist, "" + getCurrentSong().getAlbum());
        }


        // Album art is resolved from the song's album id to a file path and decoded at full size;
        // a missing file (decode returns null), any exception or running out of memory all fall
        // back to the default cover image.
        try {
            File albumArt = new File(AppUtils.getPathFromUri(
                    appContext, mediaUtils.getAlbumArtUri(getCurrentSong().getAlbumId())));
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(albumArt.getAbsolutePath(), bitmapOptions);
            if(bitmap != null){
                notificationViews.setImageViewBitmap(R.id.img_song_notification, bitmap);
            }else{
                notificationViews.setImageViewResource(R.id.img_song_notification, R.drawable.default_cover_songs);
            }
        }catch (OutOfMemoryError outOfMemoryError){
            outOfMemoryError.printStackTrace();
            notificationViews.setImageViewResource(R.id.img_song_notification, R.drawable.default_cover_songs);
        }catch(Exception ex){
            ex.printStackTrace();
            notificationViews.setImageViewResource(R.id.img_song_notification, R.drawable.default_cover_songs);
        }

        // The channel must exist before the builder posts to it on Android O and later; creating
        // it again with the same id does not add a duplicate channel.
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity and clears any activities above an
        // existing instance of it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // setOngoing(true) keeps the notification from being swiped away while music plays;
        // pausePlayback turns this off.
        notificationBuilder.setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(true).setContent(notificationViews).setSmallIcon(R.drawable.icon);
        return notificationBuilder.build();
    }

    /**
     * Cancelling stops further scheduling on the timer thread, but a tick already posted to the
     * main thread can still run once.
     */
    private void stopTimer(){
        try {
            System.out.println("timer is end now");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts ticking immediately (delay 0) and then every timerPeriod milliseconds on a new
     * background Timer. onPrepared and resumePlayback start it; pausePlayback and stopPlayer stop
     * it.
     */
    private void startTimer(){
        try {
            System.out.println("timer is start now");
            timerTask = new MyTimerTask();
            timer = new Timer();
            timer.schedule(timerTask, 0, timerPeriod);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Each tick runs on the Timer thread but posts its work to the main looper, so the MediaPlayer
     * is queried and the broadcast is sent from the main thread.
     */
    class MyTimerTask extends TimerTask {
        public void run() {

            Runnable updater = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentSong != null && mediaPlayer != null) {

                            if (mediaPlayer.isPlaying()) {
                                int currentTime = mediaPlayer.getCurrentPosition();
                                // The position in milliseconds is stored in the song's track
                                // number field before the broadcast; for example, 42.5 seconds in
                                // gives 42500. When the player is not playing, the previous value
                                // is sent unchanged.
                                currentSong.setTrackNumber(currentTime);
                            }

                            Intent intent = new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_DETAIL");
                            // The whole song item is sent as the extra, so receivers read the
                            // position from it; this relies on songsItem being Serializable, which
                            // the search case's cast also assumes.
                            intent.putExtra("data", currentSong);
                            sendBroadcast(intent);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(updater);
        }
    }

    /**
     * Makes the channel silent and without vibration, so notification updates during playback make
     * no sound. Below Android O there are no channels and nothing happens.
     */
    public void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "music_control_channel", importance);
            notificationChannel.setDescription("Control and show music information");

            notificationChannel.setSound(null, null);
            notificationChannel.setVibrationPattern(null);
            NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Removes the song first and then fixes the index. If the current song was removed,
     * playAfterRemoval plays whatever now sits at that position, or a random song in shuffle. If
     * an earlier song was removed, the index shifts down so it still names the same song: with
     * current 3, removing 1 makes current 2. Removing a later song leaves the index unchanged.
     */
    public void removeSongAt(int songIndex){
        try {
            removeFromQueue(songIndex);
            if (getCurrentIndex() == songIndex) {
                playAfterRemoval();
            } else if (songIndex >= 0 && songIndex < currentIndex) {
                currentIndex--;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Duplicates are detected through contains and songsItem.equals, so adding the same item twice
     * has no effect; this method never starts playback.
     */
    public void addSong(songsItem song){
        try {
            if (!playlist.contains(song)) {
                playlist.add(song);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //play a song
    public void startPlayback(String playPath){
        // Synchronized on the service, so two starts cannot interleave their reset, data source
        // and prepare steps. stopPlayer first returns the player to the idle state, which
        // setDataSource requires, and stops the position timer.
        synchronized (this) {
            stopPlayer();
            // SoundCloud tracks stream from a URL on a newly created player; local songs reuse the
            // reset player and load from a file path.
            if(currentSong.isSoundCloud()) {
                try {
                    // The new player takes the old one's audio session, which the effects are bound to.
                    int audioSessionId = mediaPlayer.getAudioSessionId();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioSessionId(audioSessionId);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Playback, the NEW_START broadcast and the timer all begin only once
                    // asynchronous preparation finishes, which for a stream can be well after this
                    // method returns.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            try {
                                mediaPlayer.start();

                                Intent intent = new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_NEW_START");
                                intent.putExtra("data", currentSong);
                                sendBroadcast(intent);

                                //start timer
                                startTimer();

                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                        }
                    });
                    // Finishing a track advances according to the play mode: loop-current replays
                    // the same song, and an empty queue shuts playback down through playCurrent.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playNext();
                        }
                    });
                    // On an error the queue also moves on, so one bad stream does not stop the
                    // whole queue.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            playNext();
                            return false;
                        }
                    });
                    // A client_id query parameter is appended to the stream URL; prepareAsync is
                    // used because preparing a network source synchronously would block the main
                    // thread.
                    String uri = currentSong.getSoundCloudTrack().getStreamUrl() + "?client_id=YOUR_CLIENT_ID";
                    mediaPlayer.setDataSource(uri);
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // The service goes foreground right away, before preparation finishes, with
                    // notification id 1, which pausePlayback and resumePlayback reuse.
                    startForeground(1, buildNotification());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                try {
                    // If the file is missing, nothing is loaded and the service does not go
                    // foreground, so the player stays idle and the notification is unchanged.
                    File audioFile = new File(playPath);
                    if (audioFile.exists()) {
                        try {
                            // Listeners are set again on every start, replacing those of the
                            // previous song on the same player.
                            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(audioFile));
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    try {
                                        mediaPlayer.start();

                                        Intent intent = new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_NEW_START");
                                        intent.putExtra("data", currentSong);
                                        sendBroadcast(intent);

                                        //start timer
                                        startTimer();

                                    } catch (IllegalStateException ex) {
                                        ex.printStackTrace();
                                    } catch (NullPointerException ex) {
                                        ex.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    playNext();
                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                    playNext();
                                    return false;
                                }
                            });
                            mediaPlayer.prepareAsync();
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        startForeground(1, buildNotification());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the songs into the existing list rather than keeping the caller's list, so the
     * caller's later changes do not reach the queue. currentIndex is not adjusted and may now
     * point to a different song. A null argument leaves the queue empty, because clear has already
     * run.
     */
    public void setPlaylist(ArrayList<songsItem> songs) {
        try {
            playlist.clear();
            playlist.addAll(songs);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 when the song is not in the queue; matching uses songsItem.equals.
     */
    public int indexOfSong(songsItem song) {
        int songIndex = -1;
        try{
            songIndex= playlist.indexOf(song);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return songIndex;
    }

    /**
     * Empties the queue, resets the player and announces the end of playback through the SHUTDOWN
     * broadcast.
     */
    public void clearPlaylist(){
        playlist.clear();

        stopPlayer();
        sendShutdownBroadcast();
    }

    /**
     * Only removes the song; currentIndex is left for removeSongAt to adjust afterwards. An
     * out-of-range index throws inside the try and is printed, and the list stays unchanged.
     */
    public void removeFromQueue(int index){
        try {
            if(playlist.size() > 0)
                playlist.remove(index);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    public BassBoost getBassBoost() {
        return bassBoost;
    }

    /**
     * Position is in milliseconds; an exception from a player in the wrong state is caught and
     * printed.
     */
    public void seekTo(int position){
        try{
            if(mediaPlayer == null)
                return;
            mediaPlayer.seekTo(position);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Moves currentIndex to the first song with a matching id without starting playback; if no
     * song matches, the index stays as it was.
     */
    public void selectSong(songsItem songsItem){
        try{
            for(int i = 0 ; i < playlist.size(); i++ ){
                if(playlist.get(i).getId() == songsItem.getId()){
                    this.currentIndex = i;
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public songsItem getCurrentSong(){
        return currentSong;
    }

    /**
     * No range check here: playCurrent ignores negative values, while an index past the end throws
     * there and is caught.
     */
    public void setCurrentIndex(int index){
        currentIndex = index;
    }

    public ArrayList<songsItem> getPlaylist() {
        return playlist;
    }

    /**
     * resumePlayback seeks to this value, so setting it while paused changes where playback
     * resumes.
     */
    public void setPausePosition(int pausePosition){
        this.pausePosition = pausePosition;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public PresetReverb getPresetReverb() {
        return presetReverb;
    }

    /**
     * Any stored value other than 1 or 2 behaves like loop-current in playNext and playPrevious,
     * because both then leave the index unchanged.
     */
    public int getPlayMode() {
        //Shuffle, loop all, loop current => 1, 2, 3 => default shuffle
        return PrefHelper.getInt(PrefHelper.shuffleModeKey, 1);
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public int getPausePosition(){
        return pausePosition;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    /**
     * Reports false rather than throwing when the player is in a state where isPlaying cannot be
     * called.
     */
    public boolean isPlaying(){
        try{
            if(mediaPlayer == null)
                return false;
            return mediaPlayer.isPlaying();
        }catch (NullPointerException exception){
            exception.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isPaused(){
        return paused;
    }

    //playback methods
    public void stopPlayer(){
        // reset returns the player to idle and drops its data source, so a later startPlayback can
        // load another song. Clearing paused and pausePosition makes resumePlayback do nothing
        // until the next pause.
        try{
            if(mediaPlayer != null)
                mediaPlayer.reset();
            stopTimer();
            paused = false; pausePosition = 0;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Acts only while music is playing, so a second pause does nothing. It saves the position for
     * resumePlayback, leaves foreground while keeping the notification (stopForeground(false)),
     * and reposts the notification with the play icon and without the ongoing flag so the user can
     * dismiss it. It edits notificationViews and notificationBuilder, so buildNotification must
     * have run first.
     */
    public void pausePlayback(){
        try{
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pausePosition = mediaPlayer.getCurrentPosition();
                paused = true;
                stopTimer();

                stopForeground(false);

                notificationViews.setImageViewResource(R.id.notification_play_img, R.drawable.ic_play1);
                notificationBuilder.setContent(notificationViews);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setDefaults(16);
                notificationManager.notify(1, notificationBuilder.build());

                // UPDATE_UI is sent through the application context so that screens showing the
                // play state can refresh.
                Intent intent = new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_UPDATE_UI");
                getApplicationContext().sendBroadcast(intent);
            }
        }catch(IllegalStateException ex){
            ex.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //binder
    public class serviceBinder extends Binder {
        /**
         * Returns the running service itself, so bound clients call its public methods directly.
         */
        songPlayer getService(){
            return songPlayer.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate(){
        // Order matters: the player is configured and the effects are attached to its audio
        // session before anything can play. The receiver is registered as not exported, so
        // broadcasts from other apps do not reach it.
        super.onCreate();
        //create the service
        appContext = getApplicationContext();
        configureMediaPlayer();

        notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

        //init audio effects
        initAudioEffects(mediaPlayer);

        // Registered once for the service's life; each startService would register it again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_PLAY");
        filter.addAction("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_PAUSE");
        filter.addAction("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_RESUME");
        filter.addAction("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_NEXT");
        filter.addAction("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_BACK");
        filter.addAction("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SEARCH_SONG");

        // Android 13 and later take the export flag directly; on older versions ContextCompat
        // applies the same flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, commandReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onDestroy(){
        // The timer is stopped before the player is released, so it schedules no further updates
        // against the released player; after that the receiver is unregistered and audio focus is
        // given up.
        stopTimer();
        unregisterReceiver(commandReceiver);
        mediaPlayer.release();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests are not acted on, and START_NOT_STICKY means the system does not recreate
        // the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent){
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    //skip to next
    public void playNext(){
        // Mode 1 draws random indexes until one differs from the current index; with one song or
        // an empty queue the loop is skipped and the index stays. Mode 2 steps forward and wraps:
        // with 5 songs, index 4 becomes 5 and then 0. Mode 3 keeps the index, so the current song
        // plays again.
        try{
            int playMode = getPlayMode();

            if (playMode == 1) {
                int newSong = currentIndex;
                while (newSong == currentIndex && playlist.size() > 1) {
                    newSong = random.nextInt(playlist.size());
                }
                currentIndex = newSong;
            } else
            if (playMode == 2) {
                currentIndex++;
                if (currentIndex >= playlist.size()) currentIndex = 0;
            }
            playCurrent();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Called after the current song has been removed. Outside shuffle the index is kept, because
     * the next song has slid into that slot, and it wraps to 0 when the last song was removed:
     * with 4 songs and index 3 removed, the size becomes 3 and index 3 becomes 0.
     */
    public void playAfterRemoval(){
        try{
            int playMode = getPlayMode();

            if (playMode == 1) {
                int newSong = currentIndex;
                while (newSong == currentIndex && playlist.size() > 1) {
                    newSong = random.nextInt(playlist.size());
                }
                currentIndex = newSong;
            }else if(currentIndex >= playlist.size()) currentIndex = 0;
            playCurrent();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    //skip to previous
    public void playPrevious(){
        // Mirrors playNext, except that mode 2 steps back and wraps: index 0 becomes -1 and then
        // size-1, which is 4 with 5 songs. In shuffle mode it picks a random other song rather
        // than the one played before.
        try{
            int playMode = getPlayMode();

            if(playMode == 1) {
                int newSong = currentIndex;
                while (newSong == currentIndex && playlist.size() > 1) {
                    newSong = random.nextInt(playlist.size());
                }
                currentIndex = newSong;
            }else
            if (playMode == 2) {
                currentIndex--;
                if(currentIndex < 0) currentIndex = playlist.size()-1;
            }
            playCurrent();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * An empty queue means shutdown: the player is reset, SHUTDOWN is broadcast and
     * stopForeground(true) removes the notification. A negative index plays nothing. Otherwise
     * currentSong is updated before focus is requested, because startPlayback and
     * buildNotification read it.
     */
    public void playCurrent(){
        try {
            if (playlist.size() > 0) {
                if (currentIndex >= 0) {
                    currentSong = playlist.get(currentIndex);
                    requestFocusAndPlay(currentSong.getPath());
                }
            } else {
                stopPlayer();
                sendShutdownBroadcast();

                this.stopForeground(true);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //resume
    public void resumePlayback(){
        // Resumes only a pause made by pausePlayback, marked by the paused flag. Seeking to
        // pausePosition restores the saved spot; then the timer restarts, and the notification
        // goes back to ongoing with the pause icon and foreground status.
        try{
            if(mediaPlayer != null && !mediaPlayer.isPlaying() && paused) {
                mediaPlayer.seekTo(pausePosition);
                mediaPlayer.start();
                paused = false;

                startTimer();

                notificationViews.setImageViewResource(R.id.notification_play_img, R.drawable.ic_pause1);
                notificationBuilder.setContent(notificationViews);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setAutoCancel(false);
                startForeground(1, notificationBuilder.build());
            }
        }catch(IllegalStateException ex){
            ex.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Cycles the stored mode from 1 to 2 to 3 and back to 1; any other stored value resets to 1.
     */
    public void togglePlayMode(){
        int shuffleMode = getPlayMode();
        try {
            if (shuffleMode == 1) {
                PrefHelper.putInt(PrefHelper.shuffleModeKey, 2);
            } else if (shuffleMode == 2) {
                PrefHelper.putInt(PrefHelper.shuffleModeKey, 3);
            }else
                PrefHelper.putInt(PrefHelper.shuffleModeKey, 1);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tells other components that playback has ended; it is sent when the queue is cleared or has
     * run empty.
     */
    public void sendShutdownBroadcast() {
        try {
            Intent intent = new Intent("MUSIC_MUSICPLAYER_MUSIC2018_INTENT_ACTION_SONG_SHUTDOWN");
            sendBroadcast(intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Focus loss pauses playback and sets pausedByFocusLoss, so that regaining focus resumes only
     * a pause caused by focus and never a pause the user chose. Ducking lowers both channels to
     * 0.2, and regaining focus restores 1.0.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            try {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resume playback
                        try {
                            if (pausedByFocusLoss) {
                                resumePlayback();
                                pausedByFocusLoss = false;
                            }

                            // This runs after any resume above, so it also restores full volume
                            // after a duck that never paused playback.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                try {
                                    mediaPlayer.setVolume(1.0f, 1.0f);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        try {
                            // Loss of audio focus for an unknown duration
                            // Pause playback
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                pausedByFocusLoss = true;
                                pausePlayback();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        try {
                            // Loss of audio focus for a short period
                            // Pause playback
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                // Transient loss is handled like permanent loss: both pause and
                                // mark the pause as caused by focus.
                                pausedByFocusLoss = true;
                                pausePlayback();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        try {
                            // Loss of audio focus but ducking is allowed
                            // Lower the volume of the media player
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.setVolume(0.2f, 0.2f);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        break;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Toast.makeText(context, "broadcast calling for media", Toast.LENGTH_SHORT).show();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                return;
            }
            Toast.makeText(context, "broadcast calling next step 1", Toast.LENGTH_SHORT).show();

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int keyAction = event.getAction();
            if (keyAction == KeyEvent.ACTION_DOWN) {
                Toast.makeText(context, "clicking pause/play", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
