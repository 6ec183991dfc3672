package com.talletra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils {

	// "wifi", "mobile", or "" when there is no connection.
	static String getNetworkType(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any other connected type, such as ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * Values are stored under "online_param_" + key, so key "x" is kept as "online_param_x".
	 */
	static String getCachedParam(Context context, String key, String defaultValue) {
		return AppUtils.getStringPreference(context, "online_param_" + key, defaultValue);
	}

	static void saveCachedParam(Context context, String key, String value) {
		AppUtils.setPreference(context, "online_param_" + key, value);
	}
}
