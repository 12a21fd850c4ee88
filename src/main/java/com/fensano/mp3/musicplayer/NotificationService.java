/*
 * Started service that posts an ongoing notification with custom collapsed and expanded views. Its
 * previous, play, next and close buttons each send an intent with its own action back to this
 * service. onStartCommand dispatches on that action: the start-foreground action builds the
 * notification and enters the foreground, and the stop-foreground action leaves the foreground and
 * removes it. Previous, play and next only show a toast and log a line. Track, artist and album
 * text are fixed strings, and the play button always shows the pause image. onBind returns null,
 * so the service cannot be bound.
 */
package com.fensano.mp3.musicplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

public class NotificationService extends Service {


	private final String tag = "NotificationService";
	Notification notification;

	/**
	 * The notification's views and flags are set through its deprecated public fields, hence the
	 * suppression.
	 */
	@SuppressWarnings("deprecation")
	private void showForegroundNotification() {

		RemoteViews smallView = new RemoteViews(this.getPackageName(),
				R.layout.status_bar);
		RemoteViews largeView = new RemoteViews(this.getPackageName(),
				R.layout.status_bar_expanded);

		// The collapsed view shows the icon in place of album art; only the expanded view gets the
		// default album art bitmap.
		smallView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
		smallView.setViewVisibility(R.id.status_bar_album_art, View.GONE);

		largeView.setImageViewBitmap(R.id.status_bar_album_art,
				Constants.getDefaultAlbumArt(NotificationService.this));

		Intent notificationIntent = new Intent(this, MainActivity.class);

		notificationIntent
				.setAction("com.example.customnotification.action.main");
		// A tap starts MainActivity in a new task after clearing any task it already had.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		Intent previousIntent = new Intent(this, NotificationService.class);
		previousIntent
				.setAction("com.example.customnotification.action.prev");
		// All service pending intents share request code 0 but differ in action, so
		// Intent.filterEquals keeps them apart and none replaces another.
		PendingIntent previousPendingIntent = PendingIntent.getService(this, 0,
				previousIntent, PendingIntent.FLAG_IMMUTABLE);

		Intent playIntent = new Intent(this, NotificationService.class);
		playIntent.setAction("com.example.customnotification.action.play");
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0,
				playIntent, PendingIntent.FLAG_IMMUTABLE);

		Intent nextIntent = new Intent(this, NotificationService.class);
		nextIntent.setAction("com.example.customnotification.action.next");
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
				nextIntent, PendingIntent.FLAG_IMMUTABLE);

		Intent closeIntent = new Intent(this, NotificationService.class);
		closeIntent.setAction("com.example.customnotification.action.stopforeground");
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0,
				closeIntent, PendingIntent.FLAG_IMMUTABLE);

		smallView.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
		largeView.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);

		smallView.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
		largeView.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);

		smallView
				.setOnClickPendingIntent(R.id.status_bar_prev, previousPendingIntent);
		largeView
				.setOnClickPendingIntent(R.id.status_bar_prev, previousPendingIntent);

		smallView.setOnClickPendingIntent(R.id.status_bar_collapse,
				closePendingIntent);
		largeView.setOnClickPendingIntent(R.id.status_bar_collapse, closePendingIntent);

		smallView.setImageViewResource(R.id.status_bar_play,
				R.drawable.apollo_holo_dark_pause);
		largeView.setImageViewResource(R.id.status_bar_play,
				R.drawable.apollo_holo_dark_pause);

		smallView.setTextViewText(R.id.status_bar_track_name, "Song Title");

		largeView.setTextViewText(R.id.status_bar_track_name, "Song Title");

		smallView.setTextViewText(R.id.status_bar_artist_name, "Artist Name");
		largeView.setTextViewText(R.id.status_bar_artist_name, "Artist Name");

		largeView.setTextViewText(R.id.status_bar_album_name, "Album Name");
		// An empty notification is built and then filled through its fields: contentView for the
		// collapsed state, bigContentView for the expanded one, and FLAG_ONGOING_EVENT so it
		// cannot be swiped away.
		notification = new Notification.Builder(this).build();
		notification.contentView = smallView;
		notification.bigContentView = largeView;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.ic_launcher;
		notification.contentIntent = pendingIntent;

		// Id 101; repeating the start-foreground action replaces this notification rather than
		// adding another.
		startForeground(101, 		notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the system killed the sticky service brings no intent.
		if (intent == null)
			return START_STICKY;
		String action = intent.getAction();
		// Actions are compared as exact strings, so they must match the strings set on the button
		// intents above.
		if (action
				.equals("com.example.customnotification.action.startforeground")) {

			showForegroundNotification();
			Toast.makeText(this, "Service Started", Toast.LENGTH_SHORT).show();

		} else if (action.equals("com.example.customnotification.action.prev")) {
			Toast.makeText(this, "Clicked Previous", Toast.LENGTH_SHORT)
					.show();

			Log.i(tag, "Clicked Previous");

		}

		else if (action.equals("com.example.customnotification.action.play")) {
			Toast.makeText(this, "Clicked Play", Toast.LENGTH_SHORT).show();

			Log.i(tag, "Clicked Play");

		}

		else if (action.equals("com.example.customnotification.action.next")) {
			Toast.makeText(this, "Clicked Next", Toast.LENGTH_SHORT).show();

			Log.i(tag, "Clicked Next");

		}

		else if (action.equals("com.example.customnotification.action.stopforeground")) {

			Log.i(tag, "Received Stop Foreground Intent");
			Toast.makeText(this, "Service Stoped", Toast.LENGTH_SHORT).show();
			// Removes the notification and leaves the foreground, but the service keeps running
			// because stopSelf is not called.
			stopForeground(true);

		}
		// Any other action also ends here and is ignored.
		return START_STICKY;
	}

}
