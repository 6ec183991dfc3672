/*
 * Process-wide singleton that gathers device and app details once into a fixed query string and
 * runs each server call on a new thread. The calls are balance, spend, give, ad lists, ad account,
 * online params and reports. Worker tasks use its httpClient, query builder and JSON helpers, and
 * write results into shared fields such as lastStatus, totalMoney and currencyName. They then post
 * prebuilt Runnables to the main-thread handler; those read the fields and call the listener that
 * the matching entry method stored. The static appContext set by the constructor is needed by
 * getRequestParams and by several tasks.
 */
package com.talletra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

final class PointsManager
{
	/**
	 * Set by the constructor on the first getInstance call; tasks read it as
	 * PointsManager.appContext.
	 */
	static Context appContext = null;
	HttpRequester httpClient = null;
	String deviceId = "";
	/**
	 * Cached across instances; an empty value means it was not read or not available, so
	 * getSubscriberId tries again.
	 */
	private static String subscriberId = "";
	private String deviceModel = "";
	private String osType = "";
	private String osVersion = "";
	private String countryCode = "";
	private String language = "";
	private String appVersion = "";
	private int appVersionCode = 1;
	private String libraryVersion = "";
	private String screenDensity = "";
	private String screenLayoutSize = "";
	private String screenWidth = "";
	private String screenHeight = "";

	/**
	 * Built once by the constructor; getRequestParams adds the current network type on each call.
	 */
	String baseParams = "";
	Map extras = new HashMap();
	GiveMoneyListener giveMoneyListener;
	SpendMoneyListener spendMoneyListener;
	GetTotalMoneyListener getTotalMoneyListener;
	GetAdListListener getAdListListener;
	GetAdTaskListListener getAdTaskListListener;
	GetADAcountListener getAdAccountListener;
	/**
	 * Every result Runnable is posted here, so listener callbacks run on the main looper.
	 */
	final Handler handler = new AdListHandler(this);
	/**
	 * -1 until a balance, spend or give reply stores a value.
	 */
	long totalMoney = -1L;
	long adAccount = 0L;
	String currencyName = "";
	/**
	 * Every worker task writes this before posting a failure runnable, and that runnable reads it
	 * on the main thread. It holds the server status, or the raw reply when no status could be
	 * read.
	 */
	String lastStatus = "";
	/**
	 * Created once and reused for every post; each reads the manager's fields when it runs, not
	 * when it is posted.
	 */
	final Runnable giveMoneyFailedRunnable = new GiveMoneyFailedTask(this);
	final Runnable giveMoneySuccessRunnable = new GiveMoneySuccessTask(this);
	final Runnable spendMoneyFailedRunnable = new SpendMoneyFailedTask(this);
	final Runnable spendMoneySuccessRunnable = new SpendMoneySuccessTask(this);
	final Runnable getTotalMoneyFailedRunnable = new GetTotalMoneyFailedTask(this);
	final Runnable getTotalMoneySuccessRunnable = new GetTotalMoneySuccessTask(this);
	final Runnable getAdAccountFailedRunnable = new GetAdAccountFailedTask(this);
	final Runnable getAdAccountSuccessRunnable = new GetAdAccountSuccessTask(this);
	private static PointsManager instance = null;

	/**
	 * Only the first call's context is used; later calls get the existing instance and ignore
	 * their argument.
	 */
	static PointsManager getInstance(Context paramContext)
	{
		if (instance == null) {
			instance = new PointsManager(paramContext);
		}
		return instance;
	}

	private PointsManager(Context paramContext)
	{
		this.httpClient = new HttpRequester();

		appContext = paramContext;

		// Must run before the query is assembled, because the fields it fills are read below.
		initDeviceInfo();

		// The query is built in a fixed order, e.g.
		// "device_id=...&imsi=...&device_name=...&...&library_version=3.4.0.w".
		this.baseParams += "device_id=" + this.deviceId + "&";

		this.baseParams += "imsi=" + getSubscriberId(paramContext) + "&";

		this.baseParams += "device_name=" + this.deviceModel + "&";

		this.baseParams += "os_type=" + this.osType + "&";

		this.baseParams += "os_version=" + this.osVersion + "&";

		this.baseParams += "country_code=" + this.countryCode + "&";

		this.baseParams += "language=" + this.language + "&";

		this.baseParams += "app_id=" + ApiConstants.getAppId(paramContext) + "&";

		this.baseParams += "app_package_name=" + paramContext.getPackageName() + "&";

		this.baseParams += ApiConstants.EXTRA_PARAM_NAME + "=" + ApiConstants.getExtraParamValue(paramContext) + "&";

		this.baseParams += "app_version=" + this.appVersion + "&";

		this.baseParams += "appvc=" + this.appVersionCode + "&";

		this.baseParams += "library_version=" + this.libraryVersion;

		// Density and layout size are added only when both are non-empty, i.e. the display read
		// succeeded. Width and height are always appended, with empty values if that read failed.
		if ((this.screenDensity.length() > 0) && (this.screenLayoutSize.length() > 0))
		{
			this.baseParams += "&";
			this.baseParams += "screen_density=" + this.screenDensity + "&";
			this.baseParams += "screen_layout_size=" + this.screenLayoutSize;
		}

		this.baseParams += "&";
		this.baseParams += "screen_width=" + this.screenWidth;
		this.baseParams += "&";
		this.baseParams += "screen_height=" + this.screenHeight;
	}

	private void initDeviceInfo()
	{
		try
		{
			// If the package lookup throws NameNotFoundException, the rest of this method is
			// skipped and the fields keep their initial values.
			PackageInfo localPackageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			this.appVersion = localPackageInfo.versionName;
			this.appVersionCode = localPackageInfo.versionCode;

			this.osType = "android";
			// Model and OS version are URL-encoded because they can contain spaces; country and
			// language are not.
			this.deviceModel = URLEncoder.encode(Build.MODEL);
			this.osVersion = URLEncoder.encode(Build.VERSION.RELEASE);

			this.countryCode = Locale.getDefault().getCountry();
			this.language = Locale.getDefault().getLanguage();
			ApiConstants.authKeyPrefix += "language";

			this.libraryVersion = "3.4.0.w";

			try
			{
				// A null, empty, "0" or all-zero id, or any exception, is replaced by the fixed
				// value "emulator0000000"; any other id is lowercased.
				TelephonyManager localTelephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
				if (localTelephonyManager != null) {
					this.deviceId = localTelephonyManager.getDeviceId();
				}
				boolean isEmulator = false;
				if (this.deviceId == null)
					isEmulator = true;
				else if ((this.deviceId.length() == 0) || (this.deviceId.equals("000000000000000")) || (this.deviceId.equals("0"))) {
					isEmulator = true;
				}
				else {
					this.deviceId = this.deviceId.toLowerCase();
				}
				if (isEmulator)
					this.deviceId = "emulator0000000";
			}
			catch (Exception localException2)
			{
				this.deviceId = "emulator0000000";
			}
			try
			{
				// If reading the display fails, the exception is swallowed and all four screen
				// fields stay empty.
				DisplayMetrics localDisplayMetrics = new DisplayMetrics();
				((WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
				Configuration localConfiguration = appContext.getResources().getConfiguration();

				this.screenDensity = (localDisplayMetrics.densityDpi + "");
				// The mask keeps only the size class, e.g. SCREENLAYOUT_SIZE_NORMAL becomes "2".
				this.screenLayoutSize = ((localConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + "");
				this.screenWidth = (localDisplayMetrics.widthPixels + "");
				this.screenHeight = (localDisplayMetrics.heightPixels + "");
			}
			catch (Exception localException1)
			{
			}
		}
		catch (NameNotFoundException localNameNotFoundException)
		{
		}
	}

	/**
	 * Cuts the text down to the span from its first "{" to its last "}", so text around the JSON
	 * is ignored. For example, "ok{"status":"1"}\n" parses as {"status":"1"}. Returns "-1" for
	 * null input or text without both braces. getString throws on a missing key, and the catch
	 * turns that, or any parse error, into "".
	 */
	String getJsonValue(String json, String key)
	{
		String result = "";
		try
		{
			if ((json == null) || (json == "") || (json.trim() == ""))
			{
				result = "-1";
			} else {
				if ((json.indexOf("{") == -1) || (json.indexOf("}") == -1))
				{
					return "-1";
				}
				json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
				JSONObject localJSONObject = new JSONObject(json);
				if (localJSONObject == null)
					return result;
				result = localJSONObject.getString(key);
				if ((result == null) || ("".equals(result))) {
					return result;
				}
			}
		}
		catch (Exception localException)
		{
		}

		return result;
	}

	/**
	 * Works like getJsonValue but reads with optString, so a missing key gives "" without
	 * throwing.
	 */
	String optJsonValue(String json, String key)
	{
		String result = "";
		try
		{
			if ((json == null) || (json == "") || (json.trim() == ""))
			{
				result = "-1";
			} else {
				if ((json.indexOf("{") == -1) || (json.indexOf("}") == -1))
				{
					return "-1";
				}
				json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
				JSONObject localJSONObject = new JSONObject(json);
				if (localJSONObject == null)
					return result;
				result = localJSONObject.optString(key);
				if ((result == null) || ("".equals(result))) {
					return result;
				}
			}
		}
		catch (Exception localException)
		{
		}

		return result;
	}

	void loadOfferWall(WebView paramWebView, Context paramContext, String userId)
	{
		String str = getRequestParams();
		str = str + "&publisher_user_id=" + userId;
		str = str + "&snuid=" + Dianle.getSnuid(paramContext);
		// Spaces become %20 before the setups query is appended, so that part is not rewritten.
		str = (ApiConstants.OFFER_WALL_URL + str).replaceAll(" ", "%20");
		str = str + "&" + HttpRequester.getSetupsQuery(paramContext);
		paramWebView.loadUrl(str);
	}

	/**
	 * Uses the device id as the publisher user id.
	 */
	void loadOfferWall(WebView paramWebView, Context paramContext)
	{
		loadOfferWall(paramWebView, paramContext, this.deviceId);
	}

	/**
	 * The listener is stored before the thread starts so the posted runnable can find it. A later
	 * call replaces it, and any result still pending goes to the newest listener.
	 */
	synchronized void getTotalMoney(GetTotalMoneyListener paramGetTotalMoneyListener)
	{
		this.getTotalMoneyListener = paramGetTotalMoneyListener;
		new Thread(new AccountQueryTask(this)).start();
	}

	synchronized void getAdList(GetAdListListener paramGetAdListListener)
	{
		this.getAdListListener = paramGetAdListListener;
		// The codes 0 and 2 passed here match AdListHandler's failure cases for the ad list
		// listener and the task list listener.
		new Thread(new AdListQueryTask(this, ApiConstants.AD_LIST_URL, 0)).start();
	}

	synchronized void getAdTaskList(GetAdTaskListListener paramGetAdTaskListListener)
	{
		this.getAdTaskListListener = paramGetAdTaskListListener;
		new Thread(new AdListQueryTask(this, ApiConstants.AD_TASK_LIST_URL, 2)).start();
	}

	synchronized void getAdAccount(GetADAcountListener paramGetADAcountListener)
	{
		this.getAdAccountListener = paramGetADAcountListener;
		new Thread(new AdAccountQueryTask(this)).start();
	}

	synchronized void spendMoney(int points, SpendMoneyListener paramSpendMoneyListener)
	{
		this.spendMoneyListener = paramSpendMoneyListener;
		new Thread(new SpendPointsTask(this, points)).start();
	}

	synchronized void giveMoney(Context paramContext, int points, GiveMoneyListener paramGiveMoneyListener)
	{
		this.giveMoneyListener = paramGiveMoneyListener;
		String str = getRequestParams();
		str = str + "&give_point=" + points;
		str = str + "&snuid=" + Dianle.getSnuid(paramContext);

		// The signature is computed over GIVE_POINTS_URL plus the query, but only the query and
		// its t/auth suffix are sent. The timestamp is taken on the caller's thread.
		str = str + signParams(new StringBuilder(String.valueOf(ApiConstants.GIVE_POINTS_URL)).append(str).toString());
		new Thread(new GivePointsTask(this, str)).start();
	}

	// Builds the "&t=...&auth=..." suffix: a hash over the request, a timestamp and the auth key
	private String signParams(String query)
	{
		// The same timestamp goes into both the hashed text and the returned suffix, so the hash
		// covers the exact t value sent.
		long timestamp = System.currentTimeMillis();
		query = query + "&t=" + timestamp;
		return "&t=" + timestamp + "&auth=" + AppUtils.md5(query + AppUtils.md5(ByteEncoder.encode((ApiConstants.authKeyPrefix + ApiConstants.authKeyPart + ApiConstants.authKeySuffix).getBytes())));
	}

	void getOnlineParams(String key, GetOnlineParamsListener paramGetOnlineParamsListener, String defaultValue)
	{
		new Thread(new OnlineParamsTask(this, key, defaultValue, paramGetOnlineParamsListener)).start();
	}

	/**
	 * Synchronous form of getOnlineParams, run on the caller's thread with 2000 timeouts. It has
	 * the same fallback rules to the cached or default value and never touches lastStatus.
	 */
	String getOnlineParam(String key, String defaultValue)
	{
		String str1 = getRequestParams();
		String str2 = str1 + "&p_key=" + key;
		str1 = this.httpClient.requestWithTimeout(ApiConstants.ONLINE_PARAMS_URL, str2, 2000, 2000);
		String result = "";
		if ((str1 == null) || (str1.trim().equals("")))
		{
			return NetworkUtils.getCachedParam(appContext, key, defaultValue);
		}
		result = optJsonValue(str1, "status");
		if (result == null)
		{
			return NetworkUtils.getCachedParam(appContext, key, defaultValue);
		}
		if (!result.equals("1"))
		{
			return NetworkUtils.getCachedParam(appContext, key, defaultValue);
		}
		result = getJsonValue(str1, "p_value");
		if ((result == null) || (result.trim().equals("")))
		{
			return NetworkUtils.getCachedParam(appContext, key, defaultValue);
		}

		NetworkUtils.saveCachedParam(appContext, key, result);

		return result;
	}

	void uploadSetups()
	{
		new Thread(new UploadSetupsTask(this)).start();
	}

	void reportAd(AdTask paramAdTask)
	{
		new Thread(new ReportAdTask(this, paramAdTask)).start();
	}

	void clickAd(String adId)
	{
		new Thread(new AdClickTask(this, adId)).start();
	}

	void reportEvent(String event)
	{
		new Thread(new ReportEventTask(this, event)).start();
	}

	/**
	 * Writes the values both to the static Dianle fields and to this instance; the success
	 * runnables read the instance fields.
	 */
	void updateCurrency(long totalMoney, String currencyName)
	{
		Dianle.totalMoney = totalMoney;
		Dianle.currencyName = currencyName;
		this.currencyName = currencyName;
		this.totalMoney = totalMoney;
	}

	void updateTotalMoney(long totalMoney)
	{
		Dianle.totalMoney = totalMoney;
		this.totalMoney = totalMoney;
	}

	/**
	 * The network type is read on every call, so each request reports the current connection.
	 */
	String getRequestParams()
	{
		String str = this.baseParams;
		str = str + "&net=" + NetworkUtils.getNetworkType(appContext);
		return str;
	}

	/**
	 * Reads the id only when READ_PHONE_STATE is granted; otherwise it returns "" each time. A
	 * null id is stored as "", so the next call tries again.
	 */
	static String getSubscriberId(Context appContext)
	{
		if ((subscriberId != null) && (!"".equals(subscriberId))) {
			return subscriberId;
		}
		if (appContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
		{
			TelephonyManager localTelephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (localTelephonyManager != null) {
				subscriberId = localTelephonyManager.getSubscriberId();
			}
			if (subscriberId == null)
				subscriberId = "";
		}
		return subscriberId;
	}

	void callbackAd(String adId, String p)
	{
		// The argument order changes here: AdCallbackTask takes p before adId.
		new Thread(new AdCallbackTask(this, p, adId)).start();
	}
}
