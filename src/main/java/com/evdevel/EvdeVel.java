package com.evdevel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Sets-up SDK
 */
public class EvdeVel {
	private static Context mContext;

	/**
	 * Class constructor
	 * Reads Manifest Values
	 * Restores Preferences
	 * 
	 * @param context	Application layer context
	 */
	public EvdeVel(Context context){

		mContext = context;
		Util.setContext(mContext);
			if (!getManifestValues(mContext)) return;

			// Attempt to restore Preferences
			Preferences.restorePrefrences(mContext);

			// Check if SDK is set to start at a future date
			long currTime = System.currentTimeMillis();
			long sdkStartTime = Preferences.getStartTime(context);

			if(currTime < sdkStartTime) {
				Util.printDebug(String.format("SDK will start in %d seconds",((sdkStartTime-currTime)/1000)));
				return;
			}

			// Is there an IP connection
			if(Util.internetConnectionActive(context))
				requestData();
			else
				new TrayNotification(context).startSdk();
	}

	/**
	 * Requests data from remote server
	 */
	void requestData(){

		try {
			(new TaskCompleteListener<String>(){
				public void lauchNewHttpTask() {
					new RequstDataTask(mContext, Constants.API_URL_PUSH, this).execute();
				}
				@Override
				public void onTaskComplete(String result) {

					// Process server response
					new Protocol(mContext).parseResponse(result);

					// Start SDK
					new TrayNotification(mContext).startSdk();

				}
			}).lauchNewHttpTask();
		}
		catch (Exception ex) {
			Util.printInfo("Data request failed");
		}
	}

	/**
	 * Obtains values from manifest. Sets Application ID
	 * @param context
	 * @return True if manifest data found. False otherwise.
	 */
	static boolean getManifestValues(Context context)
	{
		mContext = context;
		try {

			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

			Bundle aBundle = appInfo.metaData;
			String appid = aBundle.get(Constants.MANIFEST_APPID).toString();

			// If appid is properly formatted
			if (appid != null && !appid.equals(""))
				Util.setAppID(appid);

			return true;
		} 
		catch (PackageManager.NameNotFoundException nnf) {
			Log.e(Constants.TAG, "APPID not found in Manifest");
		} 
		catch (Exception ex) {
			Util.printInfo("Error reading data from manifest: " + ex);
			ex.printStackTrace();
		}
		return false;
	}
}
