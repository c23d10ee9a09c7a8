package com.ralvaria.gc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Booter extends BroadcastReceiver {
    static final String TAG = "GestureControl";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the boot-completed broadcast starts anything; every other action is ignored.
        if (intent.getAction()
                .equals("android.intent.action.BOOT_COMPLETED")) {
            // start service if it's enabled in GC prefs
            SharedPreferences p = context.getSharedPreferences(TAG,
                    Context.MODE_PRIVATE);
            Log.d(TAG, "Booted....");
            // A missing "service" key counts as enabled, but a missing "startOnBoot" key counts as
            // off, so nothing starts at boot until that key is set to true.
            if (p.getBoolean("service", true) && p.getBoolean("startOnBoot", false)) {
                Log.d(TAG, "starting service....");
                BackgroundService.start(context);
            } else {
                Log.d(TAG, "pffff service false....");
            }

        }
    }


}
