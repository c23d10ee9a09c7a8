/*
 * Turns a stored Launch into an effect on the device and reports whether it worked. The public
 * execute entry points first refuse expired trials, debounce gestures and give feedback, and gate
 * lite builds through authorizeLiteAction. They then send the launch to one handler per launch
 * type. For ACTION launches, executeAction maps each ActionEnum constant to a helper that injects
 * a key event, starts an intent or service, changes a system setting, or runs a command through
 * the root context. Gesture launches share one static debounce timestamp, and a lock-screen
 * gesture may be followed by an unlock command.
 */
package com.ralvaria.gc.launch;

import android.app.ActivityManager;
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
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.ralvaria.gc.GlobalTouchObserverThread;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launchpad.LaunchpadService;
import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.parser.SpenEventParser;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gc.view.AlertActivity;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Every member is static. The only state kept between calls is the gesture debounce timestamp, so
 * calls from different threads share that one value.
 */
public class LaunchExecutor {

    /**
     * Time in milliseconds of the last gesture that passed the 400 ms debounce. It starts at 0, so
     * the first gesture passes unless currentTimeMillis reads below 400.
     */
    private static long lastGestureTime = 0;

    /**
     * Passes a null listener, so a LAUNCHPAD launch made through this overload gets the default
     * listener built in executeLaunchpad.
     */
    public static boolean execute(Context context, Launch launch, LaunchContextEnum launchContext, CustomGesture gesture) {
        return execute(context, launch, launchContext, gesture, null);
    }

    /**
     * Returns true only when the handler for the launch type reports success without throwing.
     * Each refusal path shows an alert or does nothing, then returns false before any handler
     * runs. The listener is used only by LAUNCHPAD launches.
     */
    public static boolean execute(Context context, Launch launch, LaunchContextEnum launchContext, CustomGesture gesture, LaunchPropertiesListener launchPropertiesListener) {

        // An expired trial launches nothing and shows the buy alert instead. resetFullCheck is
        // called on every attempt made while the trial is expired.
        if (VersionUtil.isExpiredTrialVersion(context)) {
            if (VersionUtil.isSpenFullInstalled(context)) {
                UIHandler.showBuyAlert(context, R.string.alert_message_beta_requires_full);
            } else {
                UIHandler.showBuyAlert(context, R.string.alert_message_trial_expired);
            }
            VersionUtil.resetFullCheck();
            return false;
        }

        // Only GESTURE launches are debounced and get vibration and toast feedback. LAUNCH_PAD and
        // all other contexts go straight to the lite check, which differs only in its alert
        // message.
        if (launchContext == LaunchContextEnum.GESTURE) {

            long now = System.currentTimeMillis();
            // Math.abs also rejects timestamps slightly behind the stored one. Example: an
            // accepted gesture at 1000 sets the stamp. One at 1300 gives 300 < 400 and is dropped
            // without changing the stamp. One at 1450 gives 450 and is accepted.
            if (Math.abs(now - lastGestureTime) < 400) {
                return false;
            }
            // The stamp is updated before the lite check below. A gesture that is then refused
            // still starts a new 400 ms window.
            lastGestureTime = now;

            // Feedback comes before the lite authorization. On a lite build, a gesture for a
            // non-lite action still vibrates, and may show its toast, before the buy alert
            // appears.
            if (launch != null && launch.getType() != LaunchTypeEnum.EMPTY) {
                //vibrate on launch
                int vibration = PropertiesRepository.getInstance(context).getGestureVibrationStrength();
                UIHandler.vibrate(context, vibration);

                //show toast on launch except for launchpad and app next/previous actions
                //the app cycle toast is shown by the cycle action itself
                if (launch.getType() != LaunchTypeEnum.LAUNCHPAD
                        && launch.getAction() != ActionEnum.APP_NEXT
                        && launch.getAction() != ActionEnum.APP_PREVIOUS) {
                    if (gesture != null && gesture.getShowToast()) {
                        UIHandler.showGestureToast(context, launch.getTitle(context).toString(), launch.getIcon(context));
                    }
                }
            }

            // Full versions skip authorizeLiteAction entirely. Lite versions must pass it, or the
            // launch stops here with false.
            if (!VersionUtil.isFullVersion(context) && !authorizeLiteAction(context, launch, launchContext)) {
                UIHandler.showBuyAlert(context, R.string.alert_message_gesture_lite);
                return false;
            }
        } else if (launchContext == LaunchContextEnum.LAUNCH_PAD) {

            if (!VersionUtil.isFullVersion(context) && !authorizeLiteAction(context, launch, launchContext)) {
                UIHandler.showBuyAlert(context, R.string.alert_message_launchpad_lite);
                return false;
            }
        } else {

            // Contexts other than GESTURE and LAUNCH_PAD reuse the gesture lite message but skip
            // the debounce and the feedback.
            if (!VersionUtil.isFullVersion(context) && !authorizeLiteAction(context, launch, launchContext)) {
                UIHandler.showBuyAlert(context, R.string.alert_message_gesture_lite);
                return false;
            }
        }

        try {

            boolean success = false;

            // A null launch gets past every check above but leaves success false. An EMPTY launch
            // does nothing and counts as success.
            if (launch != null) {
                switch (launch.getType()) {
                    case LAUNCHPAD:
                        success = executeLaunchpad(context, launch, gesture, launchPropertiesListener);
                        break;
                    case ACTION:
                        success = executeAction(context, launch, launchContext, gesture);
                        break;
                    case SHORTCUT:
                        success = executeShortcut(context, launch);
                        break;
                    case APPLICATION:
                        success = executeApplication(context, launch);
                        break;
                    case EMPTY:
                        success = true;
                        break;
                }
            }

            // This runs after the handler whether or not it succeeded. The unlock command is sent
            // only when a gesture is present, the properties say the screen is locked, and that
            // gesture is flagged as active on the lock screen.
            if (gesture != null
                    && PropertiesRepository.getInstance(context).isScreenLocked()
                    && gesture.isActiveOnLockScreen()) {
                RootAppUtil.getRootContext(context).runCommand("unlock");
            }

            return success;
        } catch (Exception e) {
            // Any exception from a handler, such as a bad shortcut URI or an activity that cannot
            // start, is logged and turns into false. The unlock step above is then skipped.
            SLF.e("LaunchExecutor.execute", e);
            return false;
        }
    }

    /**
     * Lite rules: a null launch is allowed. ACTION must be in the LITE action group. APPLICATION
     * is allowed only from the launch pad. LAUNCHPAD and EMPTY are always allowed. Any other type,
     * such as SHORTCUT, is refused. Example: an APPLICATION launch from a gesture returns false,
     * while the same launch from LAUNCH_PAD returns true.
     */
    private static boolean authorizeLiteAction(Context context, Launch launch, LaunchContextEnum launchContext) {
        if (launch != null) {
            if (launch.getType() == LaunchTypeEnum.ACTION) {
                if (!ActionGroupEnum.LITE.getActions(context).contains(launch.getAction())) {
                    return false;
                }
            } else if (launch.getType() == LaunchTypeEnum.APPLICATION) {
                if (launchContext != LaunchContextEnum.LAUNCH_PAD) {
                    return false;
                }
            } else if (launch.getType() != LaunchTypeEnum.LAUNCHPAD
                    && launch.getType() != LaunchTypeEnum.EMPTY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns true once the service start has been requested. Whether the launchpad
     * actually appears is not checked.
     */
    private static boolean executeLaunchpad(Context context, Launch launch, final CustomGesture gesture, LaunchPropertiesListener launchPropertiesListener) {

        // The listener is set on LaunchpadService statically before the service is started, so the
        // service can read it when it begins. A caller's listener replaces the default one.
        if (launchPropertiesListener != null) {
            LaunchpadService.setLaunchPropertiesListener(launchPropertiesListener);
        } else {
            // The default listener hands the service the current launch and saves the whole custom
            // gesture whenever the launchpad reports a change. With a null gesture, changes are
            // not persisted.
            LaunchpadService.setLaunchPropertiesListener(new LaunchPropertiesListener() {
                @Override
                public Launch getLaunch() {
                    return launch;
                }

                @Override
                public void onChange(Launch launch) {
                    //save custom gesture when launchpad changes something
                    if (gesture != null) {
                        GestureRepository.getInstance(context).saveCustomGesture(context, gesture);
                    }
                }
            });
        }

        Intent intent = new Intent(context, LaunchpadService.class);
        context.startService(intent);

        return true;
    }

    /**
     * Always returns true. Errors from restoreTask, or from the final startActivity fallback,
     * propagate to execute and become false there.
     */
    private static boolean executeApplication(Context context, Launch launch) {

        //restore task if possible
        if (launch.getRecentTask() != null) {

            // A known recent task is brought back instead of starting a new activity. The null
            // action means restoreTask sends no slide animation.
            restoreTask(context, launch.getRecentTask(), null);
        } else {

            //start app with intent
            Intent launchIntent = launch.getApplicationIntent(context);

            // SINGLE_TOP avoids stacking a second copy of an activity already on top. NEW_TASK is
            // required to start an activity from a non-activity context.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The root context starts the activity from the intent's URI form. Any exception from
            // getting the root context or running the command falls back to a normal start.
            try {
                RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
                rootCtx.runCommand("startActivity " + launchIntent.toURI());
            } catch (Exception e) {
                context.startActivity(launchIntent);
            }
        }

        return true;
    }

    /**
     * The launch data must be an intent URI. A malformed one throws URISyntaxException, which
     * execute turns into false.
     */
    private static boolean executeShortcut(Context context, Launch launch) throws URISyntaxException {

        Intent launchIntent = Intent.parseUri(launch.getData(), 0);

        // Root fallback is on and SINGLE_TOP is off. Because startActivity swallows its own
        // failures, this method returns true even when nothing starts.
        startActivity(context, launchIntent, true, false);

        return true;
    }

    /**
     * Tries a normal start first and, when root is true, a root start second. Both failures are
     * only logged, so callers cannot tell whether the activity started.
     */
    private static void startActivity(Context context, Intent launchIntent, boolean root, boolean singleTop) {

        // NEW_TASK is added unconditionally because the context may be a service or the
        // application.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (singleTop) launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {

            context.startActivity(launchIntent);
        } catch (Exception e1) {

            SLF.d("startActivity  (method1): " + e1.getMessage());

            // The root path is tried only when the caller allows it. Otherwise the first failure
            // ends the attempt silently.
            if (root) {

                try {

                    RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
                    rootCtx.runCommand("startActivity " + launchIntent.toURI());

                } catch (Exception e2) {

                    SLF.d("startActivity (method2): " + e2.getMessage());
                }
            }
        }
    }

    /**
     * Dispatches on the action constant to one helper and returns that helper's result. Exceptions
     * declared by helpers, such as the root context failing or interrupted sleeps, propagate to
     * execute.
     */
    private static boolean executeAction(Context context, Launch launch, LaunchContextEnum launchContext, Gesture gesture) throws Exception {

        // Starts as true, so an action constant with no case here is treated as success while
        // doing nothing.
        boolean success = true;

        //get action
        final ActionEnum action = launch.getAction();

        switch (action) {

            case BACK:
                success = back(context);
                break;

            case FORWARD:
                success = forward(context);
                break;

            case HOME:
                success = home(context);
                break;

            case KILL:
                success = killCurrentApp(context);
                break;

            case MENU:
                success = menu(context);
                break;

            case RECENT:
                success = recentApps(context);
                break;

            case RECENT_LIST:
                success = recentAppsList(context);
                break;

            case NOTIFICATION_PANEL:
                // NOTIFICATION_PANEL and SETTINGS_PANEL share one helper and differ only in the
                // mode passed to SystemBarUtil: 0 or 1.
                success = notificationPanel(context, 0);
                break;

            case SETTINGS_PANEL:
                success = notificationPanel(context, 1);
                break;

            case TOGGLE_BAR:
                success = toggleBar(context);
                break;

            case PAUSE_GC:
                success = pauseGestures(context);
                break;

            case EXIT_GC:
                success = exitGestureControl(context);
                break;

            case SCREEN_OFF:
                success = screenOff(context);
                break;

            case POWER_MENU:
                success = globalActionMenu(context);
                break;

            case MEDIA_PLAY:
            case MEDIA_PAUSE:
            case MEDIA_STOP:
            case MEDIA_CLOSE:
            case MEDIA_PLAY_PAUSE:
            case MEDIA_NEXT:
            case MEDIA_PREVIOUS:
                // All seven media actions share one helper, which maps each constant to its media
                // key code.
                success = media(context, action);
                break;

            case APP_NEXT:
            case APP_PREVIOUS:
            case ALT_TAB:
                // APP_NEXT, APP_PREVIOUS and ALT_TAB share the cycling loop. The gesture is passed
                // so cycleApplication can honour its toast setting.
                success = cycleApplication(context, action, gesture);
                break;

            case VOLUME:
            case VOLUME_MEDIA:
                success = volume(context, action);
                break;

            case SEARCH:
                success = search(context);
                break;

            case LONG_SEARCH:
                success = searchLongPress(context);
                break;

            case SEARCH_VOICE:
                success = voiceSearch(context);
                break;

            case INPUT_METHOD:
            	// The input method action behaves differently from the launch pad and from
            	// gestures, so the launch context is forwarded.
            	success = inputMethod(context, launchContext);
                break;

            case SAMSUNG_GESTURE:
                success = samsungGesture(context, launchContext);
                break;

            case SAMSUNG_MULTIWINDOW:
                success = samsungMultiwindow(context, launchContext);
                break;

            case SAMSUNG_SNOTE:
            case SAMSUNG_ACTION_MEMO:
                success = samsungMemo(context, action);
                break;

            case SAMSUNG_AIR_COMMAND:
                success = samsungAirCommand(context, action);
                break;

            case SAMSUNG_SCREENSHOT:
                success = samsungScreenshot(context);
                break;

            case TOGGLE_ROTATION:
                success = toggleRotation(context, launchContext);
                break;

            case TOGGLE_WIFI:
                success = toggleWiFi(context, launchContext);
                break;

            case TOGGLE_BLUETOOTH:
                success = toggleBluetooth(context, launchContext);
                break;

            case TOGGLE_SOUND:
                success = toggleSound(context, launchContext);
                break;

            case REFRESH:
                success = refresh(context);
                break;

            case PAGE_TOP:
                success = pageTop(context, launchContext);
                break;

            case PAGE_END:
                success = pageEnd(context, launchContext);
                break;

            case PAGE_UP:
                success = pageUp(context, launchContext);
                break;

            case PAGE_DOWN:
                success = pageDown(context, launchContext);
                break;

            case DISABLE_TOUCH:
                success = toggleDisableTouch(context);
                break;
        }


        return success;
    }

    /**
     * Flips the stored disable-touch flag by calling disableTouch with the opposite of its current
     * value.
     */
    private static boolean toggleDisableTouch(Context context) {
        PropertiesRepository prop = PropertiesRepository.getInstance(context);
        return disableTouch(context, !prop.isDisableTouchInput());
    }

    /**
     * Public so that other code can set the state directly. It always returns true.
     */
    public static boolean disableTouch(Context context, boolean disable) {

        PropertiesRepository prop = PropertiesRepository.getInstance(context);
        // The flag is stored first, because both the broadcast and the branch below read it back
        // from the repository instead of using the parameter.
        prop.setDisableTouchInput(context, disable);

        // Announces the new state to listeners of this action. The "active" extra is true while
        // touch input is disabled.
        Intent broadcast = new Intent("com.ralvaria.DISABLE_TOUCH");
        broadcast.putExtra("active", prop.isDisableTouchInput());
        context.sendBroadcast(broadcast);

        // Disabling works by having ProcessUtil consume touch events. Re-enabling turns that
        // consumption off.
        if (prop.isDisableTouchInput()) {
            //Disable touch input (workaround)
            ProcessUtil.setConsumeEvents(context, true);
        } else {

            // In Spen mode, the async screenshot kill is started before event consumption is
            // turned off.
            if (VersionUtil.isSpenMode(context)) {
                SpenEventParser.killScreenshotAsync(context);
            }

            ProcessUtil.setConsumeEvents(context, false);
        }

        return true;
    }

    /**
     * Starts the multiwindow bar service through an explicit class name and returns true once the
     * start is requested. The launch context is not consulted.
     */
    private static boolean samsungMultiwindow(Context context, LaunchContextEnum launchContext) {

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory("android.intent.category.FLASHBARSERVICE");
        i.setClassName("com.sec.android.app.FlashBarService", "com.sec.android.app.FlashBarService.FlashBarService");
        context.startService(i);

        return true;
    }

    /**
     * The page actions inject single key events through ProcessUtil and pass on its result:
     * PAGE_DOWN, PAGE_UP, MOVE_END, and MOVE_HOME for PAGE_TOP.
     */
    private static boolean pageDown(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_PAGE_DOWN);
    }

    private static boolean pageUp(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_PAGE_UP);
    }

    private static boolean pageEnd(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_MOVE_END);
    }

    private static boolean pageTop(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_MOVE_HOME);
    }

    /**
     * Cycles the ringer through three modes, showing the toast for the new mode before changing
     * it. Any other ringer value is left as it is, and the method still returns true.
     */
    private static boolean toggleSound(Context context, LaunchContextEnum launchContext) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringermode = audioManager.getRingerMode();
        // Trace: silent goes to normal, normal goes to vibrate, and vibrate goes back to silent.
        // Three presses return to the starting mode.
        if (ringermode == AudioManager.RINGER_MODE_SILENT) {
            UIHandler.showGestureToast(context, "Sound: normal", R.drawable.ic_volume);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else if (ringermode == AudioManager.RINGER_MODE_NORMAL) {
            UIHandler.showGestureToast(context, "Sound: vibrate", R.drawable.ic_volume);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else if (ringermode == AudioManager.RINGER_MODE_VIBRATE) {
            UIHandler.showGestureToast(context, "Sound: mute", R.drawable.ic_volume);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        return true;
    }

    /**
     * Flips the default Bluetooth adapter and shows a toast naming the new state. It returns true
     * once the enable or disable call has been made, without waiting for the adapter to change.
     */
    private static boolean toggleBluetooth(Context context, LaunchContextEnum launchContext) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            UIHandler.showGestureToast(context, "Bluetooth: on", R.drawable.ic_bluetooth);
            mBluetoothAdapter.enable();
        } else {
            UIHandler.showGestureToast(context, "Bluetooth: off", R.drawable.ic_bluetooth);
            mBluetoothAdapter.disable();
        }
        return true;
    }

    /**
     * Flips Wi-Fi based on its current state and shows the toast before the change.
     * setWifiEnabled's own boolean result is ignored, so this returns true.
     */
    private static boolean toggleWiFi(Context context, LaunchContextEnum launchContext) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            UIHandler.showGestureToast(context, "Wi-Fi: off", R.drawable.ic_wifi);
            wifiManager.setWifiEnabled(false);
        } else {
            UIHandler.showGestureToast(context, "Wi-Fi: on", R.drawable.ic_wifi);
            wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * ACCELEROMETER_ROTATION holds 1 when auto-rotate is on. Reading 1 turns it off; reading any
     * other value turns it on.
     */
    private static boolean toggleRotation(Context context, LaunchContextEnum launchContext) {
        try {
            int lock = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (lock == 1) {
                UIHandler.showGestureToast(context, "Screen Rotation: off", R.drawable.ic_rotation);
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            } else {
                UIHandler.showGestureToast(context, "Screen Rotation: on", R.drawable.ic_rotation);
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (Settings.SettingNotFoundException e) {
            //do nothing
        }

        // Returns true even when the setting was missing and nothing changed.
        return true;
    }

    private File getScreenshotDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + "Screenshots");
    }

    private static boolean screenshot(Context context) {
        return false;
    }

    private static boolean toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(null, InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    /**
     * Both system bar actions are handed to SystemBarUtil, and its result is returned unchanged.
     */
    private static boolean recentAppsList(Context context) {
        return SystemBarUtil.recentAppsList(context);
    }

    private static boolean notificationPanel(Context context, int mode) {
        return SystemBarUtil.notificationPanel(context, mode);
    }

    /**
     * MENU, APP_SWITCH, BACK, F5 and SEARCH are each sent as one key event. The result of
     * execKeyEvent becomes the action's result.
     */
    private static boolean menu(Context context) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_MENU);
    }

    private static boolean recentApps(Context context) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_APP_SWITCH);
    }

    private static boolean back(Context context) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_BACK);
    }

    private static boolean refresh(Context context) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_F5);
    }

    private static boolean search(Context context) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_SEARCH);
    }

    /**
     * Starts the long-press search action in a new task. A missing handler throws
     * ActivityNotFoundException, which execute turns into false.
     */
    private static boolean searchLongPress(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    /**
     * From the launch pad, the picker request goes through AlertActivity with the IME_ACTION
     * extra. In all other contexts UIHandler shows the input method picker directly. It returns
     * true either way.
     */
    private static boolean inputMethod(Context context, LaunchContextEnum launchContext) {
    	if (launchContext == LaunchContextEnum.LAUNCH_PAD) {
    		Intent intent = new Intent(context, AlertActivity.class);
			intent.putExtra("IME_ACTION", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			UIHandler.showIMPicker(context);
		}
    	
    	return true;
    }

    /**
     * SAMSUNG_SNOTE and SAMSUNG_ACTION_MEMO differ only in the target package and service class.
     * Both use the same mini-mode action and category.
     */
    private static boolean samsungMemo(Context context, ActionEnum action) {
        Intent i = null;

        if (action == ActionEnum.SAMSUNG_SNOTE) {
            i = new Intent("com.samsung.action.MINI_MODE_SERVICE");
            i.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
            i.setClassName("com.diotek.mini_penmemo", "com.diotek.mini_penmemo.Mini_PenMemo_Service");
        } else if (action == ActionEnum.SAMSUNG_ACTION_MEMO) {
            i = new Intent("com.samsung.action.MINI_MODE_SERVICE");
            i.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
            i.setClassName("com.samsung.android.quickmemo", "com.samsung.android.quickmemo.QuickMemo_Service");
        }

        context.startService(i);

        return true;
    }

    /**
     * Temporarily sets the system setting pen_detachment_option to 2, broadcasts the pen intent
     * with penInsert false, waits one second, and then puts the old value back.
     */
    private static boolean samsungAirCommand(Context context, ActionEnum action) throws InterruptedException {

        // The default 0 is used when the setting does not exist, so a missing setting is first
        // written as 2 and later restored as 0.
        int option = Settings.System.getInt(context.getContentResolver(), "pen_detachment_option", 0);

        // The setting is written only when it differs from 2. The restore at the end uses the same
        // condition, so a value that was already 2 is left untouched.
        if (option != 2) {
            Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", 2);
        }

        Intent i = new Intent("com.samsung.pen.INSERT");
        i.putExtra("penInsert", false);
        i.putExtra("isBoot", false);
        context.sendBroadcast(i);

        // The sleep runs on the calling thread and blocks it for one second before the setting is
        // restored. An interruption skips the restore and propagates to execute.
        Thread.sleep(1000);

        if (option != 2) {
            Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", option);
        }

        return true;
    }

    /**
     * In Spen mode the path overlay is hidden first. The annotate service is then started in
     * non-free-style mode, and the method returns true once the start is requested.
     */
    private static boolean samsungScreenshot(Context context) {

        if (VersionUtil.isSpenMode(context)) {
            PathViewManager.getPathView().hide(context);
        }

        Intent i = new Intent("com.sec.spen.flashannotatesvc.FLASH_ANNOTATE_ANIMATION_SERVICE");
        i.setClassName("com.sec.spen.flashannotatesvc", "com.sec.spen.flashannotatesvc.flashannotateservice");
        i.putExtra("IsFreeStyle", false);

        context.startService(i);
        return true;
    }

    private static boolean voiceSearch(Context context) {
        Intent search = new Intent(Intent.ACTION_MAIN);
        search.addCategory(Intent.CATEGORY_LAUNCHER);

        // API level 16 selects which component is targeted: below it, the older voice search
        // recognition activity; from 16 on, the quick search box voice activity. If the component
        // is missing, the start throws and execute returns false.
        if (Build.VERSION.SDK_INT < 16) { // JellyBean 4.1.x

            search.setComponent(new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.RecognitionActivity"));
        } else {

            search.setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity"));
        }

        search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        search.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(search);

        return true;
    }

    private static boolean forward(Context context) {
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_FORWARD);
    }

    /**
     * Tries the HOME category intent first. If that start throws, it falls back to injecting the
     * HOME key and returns that key event's result.
     */
    private static boolean home(Context context) {

        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_HOME);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {

            context.startActivity(myIntent);
            return true;
        } catch (Exception e) {
            //do nothing

        }
        return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_HOME);
    }

    /**
     * On Lollipop the toggle is refused with an explanatory alert and returns false. On other
     * versions SystemBarUtil toggles the bar.
     */
    private static boolean toggleBar(Context context) throws Exception {

        if (VersionUtil.isLollipop()) {

            UIHandler.showAlert(context, R.string.alert_title_fullsceen_lollipop, R.string.alert_message_fullsceen_lollipop);
            return false;
        } else {

            return SystemBarUtil.toggleSystemBar(context, false);
        }
    }

    private static boolean toggleBar2(Context context) throws Exception {

        RootAppUtil.getRootContext(context);

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock(context.getPackageName());
        lock.disableKeyguard();

        return true;
    }

    /**
     * Kills the app of the first recent task that is not an ActionActivity entry. The home task
     * and this app's own package are left alone.
     */
    private static boolean killCurrentApp(Context context) throws Exception {
        // Asks ApplicationCycleManager for at most two recent entries; the true flag is passed as
        // is.
        List<ActivityManager.RecentTaskInfo> recentList = ApplicationCycleManager.getRecentList(context, true, 2);

        for (ActivityManager.RecentTaskInfo recent : recentList) {


            // Entries whose component string contains ActionActivity are skipped, so the loop can
            // move on to the task behind them.
            if (recent.baseIntent.getComponent().flattenToShortString().contains("ActionActivity")) {
                continue;
            }

            // A task whose base intent has the HOME category is never removed, so the launcher is
            // not killed.
            if (recent.baseIntent.getCategories() == null
                    || !recent.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {

                String packageName = recent.baseIntent.getComponent().getPackageName();

                if (!packageName.equals(context.getPackageName())) {

                    RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);
                    // The task is removed first, then the package is killed, both through root. An
                    // exception here propagates to execute and becomes false.
                    root.runCommand("removetask " + recent.id + " 1");

                    root.runCommand("kill " + recent.baseIntent.getComponent().getPackageName());

                }
            }

            // The loop stops after the first entry that was not skipped, even if that entry was
            // home or this app. At most one task is acted on.
            break;
        }

        return true;
    }

    /**
     * Flips the stored pause flag and always returns true.
     */
    public static boolean pauseGestures(Context context) {

        boolean flag = PropertiesRepository.getInstance(context).getPauseGestures();
        PropertiesRepository.getInstance(context).setPauseGestures(context, !flag);

        // flag holds the value before the flip. When it was true, gestures are resuming, so touch
        // event consumption is switched off.
        if (flag) { //Enable touch input again (workaround)
            ProcessUtil.setConsumeEvents(context, false);
        }

        return true;
    }

    /**
     * Shuts the app down in order: stop the touch observer, stop consuming events, show the system
     * bar, turn off autostart, exit the root context, then killall the app's own package name. The
     * killall runs last because it targets this app's own processes.
     */
    public static boolean exitGestureControl(Context context) throws Exception {

        //kill touch observer thread
        GlobalTouchObserverThread.quit(context);
        ProcessUtil.setConsumeEvents(context, false);

        SystemBarUtil.showSystemBar(context, false);

        PropertiesRepository.getInstance(context).setAutostart(context, false);

        //exit root
        RootAppUtil.getRootContext(context).runCommand("exit");

        //kill remaining processes of this app
        ProcessUtil.execAsBusyBox(context, "killall " + context.getPackageName());

        return true;
    }

    /**
     * Presses POWER only while the screen is on, because a press with the screen off would wake
     * it. With the screen already off it returns true without doing anything.
     */
    private static boolean screenOff(Context context) {

        boolean screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        if (screenOn) {
            return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_POWER);
        }

        return true;
    }

    /**
     * Public helper that returns true even when a step fails. Errors from the power service, the
     * keyguard or the root context are only logged.
     */
    public static boolean unlockScreen(Context context) {

        try {

            boolean screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            // With the screen off, the POWER key wakes it first and the root unlock follows.
            if (!screenOn) {

                ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_POWER);

                RootAppUtil.getRootContext(context).runCommand("unlock");

            } else {

                // With the screen on, the root unlock is sent only while the keyguard is
                // restricting input.
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (km.inKeyguardRestrictedInputMode()) {

                    RootAppUtil.getRootContext(context).runCommand("unlock");
                }

            }
        } catch (Exception e) {
            SLF.e("screen unlock", e);
        }

        return true;
    }

    /**
     * A long POWER press opens the global actions menu.
     */
    private static boolean globalActionMenu(Context context) {
        return ProcessUtil.execLongKeyEvent(context, KeyEvent.KEYCODE_POWER);
    }

    /**
     * Maps each media action to its key code and injects it. It returns true whatever the
     * injection reports.
     */
    private static boolean media(Context context, ActionEnum action) {

        // -1 means no mapping. Key codes are never negative, so an unmapped action skips the
        // injection below.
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

        if (code >= 0) {
            ProcessUtil.execKeyEvent(context, code);
        }

        return true;
    }

    /**
     * Tries up to ten times to move to another recent app. It returns true as soon as one is
     * restored, when there is nothing to switch to, or when the chosen app is already current. It
     * returns false only after all ten attempts fail.
     */
    private static boolean cycleApplication(Context context, ActionEnum action, Gesture gesture) throws InterruptedException {

        boolean nextApp;

        // With the invert setting on, APP_PREVIOUS moves forward and APP_NEXT moves back. Example:
        // invert on plus APP_PREVIOUS gives nextApp = true.
        boolean invertDirection = PropertiesRepository.getInstance(context).getAppCycleInvertGestureDirection();

        if (invertDirection) {

            if (action == ActionEnum.APP_PREVIOUS) {

                nextApp = true;
            } else {

                nextApp = false;
            }
        } else {

            if (action == ActionEnum.APP_NEXT) {

                nextApp = true;
            } else {

                nextApp = false;
            }
        }

        // Starts false and becomes true after a failed start. Later attempts then pass true to
        // ApplicationCycleManager.
        boolean rootCommand = false;
        ActivityManager.RecentTaskInfo info;

        int attempts = 10;

        // Each pass asks ApplicationCycleManager for a fresh candidate, so a task that cannot be
        // started is not retried in the next pass.
        for (int i = 0; i < attempts; i++) { //loop till first usable app is found

            if (action == ActionEnum.ALT_TAB) {
                info = ApplicationCycleManager.altTab(context, rootCommand);
            } else {

                if (nextApp) {
                    info = ApplicationCycleManager.nextApp(context, rootCommand);
                } else {
                    info = ApplicationCycleManager.prevApp(context, rootCommand);
                }
            }

            // A null result means there is no candidate. The current app is shown in the toast
            // (except for ALT_TAB) and the action counts as success.
            if (info == null) {

                if (action != ActionEnum.ALT_TAB) {

                    if ((gesture == null || gesture.getShowToast())) {
                        //show toast on app cycle
                        UIHandler.showAppCycle(context, ApplicationCycleManager.getCurrentApp());
                    }
                }

                return true;
            } else if (info.baseIntent != null) {

                // The cycle toast is shown before the switch is attempted, so it appears even when
                // the restore below fails. ALT_TAB never shows it.
                if (action != ActionEnum.ALT_TAB) {

                    if ((gesture == null || gesture.getShowToast())) {
                        //show toast on app cycle
                        UIHandler.showAppCycle(context, info);
                    }
                }

                // If the candidate is already the current app, nothing is started and cycling
                // state is not updated.
                if (ApplicationCycleManager.isSameAsCurrent(info)) {

                    return true;
                }

                // The cycling state is updated only after restoreTask returns without throwing, so
                // a failed start leaves the manager's position unchanged.
                try {

                    restoreTask(context, info, action);

                    ApplicationCycleManager.update(context, info);

                    return true;
                } catch (ActivityNotFoundException e) {

                    // A missing activity goes straight to the next attempt, with root mode on.
                    SLF.d("cycleApplication (method1): " + e.getMessage());
                    rootCommand = true;
                } catch (Exception e) {

                    // Any other failure retries at once with an explicit launcher intent started
                    // through root. Only if that also fails does the loop continue.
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

                        RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
                        rootCtx.runCommand("startActivity " + intent.toURI());

                        // The second path updates the cycling state as well, so later next or
                        // previous steps start from this app.
                        ApplicationCycleManager.update(context, info);

                        return true;
                    } catch (Exception e2) {

                        SLF.d("cycleApplication (method2): " + e2.getMessage());
                        rootCommand = true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Brings a recent task to the front. The info must be non-null with a base intent; only the
     * debug log above checks that. A null action means no slide animation is sent.
     */
    private static void restoreTask(Context context, ActivityManager.RecentTaskInfo info, ActionEnum action) {

        if (info != null && info.baseIntent != null) {
            SLF.d("Restore task #" + info.id + ": " + info.baseIntent);
        }

        // animate starts as true for any non-null action. If the animation preference is off, it
        // stays true and the command below carries 0 for both animations.
        boolean animate = action != null;
        int anim1 = 0;
        int anim2 = 0;

        //custom animation for app next/previous action
        if (animate && PropertiesRepository.getInstance(context).getAppCycleAnimation()) {

            // Example: APP_PREVIOUS uses slide_in_left with slide_out_right, and APP_NEXT uses
            // slide_in_right with slide_out_left. ALT_TAB takes the else branch and turns
            // animation off.
            if (action == ActionEnum.APP_PREVIOUS || action == ActionEnum.APP_NEXT) {

                if (action == ActionEnum.APP_PREVIOUS) {

                    anim1 = R.anim.slide_in_left;
                } else {

                    anim1 = R.anim.slide_in_right;
                }

                if (action == ActionEnum.APP_PREVIOUS) {

                    anim2 = R.anim.slide_out_right;
                } else {

                    anim2 = R.anim.slide_out_left;
                }

            } else {

                //default animation for other actions
                animate = false;
            }
        }

        // The anim command names this package and both animation resources. It is sent before the
        // switch and again after it, and failures are only printed.
        if (animate) {
            try {

                RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
                rootCtx.runCommand("anim " + context.getPackageName() + " " + anim1 + " " + anim2);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // A non-negative id is moved to the front through root, falling back to
        // ActivityManager.moveTaskToFront if the root command throws.
        if (info.id >= 0) {
            try {

                RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
                rootCtx.runCommand("movetask " + info.id);
            } catch (Exception e) {

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(info.id, 0);
            }
        } else {

            // A negative id has no task to move, so the task's component is started fresh as a
            // launcher activity in a new task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(info.baseIntent.getComponent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }

        if (animate) {
            try {

                RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
                rootCtx.runCommand("anim " + context.getPackageName() + " " + anim1 + " " + anim2);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the volume panel three times, one second apart, without changing the level because of
     * ADJUST_SAME. VOLUME_MEDIA targets the music stream. The other volume action uses the default
     * stream.
     */
    private static boolean volume(Context context, ActionEnum action) throws InterruptedException {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The loop runs on a new thread so its sleeps do not block the caller. The method returns
        // true right after starting that thread.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {

                    if (action == ActionEnum.VOLUME_MEDIA) {

                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    } else {

                        audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }
        }.start();

        return true;
    }

    /**
     * Only stores the request and pauses gesture control; the gesture itself is handled elsewhere.
     * It returns false, so execute reports this action as not successful.
     */
    private static boolean samsungGesture(Context context, LaunchContextEnum launchContext) {

        PropertiesRepository.getInstance(context).setSamsungGesture(true);

        //Pause gesture control
        PropertiesRepository.getInstance(context).setPauseGestures(context, true);

        return false;
    }

    private static void closeAllTasks(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> processes = manager.getRecentTasks(Integer.MAX_VALUE, 0);

        RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);

        for (ActivityManager.RecentTaskInfo task : processes) {

            try {
                //exclude task if home
                if (task.baseIntent.getCategories() == null
                        || !task.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {

                    if (task.baseIntent.getComponent() != null
                            && task.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {

                        rootCtx.runCommand("removetask " + task.id + " 0");
                    } else {

                        rootCtx.runCommand("removetask " + task.id + " 1");
                    }
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }

}
