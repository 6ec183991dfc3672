package com.talletra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

final class ApiConstants {

	// The ad network's server; the system property points the library at another one (a test server, say).
	static final String SERVER = System.getProperty("talletra.server", "http://api.talletra.com/");

	/**
	 * Each URL ends in "?", since HttpRequester appends the query string to it directly.
	 */
	static final String OFFER_WALL_URL = SERVER + "adlist.php?";
	static final String TOTAL_MONEY_URL = SERVER + "get_points.php?";
	static final String SPEND_POINTS_URL = SERVER + "spend_points.php?";
	static final String GIVE_POINTS_URL = SERVER + "give_points.php?";
	static final String ONLINE_PARAMS_URL = SERVER + "online_params.php?";
	static final String AD_LIST_URL = SERVER + "ad_list.php?";
	static final String AD_TASK_LIST_URL = SERVER + "ad_task_list.php?";
	static final String AD_ACCOUNT_URL = SERVER + "ad_account.php?";
	static final String AD_REPORT_URL = SERVER + "ad_report.php?";
	static final String AD_CLICK_URL = SERVER + "ad_click.php?";
	static final String AD_CALLBACK_URL = SERVER + "ad_callback.php?";
	static final String EVENT_URL = SERVER + "event.php?";
	static final String SETUPS_URL = SERVER + "setups.php?";
	static final String installReportUrl = SERVER + "install_report.php?";
	static final String taskDoneUrl = SERVER + "task_done.php?";

	// <meta-data> names in the host app's manifest; the extra one is also sent under its own name.
	static final String APP_ID_NAME = "talletra_app_id";
	static final String EXTRA_PARAM_NAME = "channel";

	static final String TOKEN_SALT = "talletra-token";
	static final String authKeyHead = "talletra";
	static final String authKeyBody = "-sign-";
	static final String authKeyTail = "key";
	static String authKeyPrefix = "talletra-points-";
	static final String authKeyPart = "-sign-";
	static final String authKeySuffix = "key";

	static int traceStep = 0;
	static String traceLog = "";

	static String getAppId(Context context) {
		return getMetaData(context, APP_ID_NAME);
	}

	static String getExtraParamValue(Context context) {
		return getMetaData(context, EXTRA_PARAM_NAME);
	}

	/**
	 * A missing package, a missing bundle or a missing name all give "". A non-string value comes
	 * back as its toString, so an integer 123 gives "123".
	 */
	private static String getMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
