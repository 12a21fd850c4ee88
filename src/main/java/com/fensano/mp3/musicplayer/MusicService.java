/*
 * Bound service that plays one track at a time from a client's song list, turning each song's
 * MediaStore id into an external audio content URI. A client binds, gets the service from
 * MusicBinder, calls setSongs and setCurrentIndex, then calls playCurrent. next and previous move
 * the index and call playCurrent again, and the end of a track calls next. startPlayback releases
 * the old player before creating the new one, then posts a foreground notification with the title.
 * Controls and getters skip a null player, so they do nothing between tracks or after a failed
 * open.
 */
package com.fensano.mp3.musicplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;
import java.util.Random;


public class MusicService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Index into songs of the track playCurrent plays; it must be in 0..songs.size()-1 by then,
	 * since setCurrentIndex stores any value.
	 */
	private int currentIndex = 0;

	/**
	 * Set by playCurrent and shown as the ticker and text of the foreground notification.
	 */
	private String currentTitle = "";

	private final IBinder binder = new MusicBinder();

	private boolean shuffleEnabled = false;

	private Random random = new Random();

	private boolean isCreated = false;

	/**
	 * Held by reference from setSongs; it must be set and non-empty before next, previous or
	 * playCurrent run.
	 */
	private ArrayList<songsItem> songs;

	private MediaPlayer mediaPlayer = null;

	/**
	 * Leaves mediaPlayer null; the getters and controls below then do nothing and report no
	 * playback until the next startPlayback creates a player.
	 */
	private void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showForegroundNotification() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping reopens MainActivity, with CLEAR_TOP bringing an existing instance forward;
		// FLAG_UPDATE_CURRENT refreshes the pending intent when it already exists.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.play).setTicker(currentTitle)
				.setOngoing(true).setContentTitle("Playing")
				.setContentText(currentTitle);
		Notification notification = builder.build();
		// Fixed id 1, so each new track replaces the same notification instead of adding another.
		startForeground(1, notification);
	}

	public int getDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	public void seek(int position) {
		if (mediaPlayer != null)
			mediaPlayer.seekTo(position);
	}

	public synchronized void startPlayback(Uri uri) {
		System.out.println("walldata callmedia started");
		releasePlayer();
		try {
			// MediaPlayer.create prepares the source itself and returns null when the uri cannot
			// be opened; the next call then throws NullPointerException, which is caught below and
			// leaves mediaPlayer null.
			mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer player) {

							try {
								player.start();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// Routes the end of each track to the service's onCompletion, which moves to the next
			// song.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
							MusicService.this.onCompletion(player);
						}
					});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown only when a player was created, and its own failure is caught so it cannot undo
		// the playback started above. A uri that cannot be opened leaves no "Playing" notification.
		try {
			if (mediaPlayer != null)
				showForegroundNotification();
			else
				stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSongs(ArrayList<songsItem> songs) {
		this.songs = songs;
	}

	public int getCurrentPosition() {

		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public void start() {
		if (mediaPlayer != null)
			mediaPlayer.start();
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void pause() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
	}

	public void next() {
		if (shuffleEnabled) {
			// pick a random song other than the current one
			int newIndex = currentIndex;
			// The size check ends the loop for a one-song list, which then replays the same song;
			// e.g. with 5 songs at index 2, draws of 2 then 4 give 4.
			while (newIndex == currentIndex && songs.size() > 1) {
				newIndex = random.nextInt(songs.size());
			}
			currentIndex = newIndex;
		} else {
			// Wraps past the end: with 3 songs, index 2 becomes 3 and then 0.
			currentIndex++;
			if (currentIndex >= songs.size())
				currentIndex = 0;
		}
		playCurrent();
	}

	public void previous() {
		// Always steps back in list order, even with shuffle on; with 4 songs, index 0 wraps to 3.
		currentIndex--;
		if (currentIndex < 0)
			currentIndex = songs.size() - 1;
		playCurrent();
	}

	public void playCurrent() {
		songsItem song = songs.get(currentIndex);
		currentTitle = song.getTitle();

		long songId = song.getId();
		// Builds the external audio URI with the song's id appended as its last path segment.
		Uri contentUri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				songId);
		startPlayback(contentUri);

	}

	public void toggleShuffle() {
		shuffleEnabled = !shuffleEnabled;
	}

	public class MusicBinder extends Binder {
		MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		Toast.makeText(getApplicationContext(), "onbind service",
				Toast.LENGTH_SHORT).show();

		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Advances only when the finished player reports a position past zero; reset runs before
		// next, which then releases the current player.
		if (player.getCurrentPosition() > 0) {
			player.reset();
			this.next();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isCreated = true;
		Toast.makeText(getApplicationContext(), "service is also created",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		isCreated = false;
		// Frees the player's native resources before the service goes away.
		releasePlayer();
		super.onDestroy();

		Toast.makeText(getApplicationContext(), "destroy is also created",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {

		Log.v("MUSIC PLAYER", "Playback Error");
		player.reset();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}

	@Override
	public boolean onUnbind(Intent intent) {

		Toast.makeText(getApplicationContext(), "Unbind service",
				Toast.LENGTH_SHORT).show();
		return false;
	}
}
