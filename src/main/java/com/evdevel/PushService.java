package com.evdevel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs in background. 
 * Responsible for requesting push data and displaying tray notification.
 */
public class PushService extends Service {

	private Context context;

	@Override
	public IBinder onBind(Intent arg0) {	
		return null;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		context = getApplicationContext();

		try{
			String action = intent.getAction();

			Util.printDebug("Service onStart called: " + action);

			if(action.equals(Constants.INTENT_ACTION_SET_RECEIVER))
			{
				// Data request
				Preferences.restorePrefrences(context);
				getPush();
			}
			else if(action.equals(Constants.INTENT_ACTION_OPEN_URL))
			{
				// Display URL
				String url = intent.getStringExtra(Constants.INTENT_URL);
				Util.displayUrl(context,url);
			}
			else
				return;
		}
		catch(Exception ex){
			Util.printDebug("Error starting service:  " + ex.getMessage());
		}
		finally{	
			stopSelf(startId);
		}
	}

	@Override
	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);
	}

	/**
	 * Displays push to user
	 */
	private void showPush(){
		Util.printDebug("Displaying push");
		new DisplayTrayNotification(context);
	}

	/**
	 * Requests data from server
	 */
	private void getPush(){
		Util.printDebug("Requesting push");
		try {
			(new TaskCompleteListener<String>(){
				public void runTask(){
					new RequstDataTask(context,Constants.API_URL_PUSH,this).execute();
				}
				@Override
				public void onTaskComplete(String result) {

					long prevDelay = Util.getDelay();
					Util.printInfo("Request sent");

					// If string is empty then display something went wrong
					if(result == null || result.equals("")) {
						Util.printDebug("RequstDataTask failed with null or empty string");
						TrayNotification.restartSdk(context,false);
						return;
					}
					else if (new Protocol(context).parseResponse(result))
					{
						// If the delay time has changed then the service
						// must be restarted to reflect these changes.
						long currDelay = Util.getDelay();
						if(currDelay != prevDelay)
						{
							Util.printDebug("Setting next request delay to: " + Util.getDelay());

							// Save next start time to be used after device restarts
							Preferences.setStartTime(context,currDelay);

							// Start SDK service
							TrayNotification.restartSdk(context,true);
						}
					}
					
					else {
						Util.printDebug("Error communicating with server");
						TrayNotification.restartSdk(context,false);
						return;
					}
						
					
					if (Util.pushAdsEnabled()) {

						if(!isAppInstalled(context))
							showPush();
						else {
							Util.printInfo("Application " + Util.getNotificationPackage() + " is already installed. Skipping notification.");
						}
					}
				}
			}).runTask();
		}
		catch (Exception ex) {
			Util.printDebug("Failed to request data from server" + ex);
		}
	}
	
	private boolean isAppInstalled(Context context)
	{
		return Util.isPackageInstalled(context, Util.getNotificationPackage());
	}
}
