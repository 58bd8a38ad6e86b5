/*
 * Downloads an icon in the background, then posts a tray notification that uses it.
 * DownloadIconTask's callback triggers showNotification, so the notification appears only after
 * the download ends, whether it succeeded or not. Tapping the notification starts PushService with
 * the open-URL action and the stored URL as an extra.
 */
package com.evdevel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Downloads icon that is displayed in tray and displays it.
 * 
 */

public class DisplayTrayNotification {

	/**
	 * A fixed ID makes each new notification replace the one before it.
	 */
	private static final int NOTIFICATION_ID = 987;

	private Context context;
	private Bitmap icon = null;

	/**
	 * Class constructor
	 * 
	 * @param ctx
	 */
	public DisplayTrayNotification(Context ctx) {
		context = ctx;
		
		// The anonymous listener passes itself to the task, and onTaskComplete later runs on the
		// UI thread with the decoded bitmap or null.
		new TaskCompleteListener<Bitmap>(){
			public void runTask() {
				new DownloadIconTask(Util.getNotificationIconName(),this).execute();
			}
			@Override
			public void onTaskComplete(Bitmap result) {
				icon = result;
				showNotification();
			}
		}.runTask();
	}

	/**
	 * Display tray notification.
	 */
	private void showNotification() {

		Intent intent = new Intent(context, PushService.class);

		intent.setAction(Constants.INTENT_ACTION_OPEN_URL);
		// Restores preferences so that Util holds the stored URL and description before they are
		// read.
		Preferences.restorePrefrences(context);
		intent.putExtra(Constants.INTENT_URL, Util.getNotificationUrl());

		PendingIntent pendingintent = PendingIntent.getService(context, 0, intent, 0);

		Notification notification = new Notification.Builder(context)
				.setAutoCancel(true)
				.setTicker(Util.getNotificationDescription())
				.setSmallIcon(R.drawable.picon)
				.setLargeIcon(icon)
				.setContentTitle(Util.getNotificationDescription())
				.setContentText("Ad by: " + context.getApplicationContext().getPackageName())
				.setContentIntent(pendingintent)
				.build();

		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				NOTIFICATION_ID, notification);
	}
}
