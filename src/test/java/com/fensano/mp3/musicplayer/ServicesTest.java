/*
 * Drives the app's services directly through Robolectric's ServiceController. It covers
 * NotificationService and the activity that starts it, musicPlayer driven by broadcast actions,
 * MusicService with its own song list, and songPlayer's stream path. Tests that install
 * ShadowMediaPlayer's create listener record every MediaPlayer made, and lastPlayerState reads the
 * newest one. Start and release are checked by the shadow player state, foreground notifications
 * and registered receivers. The main looper is idled after each step so that posted callbacks have
 * run.
 */
package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensano.mp3.musicplayer.dataloaders.SongLoader;
import com.fensano.mp3.musicplayer.model.songsItem;
import com.fensano.mp3.musicplayer.model.soundCloudTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends AppTestBase {

    /**
     * Filled only in tests that set the create listener. lastPlayerState fails on an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private songsItem song(String path) {
        // Looks up a song by its full path under the music folder, so the name must match a
        // fixture file exactly.
        return SongLoader.findSongByPath(new File(musicDir, path).getPath(), app);
    }

    private ShadowMediaPlayer.State lastPlayerState() {
        return shadowOf(players.get(players.size() - 1)).getState();
    }

    @Test
    public void notificationButtonStartsTheServiceWhoseButtonsReachItAndCloseLeavesForeground() {
        notificationActivity activity = Robolectric.buildActivity(notificationActivity.class).setup().get();
        // The button is reached by position, as the first child of the activity's root layout.
        View button = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        button.performClick();
        Intent start = shadowOf(activity).getNextStartedService();
        // The click only requests the service. It is built below from that same intent.
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());

        // The first start command gets startId 1. The loop passes i + 2, so each later start gets
        // a new, rising id.
        ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        NotificationService service = controller.get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses id 101 and is also posted to the NotificationManager.
        assertEquals(shown, shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(101));
        // Inflates the expanded RemoteViews into real views, so their buttons can be clicked.
        View big = shown.bigContentView.apply(app, null);
        assertEquals("Song Title", ((TextView) big.findViewById(R.id.status_bar_track_name)).getText().toString());

        int[] buttons = {R.id.status_bar_prev, R.id.status_bar_play, R.id.status_bar_next, R.id.status_bar_collapse};
        String[] toasts = {"Clicked Previous", "Clicked Play", "Clicked Next", "Service Stoped"};
        for (int i = 0; i < buttons.length; i++) {
            // Each button sends a service intent. Feeding it back into the same controller
            // delivers it to the running service, which answers with a toast.
            big.findViewById(buttons[i]).performClick();
            idle();
            controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, i + 2);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The collapse button, last in the loop, stops foreground and detaches the notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());

        // The system restarts a killed sticky service with no intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 6));
    }

    @Test
    public void musicPlayerBroadcastsPlayPauseAndResumeAndLetsGoAtDestroy() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The service gets two start commands. The assertion below still expects one player after
        // the play broadcast.
        ServiceController<musicPlayer> controller =
                Robolectric.buildService(musicPlayer.class).create().startCommand(0, 1).startCommand(0, 2);
        // Song actions arrive as broadcasts, with the song in the "data" extra.
        app.sendBroadcast(new Intent("INTENT_ACTION_SONG_PLAY").putExtra("data", song("Beta Trio/01 Moon.mp3")));
        idle();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());
        app.sendBroadcast(new Intent("INTENT_ACTION_SONG_PAUSE"));
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayerState());
        app.sendBroadcast(new Intent("INTENT_ACTION_SONG_RESUME"));
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());

        // Destroy releases the player, which leaves it in END, and abandons audio focus.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayerState());
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void musicServicePlaysItsListByIndexAndWrapsBothWays() {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        // Obtains the service object through its binder, so that its methods can be called
        // directly.
        MusicService service = ((MusicService.MusicBinder) controller.get().onBind(new Intent())).getService();
        service.setSongs(new ArrayList<>(List.of(song("Alpha Band/01 Dawn.mp3"),
                song("Alpha Band/02 Noon.mp3"), song("Beta Trio/01 Moon.mp3"))));
        // Starting at the last index lets next wrap to 0 and previous wrap back to 2.
        service.setCurrentIndex(2);
        service.playCurrent();
        assertEquals("Moon", playing(service));
        service.next();
        assertEquals("Dawn", playing(service));
        service.previous();
        assertEquals("Moon", playing(service));

        // With shuffle on, next is expected to move off the current song.
        service.toggleShuffle();
        service.next();
        assertNotEquals("Moon", playing(service));
    }

    @Test
    public void musicServiceMovesOnAtASongsEndStopsOnAnUnknownSongAndReleasesAtDestroy() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        songsItem unknown = song("Alpha Band/01 Dawn.mp3");
        // Id 999 matches no stored song, so playing it cannot start.
        unknown.setId(999);
        service.setSongs(new ArrayList<>(List.of(song("Beta Trio/01 Moon.mp3"), song("Alpha Band/02 Noon.mp3"), unknown)));
        service.playCurrent();
        assertEquals("Moon", playing(service));
        // Advancing the looper 4 s runs Moon to its end. Completion then plays Noon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Noon", playing(service));

        // Next lands on the unknown song: playback stops and the service leaves foreground.
        service.next();
        idle();
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Previous from the unknown song still works and goes back to Noon.
        service.previous();
        assertEquals("Noon", playing(service));
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayerState());
    }

    @Test
    public void songPlayerStreamsOnItsEffectsSessionAndLetsGoAtDestroy() {
        // The effects were made on the first player's session.
        MediaPlayer local = ReflectionHelpers.getField(player, "mediaPlayer");
        // This session id is taken from the private mediaPlayer field, read by reflection.
        int effectsSession = local.getAudioSessionId();
        soundCloudTrack track = new soundCloudTrack();
        track.setTitle("Stream");
        // A track with a stream URL makes the song play from that URL rather than from its file
        // path.
        track.setStreamUrl("http://localhost/stream");
        songsItem stream = song("Beta Trio/01 Moon.mp3");
        stream.setSoundCloudTrack(track);
        player.setPlaylist(new ArrayList<>(List.of(stream)));
        player.playCurrent();
        MediaPlayer streaming = ReflectionHelpers.getField(player, "mediaPlayer");
        // Starting the stream releases the old player, which ends in END. The new player joins the
        // same audio session, so the effects stay attached.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(local).getState());
        assertEquals(effectsSession, streaming.getAudioSessionId());

        // A second songPlayer is created and destroyed at once.
        ServiceController<songPlayer> other = Robolectric.buildService(songPlayer.class).create();
        other.destroy();
        // After destroy, its commandReceiver must no longer be registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertNotSame(other.get().commandReceiver, wrapper.getBroadcastReceiver());
        }
    }

    private String playing(MusicService service) {
        idle();
        // A song counts as playing only while the service plays. Its title is read from the
        // foreground notification's text.
        assertTrue(service.isPlaying());
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }
}
