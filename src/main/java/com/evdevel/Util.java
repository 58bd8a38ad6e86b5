/*
 * Keeps process-wide SDK state in static fields and pairs it with helpers that read device,
 * network, locale and location details and open URLs. The state covers device and app identifiers,
 * request timing, notification fields, ad toggles and the last known coordinates. Every accessor
 * reads or writes a shared static, so getContext returns null until the constructor or setContext
 * has run. getCountryName uses whatever coordinates setLatitude and setLongitude last stored. Most
 * helpers catch failures and fall back to empty strings, "0" or false instead of throwing.
 */
package com.evdevel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
	/**
	 * Static, so each new Util instance replaces the context every caller sees.
	 */
	private static Context context;

	public Util(Context ctx) {
		context = ctx;
	}

	static Context getContext() {
		return context;
	}

	static void setContext(Context ctx) {
		context = ctx;
	}

	static String getSDKVersion() {
		return SDK_VERSION;
	}

	static void setDeviceID(String id) {
		deviceID = id;
	}

	static String getDeviceID() {
		return deviceID;
	}

	static String getAppID() {
		return appID;
	}

	static void setAppID(String id) {
		appID = id;
	}

	static void setDelay(long milliseconds) {
		delay = milliseconds;
	}

	static long getDelay() {
		return delay;
	}

	static void setLastServerRequestTime(long milliseconds) {
		lastServerRequestTime = milliseconds;
	}

	static long getLastServerRequestTime() {
		return lastServerRequestTime;
	}

	static String getNotificationUrl() {
		return notificationUrl;
	}

	static String getNotificationPackage() {
		return notificationPackage;
	}

	static String getNotificationDescription() {
		return notificationDescription;
	}

	static String getNotificationIconName() {
		return notificationIconName;
	}

	static void setNotificationUrl(String url) {
		notificationUrl = url;
	}

	static void setNotificationPackage(String packageName) {
		notificationPackage = packageName;
	}

	static void setNotificationDescription(String description) {
		notificationDescription = description;
	}

	static void setNotificationIconName(String iconName) {
		notificationIconName = iconName;
	}

	static boolean pushAdsEnabled() {
		return enablePushAds;
	}

	static void setPushAdsEnabled(boolean enable) {
		enablePushAds = enable;
	}

	static boolean bannerAdsEnabled() {
		return enableBannerAds;
	}

	static void setBannerAdsEnabled(boolean enable) {
		enableBannerAds = enable;
	}

	static boolean thirdPartyPushAdsEnabled() {
		return enableThirdPartyPushAds;
	}

	static void setThirdPartyPushAdsEnabled(boolean enable) {
		enableThirdPartyPushAds = enable;
	}

	static boolean thirdPartyOtherAdsEnabled() {
		return enableThirdPartyOtherAds;
	}

	static void setThirdPartyOtherAdsEnabled(boolean enable) {
		enableThirdPartyOtherAds = enable;
	}

	static boolean thirdPartyBannerAdsEnabled() {
		return enableThirdPartyBannerAds;
	}

	static void setThirdPartyBannerAdsEnabled(boolean enable) {
		enableThirdPartyBannerAds = enable;
	}

	static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	static String getLanguage() {
		return Locale.getDefault().getDisplayLanguage();
	}

	/**
	 * Returns true only when an active network exists and it reports both available and connected.
	 * Any exception thrown while querying also yields false.
	 */
	static boolean internetConnectionActive(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null) {
				return false;
			}
			boolean isAvailable = activeNetwork.isAvailable();
			if (!isAvailable) {
				return false;
			}

			boolean isConnected = activeNetwork.isConnected();
			if (!isConnected) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	static String getDate() {
		// The formatter takes the default time zone, so the suffix describes the device's zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Kept as the result only if formatting throws.
		String date = "0";
		try {
			// Joins the timestamp, the zone's long display name, its ID and its short name with
			// underscores.
			date = dateFormat.format(new Date()) + "_"
					+ dateFormat.getTimeZone().getDisplayName() + "_"
					+ dateFormat.getTimeZone().getID() + "_"
					+ dateFormat.getTimeZone().getDisplayName(false, TimeZone.SHORT);
		} catch (Exception e) {
		}
		return date;
	}

	static void printDebug(String text) {
		// Every message gets a leading space and is tagged with Constants.TAG.
		Log.d(Constants.TAG, " " + text);
	}

	static void printInfo(String text) {
		Log.i(Constants.TAG, " " + text);
	}

	static String getLatitude() {
		return latitude;
	}

	static String getLongitude() {
		return longitude;
	}

	static void setLatitude(String lat) {
		latitude = lat;
	}

	static void setLongitude(String lon) {
		longitude = lon;
	}

	/**
	 * Returns an empty string for a null context, a missing telephony service or any phone type
	 * other than GSM.
	 */
	static String getNetworkOperator(Context ctx) {
		String networkOp = "";
		if (ctx == null) {
			return networkOp;
		}
		TelephonyManager tel = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				networkOp = tel.getNetworkOperatorName();
			}
		}
		return networkOp;
	}

	static String getScreenDp(Context ctx) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// String concatenation turns the float into text, e.g. a density of 2.0f becomes "2.0".
		return "" + density;
	}

	/**
	 * Pixel width and height joined by an underscore, e.g. 1080 and 1920 give "1080_1920". A null
	 * context gives "".
	 */
	static String getScreen_size(Context ctx) {
		String size = "";
		if (ctx != null) {
			WindowManager w = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
			Display d = w.getDefaultDisplay();
			int width = d.getWidth();
			int height = d.getHeight();
			size = width + "_" + height;
		}
		return size;
	}

	static String[] getCountryName(Context ctx) {
		// Index 0 holds the country name and index 1 the postal code. Both stay empty when a
		// coordinate is null or "invalid", no address matches, or the lookup throws.
		String[] address = {"", ""};

		try {
			Geocoder geo = new Geocoder(ctx);
			if (latitude != null && !latitude.equals("invalid") && longitude != null && !longitude.equals("invalid")) {
				// Asks for at most one result. Non-numeric coordinate text makes parseDouble
				// throw, and the Exception catch absorbs it.
				List<Address> addresses = geo.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
				if (!addresses.isEmpty()) {
					address[0] = addresses.get(0).getCountryName();
					address[1] = addresses.get(0).getPostalCode();
				}
			}
		} catch (IOException e) {
		} catch (Exception e) {
		} catch (Throwable e) {
			// Only throwables that are not Exceptions reach this handler and get printed.
			// IOException and other exceptions are swallowed silently.
			e.printStackTrace();
		}

		return address;
	}

	//region  redirect
	static void displayUrl(Context context, String url) {
		printDebug("Starting url " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an activity needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(Constants.TAG, "Couldn't open url: " + e.getMessage());
		}
	}

	//endregion

	//region misc. helpers
	static boolean isPackageInstalled(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			// The returned info is discarded. Only whether the lookup throws NameNotFoundException
			// decides the result.
			pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static long minutesToMilliseconds(long minutes) {
		// Uses long arithmetic, e.g. 5 minutes gives 5 * 60 * 1000 = 300000.
		return minutes * 60 * 1000;
	}
	//endregion

	public static final String SDK_VERSION = "1";
	/**
	 * Identifiers default to "0" until set.
	 */
	private static String deviceID = "0";
	private static String appID = "0";
	private static long delay = 0;
	private static long lastServerRequestTime = 0;
	/**
	 * These stay null until their setters run.
	 */
	private static String notificationUrl, notificationDescription, notificationIconName, notificationPackage;
	private static boolean enablePushAds, enableBannerAds, enableThirdPartyPushAds, enableThirdPartyBannerAds, enableThirdPartyOtherAds;
	/**
	 * The default "0" parses to 0.0, so getCountryName geocodes latitude 0, longitude 0 unless
	 * these are overwritten.
	 */
	private static String latitude = "0";
	private static String longitude = "0";

}
