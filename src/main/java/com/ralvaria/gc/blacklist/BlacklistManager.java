/*
 * Runs a singleton that polls the foreground app every 2 seconds on one low-priority background
 * thread and pauses or resumes gestures according to that app's per-app mode. getCurrentApp
 * resolves the foreground package, the polling task looks up its mode through
 * PerAppSettingsManager, and the pause flag is written through PropertiesRepository. executedPause
 * records that this manager, rather than the user, set the pause, so it only resumes pauses it
 * created. Polling runs from start until stop; the shared inputState cache it refreshes also
 * serves isKeyboardVisible.
 */
package com.ralvaria.gc.blacklist;

import android.app.ActivityManager;
import android.content.Context;

import com.ralvaria.gc.GestureControlSettingsActivity;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BlacklistManager  {
	private static final String logTag = "BlacklistManager";
	private static BlacklistManager instance;
	public static int i = 0;
	private ScheduledExecutorService scheduler;
	private boolean executedPause;
	private boolean executedHideBar;
	private String lastTask;
	private long lastKeyboardCheck;
	private ProcessUtil.InputState inputState = new ProcessUtil.InputState();
	private long lastNotificationPanelCheck;
	private boolean notificationPanelVisible;

	private BlacklistManager() {
	}

	/**
	 * Lazily creates the one shared instance; synchronized so concurrent first calls cannot build
	 * two managers.
	 */
	public static synchronized BlacklistManager getInstance() {
		if (instance == null) {
			instance = new BlacklistManager();
		}
		return instance;
	}

	public void start(final Context context) {
		// A live scheduler makes start a no-op, so repeated calls never stack polling tasks.
		if (scheduler == null || scheduler.isShutdown()) {
			ThreadFactory pridFactory = new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = Executors.defaultThreadFactory().newThread(r);
					t.setPriority(Thread.MIN_PRIORITY);
					t.setName("GMD-Blacklist");
					return t;
				}
			};
			scheduler = Executors.newSingleThreadScheduledExecutor(pridFactory);
			final PropertiesRepository prop = PropertiesRepository.getInstance(context);
			// Fixed delay means each run begins 2000 ms after the previous one ends, so runs never
			// overlap; the first run also waits 2000 ms.
			scheduler.scheduleWithFixedDelay(new Runnable() {

				@Override
				public void run() {
					try {
						// Refreshes the shared inputState cache that getCurrentApp and
						// isKeyboardVisible read.
						ProcessUtil.isKeyboardVisible(context, inputState); //update cache
						// 2000 ms is the maximum age of the cached input state before
						// getCurrentApp refreshes it again.
						String currentTask = getCurrentApp(context, 2000L);

						if (currentTask != null && currentTask != null) {
							// Once gestures are active again, this manager no longer owns a pause.
							if (!prop.getPauseGestures()) {
								executedPause = false;
							}
							// The mode is only re-evaluated when the foreground package changes,
							// so a user who resumes gestures inside an INACTIVE app is not paused
							// again until they leave and return.
							if (lastTask == null || !lastTask.equals(currentTask)) {
								lastTask = currentTask;
								BlacklistModeEnum mode = PerAppSettingsManager
										.getInstance(context).getAppSettings(currentTask);
								// No stored setting, or DEFAULT, falls back to the _default entry;
								// if that entry is also missing the mode stays null and counts as
								// not inactive.
								if (mode == null || mode == BlacklistModeEnum.DEFAULT) {
									mode = PerAppSettingsManager.getInstance(context).getAppSettings(PerAppSettingsManager.DEFAULT_APP);
								}
								
								boolean newPause = mode == BlacklistModeEnum.INACTIVE;
								boolean oldPause = PropertiesRepository.getInstance(context).getPauseGestures();

								// Only transitions act: pause when not already paused, resume only
								// a pause this manager made.
								if (newPause) {
									if (!oldPause) {
										executedPause=true;
										showToast(context, "Gestures Inactive",
												R.drawable.ic_suspend_gesture_grey600_48dp);
										prop.setPauseGestures(context, true);
										ProcessUtil.setConsumeEvents(context, false);
										GestureControlSettingsActivity.updatePause();
									}
								} else if (oldPause) {
									// only resume gestures that were paused by this manager
									if(executedPause) {
										executedPause=false;
										showToast(context, "Gestures Active",
												R.drawable.ic_gesture_grey600_48dp);
										prop.setPauseGestures(context, false);
										GestureControlSettingsActivity.updatePause();
									}
								}

							}
						}
					} catch (Exception e) {
						// An exception escaping run would cancel all later runs of a fixed-delay
						// task, so it is logged and swallowed to keep polling alive.
						SLF.e(logTag, e);
					}
				}
			}, 2000L, 2000L, TimeUnit.MILLISECONDS);
		}
	}

	public void checkAppAsync(Context context) {
	}


	/**
	 * Returns LOCKSCREEN_APP while the screen is locked so the lock screen has its own setting.
	 * When VersionUtil.isLollipop holds, it reads the cached inputState, refreshing it first only
	 * if older than inactivityTimestamp ms (e.g. 2000 allowed, 2500 old: refresh). Otherwise it
	 * asks ActivityManager for the top task and returns null when none is reported.
	 */
	public String getCurrentApp(Context context, long inactivityTimestamp) {
		String currentTask;
		if (PropertiesRepository.getInstance(context).isScreenLocked()) {
			currentTask = PerAppSettingsManager.LOCKSCREEN_APP;
		} else {
			if (VersionUtil.isLollipop()) {
				if (System.currentTimeMillis() - inputState.getTimestamp() > inactivityTimestamp) {
					ProcessUtil.isKeyboardVisible(context, inputState); //update cache
				}
				currentTask = inputState.getCurrentApp();
			} else {
				List<ActivityManager.RunningTaskInfo> recentList =
						((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
				if (recentList != null && !recentList.isEmpty()) {
					currentTask = recentList.get(0).topActivity.getPackageName();
				} else {
					currentTask = null;
				}
			}
		}
		return currentTask;
	}
	

	/**
	 * The toast is shown only when blacklist notifications are enabled in PropertiesRepository.
	 */
	private void showToast(Context context, String text, int image) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		if(prop.getShowBlacklistNotification()) {
			UIHandler.showGestureToast(context, text, image);
		}
	}

	/**
	 * Clearing the field lets a later start build a fresh executor, since a shut-down one cannot
	 * be reused.
	 */
	public void stop() {
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
	}

	/**
	 * True while a pause set by this manager is outstanding; cleared on its own resume or when the
	 * poll sees gestures unpaused.
	 */
	public boolean isExecutedPause() {
		return executedPause;
	}
	
	/**
	 * Reads only the cached inputState, so the value is as fresh as the last poll or getCurrentApp
	 * refresh.
	 */
	public boolean isKeyboardVisible(Context context) {
		return inputState.isKeyboardVisible();
	}

	/**
	 * Queries ProcessUtil at most once per 1000 ms and returns the cached value in between; calls
	 * at 0 and 600 ms make one query, a call at 1000 ms makes another.
	 */
	public boolean isNotificationPanelVisible(Context context) {
		long now = System.currentTimeMillis();
		if (now - lastNotificationPanelCheck >= 1000L) {
			lastNotificationPanelCheck = now;
			notificationPanelVisible = ProcessUtil.isNotificationPanelVisible(context);
			lastNotificationPanelCheck = System.currentTimeMillis();
		}
		return notificationPanelVisible;
	}
}
