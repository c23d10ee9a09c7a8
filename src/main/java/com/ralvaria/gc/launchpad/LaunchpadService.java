package com.ralvaria.gc.launchpad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.ApplicationThemeEnum;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

/**
 * Shows the launchpad of the launch that the listener gives (a MainLaunchpadView over the screen)
 * until it is stopped. LaunchExecutor sets the listener before it starts the service; the
 * launchpad settings edit the same launch through it.
 */
public class LaunchpadService extends Service {

	private static LaunchPropertiesListener launchPropertiesListener;

	private MainLaunchpadView launchpadView;

	public static void setLaunchPropertiesListener(LaunchPropertiesListener listener) {
		launchPropertiesListener = listener;
	}

	public static LaunchPropertiesListener getLaunchPropertiesListener() {
		return launchPropertiesListener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each start shows the launchpad anew, for the listener's launch as it is now.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		removeLaunchpadView();

		if (launchPropertiesListener == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		SLF.v("LaunchpadService show");
		// The application's theme, as its screens have it.
		int theme = PropertiesRepository.getInstance(this).getApplicationTheme() == ApplicationThemeEnum.DARK ? R.style.Theme_Dark
				: R.style.Theme_Light;
		launchpadView = new MainLaunchpadView(new ContextThemeWrapper(this, theme), launchPropertiesListener);

		@SuppressWarnings("deprecation")
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
		getWindowManager().addView(launchpadView, params);
		ProcessUtil.setLaunchPadStarted(true);

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		removeLaunchpadView();
		super.onDestroy();
	}

	private void removeLaunchpadView() {
		if (launchpadView != null) {
			getWindowManager().removeView(launchpadView);
			launchpadView = null;
			ProcessUtil.setLaunchPadStarted(false);
		}
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}
}
