package com.ralvaria.gc.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * This class contains support methods for the Status Bar.
 */
public class StatusBarUtil extends Handler {


	private boolean locked;
	private boolean attached;
	private static StatusBarUtil instance = null;
	private static View rotationLockView;
	private Context context;
	/**
	 * Time in milliseconds when the overlay was last added or removed, 0 if never.
	 */
	private static long lastChangeTimeStamp;

	private StatusBarUtil(Looper looper) {
		super(looper);
	}


	public void setContext(Context context) {
		this.context = context;
	}


	@Override
	public void handleMessage(Message msg) {

		int arg1 = msg.arg1;
		// Toggle messages alternate: with no overlay shown one is added, otherwise the existing
		// overlay is removed. Hide messages (arg1 == 1) always keep the overlay shown.
		boolean hideBar = arg1 == 1 || !locked;

		// The view is static and built once with the first context, then reused for every add and
		// remove.
		if (rotationLockView == null) {
			rotationLockView = new View(context);
		}

		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		if (!hideBar) {
			if (attached) {
				// Remove the locked view from the window
				wm.removeView(rotationLockView);
			}

			attached = false;
			locked = false;
			lastChangeTimeStamp = System.currentTimeMillis();
		} else {

			// Define the overlay layout parameters
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSPARENT);

			// Position the locked view to be at the top right of the screen
			params.gravity = Gravity.TOP | Gravity.RIGHT;

			// Keep the view small
			params.height = 10;
			// TYPE_SYSTEM_ALERT requires the overlay window permission. FLAG_NOT_TOUCHABLE lets
			// touches pass through the 10x10 view.
			params.width = 10;

			if (locked) {
				// Update the layout of the locked view
				wm.updateViewLayout(rotationLockView, params);
			} else {

				// Add the locked view to the window
				wm.addView(rotationLockView, params);

				// Put the system bars into low profile mode
				rotationLockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

				attached = true;
				locked = true;
				lastChangeTimeStamp = System.currentTimeMillis();
			}
		}
	}


	private static void initInternal(Context context) {
		if (instance == null) {
			// The handler runs on the main looper, so the window changes happen on the UI thread
			// whatever thread posts the message.
			instance = new StatusBarUtil(context.getMainLooper());
			instance.setContext(context);
		}
	}


	public static void init(Context context) {
		initInternal(context);
	}


	public static long getLastChangeTimestamp() {
		return lastChangeTimeStamp;
	}


	public static synchronized void hideBar() {
		// No-op until init has been called.
		if (instance == null) return;
		Message msg = instance.obtainMessage();
		msg.arg1 = 1;
		instance.sendMessage(msg);
	}


	public static void toggleBar() {
		if (instance == null) return;
		Message msg = instance.obtainMessage();
		msg.arg1 = 0;
		instance.sendMessage(msg);
	}

}
