/*
 * Builds report requests and sends them to remote endpoints through one shared, lazily created
 * instance. The constructor collects device, locale, app and screen details once, then freezes
 * them into the commonParams query prefix that both reports start from. reportAdInstall adds the
 * network type and ad fields, then appends a signature that appendAuth and signParams compute over
 * the URL plus the query. reportTaskDone adds an MD5 token of device id, salt and task id instead.
 * Both pass the query to HttpRequester and count a reply as success only when isSuccessResponse
 * finds status 1 in its JSON.
 */
package com.talletra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

final class ApiClient {

	/**
	 * Kept from the first getInstance call for the life of the instance; contexts passed by later
	 * callers are ignored.
	 */
	private Context context = null;

	private static ApiClient instance = null;
	private HttpRequester httpClient = null;
	
	/**
	 * These stay empty strings if loadDeviceInfo stops early, and they still go into the query as
	 * bare keys such as os_type=.
	 */
	private String deviceId = "";
	private String deviceName = "";
	private String osType = "";
	private String osVersion = "";
	private String countryCode ="";
	private String language = ""; 
	private String appVersionName = "";
	/**
	 * Stays 1 when the package lookup fails.
	 */
	private int appVersionCode = 1;
	private String libraryVersion ="";
	private String screenDensity = "";
	private String screenLayoutSize = "";
	private String screenWidth = "";
	private String screenHeight = "";

	private String commonParams = "";
	
	/**
	 * loadDeviceInfo must run before buildCommonParams, because the latter copies the field values
	 * into one string; later changes to the fields never reach commonParams.
	 */
	private ApiClient(Context context) {
		super();
		
		this.httpClient = new HttpRequester();
		this.context = context;
		loadDeviceInfo();
		
		buildCommonParams();

	}
	
	/**
	 * Appends to commonParams, so a second call would repeat every key. Density and layout size
	 * are added only when both are non-empty, but width and height are always added, giving a tail
	 * of &screen_width=&screen_height= when the metrics failed.
	 */
	private void buildCommonParams()
	{
		commonParams = commonParams + "device_id=" + deviceId + "&";
		commonParams = commonParams + "imsi=" + PointsManager.getSubscriberId(context) + "&";
		commonParams = commonParams + "device_name=" + deviceName + "&";
		commonParams = commonParams + "os_type=" + osType + "&";
		commonParams = commonParams + "os_version=" + osVersion + "&";
		commonParams = commonParams + "country_code=" + countryCode + "&";
		commonParams = commonParams + "language=" + language + "&";
		commonParams = commonParams + "app_id=" + ApiConstants.getAppId(context) + "&";
		commonParams = commonParams + ApiConstants.EXTRA_PARAM_NAME + "=" + ApiConstants.getExtraParamValue(context) + "&";
		commonParams = commonParams + "app_package_name=" +  context.getPackageName() + "&";
		commonParams = commonParams + "appvc="+ appVersionCode + "&";
		commonParams = commonParams + "app_version=" + appVersionName + "&";
		commonParams = commonParams + "library_version=" + libraryVersion;
		if (screenDensity.length() > 0 && screenLayoutSize.length() > 0) {
			commonParams = commonParams + "&";
			commonParams = commonParams + "screen_density=" + screenDensity + "&";
			commonParams = commonParams + "screen_layout_size=" + screenLayoutSize;
		}
		
		commonParams = commonParams + "&";
		commonParams = commonParams + "screen_width=" + screenWidth;
		commonParams = commonParams + "&";
		commonParams = commonParams + "screen_height=" + screenHeight;
	}

	/**
	 * The check-then-create is not synchronized, so the first call must come from a single thread.
	 */
	static ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}

		return instance;
	}
	
	// If the own package cannot be found, nothing else is collected either.
	private void loadDeviceInfo() {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The one-argument encode uses the platform default charset and turns spaces into '+',
			// e.g. in a model name.
			appVersionName = URLEncoder.encode(packageInfo.versionName);
			appVersionCode = packageInfo.versionCode;
	    
		    osType = "android";
		    deviceName = URLEncoder.encode(Build.MODEL);
		    osVersion = URLEncoder.encode(Build.VERSION.RELEASE);
		    countryCode = URLEncoder.encode(Locale.getDefault().getCountry());
		    language = URLEncoder.encode(Locale.getDefault().getLanguage());
		    libraryVersion = "3.4.0.w";
   
	    
			// A null, empty, all-zero or "0" id is replaced by a fixed placeholder, and a real id
			// is lower-cased; any exception, such as a SecurityException, gives the same
			// placeholder.
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (null != tm) {
					deviceId = tm.getDeviceId();
				}
				boolean needReplacement = false;
				if (null == deviceId) {
					needReplacement = true;
				} else if (deviceId.length() == 0) {
					needReplacement = true;
				} else if (deviceId.equals("000000000000000")
						|| deviceId.equals("0")) {
					needReplacement = true;
				} else {
					deviceId = deviceId.toLowerCase();
				}
				if (needReplacement) {
					deviceId = "emulator0000000";
				}
			} catch (Exception e) {
				deviceId = "emulator0000000";
			}

		
			// A failure here leaves all four screen fields empty, which drops density and layout
			// size from the query.
			try {
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				Configuration config = context.getResources().getConfiguration();
				screenDensity = dm.densityDpi+"";
				// The mask keeps only the size bits of screenLayout, so the small, normal, large
				// or xlarge constant is sent as a number.
				screenLayoutSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + "";
				screenWidth = dm.widthPixels+"";
				screenHeight = dm.heightPixels+"";
			} catch (Exception e) {
				;
			}
		} catch (NameNotFoundException e1) {
		}
	}
	
	
	/**
	 * The server must rebuild the same string to check the signature, because appendAuth hashes
	 * the install URL joined to the query built so far. location is always sent empty, and snuid
	 * is empty if it was never stored.
	 */
	boolean reportAdInstall(AdTask adTask) {
		String query = getQueryWithNetwork();
		query = query + "&package_name=" + adTask.getPackageName();
		query = query + "&step_id=" +  "1";
		query = query + "&snuid=" + AppUtils.getPreference(context, "snuid");
		query = query + "&" + "location=";
		query = query + "&"+ "ad_id=" + adTask.getAdId();
		query = query + appendAuth(ApiConstants.installReportUrl + query);
		
		String resp = null;
		// A thrown exception and a null reply both return false, and the request is not retried.
		try {
			resp = httpClient.request(ApiConstants.installReportUrl, query);
		} catch (Exception e) {
		    return false;
		}
		
		if (resp == null) {
			return false;
		}
		return isSuccessResponse(resp);
	}
	
	/**
	 * Uses commonParams without net and without the t/auth signature. The token md5(deviceId +
	 * salt + taskId) ties the report to this device and task instead.
	 */
	public boolean reportTaskDone(String taskId, String adId) {
		String query = commonParams;
		query = query + "&token=" + AppUtils.md5(getDeviceId() + ApiConstants.TOKEN_SALT + taskId);
		query = query + "&"+ "ad_id=" + adId + "&task_id=" + taskId;
		
		String resp = null;
		try {
			resp = httpClient.request(ApiConstants.taskDoneUrl, query);
		} catch (Exception e) {
		    return false;
		}
		
		if (resp == null) {
			return false;
		}
		return isSuccessResponse(resp);
		
	}
	
	/**
	 * t is the current time in milliseconds times a random int from 0 to 9999. The string that
	 * gets signed is params plus &t=..., but only the &t=...&auth=... suffix is returned for the
	 * caller to append.
	 */
	private String appendAuth(String params) {
		long timeCounter = System.currentTimeMillis() * (new Random().nextInt(10000));
		params = params + "&t=" + timeCounter;
		return "&t=" + timeCounter  + "&auth=" + signParams(params);
	}
	
	/**
	 * auth = md5(params + md5(k)), where k is the three key parts joined and passed through
	 * ByteEncoder.
	 */
	private String signParams(String params) {

		final String sg = ApiConstants.authKeyHead + ApiConstants.authKeyBody + ApiConstants.authKeyTail;
		final String bytesToString = ByteEncoder.encode(sg.getBytes());
		return  AppUtils.md5(params + AppUtils.md5(bytesToString));
	}
	
	/**
	 * Cuts the text from the first '{' to the last '}', so text around the JSON is tolerated. The
	 * reply succeeds only if its status field parses to 1; a missing field, a non-numeric value or
	 * a parse error prints the stack trace and returns false.
	 */
	private boolean isSuccessResponse(String jsonStr) {
		JSONObject jo;
		try {
				
			  if (null == jsonStr || jsonStr == "" || jsonStr.trim() == "") {
			    	return false;
			    }
			    
			    if ((jsonStr.indexOf("{") == -1) || (jsonStr.indexOf("}") == -1)) {
			    	return false;
			    }
			    
				jsonStr = jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1);
				
				jo = new JSONObject(jsonStr);
			
				if (jo == null) {
					return false;
				}
				
				 int status = Integer.parseInt(jo.getString("status"));
				 if (status == 1)	{
					 return true;
				 }
			} catch (Exception e) {
				  e.printStackTrace();
			}
			
			return false;
	}

	
	/**
	 * Reads the network type each time it is called, so the value is current for each report,
	 * unlike the fixed commonParams.
	 */
	String getQueryWithNetwork() {
		return commonParams + "&" + "net="+ NetworkUtils.getNetworkType(context);
	}
 
	 /**
	  * Reads the id again on every call, using the same placeholder rules as loadDeviceInfo.
	  */
	 String getDeviceId() {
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
