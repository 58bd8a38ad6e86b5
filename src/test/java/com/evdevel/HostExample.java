/*
 * Plays one full run of the SDK as a host app would see it, printing each step. It constructs
 * EvdeVel, fires the scheduled alarm's own intent into PushService, then replays the posted
 * notification's tap intent and prints the activity that starts. Android logs go to standard
 * output, and AsyncTask work runs only inside runTasks. The server is started for this run alone,
 * and the finally block stops it even on an early return or a failure.
 */
package com.evdevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import adserver.AdServer;

/**
 * Plays a host app and the Android system around the SDK:
 * mvn -q test -Dtest=HostExample [-Dadserver.answer=other.json]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	private final PausedExecutorService background = new PausedExecutorService();

	@Test
	public void run() throws Exception {
		// Sends the SDK's android.util.Log output to the console next to the printed steps.
		ShadowLog.stream = System.out;
		ShadowPausedAsyncTask.overrideExecutor(background);
		HttpServer server = AdServer.start();
		try {
			// The host app starts the SDK
			Application app = RuntimeEnvironment.getApplication();
			new EvdeVel(app);
			runTasks();

			// The alarm that the SDK set goes off
			AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
			// The saved intent is what the alarm would deliver, so starting PushService with it
			// reproduces the alarm going off.
			Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
			System.out.println("alarm: " + alarmIntent.getAction() + " to " + alarmIntent.getComponent().getShortClassName()
					+ " every " + alarm.getIntervalMs() / 60000 + " minutes");
			Robolectric.buildService(PushService.class, alarmIntent).create().startCommand(0, 1);
			runTasks();

			// The user taps the notification
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			List<Notification> posted = shadowOf(notifications).getAllNotifications();
			// Some answers lead to no notification, and then there is nothing to tap, so the run
			// ends here.
			if (posted.isEmpty()) {
				System.out.println("notification: none posted");
				return;
			}
			Notification notification = posted.get(0);
			System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.getString(Notification.EXTRA_TEXT)
					+ (notification.getLargeIcon() == null ? " (no icon)" : " (with the downloaded icon)"));
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			// Start id 2 marks a second start of the service; the started activity is read right
			// after startCommand, with no runTasks in between.
			Robolectric.buildService(PushService.class, tap).create().startCommand(0, 2);
			System.out.println("opened: " + shadowOf(app).getNextStartedActivity().getData());
		}
		finally {
			server.stop(0);
		}
	}

	/**
	 * Same loop as in EvdeVelTest: idle the main looper, then run queued background tasks, until a
	 * pass runs none.
	 */
	private void runTasks() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}
}
