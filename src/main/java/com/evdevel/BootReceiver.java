package com.evdevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver class starts EvdeVel when the device boots
 * 
 */
public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent){
		try{
			new EvdeVel(context);
		}
		catch(Exception ex){
			Util.printDebug("Error occured while starting BootReciver. " + ex.getMessage());
		}
	}
}
