/*
 * Turns the boolean "active" extra of a received broadcast into this receiver's entry in
 * DisableManager's disable set; the extra counts as false when absent.
 */
package com.ralvaria.gc.disable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisableTouchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean active = intent.getBooleanExtra("active", false);
		DisableManager.getInstance().setDisableTouchBroadcast(getClass(), active);
	}
}
