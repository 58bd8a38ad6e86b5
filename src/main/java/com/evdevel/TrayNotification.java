package com.evdevel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TrayNotification {
	private Runnable startSdkTask;
	private static Context context;

	public TrayNotification(Context ctx) {
		context = ctx;

		startSdkTask = new Runnable(){
			@Override
			public void run() {
				Util.printDebug("in run");
				restartSdk(context,true);
			}
		};
	}

	/**
	 * Initialize SDK restart timer. 
	 * With an active connection the persistent start time is honoured; otherwise
	 * the timer is set using the configured delay only.
	 */
	void startSdk() {

		Util.printInfo("Initialising SDK");
		if (Util.internetConnectionActive(context)) restartSdk(context, true);
		else {
			try {
				restartSdk(context, false);
			}
			catch (Exception e) { 
				Util.printDebug(e.getMessage()); 
			}
		}
	}

	/**
	 * Restarts SDK utilizing Android Alarm Manager. 
	 * Defaults to starting service after the configured delay, unless the
	 * persistent start-time is set. 
	 */
	static void restartSdk(Context ctx, boolean startServiceImmediately){
		
		Util.printDebug("Restart SDK: " + startServiceImmediately);
		context = ctx;
		long start_time = 0;
		
		// If parameter is true then a persistent start time in the future
		// delays the first run of the service until that time
		if(startServiceImmediately)
		{
			long sdkStartTime = Preferences.getStartTime(context);
			if(sdkStartTime != 0)
			{

				long currTime = System.currentTimeMillis();
				if(currTime < sdkStartTime)
				{
					start_time = sdkStartTime - currTime; 
					Util.printInfo("SDK will restart after " + start_time + " ms");
					Util.printDebug("Time difference : " + (start_time / 60000) + " min");
				}	
			}
		}
		
		try{
			Intent intent = new Intent(ctx, PushService.class);	
			intent.setAction(Constants.INTENT_ACTION_SET_RECEIVER);

			PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, 0);
			long interval_time = Util.getDelay();	
			long sdkStartTime = (start_time == 0)? interval_time : start_time;
			
			// First run after sdkStartTime, then repeat every interval_time
			AlarmManager alarmManager = (AlarmManager)(ctx.getSystemService(Context.ALARM_SERVICE));
			alarmManager.setInexactRepeating(
					AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis() + sdkStartTime, 
					interval_time,
					pendingIntent);
			Util.printDebug("SDK will start after " + sdkStartTime + " ms");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
