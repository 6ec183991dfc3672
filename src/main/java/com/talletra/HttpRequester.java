package com.talletra;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

final class HttpRequester {

	private static final int TIMEOUT = 15000;
	// packages whose download or open task was started, whose install was rewarded, and that the server has
	private static final Set trackedPackages = new LinkedHashSet();
	private static final Set rewardedPackages = new LinkedHashSet();
	private static final Set uploadedPackages = new LinkedHashSet();

	/**
	 * 15 s for both connecting and reading.
	 */
	String request(String url, String query) {
		return requestWithTimeout(url, query, TIMEOUT, TIMEOUT);
	}

	String requestWithTimeout(String url, String query, int connectMs, int readMs) {
		// The query is appended as is, so it must already be encoded and the URL must end in "?"
		// or "&".
		return send(url + query, null, connectMs, readMs);
	}

	String requestWithData(String url, String query, String data) {
		return send(url + query, data, TIMEOUT, TIMEOUT);
	}

	// The body of the answer, or null when the request fails in any way.
	private static String send(String address, String data, int connectMs, int readMs) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(connectMs);
			connection.setReadTimeout(readMs);
			// A body turns the request into a UTF-8 form POST; without one it is a GET.
			if (data != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				final OutputStream out = connection.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 gives null, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server names.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The three sets are touched only in static synchronized methods, so all access holds the
	 * class lock. They are static, so they last only as long as the process.
	 */
	static synchronized void trackPackage(String packageName) {
		trackedPackages.add(packageName);
	}

	static synchronized void trackRewardedPackage(String packageName) {
		// A rewarded package counts as installed in getSetupsQuery without a check on the device.
		trackedPackages.add(packageName);
		rewardedPackages.add(packageName);
	}

	// "&setups=" and the tracked packages that are installed and not yet uploaded, or "" when there are none.
	static synchronized String getSetupsQuery(Context context) {
		final StringBuilder setups = new StringBuilder();
		for (Iterator it = trackedPackages.iterator(); it.hasNext();) {
			final String packageName = (String) it.next();
			if (!uploadedPackages.contains(packageName)
					&& (rewardedPackages.contains(packageName) || isInstalled(context, packageName))) {
				// For example, packages a and b give "&setups=a,b".
				setups.append(setups.length() == 0 ? "" : ",").append(packageName);
			}
		}
		return setups.length() == 0 ? "" : "&setups=" + setups;
	}

	static synchronized void onSetupsUploaded(String list) {
		// The list must use the same comma-joined form. "a,b" marks both packages, so they are
		// never sent again in this process.
		uploadedPackages.addAll(Arrays.asList(list.split(",")));
	}

	static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0: this only checks that the package exists.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
