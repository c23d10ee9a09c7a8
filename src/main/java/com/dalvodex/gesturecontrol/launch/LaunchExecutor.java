/*
 * Carries out a configured launch, which may be an app, a shortcut, a launchpad screen or a system
 * action, by calling the matching platform API. execute is the entry point. It blocks expired
 * trial builds, throttles gesture-driven calls, shows feedback and gates lite-version features,
 * then switches on the launch type to one of the execute helpers. Several helpers try a command
 * through the root context and fall back to a plain platform call when that throws, and some do
 * the reverse. The only mutable state is the time of the last accepted gesture, which the throttle
 * reads and writes.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.overlay.PathViewManager;
import com.dalvodex.gesturecontrol.parser.SpenEventParser;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.RootAppUtil;
import com.dalvodex.gesturecontrol.util.RootAppUtil.RootContext;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.view.AlertActivity;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

/** Executes Launch based on it's type, invokes Android API methods to perform actions. */
public class LaunchExecutor {
	/**
	 * Time in ms of the last gesture-driven execution that passed the throttle. Starting at 0
	 * makes the first gesture pass, since now minus 0 is far above 400.
	 */
	private static long lastGestureTime = 0;
	static boolean hb = false;

	/** From {@link Launch} carry out specific action based on getData() */
	public static boolean execute(final Context context, final Launch launch,
			final LaunchContextEnum launchContext, CustomGesture gesture) {
		boolean result = false;

		// An expired trial never executes anything. The alert text depends on whether the full
		// build is installed, and false is returned after resetFullCheck.
		if (VersionUtil.isExpiredTrialVersion(context)) {
			if (VersionUtil.isSpenFullInstalled(context)) {
				UIHandler
						.showBuyAlert(
								context,
								"This Beta version requires latest full version from Play Store. Please update full version from Play Store in order to continue using this Beta version.");
			} else
				UIHandler
						.showBuyAlert(
								context,
								"This development version expired. Please uninstall and fresh install again if you need more time to evaluate it.");

			VersionUtil.resetFullCheck();
			return result;
		}

		// minimum 400ms between gesture execution to avoid launching multiple
		// applications
		// when device doesn't conform to standards and generates multiple
		// interrupts
		if (launchContext == LaunchContextEnum.GESTURE) {
			long now = System.currentTimeMillis();

			// The check is measured from the last accepted gesture, because rejected calls return
			// before updating it. With last=10,000, a call at 10,250 gives 250 < 400 and returns
			// false; a call at 10,450 passes and becomes the new reference. Math.abs also rejects
			// a clock that stepped back by less than 400 ms.
			if (Math.abs(now - lastGestureTime) < 400) {
				return result;
			}

			lastGestureTime = now;

			if (PropertiesRepository.getInstance(context).getVibrateOnGesture()) {
				UIHandler.vibrate(context,
						PropertiesRepository.getInstance(context)
								.getVibrationStrength());
			}

			// Launchpad opens and the next/previous cycle actions skip the generic toast, since
			// cycleApplication shows its own app indicator for those. ALT_TAB is not excluded, so
			// it still gets the generic toast.
			if (launch != null
					&& launch.getData() != null
					&& (launch.getType() == LaunchTypeEnum.LAUNCHPAD
							|| launch.getData().equals(
									ActionEnum.APP_NEXT.name()) || launch
							.getData().equals(ActionEnum.APP_PREVIOUS.name()))) {
				// do not show generic toast
			} else {
				// A known gesture gets its own toast. Otherwise the launch title and icon are
				// shown, and EMPTY or null launches show nothing.
				if (gesture != null) {
					UIHandler
							.showGestureToast(context,
									gesture);
				} else if (launch != null
						&& launch.getType() != LaunchTypeEnum.EMPTY) {
					UIHandler.showGestureToast(context, launch.getTitle(context).toString(), launch.getIcon(context));
				}
			}

			// Lite builds only run default gestures. A custom gesture gets a buy alert naming it
			// and returns false before the action runs. This gate applies only in the GESTURE
			// context; executeAction has its own per-action gate.
			if ((!VersionUtil.isFullVersion(context))
					&& (gesture != null)
					&& (!gesture.isDefaultGesture())) {
				UIHandler
						.showBuyAlert(
								context,
								"自定义手势："+gesture.getDisplayName(context)+"\n\nCustom gestures are disabled in Lite version. Please upgrade and support further development.\n\nIf Google Play is not available in your country you can buy Key to unlock Lite version using PayPal.\nPlease enter your Google account email address when buying with PayPal.");
				return result;
			}
		}

		// execute action
		try {
			// Helper exceptions are logged and turned into false. This covers an unknown action
			// name rejected by valueOf, a malformed shortcut URI and a missing root context
			// without a fallback. A null launch counts as success.
			if (launch != null) {
				// Switching on a null type throws NullPointerException, which ends up as false. A
				// type with no case leaves result false.
				switch (launch.getType()) {
				case LAUNCHPAD:
					result = executeLaunchpad(context, launch);
					break;
				case ACTION:
					result = executeAction(context, launch, launchContext);
					break;
				case SHORTCUT:
					result = executeShortcut(context, launch);
					break;
				case APPLICATION:
					result = executeApplication(context, launch);
					break;
				case EMPTY:
					result = true;
					break;
				}
			} else {
				result = true; // unknown
			}

		} catch (Exception e) {
			SLF.e("LaunchExecutor.execute", e);
			result = false;
		}
		return result;
	}

	/**
	 * Data names a LaunchpadTypeEnum constant. Null data, or an unknown name whose valueOf throws,
	 * leaves CENTER, so data "XYZ" opens the CENTER activity. The start goes through the root
	 * startActivity command with the intent URI first and falls back to a direct start. Returns
	 * false whichever path ran.
	 */
	private static boolean executeLaunchpad(Context context, Launch launch) {
		LaunchpadTypeEnum type = LaunchpadTypeEnum.CENTER;
		if (launch.getData() != null) {
			try {
				type = LaunchpadTypeEnum.valueOf(launch.getData());
			} catch (Exception e) {
			}
		}

		// NEW_TASK lets the start succeed from a context that is not an activity, such as a
		// service.
		Intent intent = new Intent(context,
				type.getActivityClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			RootContext rootCtx = RootAppUtil.getRootContext(context);
			rootCtx.runCommand("startActivity " + intent.toURI());
		} catch (Exception e) {
			context.startActivity(intent);
		}

		return false;
	}

	/**
	 * A launch backed by a recent task is brought back by restoreTask with a null action, which
	 * suppresses the slide animation. Otherwise the application intent is started single-top in a
	 * new task, root first and direct as fallback. Returns true; an exception from the direct
	 * start reaches execute.
	 */
	private static boolean executeApplication(Context context, Launch launch) {
		if (launch.getRecentTask() != null) {
			restoreTask(context, launch.getRecentTask(), null);

		} else {
			Intent intent = launch.getApplicationIntent(context);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				RootContext rootCtx = RootAppUtil.getRootContext(context);
				rootCtx.runCommand("startActivity " + intent.toURI());
			} catch (Exception e) {
				context.startActivity(intent);
			}
		}

		return true;
	}

	/**
	 * Data must hold an intent URI string. A malformed one makes parseUri throw
	 * URISyntaxException, which execute turns into false. force=true lets a failed direct start
	 * retry through root.
	 */
	private static boolean executeShortcut(Context context, Launch launch)
			throws URISyntaxException {
		Intent intent = Intent.parseUri(launch.getData(), 0);
		startActivity(context, intent, true, false);
		return true;
	}

	/**
	 * The direct start is tried first. Only when it throws and force is set does the root command
	 * run. Failures on both paths are only logged, so callers cannot tell whether anything
	 * started.
	 */
	private static void startActivity(Context context, Intent intent,
			boolean force, boolean singleTop) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (singleTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try {
			context.startActivity(intent);

		} catch (Exception e) {
			SLF.d("startActivity  (method1): " + e.getMessage());
			if (force) {
				try {
					RootContext rootCtx = RootAppUtil.getRootContext(context);
					rootCtx.runCommand("startActivity " + intent.toURI());
				} catch (Exception ex) {
					SLF.d("startActivity (method2): " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Data must be an ActionEnum constant name, otherwise valueOf throws IllegalArgumentException
	 * and execute reports false.
	 */
	private static boolean executeAction(Context context, Launch launch,
			LaunchContextEnum launchContext) throws Exception {
		boolean result = true;
		ActionEnum action = ActionEnum.valueOf(launch.getData());

		// Lite builds allow exactly eight actions: LONG_SEARCH, TOGGLE_BAR, BACK, HOME, APP_NEXT,
		// APP_PREVIOUS, ALT_TAB and SCREEN_OFF. Any other action shows a buy alert and returns
		// true without running.
		if ((!VersionUtil.isFullVersion(context)) && (action != ActionEnum.LONG_SEARCH)
				&& (action != ActionEnum.TOGGLE_BAR) && (action != ActionEnum.BACK)
				&& (action != ActionEnum.HOME) && (action != ActionEnum.APP_NEXT)
				&& (action != ActionEnum.APP_PREVIOUS) && (action != ActionEnum.ALT_TAB)
				&& (action != ActionEnum.SCREEN_OFF)) {
			UIHandler
					.showBuyAlert(
							context,
							"Custom actions are enabled only in FULL version. Please upgrade and support further development.\n\nIf Google Play is not available in your country you can buy key to unlock Lite version directly from me using PayPal.\nPlease enter your Google account email address when buying with PayPal.");

			return result;
		}

		// Each case takes its helper's return value. An action without a case keeps the initial
		// true.
		switch (action) {
		case HOME:
			result = home(context);
			break;
		case KILL:
			result = killCurrentApp(context);
			break;
		case BACK:
			result = back(context);
			break;
		case FORWARD:
			result = forward(context);
			break;
		case RECENT:
			result = recentApps(context);
			break;
		case RECENT_LIST:
			result = recentAppsList(context);
			break;
		case MENU:
			result = menu(context);
			break;
		// SystemBarUtil receives mode 0 for the notification panel and mode 1 for the settings
		// panel.
		case NOTIFICATION_PANEL:
			result = notificationPanel(context, 0);
			break;
		case SETTINGS_PANEL:
			result = notificationPanel(context, 1);
			break;
		case TOGGLE_BAR:
			result = toggleBar(context);
			break;
		case PAUSE_GC:
			result = pauseGestures(context);
			break;
		case EXIT_GC:
			result = exitGestureControl(context);
			break;
		case SCREEN_OFF:
			result = screenOff(context);
			break;
		case POWER_MENU:
			result = globalActionMenu(context);
			break;
		case MEDIA_PLAY:
		case MEDIA_PAUSE:
		case MEDIA_STOP:
		case MEDIA_CLOSE:
		case MEDIA_PLAY_PAUSE:
		case MEDIA_PREVIOUS:
		case MEDIA_NEXT:
			result = media(context, action);
			break;
		case ALT_TAB:
		case APP_PREVIOUS:
		case APP_NEXT:
			result = cycleApplication(context, action);
			break;
		case VOLUME:
		case VOLUME_MEDIA:
			result = volume(context, action);
			break;
		case SEARCH:
			result = search(context);
			break;
		case LONG_SEARCH:
			result = searchLongPress(context);
			break;
		case SEARCH_VOICE:
			result = voiceSearch(context);
			break;
		case INPUT_METHOD:
			result = inputMethod(context, launchContext);
			break;
		case SAMSUNG_GESTURE:
			result = samsungGesture(context, launchContext);
			break;
		case TOGGLE_ROTATION:
			result = toggleRotation(context, launchContext);
			break;
		case TOGGLE_WIFI:
			result = toggleWiFi(context, launchContext);
			break;
		case TOGGLE_BLUETOOTH:
			result = toggleBluetooth(context, launchContext);
			break;
		case TOGGLE_SOUND:
			result = toggleSound(context, launchContext);
			break;
		case PAGE_TOP:
			result = pageTop(context, launchContext);
			break;
		case PAGE_END:
			result = pageEnd(context, launchContext);
			break;
		case PAGE_UP:
			result = pageUp(context, launchContext);
			break;
		case PAGE_DOWN:
			result = pageDown(context, launchContext);
			break;
		case SAMSUNG_MULTIWINDOW:
			result = samsungMultiwindow(context, launchContext);
			break;
		case SAMSUNG_SNOTE:
			result = samsungSNote(context);
			break;
		case SAMSUNG_SCREENSHOT:
			result = samsungScreenshot(context);
			break;
		case DISABLE_TOUCH:
			result = toggleDisableTouch(context);
			break;
		}
		return result;
	}
	
	/**
	 * Writes the opposite of the stored flag, so two calls in a row restore the original state.
	 */
	private static boolean toggleDisableTouch(Context context) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		return disableTouch(context, !prop.isDisableTouchInput());
	}

	/**
	 * The flag is stored first, and both the broadcast extra "active" and the branch re-read it
	 * from the repository, so they see the new value. Enabling touch-blocking turns event
	 * consumption on; disabling turns it off after the pen-mode cleanup. Always returns true.
	 */
	public static boolean disableTouch(Context context, boolean disable) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		prop.setDisableTouchInput(context, disable);

		Intent i = new Intent("com.ralvaria.DISABLE_TOUCH");
		i.putExtra("active", prop.isDisableTouchInput());
		context.sendBroadcast(i);

		if (prop.isDisableTouchInput() == true) {
			ProcessUtil.setConsumeEvents(context, true);
		} else {
			// there is no chance to detect screenshot disable bro so
			// kill the service if running
			if (VersionUtil.isSpenMode(context))
				SpenEventParser.killScreenshotAsync(context);
			ProcessUtil.setConsumeEvents(context, false);
		}

		return true;
	}

	/**
	 * Starts a vendor service through an explicit component with the MAIN action and a vendor
	 * category, then reports true.
	 */
	private static boolean samsungMultiwindow(Context context,
			LaunchContextEnum launchContext) {
		Intent i = new Intent("android.intent.action.MAIN");
		i.addCategory("android.intent.category.FLASHBARSERVICE");
		i.setClassName("com.sec.android.app.FlashBarService",
				"com.sec.android.app.FlashBarService.FlashBarService");
		context.startService(i);
		return true;
	}

	/**
	 * Page navigation injects a key code through ProcessUtil.execKeyEvent, and that call's result
	 * becomes the action result.
	 */
	private static boolean pageDown(Context context,
			LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_PAGE_DOWN, context);

	}

	private static boolean pageUp(Context context,
			LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_PAGE_UP, context);

	}

	private static boolean pageEnd(Context context,
			LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_MOVE_END, context);

	}

	private static boolean pageTop(Context context,
			LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(122, context);
	}

	/**
	 * Uses the platform ringer constants 0 silent, 1 vibrate and 2 normal to cycle silent to
	 * normal, normal to vibrate and vibrate to silent. The toast names the new mode before it is
	 * set. Any other value changes nothing, and true is still returned.
	 */
	private static boolean toggleSound(Context context,
			LaunchContextEnum launchContext) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(context.AUDIO_SERVICE);
		int ringermode = audioManager.getRingerMode();
		if (ringermode == 0) {
			UIHandler.showGestureToast(context, "声音：正常", R.drawable.ic_volume);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (ringermode == 2) {
			UIHandler.showGestureToast(context, "声音：振动", R.drawable.ic_volume);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (ringermode == 1) {
			UIHandler.showGestureToast(context, "声音：静音", R.drawable.ic_volume);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
		return true;
	}


	/**
	 * The toast names the new state and is shown before enable or disable is requested. On a
	 * device without an adapter getDefaultAdapter returns null, the call throws, and execute
	 * reports false.
	 */
	private static boolean toggleBluetooth(Context context,LaunchContextEnum launchContext) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			UIHandler.showGestureToast(context, "蓝牙：打开", R.drawable.ic_bluetooth);
			mBluetoothAdapter.enable();
		} else {
			UIHandler.showGestureToast(context, "蓝牙：关闭", R.drawable.ic_bluetooth);
			mBluetoothAdapter.disable();
		}
		return true;
	}

	/**
	 * Flips Wi-Fi to the opposite of isWifiEnabled, with the toast shown first. The return value
	 * of setWifiEnabled is ignored.
	 */
	private static boolean toggleWiFi(Context context,
			LaunchContextEnum launchContext) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			UIHandler.showGestureToast(context, "Wi-Fi：关闭", R.drawable.ic_wifi);
			wifiManager.setWifiEnabled(false);
		} else {
			UIHandler.showGestureToast(context, "Wi-Fi：打开", R.drawable.ic_wifi);
			wifiManager.setWifiEnabled(true);
		}
		return true;
	}

	/**
	 * accelerometer_rotation is 1 when auto-rotate is on, and the opposite value is written. If
	 * the setting is missing the exception is swallowed, nothing changes and true is still
	 * returned. A SecurityException from putInt is not caught here and reaches execute.
	 */
	private static boolean toggleRotation(Context context,
			LaunchContextEnum launchContext) {
		try {
			int lock = Settings.System.getInt(context.getContentResolver(),
					"accelerometer_rotation");
			if (lock == 1) {
				UIHandler.showGestureToast(context, "屏幕旋转：关闭", R.drawable.ic_rotation);
				Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", 0);
			} else {
				UIHandler.showGestureToast(context, "屏幕旋转：打开", R.drawable.ic_rotation);
				Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", 1);
			}
		} catch (SettingNotFoundException e) {
		}
		return true;
	}

	/** get path of screenshot directory */
	private File getScreenshotDir() {
		// Resolves to Pictures/Screenshots under the primary external storage root. The folder is
		// neither created nor checked.
		File dir = new File(Environment.getExternalStorageDirectory(),
				Environment.DIRECTORY_PICTURES + File.separator + "Screenshots");
		return dir;
	}

	private static boolean screenshot(Context context) {
		return false;
	}

	private static boolean toggleKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(null, InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	private static boolean recentAppsList(Context context) {
		return SystemBarUtil.recentAppsList(context);
	}

	private static boolean notificationPanel(Context context, int mode) {
		return SystemBarUtil.notificationPanel(context, mode);
	}

	private static boolean menu(Context context) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_MENU, context);
	}

	private static boolean recentApps(Context context) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, context);
	}

	private static boolean back(Context context) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_BACK, context);
	}

	private static boolean search(Context context) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_SEARCH, context);
	}

	/**
	 * If no activity handles the long-press search action, startActivity throws
	 * ActivityNotFoundException and execute reports false.
	 */
	private static boolean searchLongPress(Context context) {
		Intent search = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
		search.addCategory(Intent.CATEGORY_DEFAULT);
		search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		search.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		context.startActivity(search);
		return true;
	}

	/**
	 * Returns true on both paths; only the way the input method choice is shown depends on the
	 * context.
	 */
	private static boolean inputMethod(Context context,
			LaunchContextEnum launchContext) {
		if (launchContext == LaunchContextEnum.LAUNCH_PAD) {
			// we need to start some activity to get user input in launchpad
			Intent intent = new Intent(context, AlertActivity.class);
			intent.putExtra("IME_ACTION", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// if execution was invoked from gesture or shortcut then directly
			// show keyboard, context for gesture
			UIHandler.showIMPicker(context);
		}
		return true;
	}

	/**
	 * Starts a vendor pen memo service by explicit package and class name and reports true.
	 */
	private static boolean samsungSNote(Context context) {
		Intent i = new Intent("com.samsung.action.MINI_MODE_SERVICE");
		i.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
		i.setClassName("com.diotek.mini_penmemo",
				"com.diotek.mini_penmemo.Mini_PenMemo_Service");
		context.startService(i);
		return true;
	}

	/**
	 * In pen mode the gesture path overlay is hidden before the capture service starts.
	 * IsFreeStyle=false is passed to that service.
	 */
	private static boolean samsungScreenshot(Context context) {
		if (VersionUtil.isSpenMode(context))
			PathViewManager.getPathView().hide(context);

		Intent i = new Intent(
				"com.sec.spen.flashannotatesvc.FLASH_ANNOTATE_ANIMATION_SERVICE");
		i.setClassName("com.sec.spen.flashannotatesvc",
				"com.sec.spen.flashannotatesvc.flashannotateservice");

		i.putExtra("IsFreeStyle", false);
		context.startService(i);
		return true;
	}

	/**
	 * Stores the samsungGesture flag and pauses gesture handling, both before returning false.
	 */
	private static boolean samsungGesture(Context context,
			LaunchContextEnum launchContext) {
		PropertiesRepository.getInstance(context).setSamsungGesture(true);
		PropertiesRepository.getInstance(context).setPauseGestures(context,
				true);

		return false;
	}

	/**
	 * Picks one of two voice search components: one below SDK 16 and the other from 16 up. If the
	 * chosen component is absent, startActivity throws and execute reports false.
	 */
	private static boolean voiceSearch(Context context) {
		Intent search = new Intent(Intent.ACTION_MAIN);
		search.addCategory(Intent.CATEGORY_LAUNCHER);
		if (Build.VERSION.SDK_INT < 16) {
			search.setComponent(new ComponentName("com.google.android.voicesearch",
					"com.google.android.voicesearch.RecognitionActivity"));
		} else {
			search.setComponent(new ComponentName(
					"com.google.android.googlequicksearchbox",
					"com.google.android.googlequicksearchbox.VoiceSearchActivity"));
		}
		search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		search.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(search);
		return true;
	}

	private static boolean forward(Context context) {
		return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_FORWARD, context);
	}

	/**
	 * Starting the HOME category intent is the first choice. Only if that throws is the home key
	 * injected, and its result returned.
	 */
	private static boolean home(Context context) {
		boolean result = false;
		Intent myIntent = new Intent(Intent.ACTION_MAIN);
		myIntent.addCategory(Intent.CATEGORY_HOME);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(myIntent);
			result = true;
		} catch (Exception e) {
			result = ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_HOME, context);
		}

		return result;
	}

	/**
	 * Sends the disablekey command with a fixed numeric argument. If no root context can be had,
	 * the exception reaches execute, which reports false.
	 */
	private static boolean toggleBar(Context context) throws Exception {
		RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);
		root.runCommand("disablekey " + 2162688);
		return true;
	}

	/**
	 * Checks at most two recent tasks. Entries whose short component name contains LaunchPad or
	 * ActionActivity are skipped, and only the first other entry is acted on. A home task is left
	 * alone, this app exits through exitGestureControl, and any other package gets a root kill
	 * command. For example, [LaunchPad activity, browser task] skips the first and kills the
	 * browser's package. If both entries are skipped, nothing happens and true is returned.
	 */
	private static boolean killCurrentApp(Context context) throws Exception {
		boolean result = true;

		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);

		List<ActivityManager.RecentTaskInfo> recentList = activityManager
				.getRecentTasks(2, 0);

		for (RecentTaskInfo recent : recentList) {
			String appName = recent.baseIntent.getComponent()
					.flattenToShortString();

			if ((appName.contains("LaunchPad") == false)
					&& (appName.contains("ActionActivity") == false)) {

				// Null categories count as a non-home task.
				if ((recent.baseIntent.getCategories() == null)
						|| (!recent.baseIntent.getCategories().contains(
								Intent.CATEGORY_HOME))) {
					String packageName = recent.baseIntent.getComponent()
							.getPackageName();
					if (packageName.equals(context.getPackageName())) {
						result = exitGestureControl(context);
					} else {
						RootAppUtil.RootContext root = RootAppUtil
								.getRootContext(context);
						root.runCommand("kill "
								+ recent.baseIntent.getComponent()
										.getPackageName());
					}
				}
				// Stops after the first entry that passed the name filter, whether or not it was
				// killed.
				break;
			}
		}
		return result;
	}

	/**
	 * Reads the current flag, stores its opposite and returns true. Event consumption is only
	 * touched on the way from paused to running.
	 */
	public static boolean pauseGestures(Context context) {
		boolean paused = PropertiesRepository.getInstance(context)
				.getPauseGestures();
		PropertiesRepository.getInstance(context).setPauseGestures(context,
				!paused);

		if (paused == true) {
			// only set to false if we want to turn off consume mode, otherwise
			// mode
			// was already consumed false from disableTouch
			ProcessUtil.setConsumeEvents(context, false);
		}

		return true;
	}

	/**
	 * Turns off event consumption, calls showSystemBar and stores autostart as false, all before
	 * the root kill command aimed at this app's own package. If getting root throws, those earlier
	 * steps have already taken effect.
	 */
	public static boolean exitGestureControl(Context context) throws Exception {
		ProcessUtil.setConsumeEvents(context, false);

		SystemBarUtil.showSystemBar(context, false);
		PropertiesRepository.getInstance(context).setAutostart(context, false);

		RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);
		root.runCommand("kill " + context.getPackageName());
		return true;
	}

	/**
	 * The power key is sent only while the screen is on, so calling this with the screen off does
	 * not wake it.
	 */
	private static boolean screenOff(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn()) {
			return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_POWER, context);
		} else
			return true;
	}

	/**
	 * With the screen off, the power key is injected and then a root unlock command is sent. With
	 * the screen on, unlock is sent only while the keyguard restricts input. Errors are logged,
	 * and true is always returned.
	 */
	public static boolean unlockScreen(Context context) {
		try {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn()) {
				ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_POWER, context);
				RootAppUtil.RootContext root = RootAppUtil
						.getRootContext(context);
				root.runCommand("unlock");
			} else {
				KeyguardManager km = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				if (km.inKeyguardRestrictedInputMode()) {
					RootAppUtil.RootContext root = RootAppUtil
							.getRootContext(context);
					root.runCommand("unlock");
				}
			}
		} catch (Exception e) {
			SLF.e("screen unlock", e);
		}
		return true;
	}

	/**
	 * Opens the power menu by injecting a long press of the power key.
	 */
	private static boolean globalActionMenu(Context context) {
		return ProcessUtil.execLongKeyEvent(KeyEvent.KEYCODE_POWER, context);
	}

	/**
	 * Maps each media action to its key code. Anything unmatched keeps -1, and the >= 0 guard
	 * skips injection. The injection result is ignored, and true is returned.
	 */
	private static boolean media(Context context, ActionEnum action) {
		int code = -1;
		if (action == ActionEnum.MEDIA_PLAY) {
			code = KeyEvent.KEYCODE_MEDIA_PLAY;
		} else if (action == ActionEnum.MEDIA_PAUSE) {
			code = KeyEvent.KEYCODE_MEDIA_PAUSE;
		} else if (action == ActionEnum.MEDIA_PLAY_PAUSE) {
			code = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
		} else if (action == ActionEnum.MEDIA_NEXT) {
			code = KeyEvent.KEYCODE_MEDIA_NEXT;
		} else if (action == ActionEnum.MEDIA_PREVIOUS) {
			code = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		} else if (action == ActionEnum.MEDIA_STOP) {
			code = KeyEvent.KEYCODE_MEDIA_STOP;
		} else if (action == ActionEnum.MEDIA_CLOSE) {
			code = KeyEvent.KEYCODE_MEDIA_CLOSE;
		}

		if (code >= 0)
			ProcessUtil.execKeyEvent(code, context);
		return true;
	}

	/**
	 * With invert on, APP_PREVIOUS moves forward and APP_NEXT moves back; ALT_TAB ignores
	 * direction. There are up to 20 attempts. Each asks ApplicationCycleManager for a candidate,
	 * passing enforce, which turns true once a restore is attempted. A null candidate ends with
	 * true. A candidate equal to the current app also returns true without switching. A successful
	 * restore updates the cycle state and returns true. After 20 failed attempts the result is
	 * false.
	 */
	private static boolean cycleApplication(Context context, ActionEnum action)
			throws InterruptedException {
		boolean result = true;

		final boolean nextApp;
		if (PropertiesRepository.getInstance(context)
				.getAppCycleInvertGestureDirection()) { // invert
			nextApp = action == ActionEnum.APP_PREVIOUS;
		} else { // not invert
			nextApp = action == ActionEnum.APP_NEXT;
		}

		boolean enforce = false;
		// enforce new app if first try will fail
		for (int i = 0; i < 20; i++) { // try to cycle in the list, when we want
										// open again the same application try
										// many times to obtain other different
										// from current
			RecentTaskInfo info;
			if (action == ActionEnum.ALT_TAB) {
				info = ApplicationCycleManager.altTab(context, enforce);
			} else if (nextApp) {
				info = ApplicationCycleManager.nextApp(context, enforce);
			} else {
				info = ApplicationCycleManager.prevApp(context, enforce);
			}

			if (info != null) {
				// Skipped entries still use up one of the 20 attempts.
				if (info.baseIntent == null) // skip entries without intent
					continue;

				if (action != ActionEnum.ALT_TAB) {
					UIHandler.showAppCycle(context, info);
				}

				if (ApplicationCycleManager.isSameAsCurrent(info)) {
					return result;
				}

				enforce = true; // at least one of restore methods failed, we
								// will enforce new app (until found good one)
				try {
					// An ActivityNotFoundException moves straight to the next attempt. Any other
					// exception tries a root start of the component's launcher intent, and that
					// path also updates the cycle state on success.
					restoreTask(context, info, action);
					ApplicationCycleManager.update(context, info);
					return result;
				} catch (ActivityNotFoundException e) {
				} catch (Exception e) { // method 1 failed try with method 2
					SLF.d("cycleApplication (method1): " + e.getMessage());
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(info.baseIntent.getComponent());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						RootContext rootCtx = RootAppUtil
								.getRootContext(context);
						rootCtx.runCommand("startActivity " + intent.toURI());
						ApplicationCycleManager.update(context, info);
						return result;

					} catch (Exception ee) {
						SLF.d("cycleApplication (method2): " + ee.getMessage());
						enforce = true;
					}
				}
			} else { // no panel was selected
				if (action != ActionEnum.ALT_TAB) {
					UIHandler.showAppCycle(context, ApplicationCycleManager
							.getCurrentApp());
				}
				return result;
			}
		}

		return false;
	}

	/**
	 * When action is non-null and cycle animation is on, APP_PREVIOUS uses
	 * slide-in-left/slide-out-right and APP_NEXT uses slide-in-right/slide-out-left. ALT_TAB with
	 * animation on sends no anim command. With animation off, showAnimation stays true, and the
	 * command is sent with both ids 0. A null action skips the anim command entirely. The same
	 * anim command is sent before and after the move.
	 */
	private static void restoreTask(Context context, RecentTaskInfo info,
			ActionEnum action) {
		boolean showAnimation = action != null;
		int enterAnimation = 0;
		int exitAnimation = 0;

		if ((action != null)
				&& (PropertiesRepository.getInstance(context)
						.getAppCycleAnimation())) {
			if ((action == ActionEnum.APP_PREVIOUS)
					|| (action == ActionEnum.APP_NEXT)) {

				if (action == ActionEnum.APP_PREVIOUS) {
					enterAnimation = R.anim.slide_in_left;
				} else {
					enterAnimation = R.anim.slide_in_right;
				}

				if (action == ActionEnum.APP_PREVIOUS) {
					exitAnimation = R.anim.slide_out_right;
				} else {
					exitAnimation = R.anim.slide_out_left;
				}
			} else {
				showAnimation = false;
			}
		}
		if (showAnimation) {
			try {
				RootContext rootCtx = RootAppUtil.getRootContext(context);
				rootCtx.runCommand("anim " + context.getPackageName() + " "
						+ enterAnimation + " " + exitAnimation);
			} catch (Exception rootException) {
				rootException.printStackTrace();
			}
		}
		// A running task (id >= 0) is moved to the front by root, with moveTaskToFront as
		// fallback. A negative id, which the platform uses for tasks that are no longer running,
		// starts the component's launcher intent instead.
		if (info.id >= 0) {
			try {
				RootContext rootCtx = RootAppUtil.getRootContext(context);
				rootCtx.runCommand("movetask " + info.id);
			} catch (Exception rootException) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				am.moveTaskToFront(info.id, 0);
			}
		} else {
			// start activity
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(info.baseIntent.getComponent());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
		if (showAnimation) {
			try {
				RootContext rootCtx = RootAppUtil.getRootContext(context);
				rootCtx.runCommand("anim " + context.getPackageName() + " "
						+ enterAnimation + " " + exitAnimation);
			} catch (Exception rootException) {
				rootException.printStackTrace();
			}
		}
	}

	/**
	 * Returns true at once, while a background thread runs three rounds one second apart. Each
	 * round uses ADJUST_SAME with flag 1, the platform's show-UI flag, to display the volume panel
	 * without changing the level. VOLUME_MEDIA targets the music stream; VOLUME lets adjustVolume
	 * pick the stream. An interrupt during sleep is ignored, and the loop continues.
	 */
	private static boolean volume(final Context context, final ActionEnum action)
			throws InterruptedException {

		final AudioManager audioManager = (AudioManager) context
				.getSystemService(context.AUDIO_SERVICE);

		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 3; i++) {

					if (action == ActionEnum.VOLUME_MEDIA) {
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_SAME, 1);
					} else {
						audioManager.adjustVolume(AudioManager.ADJUST_SAME, 1);
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
		return true;
	}
}
