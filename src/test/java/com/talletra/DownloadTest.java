package com.talletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// The service downloads an ad's app, sees it installed and tried, and has the server reward it.
public class DownloadTest extends StandInTest {
	/**
	 * This prefix is prepended to the names of the service's own broadcast actions.
	 */
	private static final String ACTION = "com.talletra.android.intent.action.";
	private DianleOfferHelpService service;

	@Before
	public void startService() {
		// The service saves downloads under external storage, so it must read as mounted before
		// the service is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = Robolectric.buildService(DianleOfferHelpService.class).create().get();
	}

	/**
	 * Builds an ad in the catalogue's JSON form. more is either empty or starts with a comma and
	 * adds fields.
	 */
	private String ad(String id, String packageName, String appName, String url, String more) {
		return "{\"ad_id\":\"" + id + "\",\"package_name\":\"" + packageName + "\",\"app_name\":\"" + appName
				+ "\",\"download_url\":\"" + url + "\",\"point_name\":\"金币\"" + more + "}";
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	// The user keeps the app in front: the main looper's clock runs on, and the service's timers see it.
	private void tryInFront(String packageName, BooleanSupplier until) throws Exception {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 2, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		// A 20-second limit in wall time, while the looper's clock moves 2 seconds each turn.
		long end = System.currentTimeMillis() + 20000;
		while (!until.getAsBoolean()) {
			assertTrue("timed out; the stand-in's log:\n" + serverLog, System.currentTimeMillis() < end);
			// idleFor moves the main looper's clock, so delayed tasks and timers posted on it come
			// due. The sleep lets the download and request threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Thread.sleep(50);
		}
	}

	private int count(String text) {
		// text is a regex. The -1 limit keeps trailing empty parts, so a match at the very end
		// still counts: "a&b&" split on "&" gives 3 parts, which is 2 matches.
		return serverLog.toString().split(text, -1).length - 1;
	}

	@Test
	public void anInstallAdIsDownloadedInstalledTriedAndRewarded() throws Exception {
		long before = total();
		app.sendBroadcast(new Intent(ACTION + "add_downloading_app").putExtra("ad",
				ad("101", "org.standin.notes", "Notes", server() + "apk/org.standin.notes.apk", ",\"point_number\":\"30\"")));
		// The install prompt is started only when the download has finished.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/org.standin.notes.apk");
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, prompt.getAction());
		assertEquals(Uri.fromFile(apk), prompt.getData());
		assertEquals("application/vnd.android.package-archive", prompt.getType());
		assertEquals("org.standin.notes", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
		assertTrue(service.pendingDownloads.isEmpty());
		assertEquals("org.standin.notes", ((AdTask) service.downedAppList.get(0)).getPackageName());
		await(() -> serverLog.indexOf("POST ad_report.php") >= 0 && serverLog.indexOf("packageName=org.standin.notes") >= 0);

		install("org.standin.notes");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.standin.notes")));
		// ScoreTask formats "安装%s获得%d%s！" as 安装Notes获得30金币！, so this toast means the install was
		// credited.
		tryInFront("org.standin.notes", () -> "安装Notes获得30金币！".equals(ShadowToast.getTextOfLatestToast()));
		Intent rewarded = null;
		// The last matching broadcast is kept.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.talletra.action.add_score.success".equals(intent.getAction())) {
				rewarded = intent;
			}
		}
		assertEquals(30, rewarded.getIntExtra("number", 0));
		assertEquals("Notes", rewarded.getStringExtra("app_name"));
		assertEquals(before + 30, total());
		// A credited app is dropped from the list of downloaded apps.
		assertTrue(service.downedAppList.isEmpty());
	}

	@Test
	public void aTaskAdOpenedFromTheWallIsRewardedByTheTaskDoneCall() throws Exception {
		long before = total();
		install("org.standin.reader");
		app.sendBroadcast(new Intent(ACTION + "add_open_app").putExtra("ad", ad("201", "org.standin.reader", "Reader",
				"", ",\"point_number\":\"50\",\"task_id\":\"9001\",\"task_type\":\"0\",\"task_count\":\"1\"")));
		// A task ad is credited through the task_done call, and its toast names the task, not the
		// install.
		tryInFront("org.standin.reader", () -> "完成Reader任务获得50金币！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 50, total());
		// Exactly one task_done call is made, even though the loop keeps the app in front for
		// several turns.
		assertEquals(1, count("GET task_done.php"));
	}

	@Test
	public void aRefusedInstallReportIsMadeTwiceThenTheTaskFails() throws Exception {
		install("org.standin.unknown");
		app.sendBroadcast(new Intent(ACTION + "add_open_app").putExtra("ad",
				ad("999", "org.standin.unknown", "Unknown", "", ",\"point_number\":\"10\"")));
		tryInFront("org.standin.unknown", () -> count("ad_id=999&") == 2);
		// The wait shows that no third report follows, and nothing is queued for a toast.
		Thread.sleep(2500);
		assertEquals(2, count("ad_id=999&"));
		assertTrue(DianleOfferHelpService.pointsAddedList.isEmpty());
	}

	@Test
	public void aDownloadStoppedFromItsNotificationLeavesNothing() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			// The server announces 4096 bytes but sends 1024 and then waits, so progress holds at
			// 1024/4096 = 25% until release.
			exchange.sendResponseHeaders(200, 4096);
			OutputStream out = exchange.getResponseBody();
			try {
				out.write(new byte[1024]);
				out.flush();
				release.await(20, TimeUnit.SECONDS);
				out.write(new byte[3072]);
				out.close();
			} catch (IOException | InterruptedException e) {
				// the download went away
			}
		});
		slow.start();
		try {
			String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.apk";
			app.sendBroadcast(new Intent(ACTION + "add_downloading_app").putExtra("ad",
					ad("301", "org.standin.slow", "Slow", url, "")));
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
			Notification progress = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("已经下载25%", progress.extras.getString(Notification.EXTRA_TEXT));

			// a tap on the notification asks whether to stop, and yes stops it
			Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
			// The tap's intent carries the title and mId, so the screen opens on the stop dialog.
			DianleOfferActivity activity = Robolectric.buildActivity(DianleOfferActivity.class, tap).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			// The stop request is the last broadcast sent.
			Intent stop = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
			assertEquals(ACTION + "stop_downloading_app", stop.getAction());
			assertEquals("Slow", stop.getStringExtra("title"));
			assertTrue(service.pendingDownloads.isEmpty());
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

			// Releasing the rest lets the cut download's thread finish; it must not leave a file,
			// a notification or a list entry behind.
			release.countDown();
			File apk = new File(Environment.getExternalStorageDirectory(), "download/org.standin.slow.apk");
			await(() -> !apk.exists());
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
			assertTrue(service.downedAppList.isEmpty());
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void theServiceTakesBroadcastsOnlyFromItsOwnAppAndTheSystem() {
		int receivers = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.broadcastReceiver instanceof DownloadReceiver || receiver.broadcastReceiver instanceof PackageReceiver) {
				// Only the NOT_EXPORTED bit of the flags is checked.
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
				receivers++;
			}
		}
		// Exactly these two receivers are registered.
		assertEquals(2, receivers);
	}

	@Test
	public void theListsOutliveTheServiceAndForgetARemovedApp() throws Exception {
		AdTask reader = AdTask.fromJson(ad("201", "org.standin.reader", "Reader", "", ",\"task_type\":\"0\""));
		service.downedAppList.add(reader);
		service.recordOpenTask(AdTask.fromJson(ad("101", "org.standin.notes", "Notes", "", "")));
		// The lists are written to preferences, and a service created afterwards reads them back.
		service.saveLists();

		DianleOfferHelpService restarted = Robolectric.buildService(DianleOfferHelpService.class).create().get();
		assertEquals(reader, restarted.downedAppList.get(0));
		assertEquals("org.standin.notes", ((AdTask) restarted.openAppTaskList.get(0)).getPackageName());

		// Removing a package drops it from the list in memory and from the saved preference.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.standin.reader")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(restarted.downedAppList.isEmpty());
		assertFalse(AppUtils.getPreference(app, "downedAppList").contains("org.standin.reader"));
	}
}
