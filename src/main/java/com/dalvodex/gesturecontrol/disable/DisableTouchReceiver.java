/*
 * Copies the boolean "active" extra of each received broadcast into the shared DisableManager
 * flag; a missing extra counts as false and re-enables gestures.
 */
package com.dalvodex.gesturecontrol.disable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 禁用触控广播接受者
 */
public class DisableTouchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean active = intent.getBooleanExtra("active", false);
            DisableManager.getInstance().setDisableTouchBroudcast(active);
    }
}
