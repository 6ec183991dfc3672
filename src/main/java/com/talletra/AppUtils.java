/*
 * Static helpers for the reporting code: MD5 hex hashing, a request signature built the same way
 * as ApiClient's, string values in the private "preferences" SharedPreferences file, JSON
 * conversions, APK archive checks and device id lookup. readLinkedList combines storage and JSON:
 * it reads a stored JSON array and turns each element into an AdTask.
 */
package com.talletra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppUtils {

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service.
	 */
	static void openWirelessSettings(Context context) {
		 final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(intent);
	}
	
	/**
	 * On any failure, including a null input, returns 32 zeros, the length of a real MD5 hex
	 * string, so callers never get null. getBytes uses the platform default charset.
	 */
	static String md5(String str) {
		String result;

		try {
			final MessageDigest ma = MessageDigest.getInstance("MD5");
			result = toHex(ma.digest(str.getBytes()));
		} catch (final Exception e) {
			result = "00000000000000000000000000000000";
		}

		return result;
	}

	/**
	 * Each byte gives two lowercase hex characters, high nibble first: the do-while runs twice,
	 * for k 0 and 1. For byte 0x3c, j=3 gives '3', then j=12 gives 'c'.
	 */
	private static String toHex(byte[] bytes) {
		final StringBuffer builder = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int j = (bytes[i] >>> 4) & 0xf;
			int k = 0;
			do {
				if ((j >= 0) && (j <= 9)) {
					builder.append((char) (j + '0'));
				} else {
					builder.append((char) ((j - 10) + 'a'));
				}
				j = bytes[i] & 0xf;
			} while (k++ < 1);
		}
		return builder.toString();
	}
	
	/**
	 * Signs query + "&t=" + t in the same way as ApiClient.appendAuth, and returns only the
	 * &t=...&auth=... suffix.
	 */
	static String buildSignedQuery(String query) {
		final long timeCounter = System.currentTimeMillis()
				* new Random().nextInt(10000);
		final String queryWithTC = new StringBuilder(String.valueOf(query)).append("&t=")
				.append(timeCounter).toString();
		return new StringBuilder("&t=").append(timeCounter).append("&auth=")
				.append(sign(queryWithTC)).toString();
	}
	
	private static String sign(String params) {
		String apiKey = ByteEncoder
				.encode(new StringBuilder(String.valueOf(ApiConstants.authKeyHead)).append(ApiConstants.authKeyBody)
						.append(ApiConstants.authKeyTail).toString().getBytes());
		return md5(new StringBuilder(String.valueOf(params)).append(md5(apiKey)).toString());
	}
	
	// Takes every third character, starting from the last one and moving backwards.
	static String reverseThirds(String s) {

		// The result has length/3 characters, so the input length must be a multiple of three for
		// every pick to fit. For "abcdef", indexes 5 and then 2 give "fc".
		final char[] ca = s.toCharArray();
		int ii = ca.length;
		int jj = ii / 3;
		final char[] newCa = new char[jj];
		jj = 0;
		while ((ii--) > 0) {
			newCa[jj] = ca[ii];
			jj++;
			ii = ii - 2;
		}
		return new String(newCa);
	}
	
	/**
	 * True only when PackageManager can parse the archive at that path; a missing or unreadable
	 * file gives false.
	 */
	static boolean isApkValid(Context context, String fullPath) {
		final PackageInfo info = context.getPackageManager()
				.getPackageArchiveInfo(fullPath,
						PackageManager.GET_ACTIVITIES);
		return info != null;
	}
	
	static String mapToJson(HashMap map) {
		return new JSONObject(map).toString();
	}
	
	@SuppressWarnings("unchecked")
	static HashMap jsonToMap(String jsonString) {
		JSONObject nodes;
		try {
			nodes = new JSONObject(jsonString);

			HashMap map = new HashMap();
			final Iterator it = nodes.keys();
			String key;
			while (it.hasNext()) {
				key = it.next().toString();
				map.put(key, nodes.getString(key));
			}
			return map;
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A missing key reads as an empty string, never as null.
	 */
	static String getPreference(Context context, String key) {
		return getStringPreference(context, key, "");
	}
	
	static String getStringPreference(Context context, String key,
			String defaultValue) {
		return context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
				.getString(key, defaultValue);
	}
	
	static void setPreference(Context context, String preferenceName,
			String value) {
		final SharedPreferences preferences = context.getSharedPreferences(
				"preferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(preferenceName, value);
		// commit blocks until the write finishes, so later getPreference calls see the new value.
		editor.commit();
	}
	
	static String toJsonArray(Collection c) {
		final JSONArray json = new JSONArray(c);
		return json.toString();
	}
	
	
	/**
	 * A blank stored value gives an empty list. On a JSON error, the list keeps the elements
	 * parsed before the failure.
	 */
	static LinkedList readLinkedList(Context context, String preferenceName) {
		final LinkedList pendingApks = new LinkedList();
		final String pendingApksString = getPreference(context, preferenceName);
		if (pendingApksString.trim().equals("")) {
			return pendingApks;
		} else {
			try {
				final JSONArray jsonArray = new JSONArray(pendingApksString);
				for (int i = 0; i < jsonArray.length(); i++) {
					pendingApks.add(AdTask.fromJson(jsonArray.get(i).toString()));
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}

		return pendingApks;
	}
	
	/**
	 * Uses the same placeholder rules as ApiClient.getDeviceId, but takes the context directly, so
	 * it does not need the singleton.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;

		try {

			final TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				deviceId = telephonyManager.getDeviceId();
			}
			boolean needReplacement = false;
			if (deviceId == null) {
				needReplacement = true;
			} else {
				if ((deviceId.length() == 0)
						|| deviceId.equals("000000000000000") || deviceId.equals("0")) {
					needReplacement = true;
				} else {
					deviceId = deviceId.toLowerCase();
				}
			}

			if (needReplacement) {
				deviceId = "emulator0000000";
			}

		} catch (final Exception e) {
			deviceId = "emulator0000000";
		}
		return deviceId;
	}

}
