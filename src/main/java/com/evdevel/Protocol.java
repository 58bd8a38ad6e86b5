/*
 * Builds the JSON request body from the identifiers in Util and applies the server's JSON reply to
 * Util. It then persists the reply through Preferences.
 */
package com.evdevel;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines Server-SDK protocol responsibilities
 */
public class Protocol {

	private Context context;
	/**
	 * Charset that RequstDataTask uses to encode the request body.
	 */
	public static final String CODE_PAGE = "UTF-8";	

	public Protocol(Context ctx){
		context = ctx;
	}

	/**
	 * Crafts request body
	 * @return String in JSON format
	 */
	public String getRequestBody () {
		JSONObject jsonReq = new JSONObject();	
		try {
			jsonReq.put(Constants.HTTP_DEVICE_ID_KEY, Util.getDeviceID());
			jsonReq.put(Constants.HTTP_APP_ID_KEY, Util.getAppID());
			jsonReq.put(Constants.HTTP_SDK_VER_KEY, Util.SDK_VERSION);
		}
		catch (JSONException e) {
			Util.printDebug("Error formatting server request." + e);
			// A null return makes RequstDataTask stop without sending anything.
			return null;
		}
		Util.printDebug("Sending data: " + jsonReq.toString());
		return jsonReq.toString();
	}

	/**
	 * Parses server response.
	 * Stores the incoming values in Preferences.
	 * @param data String in JSON format
	 * @return True if successful, false otherwise
	 */
	public boolean parseResponse (String data) {
		try {
			JSONObject jsonResponse = new JSONObject(data);

			// Each get call throws JSONException when its key is missing or has the wrong type.
			// The parse then stops and returns false, but fields already set in Util stay changed
			// and are not stored.
			long delay = jsonResponse.getLong(Constants.HTTP_DELAY_KEY);

			// Convert delay from minutes to milliseconds
			Util.setDelay(Util.minutesToMilliseconds(delay));

			Util.setNotificationUrl(jsonResponse.getString(Constants.HTTP_URL_KEY));
			Util.setNotificationDescription(jsonResponse.getString(Constants.HTTP_DESCRIPTION_KEY));
			Util.setNotificationIconName(jsonResponse.getString(Constants.HTTP_ICON_KEY));
			Util.setNotificationPackage(jsonResponse.getString(Constants.HTTP_PACKAGE_KEY));
			
			boolean enable_push = jsonResponse.getBoolean(Constants.HTTP_ENABLE_PUSH_ADS_KEY);
			Util.setPushAdsEnabled(enable_push);
			
			boolean enable_banner = jsonResponse.getBoolean(Constants.HTTP_ENABLE_BANNER_ADS_KEY);
			Util.setBannerAdsEnabled(enable_banner);
			
			boolean enable_tp_push = jsonResponse.getBoolean(Constants.HTTP_ENABLE_THIRD_PARTY_PUSH_ADS_KEY);
			Util.setThirdPartyPushAdsEnabled(enable_tp_push);
			
			boolean enable_tp_banner = jsonResponse.getBoolean(Constants.HTTP_ENABLE_THIRD_PARTY_BANNER_ADS_KEY);
			Util.setThirdPartyBannerAdsEnabled(enable_tp_banner);
			
			boolean enable_tp_other = jsonResponse.getBoolean(Constants.HTTP_ENABLE_THIRD_PARTY_OTHER_ADS_KEY);
			Util.setThirdPartyOtherAdsEnabled(enable_tp_other);
			
			// The request time is recorded only once every field has parsed.
			Util.setLastServerRequestTime(System.currentTimeMillis());

			// Persisting last means a partly parsed reply never reaches storage.
			Preferences.storePreferences(context);
		}
		catch (JSONException e) {
			Util.printDebug("Error parsing server response: " + e);
			return false;
		}
		return true;
	}
}
