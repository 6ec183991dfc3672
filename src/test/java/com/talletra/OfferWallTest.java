package com.talletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// The offer wall screen, with the setups, ad click and callback calls it makes.
public class OfferWallTest extends StandInTest {

	private DianleOfferActivity open(Intent intent) {
		return Robolectric.buildActivity(DianleOfferActivity.class, intent).setup().get();
	}

	@Test
	public void showOffersOpensTheWallOnTheServersList() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "org.standin.weather";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// A tracked, installed package is reported to the server as a setup.
		HttpRequester.trackPackage("org.standin.weather");

		Dianle.showOffers(app);
		// showOffers starts the service before the wall screen.
		assertEquals(DianleOfferHelpService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedActivity();
		// The wall is started from the application context, so it needs a new task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		DianleOfferActivity activity = open(started);

		String url = shadowOf(activity.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server() + "adlist.php?device_id=emulator0000000&"));
		assertTrue(url, url.contains("&app_package_name=com.talletra&") && url.contains("&net=mobile"));
		// The setups come last in the query.
		assertTrue(url, url.endsWith("&setups=org.standin.weather"));
		// the setups go to the server once
		await(() -> HttpRequester.getSetupsQuery(app).equals(""));
		assertTrue(serverLog.toString().contains("[&setups=org.standin.weather]"));
	}

	@Test
	public void progressShowsUntilThePageIsLoaded() throws Exception {
		DianleOfferActivity activity = open(new Intent(app, DianleOfferActivity.class));
		shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
		await(() -> activity.progressText.getText().toString().equals("40%"));
		assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());
		shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
		// The progress layout is hidden at 100%.
		await(() -> activity.progressLayout.getVisibility() == View.GONE);
	}

	@Test
	public void backOnADetailPageGoesBackToTheList() throws Exception {
		DianleOfferActivity activity = open(new Intent(app, DianleOfferActivity.class));
		WebView webView = activity.webView;
		// the list loads, then a link of it opens a detail page
		String list = shadowOf(webView).getLastLoadedUrl();
		String detail = server() + "cardview.php?ad_id=101";
		for (String url : new String[] {list, detail}) {
			shadowOf(webView).pushEntryToHistory(url);
			shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
			shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		}
		assertEquals(2, activity.pageState);

		// A View has no public getter for its key listener, so it is read from the platform's
		// private fields by name.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"),
				"mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on a detail page is handled: one goBack call, and the state returns to the list.
		assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, activity.pageState);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// back on the list closes the wall
		assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoNetworkTheSettingsButtonOpensTheWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no network, so the screen shows its offline layout.
		shadowOf(cm).setActiveNetworkInfo(null);
		DianleOfferActivity activity = open(new Intent(app, DianleOfferActivity.class));
		// The offline layout's second child is the settings button.
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void thePageCallsReachTheServiceAndTheServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The service must exist for the page's download call to reach it; storage is mounted so
		// it can write the file.
		Robolectric.buildService(DianleOfferHelpService.class).create();
		DianleOfferActivity activity = open(new Intent(app, DianleOfferActivity.class));
		OfferJavascriptInterface page = (OfferJavascriptInterface) shadowOf(activity.webView)
				.getJavascriptInterface("OfferWall");

		page.clickAd("102");
		page.download("{\"ad_id\":\"102\",\"package_name\":\"org.standin.weather\",\"app_name\":\"Weather\","
				+ "\"download_url\":\"" + server() + "apk/org.standin.weather.apk\"}");
		await(() -> "Weather已加入下载队列...请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		page.callbackAd("102", "detail");
		page.toast("试用30秒即可获得积分");
		await(() -> "试用30秒即可获得积分".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> serverLog.indexOf("ad_callback.php?") >= 0);
		String log = serverLog.toString();
		assertTrue(log, log.contains("&ad_id=102&p=detail"));
		// (?s) lets .* run across lines. The ad_click request line must end right after ad_id=102.
		assertTrue(log, log.matches("(?s).*GET ad_click.php\\?device_id=[^\\n]*&ad_id=102\\n.*"));
		assertTrue(log, log.contains("&ad_id=102&packageName=org.standin.weather"));
	}

	@Test
	public void noOrCancelOnTheStopDialogClosesTheScreen() {
		// The same extras the download notification's tap sends, so the stop dialog opens.
		Intent intent = new Intent(app, DianleOfferActivity.class).putExtra("title", "Notes").putExtra("mId", 3);
		DianleOfferActivity activity = open(intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		activity = open(intent);
		// A cancel is what the back key does to the dialog.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Neither answer sends a stop broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
