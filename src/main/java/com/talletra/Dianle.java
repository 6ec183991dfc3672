package com.talletra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// What a host app calls: the offer wall, the user's points on the ad network's server, online parameters and ads.
public final class Dianle {

	/**
	 * Starts at -1, before any total is known.
	 */
	static long totalMoney = -1L;
	static String currencyName = "";

	private Dianle() {
	}

	public static void showOffers(Context context) {
		context.startService(new Intent(context, DianleOfferHelpService.class));
		final Intent intent = new Intent(context, DianleOfferActivity.class);
		// A context that isn't an Activity has no task to start into, and startActivity throws
		// without this flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * These calls go through the shared PointsManager, and their results come back on the
	 * listener.
	 */
	public static void getTotalMoney(Context context, GetTotalMoneyListener listener) {
		PointsManager.getInstance(context).getTotalMoney(listener);
	}

	public static void spendMoney(Context context, int amount, SpendMoneyListener listener) {
		PointsManager.getInstance(context).spendMoney(amount, listener);
	}

	public static void giveMoney(Context context, int amount, GiveMoneyListener listener) {
		PointsManager.getInstance(context).giveMoney(context, amount, listener);
	}

	// Gives or spends the difference between the user's points and the amount.
	public static void setTotalMoney(Context context, int amount, SetTotalMoneyListener listener) {
		// The current total is fetched first. The adapter then works out the difference and gives
		// or spends it.
		PointsManager.getInstance(context).getTotalMoney(new MoneyQueryListenerAdapter(amount, context, listener));
	}

	public static void getOnlineParams(Context context, String key, String defaultValue,
			GetOnlineParamsListener listener) {
		PointsManager.getInstance(context).getOnlineParams(key, listener, defaultValue);
	}

	// Blocks while it asks the server: not for the main thread.
	public static String getOnlineParam(Context context, String key, String defaultValue) {
		return PointsManager.getInstance(context).getOnlineParam(key, defaultValue);
	}

	public static void getAdList(Context context, GetAdListListener listener) {
		PointsManager.getInstance(context).getAdList(listener);
	}

	public static void getAdTaskList(Context context, GetAdTaskListListener listener) {
		PointsManager.getInstance(context).getAdTaskList(listener);
	}

	public static void getAdAccount(Context context, GetADAcountListener listener) {
		PointsManager.getInstance(context).getAdAccount(listener);
	}

	// The host's own id for the user, sent with the points and install calls.
	public static void setSnuid(Context context, String snuid) {
		// Kept as a preference, so it lasts across restarts and applies to every later call.
		AppUtils.setPreference(context, "snuid", snuid);
	}

	public static String getSnuid(Context context) {
		return AppUtils.getPreference(context, "snuid");
	}
}
