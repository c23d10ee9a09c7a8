package com.ralvaria.gc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for clicks on the notification; it currently performs no action.
 *
 */
public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Prints 0 to standard output and does nothing more on a click.
	    int aa = 0;
	    System.out.println(aa);
	}

}
