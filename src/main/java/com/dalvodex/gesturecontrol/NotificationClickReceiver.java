/*
 * Handles a broadcast by printing 0 to standard output, reading neither the context nor the
 * intent.
 */
package com.dalvodex.gesturecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int aa = 0;
        System.out.println(aa);
    }
}
