/*
 * Keeps a started Android service alive under static control. start() sets up logging and launches
 * the service, keeping the launch intent in a static field that also serves as the running flag.
 * stop() sets a static flag, stops the service and drops the intent. onCreate starts a thread that
 * sleeps in one-second steps until that flag or the instance's destroyed flag is set, and
 * onDestroy sets the latter.
 */
package com.dalvodex.gesturecontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Arrays;

public class KeepAliveService extends Service {
	static final String TAG = "GestureControl";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs when started.
		return null;
	}

	private static Intent intent = null;
	private static boolean stopService = false;
	private volatile boolean destroyed;

	public static boolean start(Context context) {
		stopService = false;
		SLF.init(context);
		SLF.v("KeepAliveService start, intent=", intent);
		// Only the first start() after a stop() launches the service; later calls just log and
		// return true.
		if (intent == null) {
			intent = new Intent(context, KeepAliveService.class);
			context.startService(intent);
		}
		return true;
	}

	public static void stop(Context context) {
		SLF.v("KeepAliveService stop, intent=", intent);
		SLF.v("KeepAliveService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));
		if (intent != null) {
			stopService = true;
			context.stopService(intent);
			intent = null;
		}
	}
	
	public static void restart(Context context) {
		stop(context);
		start(context);
	}

	public static boolean isRunning() {
		return intent != null;
	}

	@Override
	public void onCreate() {
		// waits on its own thread until stop() sets the flag or this service is destroyed
		new Thread() {
			@Override
			public void run() {
				while (!stopService && !destroyed) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		destroyed = true;
	}
}
