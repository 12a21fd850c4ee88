package com.fensano.mp3.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensano.mp3.musicplayer.dataloaders.SongLoader;
import com.fensano.mp3.musicplayer.model.songsItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends AppTestBase {

    private final List<MediaPlayer> players = new ArrayList<>();

    private songsItem song(String path) {
        return SongLoader.findSongByPath(new File(musicDir, path).getPath(), app);
    }

    private ShadowMediaPlayer.State lastPlayerState() {
        return shadowOf(players.get(players.size() - 1)).getState();
    }

    @Test
    public void notificationButtonStartsTheServiceWhoseButtonsReachItAndCloseLeavesForeground() {
        notificationActivity activity = Robolectric.buildActivity(notificationActivity.class).setup().get();
        View button = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        button.performClick();
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());

        ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        NotificationService service = controller.get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(shown, shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(101));
        View big = shown.bigContentView.apply(app, null);
        assertEquals("Song Title", ((TextView) big.findViewById(R.id.status_bar_track_name)).getText().toString());

        int[] buttons = {R.id.status_bar_prev, R.id.status_bar_play, R.id.status_bar_next, R.id.status_bar_collapse};
        String[] toasts = {"Clicked Previous", "Clicked Play", "Clicked Next", "Service Stoped"};
        for (int i = 0; i < buttons.length; i++) {
            big.findViewById(buttons[i]).performClick();
            idle();
            controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, i + 2);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());
    }

    @Test
    public void musicPlayerBroadcastsPlayPauseAndResume() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildService(musicPlayer.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("INTENT_ACTION_SONG_PLAY").putExtra("data", song("Beta Trio/01 Moon.mp3")));
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());
        app.sendBroadcast(new Intent("INTENT_ACTION_SONG_PAUSE"));
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayerState());
        app.sendBroadcast(new Intent("INTENT_ACTION_SONG_RESUME"));
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayerState());
    }

    @Test
    public void musicServicePlaysItsListByIndexAndWrapsBothWays() {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = ((MusicService.MusicBinder) controller.get().onBind(new Intent())).getService();
        service.setSongs(new ArrayList<>(List.of(song("Alpha Band/01 Dawn.mp3"),
                song("Alpha Band/02 Noon.mp3"), song("Beta Trio/01 Moon.mp3"))));
        service.setCurrentIndex(2);
        service.playCurrent();
        assertEquals("Moon", playing(service));
        service.next();
        assertEquals("Dawn", playing(service));
        service.previous();
        assertEquals("Moon", playing(service));

        service.toggleShuffle();
        service.next();
        assertNotEquals("Moon", playing(service));
    }

    private String playing(MusicService service) {
        idle();
        assertTrue(service.isPlaying());
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }
}
