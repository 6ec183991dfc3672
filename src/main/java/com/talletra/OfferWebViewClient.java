package com.talletra;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Keeps the page that is loading (currentUrl) and the last one loaded (lastUrl), and whether it is a detail page.
class OfferWebViewClient extends WebViewClient {

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.currentUrl = url;
		// Any URL containing "cardview.php", query included, counts as a detail page.
		activity.pageState = url.contains("cardview.php") ? 2 : 1;
		activity.updatePageState();
		// The progress bar is shown again at every page start, redirects included.
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.lastUrl = url;
	}

	OfferWebViewClient(DianleOfferActivity activity) {
		this.activity = activity;
	}

	private final DianleOfferActivity activity;
}
