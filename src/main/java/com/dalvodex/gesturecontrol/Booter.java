/*
 * On boot completion, starts BackgroundService only if both the "service" and "autostart"
 * preferences in the SharedPreferences file named by TAG are true, each defaulting to true when
 * missing. Other broadcasts are ignored.
 */
package com.dalvodex.gesturecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Booter extends BroadcastReceiver {
	static final String TAG = "GestureControl";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
	    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
	    	SharedPreferences settings = context.getSharedPreferences(TAG, 0);
	    	Log.d(TAG, "Booted....");
	        
	    	if (settings.getBoolean("service", true) && settings.getBoolean("autostart", true)) {
	    		Log.d(TAG, "starting service....");
	    		BackgroundService.start(context);
	        } else {
	        	Log.d(TAG, "pffff service false....");
	        }
	    }
	}
}
