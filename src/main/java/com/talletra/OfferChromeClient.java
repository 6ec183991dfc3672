package com.talletra;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class OfferChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// At 100 it sends message 1; below that it sends message 0 carrying the percent.
		if (progress >= 100) {
			activity.handler.sendEmptyMessage(1);
		} else {
			activity.handler.obtainMessage(0, Integer.valueOf(progress)).sendToTarget();
		}
	}

	OfferChromeClient(DianleOfferActivity activity) {
		this.activity = activity;
	}

	private final DianleOfferActivity activity;
}
