/*
 * Once started, this polls the foreground task every second and applies per-app blacklists to the
 * gesture settings: pause gestures, hide the system bar, or disable trigger areas. Each tick reads
 * the top task's package and closes the settings screen when another app is in front. It then
 * compares the package with each blacklist, changing settings only when the current state differs.
 * The flags executedPause and executedHideBar record changes this manager made itself, so leaving
 * a blacklisted app undoes only those. start and stop control the single scheduler, and
 * isKeyboardVisible caches its answer for a second.
 */
package com.dalvodex.gesturecontrol.blacklist;

import android.app.ActivityManager;
import android.content.Context;

import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BlacklistManager {
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls share one
	 * instance.
	 */
	private static BlacklistManager instance;
	
	/**
	 * Null or shut down means the next start call builds a new executor; otherwise start does
	 * nothing.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Package handled by the last tick; ticks end early while it is unchanged, so each foreground
	 * change is processed once.
	 */
	private String lastTask;
	/**
	 * Set only when this manager paused gestures, so a pause the user chose is not undone on
	 * leaving a blacklisted app.
	 */
	private boolean executedPause;
	/**
	 * Same idea for the system bar: it is shown again only if this manager hid it.
	 */
	private boolean executedHideBar;
	private GestureControlSettingsActivity settingsActivity;
	public static int i = 0;
	
	private BlacklistManager() {
		
	}


	public static synchronized BlacklistManager getInstance() {
		if (null == instance) {
			instance = new BlacklistManager();
		}
		return instance;
	}
	
	public void setSettingsActivity(GestureControlSettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	public GestureControlSettingsActivity getSettingsActivity() {
		return settingsActivity;
	}
	
	/**
	 * Calling this while the scheduler runs adds no second poller. The first tick comes after one
	 * second, then each one a second after the last one ends.
	 */
	public void start(final Context context) {
		if (scheduler == null || scheduler.isShutdown()) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			final PropertiesRepository prop = PropertiesRepository.getInstance(context);
			
			// The single thread and fixed delay mean ticks never overlap, so the fields below are
			// only changed by one tick at a time.
			scheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					try {
						// 获取Top activity
						ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> rti = mActivityManager
								.getRunningTasks(1);
						if (rti == null || rti.isEmpty()) {
							return;
						}

						String currentTask = null;
						try {
							currentTask = rti.get(0).topActivity.getPackageName();
							// Our own package becomes null so the tick ends without touching
							// lastTask. Example: app A, then the settings screen, then A again
							// leaves lastTask at A, so nothing is reapplied.
							if (currentTask.equals(context.getPackageName())) {
								currentTask = null;
							} else {
								// 其它程序位于前台时，关闭设置界面（LaunchPad除外）
								if (settingsActivity != null && 
										!rti.get(0).topActivity.getClassName().contains("LaunchPad")) {
									settingsActivity.finish();
									settingsActivity = null;
								}
							}
						} catch (Exception e) {
							SLF.e("BlacklistManager currentTask", e);
						}
						
						// Example: lastTask "x" and top package "x" returns here; a new package
						// "y" goes on and becomes lastTask.
						if (currentTask == null || (lastTask != null && lastTask.equals(currentTask))) {
							return;
						}
						lastTask = currentTask;
						
						boolean pause = false;
						for (Launch launch : LaunchListRepository.getInstance().getLaunchList(
								context, BlacklistTypeEnum.BLACKLIST_PAUSE)) {
							if (launch.getApplicationPackage().equals(currentTask)) {
								pause = true;
								break;
							}
						}
						
						// The setting is read afresh each tick, so a pause set elsewhere is seen
						// and not applied twice.
						boolean isPause = PropertiesRepository.getInstance(context).getPauseGestures();
						if (pause) {
							if (!isPause) {
								executedPause = true;
								
								showToast(context, 
										"GMD 黑名单\n手势已关闭", R.drawable.ic_pause);
								prop.setPauseGestures(context, true);
								ProcessUtil.setConsumeEvents(context, false);
								GestureControlSettingsActivity.updatePause();
							}
						} else {
							// Gestures resume only if paused now and the pause came from this
							// manager.
							if (isPause && executedPause) {
								executedPause = false;
								
								showToast(context, 
										"GMD 黑名单\n手势已打开", R.drawable.ic_pause);
								prop.setPauseGestures(context, false);
								GestureControlSettingsActivity.updatePause();
							}
						}
						
						boolean hideBar = false;
						for (Launch launch : LaunchListRepository.getInstance().getLaunchList(
								context, BlacklistTypeEnum.BLACKLIST_HIDE_BAR)) {
							if (launch.getApplicationPackage().equals(currentTask)) {
								hideBar = true;
								break;
							}
						}
						
						// The bar counts as hidden whenever it is not visible, whoever hid it.
						boolean isBarHide = !SystemBarUtil.isSystemBarVisible(context);
						
						if (hideBar) {
							if (!isBarHide) {
								executedHideBar = true;
								
								showToast(context, 
										"GMD 黑名单\n状态栏已关闭", R.drawable.ic_bar);
								SystemBarUtil.hideSystemBar(context, false);
							}
						} else {
							if (isBarHide && executedHideBar) {
								executedHideBar = false;
								
								// executedHideBar is cleared even when this check fails, so a
								// later non-blacklisted app will not try again.
								if (VersionUtil.isFullVersion(context)) {
									showToast(context, 
											"GMD 黑名单\n状态栏已打开", R.drawable.ic_bar);
									SystemBarUtil.showSystemBar(context, false);
								}
							}
						}
						
						
						boolean disableTrigger = false;
						for (Launch launch : LaunchListRepository.getInstance().getLaunchList(
								context, BlacklistTypeEnum.BLACKLIST_TRIGGER)) {
							if (launch.getApplicationPackage().equals(currentTask)) {
								disableTrigger = true;
								break;
							}
						}
						
						// Unlike pause and bar, no flag guards this: any non-blacklisted app turns
						// triggers back on, even if they were off already.
						boolean isTriggerOn = prop.getTriggersEnabled();
						if (disableTrigger) {
							if (isTriggerOn) {
								showToast(context, 
										"GMD 黑名单\n触发区域已关闭", R.drawable.ic_bar);
								prop.setTriggersEnabled(false);
							}
						} else {
							if (!isTriggerOn) {
								showToast(context, 
										"GMD 黑名单\n触发区域已打开", R.drawable.ic_bar);
								prop.setTriggersEnabled(true);
							}
						}
						
					} catch (Exception e) {
						// Catching everything keeps the schedule alive, because a scheduled task
						// that throws gets no further runs.
						SLF.e("BlacklistManager", e);
					}
				}
					
			}, 1000, 1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * The notification setting only decides whether the toast shows; callers change state either
	 * way.
	 */
	private void showToast(Context context, String text, int icon) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		
		if (prop.getShowBlacklistNotification()) {
			UIHandler.showGestureToast(context, text, icon);
		}
	}
	
	/**
	 * shutdown lets a running tick finish; lastTask and both flags are kept for the next start.
	 */
	public void stop() {		
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
	}
	
	
	public boolean isExecutedPause() {
		return executedPause;
	}

	private long lastKeyboardCheck;
	private boolean keyboardVisible;
	
	/**
	 * A second or more since the last check queries again; lastKeyboardCheck starts at zero, so
	 * the first call always queries.
	 */
	public boolean isKeyboardVisible(Context context) {
		long current = System.currentTimeMillis(); 
		if (current - lastKeyboardCheck >= 1000l) {
			lastKeyboardCheck = current;
			keyboardVisible = ProcessUtil.isKeyboardVisible(context);
		}
		return keyboardVisible;
	}
	
	
	public void checkAppAsync(Context context) {
	}
}
