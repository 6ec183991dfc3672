package com.talletra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// The offer wall: the server's page in a WebView under a title bar; also asks whether to stop a download.
public class DianleOfferActivity extends Activity {

	LinearLayout progressLayout;
	TextView progressText;
	WebView webView;
	String lastUrl = "";
	String currentUrl = "";
	int pageState = 1; // 1 the list, 2 a detail page
	boolean noMoney = false;
	String userId = "";
	final ActivityMessageHandler handler = new ActivityMessageHandler(this);
	private TextView titleText;

	/**
	 * There are three modes. Started with "title" and "mId", it only shows the stop-download
	 * dialog. With no connection it shows the network screen. Otherwise it shows the offer wall.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (intent.hasExtra("title") && intent.hasExtra("mId")) {
			showStopDownloadDialog(intent.getStringExtra("title"), intent.getIntExtra("mId", 0));
			return;
		}
		// "" from getNetworkType means there is no connection.
		if (NetworkUtils.getNetworkType(this).equals("")) {
			showNoNetwork();
			return;
		}
		final LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.rgb(30, 111, 217));
		titleText = new TextView(this);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(18);
		titleText.setPadding(24, 0, 0, 0);
		titleBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		final Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new FinishOnViewClickListener(this));
		titleBar.addView(close);
		root.addView(titleBar);
		progressLayout = new LinearLayout(this);
		progressLayout.setGravity(Gravity.CENTER);
		progressText = new TextView(this);
		progressText.setText("0%");
		progressLayout.addView(progressText);
		root.addView(progressLayout);
		webView = new WebView(this);
		// The page needs JavaScript and the "OfferWall" object to call download, openApp and the
		// rest.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new OfferJavascriptInterface(this), "OfferWall");
		webView.setWebViewClient(new OfferWebViewClient(this));
		webView.setWebChromeClient(new OfferChromeClient(this));
		webView.setOnKeyListener(new BackKeyListener(this));
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// updatePageState uses titleText, so it runs only after the views have been built.
		updatePageState();

		final PointsManager manager = PointsManager.getInstance(this);
		manager.loadOfferWall(webView, this);
		manager.getTotalMoney(new TotalMoneyCallback(this));
		manager.uploadSetups();
	}

	void updatePageState() {
		titleText.setText(pageState == 2 ? "应用详情" : "免费赚积分");
	}

	/**
	 * Back always closes the activity rather than going back in the WebView's history.
	 */
	boolean handleBack() {
		finish();
		return true;
	}

	private void showNoNetwork() {
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		final TextView message = new TextView(this);
		message.setText("网络不可用，请检查网络设置");
		layout.addView(message);
		final Button settings = new Button(this);
		settings.setText("设置网络");
		settings.setOnClickListener(new ActivityActionClickListener(this));
		layout.addView(settings);
		setContentView(layout);
	}

	private void showStopDownloadDialog(String title, int notificationId) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage("是否停止下载？")
				.setPositiveButton("是", new StopDownloadDialogListener(this, title, notificationId))
				.setNegativeButton("否", new FinishOnDialogClickListener(this))
				.setOnCancelListener(new FinishOnCancelListener(this))
				.show();
	}
}
