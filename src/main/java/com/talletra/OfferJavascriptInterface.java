package com.talletra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

// What the offer wall's page calls, as window.OfferWall.
class OfferJavascriptInterface {

	// The ad (its JSON) to download, then to try.
	@JavascriptInterface
	public void download(String adJson) {
		sendToService("add_downloading_app", adJson);
	}

	// The ad (its JSON) whose installed app is to be opened and tried.
	@JavascriptInterface
	public void openApp(String adJson) {
		sendToService("add_open_app", adJson);
	}

	@JavascriptInterface
	public void clickAd(String adId) {
		PointsManager.getInstance(activity).clickAd(adId);
	}

	@JavascriptInterface
	public void callbackAd(String adId, String p) {
		PointsManager.getInstance(activity).callbackAd(adId, p);
	}

	@JavascriptInterface
	public void toast(String text) {
		// These methods are called from the page, not on the main thread, so the text reaches the
		// UI through the handler as message 7 under "toast".
		final Message message = activity.handler.obtainMessage(7);
		final Bundle data = new Bundle();
		data.putString("toast", text);
		message.setData(data);
		message.sendToTarget();
	}

	private void sendToService(String action, String adJson) {
		// This action format must match the prefix that DownloadReceiver checks.
		final Intent intent = new Intent(activity.getPackageName() + ".android.intent.action." + action);
		intent.putExtra("ad", adJson);
		activity.sendBroadcast(intent);
	}

	OfferJavascriptInterface(DianleOfferActivity activity) {
		this.activity = activity;
	}

	private final DianleOfferActivity activity;
}
