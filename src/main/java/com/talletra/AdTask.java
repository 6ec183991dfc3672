package com.talletra;

import java.util.HashMap;
import java.util.Map;

// An ad or a task of the offer wall: its fields as strings, as the server sends them and as the lists store them.
class AdTask extends HashMap {

	ProgressNotifier notifier;
	int status = 0; // 0 new, 1 rewarded, 3 failed
	int failCount = 0;

	/**
	 * A null map from jsonToMap gives an empty task whose getters return "" and -1.
	 */
	static AdTask fromJson(String json) {
		final AdTask task = new AdTask();
		final Map fields = AppUtils.jsonToMap(json);
		if (fields != null) {
			task.putAll(fields);
		}
		return task;
	}

	void setProperty(String key, String value) {
		put(key, value);
	}

	String getPackageName() {
		return field("package_name");
	}

	String getAppName() {
		return field("app_name");
	}

	String getAdId() {
		return field("ad_id");
	}

	String getDownloadUrl() {
		return field("download_url");
	}

	String getIconUrl() {
		return field("icon_url");
	}

	String getTip() {
		return field("tip");
	}

	String getTaskAction() {
		return field("task_action");
	}

	String getQuietFlag() {
		return field("quiet_flag");
	}

	String getTaskId() {
		return field("task_id");
	}

	String getPointName() {
		return field("point_name");
	}

	// -1 when the ad has no task type: a plain install ad
	int getTaskType() {
		return number("task_type");
	}

	int getTaskCount() {
		return number("task_count");
	}

	int getPointNumber() {
		return number("point_number");
	}

	/**
	 * A missing key reads as "", never as null.
	 */
	private String field(String key) {
		final Object value = get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * Spaces around the value are allowed, so " 5 " gives 5. A missing or non-numeric value gives
	 * -1, the same as a literal -1.
	 */
	private int number(String key) {
		try {
			return Integer.parseInt(field(key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
