/*
 * Shared keys, defaults and endpoint strings. Preferences, Protocol, PushService,
 * DisplayTrayNotification and TrayNotification all read them, so a changed value alters both
 * stored data and the server protocol.
 */
package com.evdevel;

/**
 * Shared defines and constants
 */

public class Constants {
	public static final String TAG = "EvdeVel";
	public static final String MANIFEST_APPID = "com.evdevel.AID";

	/**
	 * Preferences passes this value through Util.minutesToMilliseconds, and that result is the
	 * alarm interval when no delay has been stored.
	 */
	public static final long DELAY_DEFAULT = 720;		// Minutes
	/**
	 * Preferences key for an absolute start time in epoch milliseconds, where 0 means none is set.
	 */
	public static final String START_TIME = "start";
	public static final String SDK_VERSION = "sdkv";

	public static final Integer INTERVAL_FIRST_TIME = 10000;

	public final static String API_STATIC_FILES_URL = "https://adserver.example/static/";
	public final static String API_URL_PUSH = "https://adserver.example/device";	
	public final static String API_URL_BANNER = "https://adserver.example/device";	

	//  Default values for
	// Server Protocol:
	//	Server -> SDK
	public final static String APP_ID_DEFAULT = "0";
	/**
	 * Preferences keeps a stored app ID only while Util still holds APP_ID_DEFAULT, so a
	 * non-default manifest value wins.
	 */
	public final static String DEVICE_ID_DEFAULT = "0";
	public final static String LONGITUDE_DEFAULT = "0";
	public final static String LATITUDE_DEFAULT = "0";

	// Intent actions
	public static final String INTENT_ACTION_OPEN_URL = "openurl";
	public static final String INTENT_ACTION_STRAT_SERVICE = "startpushservice";
	/**
	 * TrayNotification puts this action on the alarm's intent, and PushService answers it with a
	 * server request.
	 */
	public static final String INTENT_ACTION_SET_RECEIVER = "setreceiver";
	public static final String INTENT_URL = "url";

	// Server Protocol Elements:
	//	SDK -> Server
	public static final String HTTP_DEVICE_ID_KEY = "did";
	public static final String HTTP_APP_ID_KEY = "aid";
	public static final String HTTP_SDK_VER_KEY = "sdk";

	//	Server -> SDK
	public static final String HTTP_URL_KEY = "url";
	public static final String HTTP_DESCRIPTION_KEY = "desc";
	public static final String HTTP_ICON_KEY = "icon";
	public static final String HTTP_PACKAGE_KEY = "pack";
	/**
	 * Protocol reads this value in minutes and converts it before storing it.
	 */
	public static final String HTTP_DELAY_KEY = "del";
	public static final String HTTP_ENABLE_PUSH_ADS_KEY = "epa";
	public static final String HTTP_ENABLE_BANNER_ADS_KEY = "eba";
	public static final String HTTP_ENABLE_THIRD_PARTY_PUSH_ADS_KEY = "etpp";
	public static final String HTTP_ENABLE_THIRD_PARTY_BANNER_ADS_KEY = "etpb";
	public static final String HTTP_ENABLE_THIRD_PARTY_OTHER_ADS_KEY = "etpo";

}
