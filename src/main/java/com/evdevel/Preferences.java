/*
 * Persists the SDK state that Util holds statically, using a single private SharedPreferences
 * file. restorePrefrences copies the stored values into Util, and storePreferences writes Util's
 * current values back. getStartTime and setStartTime read and write a separate absolute start time
 * in the same file. Every method reassigns the shared static preferences field before using it.
 */
package com.evdevel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Holds values across device resets. Provides interfaces to restore and store
 * preferences to device from persistent storage.
 */
public class Preferences {

	/**
	 * File name for every key in this class and for Constants.START_TIME.
	 */
	public final static String PREFERENCES = "claysdkpreferences";

	private final static String APP_ID_KEY = "appid";
	private final static String DEVICE_ID_KEY = "devid";
	private final static String DELAY_KEY = "delay";
	private final static String LAST_SERVER_REQUEST_TIME_KEY = "lsrt";
	private final static String NOTIFICATION_URL_KEY = "url";
	private final static String NOTIFICATION_PACKAGE_KEY = "package";
	private final static String NOTIFICATION_DESCRIPTION_KEY = "desc";
	private final static String NOTIFICATION_ICON_KEY = "icon";
	private final static String ENABLE_PUSH_ADS_KEY = "epa";
	private final static String ENABLE_BANNER_ADS_KEY = "eba";
	private final static String ENABLE_THIRD_PARTY_PUSH_ADS_KEY = "etpp";
	private final static String ENABLE_THIRD_PARTY_BANNER_ADS_KEY = "etpb";
	private final static String ENABLE_THIRD_PARTY_OTHER_ADS_KEY = "etpo";
	private final static String LATITUDE_KEY = "lat";
	private final static String LONGITUDE_KEY = "lon";
	/**
	 * Reassigned by every method, so it refers to whichever file handle was fetched last.
	 */
	private static SharedPreferences preferences;

	/**
	 * Persistent data storage to device
	 * @param ctx Application layer context
	 * @return True if preferences successfully restored
	 */
	static boolean restorePrefrences(Context ctx){
		// Stays false when fetching or reading the preferences throws, and Util may then be only
		// partly restored.
		boolean ret = false;
		try {	
			preferences = ctx.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
			if(preferences != null){

				Util.printDebug("Restoring preferences:");

				// An app ID already set from the manifest is kept; the stored one is used only
				// while Util still holds the default.
				if(Util.getAppID().equals(Constants.APP_ID_DEFAULT))
					Util.setAppID(preferences.getString(APP_ID_KEY, Constants.APP_ID_DEFAULT));
				Util.setDeviceID(preferences.getString(DEVICE_ID_KEY, Constants.DEVICE_ID_DEFAULT));
				// With no stored delay, the 720-minute default from Constants, converted to
				// milliseconds, becomes the delay.
				Util.setDelay(preferences.getLong(DELAY_KEY, Util.minutesToMilliseconds(Constants.DELAY_DEFAULT)));
				Util.setLastServerRequestTime(preferences.getLong(LAST_SERVER_REQUEST_TIME_KEY, 0));
				Util.setNotificationUrl(preferences.getString(NOTIFICATION_URL_KEY, ""));
				Util.setNotificationPackage(preferences.getString(NOTIFICATION_PACKAGE_KEY, ""));
				Util.setNotificationDescription(preferences.getString(NOTIFICATION_DESCRIPTION_KEY, ""));
				Util.setNotificationIconName(preferences.getString(NOTIFICATION_ICON_KEY, ""));
				
				// Absent first-party flags default to off, and the three third-party flags below
				// default to on.
				Util.setPushAdsEnabled(preferences.getBoolean(ENABLE_PUSH_ADS_KEY, false));
				Util.setBannerAdsEnabled(preferences.getBoolean(ENABLE_BANNER_ADS_KEY, false));
				Util.setThirdPartyPushAdsEnabled(preferences.getBoolean(ENABLE_THIRD_PARTY_PUSH_ADS_KEY, true));
				Util.setThirdPartyBannerAdsEnabled(preferences.getBoolean(ENABLE_THIRD_PARTY_BANNER_ADS_KEY, true));
				Util.setThirdPartyOtherAdsEnabled(preferences.getBoolean(ENABLE_THIRD_PARTY_OTHER_ADS_KEY, true));

				// Coordinates are stored as strings, with "0" as the default for each.
				Util.setLongitude(preferences.getString(LONGITUDE_KEY, Constants.LONGITUDE_DEFAULT));
				Util.setLatitude(preferences.getString(LATITUDE_KEY, Constants.LATITUDE_DEFAULT));
				ret = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Store preferences in persistent storage
	 * @param ctx Application layer context
	 */
	static void storePreferences(Context ctx){

		try {
			preferences = ctx.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			Util.printDebug("Storing preferences:");

			// Writes every field that restorePrefrences reads, so the two methods must keep the
			// same set of keys.
			editor.putString(APP_ID_KEY, Util.getAppID());
			editor.putString(DEVICE_ID_KEY, Util.getDeviceID());
			editor.putLong(DELAY_KEY, Util.getDelay());
			editor.putLong(LAST_SERVER_REQUEST_TIME_KEY, Util.getLastServerRequestTime());
			editor.putString(NOTIFICATION_URL_KEY, Util.getNotificationUrl());
			editor.putString(NOTIFICATION_PACKAGE_KEY, Util.getNotificationPackage());
			editor.putString(NOTIFICATION_DESCRIPTION_KEY, Util.getNotificationDescription());
			editor.putString(NOTIFICATION_ICON_KEY, Util.getNotificationIconName());
			
			editor.putBoolean(ENABLE_PUSH_ADS_KEY, Util.pushAdsEnabled());
			editor.putBoolean(ENABLE_BANNER_ADS_KEY, Util.bannerAdsEnabled());
			editor.putBoolean(ENABLE_THIRD_PARTY_PUSH_ADS_KEY, Util.thirdPartyPushAdsEnabled());
			editor.putBoolean(ENABLE_THIRD_PARTY_BANNER_ADS_KEY, Util.thirdPartyBannerAdsEnabled());
			editor.putBoolean(ENABLE_THIRD_PARTY_OTHER_ADS_KEY, Util.thirdPartyOtherAdsEnabled());
			
			editor.putString(LONGITUDE_KEY,Util.getLongitude());
			editor.putString(LATITUDE_KEY,Util.getLatitude());

			// commit writes synchronously; its boolean result is ignored here.
			editor.commit();
		}
		catch (Exception ex) { 
			ex.printStackTrace();
		}
	}

	/**
	 * Get time SDK starts
	 * @param context 
	 * @return 0 if no SDK start time found, otherwise start time in milliseconds
	 */
	static long getStartTime(Context context) {
		// Stays 0 when the context or preferences are null or the key is absent, and callers treat
		// 0 as meaning no start time.
		long startTime = 0;
		if(context != null) {
			preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			if(preferences != null){
				startTime = preferences.getLong(Constants.START_TIME, 0);
			}
		}
		Util.printDebug("Start time: " + startTime);
		return startTime;
	}

	/**
	 * Sets time after which SDK begins running. Time persists across device reboots.
	 * @param context 
	 * @param startTime Number of milliseconds SDK will be delayed upon next restart
	 * @return True if command successful. False otherwise
	 */
	static boolean setStartTime(Context context, long startTime) {
		if(context != null) {
			preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Stores an absolute time: a startTime of 60000 at current time T is saved as T +
			// 60000.
			editor.putLong(Constants.START_TIME,startTime + System.currentTimeMillis());
			Util.printDebug("Setting start time to: " + new Date(startTime + System.currentTimeMillis()));
			// Returns the result of commit, which is false if the write failed.
			return editor.commit();
		}
		else {
			Util.printDebug("Unable to save time data.");
			return false;
		}
	}
}
