/*
 * Drives the SDK end to end under Robolectric against the local HTTPS ad server, in tests grouped
 * by job. Constructing EvdeVel or a boot broadcast sends a POST to /device and sets an alarm,
 * starting PushService with the receiver action fetches and posts a notification, and starting it
 * with the open-url action opens a browser. AsyncTask work waits on a paused executor until
 * runTasks runs it together with the main looper, so each test acts first and then checks
 * preferences, alarms, notifications or started activities through Robolectric shadows.
 */
package com.evdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class EvdeVelTest {

	/**
	 * One hour in milliseconds, 3,600,000, which is the delay the tests expect the default server
	 * answer to produce.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	/**
	 * Static so it outlives each test instance: setUp starts it at most once, and stopServer
	 * closes it after the last test.
	 */
	private static HttpServer server;
	/**
	 * Replaces the AsyncTask executor in setUp, so background work waits until runTasks calls
	 * runAll.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private Application app;

	@AfterClass
	public static void stopServer() {
		// A delay of 0 closes the listener at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		// Started once Robolectric has put Conscrypt first, so that the stand-in's TLS runs on it
		if (server == null)
			server = AdServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Clears the server state the previous test may have left, the last request body and any
		// custom answer file, so the server answers from stubs/ad.json again.
		AdServer.lastRequest = null;
		System.clearProperty("adserver.answer");
	}

	// Job 1

	@Test
	public void startPostsRequestStoresAnswerAndSetsAlarm() {
		new EvdeVel(app);
		runTasks();

		// The request body is compared verbatim, so any change to its keys, their order or their
		// values fails this test.
		assertEquals("{\"did\":\"0\",\"aid\":\"host-app-1\",\"sdk\":\"1\"}", AdServer.lastRequest);
		assertEquals("Try Example Game", preferences().getString("desc", null));
		assertEquals(HOUR, preferences().getLong("delay", 0));
		ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		assertEquals(HOUR, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Constants.INTENT_ACTION_SET_RECEIVER, intent.getAction());
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void offlineStartSetsDefaultAlarmAtOnce() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the SDK sends no request and sets its fallback alarm right away.
		shadowOf(cm).setActiveNetworkInfo(null);
		new EvdeVel(app);
		runTasks();

		assertNull(AdServer.lastRequest);
		// 720 minutes is 43,200,000 ms, the interval set when no answer came back, in place of the
		// one-hour delay.
		assertEquals(720 * 60 * 1000, alarm().getIntervalMs());
	}

	@Test
	public void startWithoutAppIdStops() {
		// Deletes the app id entry from the manifest meta-data Robolectric built for the app, so
		// the constructor has no id to send.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove(Constants.MANIFEST_APPID);
		new EvdeVel(app);
		runTasks();

		assertNull(AdServer.lastRequest);
		assertNull(alarm());
	}

	@Test
	public void startWaitsForSavedStartTime() {
		// With a start time already saved through Preferences, the constructor sends nothing and
		// sets no alarm.
		Preferences.setStartTime(app, HOUR);
		new EvdeVel(app);
		runTasks();

		assertNull(AdServer.lastRequest);
		assertNull(alarm());
	}

	@Test
	public void malformedAnswerStoresNothing() throws Exception {
		// This answer carries only del and url, and the test requires that no key at all is saved
		// for it.
		answer("{\"del\": 5, \"url\": \"http://adserver.example/offer\"}");
		new EvdeVel(app);
		runTasks();

		assertTrue(preferences().getAll().isEmpty());
	}

	// Job 2

	@Test
	public void bootCompletedStartsSdk() {
		// The boot broadcast alone must lead to the same request and hourly alarm as constructing
		// EvdeVel.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runTasks();

		assertEquals("{\"did\":\"0\",\"aid\":\"host-app-1\",\"sdk\":\"1\"}", AdServer.lastRequest);
		assertEquals(HOUR, alarm().getIntervalMs());
	}

	// Job 3

	@Test
	public void periodicFetchSavesNewDelayAndShowsAd() {
		// Taken before the fetch, so a saved start time at least one hour past this value shows
		// the next start lies a full delay after the fetch began.
		long before = System.currentTimeMillis();
		fetchAds();

		assertTrue(preferences().getLong(Constants.START_TIME, 0) >= before + HOUR);
		assertEquals(HOUR, alarm().getIntervalMs());
		assertEquals(1, notifications().size());
	}

	@Test
	public void periodicFetchSkipsAdForInstalledPackage() {
		// Installing a package under this name is enough to stop the notification for the default
		// answer.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game";
		shadowOf(app.getPackageManager()).installPackage(installed);
		fetchAds();

		assertTrue(notifications().isEmpty());
	}

	// Job 4

	@Test
	public void trayNotificationShowsAdWithDownloadedIcon() {
		fetchAds();

		Notification notification = notifications().get(0);
		assertEquals("Try Example Game", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ad by: com.evdevel", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.picon, notification.getSmallIcon().getResId());
		// The large icon comes from the image the server serves under /static/, as the
		// missing-icon test below shows by breaking that download.
		assertNotNull(notification.getLargeIcon());
		// The tap intent carries the open-url action and the ad's url, the same input
		// openUrlStartsBrowser sends to PushService.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Constants.INTENT_ACTION_OPEN_URL, tap.getAction());
		assertEquals("http://adserver.example/offer", tap.getStringExtra(Constants.INTENT_URL));
	}

	@Test
	public void trayNotificationWithoutIconWhenDownloadFails() throws Exception {
		// Points the ad's image at missing.png, which the server answers with 404; the
		// notification must still be posted, only without a large icon.
		answer(new String(Files.readAllBytes(Paths.get("stubs/ad.json"))).replace("ad.png", "missing.png"));
		fetchAds();

		assertNull(notifications().get(0).getLargeIcon());
	}

	// Job 5

	@Test
	public void openUrlStartsBrowser() {
		startService(new Intent(app, PushService.class).setAction(Constants.INTENT_ACTION_OPEN_URL)
				.putExtra(Constants.INTENT_URL, "http://adserver.example/offer"));

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://adserver.example/offer", opened.getDataString());
		// NEW_TASK is required when an activity is started from a service rather than from an
		// activity.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private void fetchAds() {
		// Uses the same action the alarm's intent carries, so this reproduces the alarm going off.
		startService(new Intent(app, PushService.class).setAction(Constants.INTENT_ACTION_SET_RECEIVER));
	}

	private void startService(Intent intent) {
		// Flags 0 and start id 1 stand for a first start of the service; runTasks then finishes
		// the work it queued.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
		runTasks();
	}

	/**
	 * Alternates draining the main looper and the paused executor until a pass runs no background
	 * task, since a finished task posts back to the main looper and that can queue more background
	 * work.
	 */
	private void runTasks() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	private void answer(String json) throws Exception {
		// The temp file is named in adserver.answer, which the server reads on every POST /device
		// until setUp clears it.
		File answer = File.createTempFile("answer", ".json");
		answer.deleteOnExit();
		Files.writeString(answer.toPath(), json);
		System.setProperty("adserver.answer", answer.getPath());
	}

	private SharedPreferences preferences() {
		return app.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// Returns null when no alarm is set, which is how the tests check that none was scheduled.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
