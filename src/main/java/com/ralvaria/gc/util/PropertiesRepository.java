/*
 * Holds the app's settings in one object per process. The first getInstance call reads them from a
 * private SharedPreferences file named by TAG, and each later change is written back with a
 * synchronous commit. Most settings are mirrored in fields, so getters answer without touching
 * storage. Launchpad, launch-list, trigger and recent-apps values are instead read on demand or
 * cached lazily, often under keys built from a type name, "@" and a setting name. The object also
 * keeps the touch calibration: per device name it stores the input coordinate range for rotation
 * 0, scales border and gesture distances from millimetres into that range, and corrects the
 * display rotation by a model-dependent offset. initCalibration must run with the detected device
 * after load has captured the default Display.
 */
package com.ralvaria.gc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.GestureControlSettingsActivity;
import com.ralvaria.gc.MainApplication;
import com.ralvaria.gc.gesture.ConsumeEventPointsEnum;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadHorizontalPositionEnum;
import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment.LaunchpadThemeEnum;
import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment.LaunchpadWidthEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadVerticalPositionEnum;
import com.ralvaria.gc.parser.EventParser;
import com.ralvaria.gc.service.NotificationPriorityEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.view.AdvancedFragment;
import com.ralvaria.gc.view.ApplicationThemeEnum;
import com.ralvaria.gc.view.LaunchpadItemSizeEnum;
import com.ralvaria.gc.view.LaunchpadLabelSizeEnum;
import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * getInstance creates the only instance, since the constructor is private. Until load fills them,
 * fields hold their Java defaults or the initializers written here.
 */
public class PropertiesRepository {
	/**
	 * Created lazily and kept for the life of the process. Once it exists, the Context passed to
	 * later getInstance calls is not used to reload anything.
	 */
	private static PropertiesRepository instance = null;
    /**
     * Also the name of the SharedPreferences file that every load and save method opens in
     * MODE_PRIVATE, so changing it would leave all stored settings unread.
     */
    final static String TAG = "GestureControl";

	/**
	 * Status bar height in dp used by the sec_e-pen calibration branch and by getStatusBarHeight,
	 * which converts it to pixels.
	 */
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

	/**
	 * Runtime flag changed through setPauseGestures; it is never written to storage, so every
	 * process starts unpaused.
	 */
	private boolean pauseGestures;
    private boolean consumeTouchEvents;
    private boolean disableTriggerConsumeOnKeyboard;
    private boolean disableTouchInput;
    private boolean defaultGesturesMultitouch;
    private boolean service;
    private boolean startOnBoot;
    private boolean autostart;
    private boolean evaluateGestureOnlyOnRelease;
    private boolean showBarOnScreenLock;
    private boolean hideBarOnScreenOn;
    private boolean hideBarOnScreenUnlock;
    private boolean statusBarVisible;
    private boolean showBlacklistNotification;
    /**
     * Kept only in memory through setScreenLocked and isScreenLocked.
     */
    private boolean screenLocked;

    /**
     * Default display captured in load. Calibration, delta scaling and rotation all read its size
     * or rotation, so none of them can run before load.
     */
    private Display display;
    /**
     * Input coordinate range for rotation 0. It comes from resetCalibration, from a stored
     * per-device value or from saveManualCalibration; the rotation-aware getters swap the two
     * values for 90 and 270 degrees.
     */
    private int calibratedWidth, calibratedHeight;
    /**
     * Running maxima of the points passed to setManualCalibration. They only grow until
     * resetManualCalibrationToZero clears them.
     */
    private int manualCalibratedWidth, manualCalibratedHeight;
    /**
     * Border distances in calibrated units. defaultDelta is 4 mm of screen scaled by the largest
     * calibrated dimension divided by the largest screen dimension.
     */
    private int defaultDelta, borderDeltaX, borderDeltaY;

    /**
     * -1 means not yet determined. initRotationOffset then picks a value from the device model,
     * and getRotation adds it to the display rotation modulo 4.
     */
    private int rotationOffset=-1;
    /**
     * Signed step applied by getGestureDelta; zero leaves the default gesture distance unchanged.
     */
    private int gestureSizeAdjustment;
    private int defaultGestureDelta;

    private boolean developerMode;
    private boolean overrideMultitouchDevice;
	private EventParser.ParserEnum overrideEventParserName;
	private boolean overrideEventParser;
    private String overrideMultitouchDeviceName;
    /**
     * triggersEnabled and matchTapSource are runtime flags that are never stored, so each process
     * starts from these initializers.
     */
    private boolean triggersEnabled=true;
    private boolean matchTapSource=false;
    private boolean forceManualCalibration;
    private boolean manualCalibrationStarted;
    private ConsumeEventPointsEnum consumeEventsPoints;
    private boolean displayAppCycleIcons;
    private boolean appCycleRoundRobin;
    private boolean appCycleInvertGestureDirection;
    private boolean appCycleInvertIconsOrder;
    private boolean appCycleAnimation;

    private ApplicationThemeEnum applicationTheme;
    private int gestureVibrationStrength;
    private int borderVibrationStrength;

    private NotificationPriorityEnum serviceNotificationPriority;
    private GestureToastTypeEnum gestureToastType;
	private boolean useBusyBox;
    private boolean debugDisplayToast;
    private boolean drawSpenPath;
    /**
     * Null until first read; getDisabledTriggers fills it lazily from the stored string set.
     */
    private Set<TriggerEnum> disabledTriggers;
    private String detectedMultitouchDevice;
	private String detectedMultitouchDeviceFile;
	/**
	 * Runtime state only; it is neither loaded nor saved.
	 */
	private boolean spenDetached=false;
	private boolean unlockScreenOnDetach;
	private boolean restoreTouchInputOnScreenOff;

	private String spenAttachSoundTitle;
	private String spenAttachRingtoneUri;
	private String spenAttachMediaFile;
	private String spenDetachSoundTitle;
	private String spenDetachRingtoneUri;
	private String spenDetachMediaFile;
	private Launch spenSpenDetachLaunch;
	private Launch spenSpenAttachLaunch;
	private boolean launchpadAnimated;

	private boolean runInLowProfile;
	private boolean runInLowProfileEnabled;
	private boolean samsungGesture;

	/**
	 * statusBarHeight is in dp and statusBarHeightPx is its pixel conversion. -1 in either means
	 * not computed yet, so getStatusBarHeight works the value out once and then answers from the
	 * pixel cache.
	 */
	private int statusBarHeight=-1;
	private int statusBarHeightPx=-1;
	private boolean gesturesOnKeyboardEnabled;

	private boolean consumeTriggerTouchEvents;
	private boolean consumeSpenEvents=false;

	/**
	 * Caches recent-apps-pad flags per launchpad type, so each key is read from storage at most
	 * once per process.
	 */
	private Map<Enum<?>, Boolean> recentAppsPadMap=new HashMap<Enum<?>, Boolean>();

	private boolean debugVerboseLog;

    /**
     * The first call creates the instance and loads every stored setting plus the default display.
     * Later calls return that same object without reloading.
     */
    public static PropertiesRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PropertiesRepository();
            instance.load(context);
        }
        return instance;
    }

    private PropertiesRepository() {
    }

    /**
     * Reads every eagerly held setting, using the default given in each call when a key is
     * missing.
     */
    private void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        detectedMultitouchDevice= prefs.getString("detectedMultitouchDevice", null);
        detectedMultitouchDeviceFile=prefs.getString("detectedMultitouchDeviceFile", null);
        useBusyBox=prefs.getBoolean("use_busy_box", false);
        gestureVibrationStrength=prefs.getInt("gestureVibrationStrength", 20);
        borderVibrationStrength=prefs.getInt("borderVibrationStrength", 0);


        launchpadAnimated=prefs.getBoolean("launchpadAnimated", true);

		// Manual calibration progress is never restored, so every start begins with no calibration
		// in progress.
		manualCalibrationStarted=false;

        defaultGesturesMultitouch=prefs.getBoolean("multitouch", true);
		service=prefs.getBoolean("service", true);
		autostart=prefs.getBoolean("autostart", true);
		showBarOnScreenLock=prefs.getBoolean("showBarOnScreenLock", true);
		hideBarOnScreenOn=prefs.getBoolean("hideBarOnScreenOn", false);
		hideBarOnScreenUnlock=prefs.getBoolean("hideBarOnScreenUnlock", false);
		statusBarVisible=prefs.getBoolean("statusBarVisible", true);

        // For these four Build.MODEL values an unset consumeTouchEvents defaults to false; on
        // every other model it defaults to true.
        if (Build.MODEL.equals("GT-N8013") || Build.MODEL.equals("GT-N8000") || Build.MODEL.equals("GT-N8010") ||Build.MODEL.equals("GT-N8020")) {
            consumeTouchEvents=prefs.getBoolean("consumeTouchEvents", false);
        } else {
            consumeTouchEvents=prefs.getBoolean("consumeTouchEvents", true);
        }

		evaluateGestureOnlyOnRelease=prefs.getBoolean("evaluateGestureOnlyOnRelease", false);
		showBlacklistNotification=prefs.getBoolean("showBlacklistNotification", true);
		disableTriggerConsumeOnKeyboard=prefs.getBoolean("disableTriggerConsumeOnKeyboard", true);
		gesturesOnKeyboardEnabled=prefs.getBoolean("gesturesOnKeyboardEnabled", false);
		developerMode=prefs.getBoolean("developerMode", false);
		forceManualCalibration=prefs.getBoolean("forceManualCalibration", false);
		consumeTriggerTouchEvents=prefs.getBoolean("consumeTriggerTouchEvents", true);
		consumeSpenEvents=prefs.getBoolean("consumeSpenEvents", true);

		overrideMultitouchDevice=prefs.getBoolean("overrideMultitouchDevice", false);
		overrideMultitouchDeviceName=prefs.getString("overrideMultitouchDeviceName", null);

		overrideEventParser = prefs.getBoolean("overrideEventParser", false);
		try {
			// A missing key gives NOT_DETECTED. A stored name that is not a ParserEnum constant
			// makes valueOf throw, and the catch also falls back to NOT_DETECTED.
			String en=prefs.getString("overrideEventParserName", EventParser.ParserEnum.NOT_DETECTED.name());
			// legacy parser name maps to the default ICS parser
			if (en.equals("ICS_NOTE")) en=EventParser.ParserEnum.ICS_DEFAULT.name();
			overrideEventParserName=EventParser.ParserEnum.valueOf(en);
		}
		catch (Exception e) {
			overrideEventParserName=EventParser.ParserEnum.NOT_DETECTED;
		}

        // The generic enum load turns a stored constant name back into the enum. It returns the
        // given default when the key is absent or its value cannot be converted.
        consumeEventsPoints=load(context, "consumeEventsPoints", ConsumeEventPointsEnum.class, ConsumeEventPointsEnum.THREE);

        gestureToastType=load(context, "gestureToastType", GestureToastTypeEnum.class, GestureToastTypeEnum.WHITE_BLUE);
        serviceNotificationPriority=load(context, "serviceNotificationPriority", NotificationPriorityEnum.class, NotificationPriorityEnum.DEFAULT);

        // The boolean darkThemeEnabled only chooses the default theme; a stored applicationTheme
        // name takes precedence over it.
        boolean darkThemeEnabled=prefs.getBoolean("darkThemeEnabled", false);
        ApplicationThemeEnum def;
        if (darkThemeEnabled) def=ApplicationThemeEnum.DARK; else def=ApplicationThemeEnum.LIGHT;
        applicationTheme=load(context, "applicationTheme", ApplicationThemeEnum.class, def);

		gestureSizeAdjustment=prefs.getInt("gestureSizeAdjustment", 0);

		displayAppCycleIcons=prefs.getBoolean("displayAppCycleIcons", true);
		appCycleRoundRobin=prefs.getBoolean("appCycleRoundRobin", false);
		appCycleAnimation=prefs.getBoolean("appCycleAnimation", true);

		drawSpenPath=prefs.getBoolean("drawSpenPath", true);
		
		String prevVersion = prefs.getString("previousVersion", null);

		// When a previousVersion entry exists, an unset appCycleInvertGestureDirection takes the
		// negation of appCycleInvertDirection. An absent appCycleInvertDirection (default true)
		// therefore gives false, and a stored false gives true. Without previousVersion the
		// default is simply false.
		if (prevVersion != null) {
			appCycleInvertGestureDirection = prefs.getBoolean("appCycleInvertGestureDirection",
					!prefs.getBoolean("appCycleInvertDirection", true));
		} else {
			appCycleInvertGestureDirection = prefs.getBoolean("appCycleInvertGestureDirection", false);			
		}
		appCycleInvertIconsOrder=prefs.getBoolean("appCycleInvertIconsOrder", false);
		
		// The display captured here backs all later calibration and rotation arithmetic.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

		// Must come after developerMode is read above, because verbose logging is switched on only
		// when both developerMode and debugVerboseLog are true.
		initDeveloperMode(context);
		
		// loadLaunch never returns null, so after load both launch fields hold an object, at worst
		// one of type EMPTY.
		spenSpenDetachLaunch=loadLaunch(context, "spenSpenDetachLaunch");
		spenSpenAttachLaunch=loadLaunch(context, "spenSpenAttachLaunch");
		unlockScreenOnDetach = prefs.getBoolean("unlockScreenOnDetach", true);
		runInLowProfileEnabled = prefs.getBoolean("runInLowProfileEnabled", true);
		restoreTouchInputOnScreenOff = prefs.getBoolean("restoreTouchInputOnScreenOff", true);		
		// These string settings default to null, so a sound or media entry that was never set
		// stays null in memory.
		spenDetachSoundTitle = load(context, "spenDetachSoundTitle", null);
		spenDetachRingtoneUri = load(context, "spenDetachRingtoneUri", null);
		spenDetachMediaFile = load(context, "spenDetachMediaFile", null);
		spenAttachSoundTitle = load(context, "spenAttachSoundTitle", null);
		spenAttachRingtoneUri = load(context, "spenAttachRingtoneUri", null);
		spenAttachMediaFile = load(context, "spenAttachMediaFile", null);
		startOnBoot = prefs.getBoolean("startOnBoot", false);		
    }

    /**
     * Reads the two debug flags. SLF.verbose is only ever raised here, never lowered, so a false
     * result leaves whatever value SLF already had.
     */
    private void initDeveloperMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        debugDisplayToast=prefs.getBoolean("debugDisplayToast", false);
        debugVerboseLog=prefs.getBoolean("debugVerboseLog", false);
        if (developerMode && debugVerboseLog) SLF.verbose=true;
    }

    /**
     * Sets up calibration for the detected input device. The first time a device name is seen, it
     * is auto-calibrated and marked. On later runs the stored width and height are read, falling
     * back to the current screen size. It then recomputes the deltas, restores the stored rotation
     * offset and calls MainApplication.updateCalibration.
     */
    public void initCalibration(Context context, String deviceName, List<String> deviceProperties) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		
		int w=DisplayUtil.getWidth(display);
		int h=DisplayUtil.getHeight(display);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// The autocalibrated_ flag written by resetCalibrationToDefault is what sends later runs
		// to the else branch. With a null deviceName this branch is skipped, and string
		// concatenation makes the reads use keys such as calibratedWidth_null.
		if (deviceName != null && !prefs.contains("autocalibrated_"+deviceName)) {
			resetCalibrationToDefault(context, deviceName, true, deviceProperties);
		}
		else {		
			calibratedWidth=prefs.getInt("calibratedWidth_"+deviceName, w);
			calibratedHeight=prefs.getInt("calibratedHeight_"+deviceName, h);			
		}

		// Runs after the calibrated size is known, because both deltas are scaled by it. force is
		// false, so saved per-device border deltas are kept.
		initGestureDelta(context, deviceName, false);
        // The stored offset replaces the -1 that resetCalibration may have set. If none is stored,
        // initRotationOffset derives the offset from the model.
        rotationOffset=prefs.getInt("rotationOffset", -1);
        initRotationOffset(context);
        MainApplication.updateCalibration();
    }
    
	/**
	 * Converts millimetres to screen pixels with the display metrics, then rescales them to
	 * calibrated units. Example: if 4 mm is 50 px, the calibrated maximum is 4095 and the screen
	 * maximum is 1280, then defaultDelta = 50 * 4095 / 1280 = 159 with integer division.
	 */
	private void initGestureDelta(Context context, String deviceName, boolean force) {
    	int w=DisplayUtil.getWidth(display);
		int h=DisplayUtil.getHeight(display);
		
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		defaultDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 4, dm);
		defaultDelta=defaultDelta*Math.max(calibratedWidth, calibratedHeight)/Math.max(w,h);
		
		// The gesture distance starts from 5 mm, is scaled the same way and is never allowed below
		// 40.
		defaultGestureDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5, dm);
		defaultGestureDelta=Math.max(40, defaultGestureDelta*Math.max(calibratedWidth, calibratedHeight)/Math.max(w,h));
		
		// With force, the per-device border and gesture keys are deleted, so the reads below fall
		// back to the freshly computed defaultDelta.
		if (force) {
			prefs.edit().remove("borderDeltaX_" +deviceName).
				remove("borderDeltaY_" +deviceName).
				remove("gestureDelta_" +deviceName).commit();
		}
		
		borderDeltaX=prefs.getInt("borderDeltaX_"+deviceName, defaultDelta);
		borderDeltaY=prefs.getInt("borderDeltaY_"+deviceName, defaultDelta);
	}
	
	/**
	 * Picks a calibrated range from built-in values keyed by device name and Build fields, and
	 * falls back to the screen resolution when nothing matches. Setting rotationOffset to -1 makes
	 * the next rotation lookup recompute it from the model.
	 */
	private void resetCalibration(Context context, String deviceName, boolean startManualCalibration, List<String> deviceProperties) {
		boolean calibrated=false;
        rotationOffset=-1;

		if (deviceName!=null) {
	    	// For sec_touchscreen the fixed range applies only to the four listed models. Any
	    	// other model gets the screen resolution but still counts as calibrated, so manual
	    	// calibration is not started.
	    	if (deviceName.equals("sec_touchscreen")) {
	    		if (Build.MODEL.equals("GT-N8013") || Build.MODEL.equals("GT-N8000") || Build.MODEL.equals("GT-N8010") ||Build.MODEL.equals("GT-N8020")) {
	    			calibratedWidth=4095;
	    			calibratedHeight=4073;
	    		}
	    		else {
	    			resetCalibrationToScreenResolution(context);
	    		}
	    		calibrated=true;
	    	}    	
	    	else if (deviceName.equals("Atmel maXTouch Touchscreen") && Build.DEVICE.equals("manta")) {
	    		// Nexus 10
                calibratedWidth=4085;
                calibratedHeight=4070;
                calibrated=true;
	    	}
	    	else if (deviceName.equals("elan-touchscreen") && Build.DEVICE.equals("grouper")) {
	    		// Nexus 7 grouper
	    		calibratedWidth=1279;
                calibratedHeight=2111;
                calibrated=true;
	    	}
	    	else if (deviceName.equals("elan-touchscreen") && Build.DEVICE.equals("flo")) {
	    		// Nexus 7 flo
	    		calibratedWidth=1343;
                calibratedHeight=2239;
                calibrated=true;
	    	}
			else if (deviceName.equals("touch_dev") && Build.DEVICE.equals("mako")) {
				// Nexus 4
				calibratedWidth=1535;
				calibratedHeight=2559;
				calibrated=true;
			}
			else if (deviceName.equals("touch_dev") && Build.DEVICE.equals("hammerhead")) {
				// Nexus 5
				calibratedWidth=1080;
				calibratedHeight=1920;
				calibrated=true;
			}
			else if (deviceName.equals("elantech_touchscreen")) {
	    		calibratedWidth=1157;
                calibratedHeight=464;
                calibrated=true;
	    	}
			else if (deviceName.equals("sec_e-pen")) {
				int w=getRotation0DisplayWidth(context);
				statusBarHeight=MEDIUM_DPI_STATUS_BAR_HEIGHT;
				if (w==800){
					if (Build.MODEL.startsWith("GT-N5")) {
						calibratedWidth=10802;
						calibratedHeight=17303;
					}
					else {
						calibratedWidth=7120;
						calibratedHeight=11262;
					}
					calibrated=true;
				}
				else if (w==720) {
					calibratedWidth=6912;
					calibratedHeight=12238;
					calibrated=true;
				}
				else if (w==1280) {
					calibratedWidth=21897;
					calibratedHeight=13761;
					statusBarHeight=0;
					calibrated=true;
				}
				else if (w==1080) {
					calibratedWidth=7074;
					calibratedHeight=12576;
					calibrated=true;
				}
				else if (w==2560 && Build.MODEL.startsWith("SM-P600")) {
					calibratedWidth=21658;
					calibratedHeight=13537;
					calibrated=true;
				}
				else {
					calibrated=parseDeviceProperties(deviceName, deviceProperties);
				}
			}
        }
		// An uncalibrated device gets the screen resolution. When requested, manual calibration is
		// also forced, the force flag is stored, and calibration is started through
		// MainApplication.calibrate.
		if (!calibrated) {
			resetCalibrationToScreenResolution(context);
			if (startManualCalibration) {
				setForceManualCalibration(context, true);
				MainApplication.calibrate();
			}
		}
    }
	
	/**
	 * Returns true only when both axis maxima were found and are positive. Any other case,
	 * including null arguments, returns false, and the caller then falls back to the screen
	 * resolution.
	 */
	private boolean parseDeviceProperties(String deviceName, List<String> deviceProperties) {
		if (deviceName==null) return false;
		if (deviceProperties==null) return false;
		if (deviceName.equals("sec_e-pen")) {
			// Reset to -1 so that an axis missing from the listing leaves a non-positive value and
			// fails the check below.
			calibratedWidth=-1;
			calibratedHeight=-1;
			for (String line:deviceProperties) {
				// The line for axis 0000 feeds the width and the line for 0001 feeds the height.
				// With the sample lines below, "max 21897," gives 21897 and "max 13761," gives
				// 13761.
				if (line.contains("0000") && line.contains("max")) {
					calibratedWidth=parseNextNumber(line, "max");
				}
				else if (line.contains("0001") && line.contains("max")) {
					calibratedHeight=parseNextNumber(line, "max");
				}
			}
		}
		// expected line format:
		// 0000  (ABS_X    ): value 0, min 0, max 21897, fuzz 0, flat 0, resolution 53
		// 0001  (ABS_Y    ): value 0, min 0, max 13761, fuzz 0, flat 0, resolution 31
		
		if (calibratedWidth>0 && calibratedHeight>0) return true;
		return false;
	}

	/**
	 * Returns the integer between the pattern and the next comma after it, trimmed. If the comma
	 * is missing or the text is not a number, substring or parseInt throws and -1 is returned.
	 * Example: "min 0, max 21897, fuzz 0" with "max" gives 21897.
	 */
	private int parseNextNumber(String line, String pattern) {
		int ret=-1;
		try {
			int idx=line.indexOf(pattern);
			int commaIdx=line.indexOf(',', idx);
			ret=Integer.parseInt(line.substring(idx+pattern.length(), commaIdx).trim());
		}
		catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Stores the screen size as it would be at rotation 0. The current rotation, offset included,
	 * decides whether width and height swap. Example: if DisplayUtil reports 1280 by 800 at
	 * ROTATION_90, calibratedWidth becomes 800 and calibratedHeight becomes 1280.
	 */
	private void resetCalibrationToScreenResolution(Context context) {
		int w=DisplayUtil.getWidth(display);
		int h=DisplayUtil.getHeight(display);
		
		int rotation=getRotation(context);
		
    	switch (rotation) {
	    	case Surface.ROTATION_0:
	    	case Surface.ROTATION_180:
	    		calibratedWidth=w;
	    		calibratedHeight=h;			    		
	    		break;
	    	case Surface.ROTATION_90:
	    	case Surface.ROTATION_270:		    		
	    		calibratedWidth=h;
	    		calibratedHeight=w;
	    		break;
    	}
	}

	/**
	 * Uses the same swap as resetCalibrationToScreenResolution to give the display width as it
	 * would be at rotation 0. It returns -1 only for a rotation outside the four Surface
	 * constants.
	 */
	public int getRotation0DisplayWidth(Context context) {
		int rotation=getRotation(context);
		switch (rotation) {
	    	case Surface.ROTATION_0:
	    	case Surface.ROTATION_180:
	    		return DisplayUtil.getWidth(display);
	    	case Surface.ROTATION_90:
	    	case Surface.ROTATION_270:
	    		return DisplayUtil.getHeight(display);
		}
		return -1;
	}
	
	/**
	 * The stored string is passed to Enum.valueOf. Any failure, such as an unknown name or a value
	 * of another type under the key, yields defVal. A null defVal makes defVal.name() throw inside
	 * the try, so null is returned.
	 */
	private <T extends Enum<T>> T load(Context context, String name, Class<T> enumClass, T defVal) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		T ret;
		try {
			ret=Enum.valueOf(enumClass, prefs.getString(name, defVal.name()));
		}
		catch (Exception e) {
			ret=defVal;
		}
		return ret;
	}
	
	private int load(Context context, String name, int defVal) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return prefs.getInt(name, defVal);
	}	

	private String load(Context context, String name, String defVal) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return prefs.getString(name, defVal);
	}	
	
	/**
	 * A per-type key is the type's constant name, "@" and the setting name; for example,
	 * CENTER@launchpadTheme when type is CENTER.
	 */
	private <T extends Enum<T>> T loadByType(Context context, String name, Class<T> enumClass, T defVal, Enum<?> type) {
		return load(context, type.name()+"@"+name, enumClass, defVal);
	}
	
	/**
	 * Never returns null. An absent key, or a parse failure that is logged through SLF, gives a
	 * Launch of type EMPTY.
	 */
	private Launch loadLaunch(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Launch ret=null;
        String str = prefs.getString(key, null);
		if (str == null) ret=new Launch(LaunchTypeEnum.EMPTY);
		else
			try {
				// The Launch is created with null and then filled from the stored string by
				// fromURI.
				ret=new Launch(null);
				ret.fromURI(str);
			}
			catch (Exception e) {
				SLF.e("loadLaunch: "+key, e);
				ret=new Launch(LaunchTypeEnum.EMPTY);
			}
        return ret;
	}	
	
	/**
	 * Stores value.name() under the per-type key that loadByType reads back.
	 */
	private void saveByType(Context context, String name, Enum<?> value, Enum<?> type) {
		save(context, type.name()+"@"+name, value.name());
	}
	
	/**
	 * Each save opens its own editor and uses commit, which writes synchronously, so the value is
	 * stored by the time the setter returns.
	 */
	private void save(Context context, String name, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.commit();		
	}
	
	private void save(Context context, String name, String value) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();		
	}
	
	private void save(Context context, String name, int value) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.commit();		
	}
	
	/**
	 * A null launch deletes the key. If toJson throws, the error is logged and commit runs with no
	 * pending change, leaving any earlier stored value in place.
	 */
	private void save(Context context, String name, Launch value) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        if (value != null) {
        	try {
				editor.putString(name, value.toJson().toString());
			} catch (JSONException e) {
				SLF.e("save", e);
			}
        }
        else editor.remove(name);
        editor.commit();		
	}

	/**
	 * A null set removes the key instead of storing anything.
	 */
	public void save(Context context, String name, Set<String> value) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        if (value != null) editor.putStringSet(name, value);
        else editor.remove(name);
        editor.commit();		
	}
	
	private void remove(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        editor.commit();		
	}

	public boolean isUseBusyBox() {
		return useBusyBox;
	}

	/**
	 * Stored under the key use_busy_box, which is also the key load reads.
	 */
	public void setUseBusyBox(Context context, boolean useBusyBox) {
		this.useBusyBox = useBusyBox;
		save(context, "use_busy_box", useBusyBox);
	}

	public int getDefaultDelta() {
        return defaultDelta;
    }

    /**
     * Inverse of setBorderDeltaMM, using float pixels per millimetre scaled into calibrated units.
     * Example: 12.5 px per mm with a calibrated maximum of 4095 and a screen maximum of 1280 gives
     * v of about 40, so a borderDeltaX of 159 rounds to 4 mm.
     */
    public int getBorderDeltaMM(Context context) {
		int w=DisplayUtil.getWidth(display);
		int h=DisplayUtil.getHeight(display);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm);
		v=v*Math.max(calibratedWidth, calibratedHeight)/Math.max(w,h);
	
        return Math.round(borderDeltaX / v);
    }

    /**
     * Converts millimetres to pixels, truncated to int before scaling, then scales into calibrated
     * units with integer division and applies the result to both axes. Example: 4 mm at 12.5 px
     * per mm is 50 px, and 50 * 4095 / 1280 = 159.
     */
    public void setBorderDeltaMM(Context context, String deviceName, int mm) {
    	int w=DisplayUtil.getWidth(display);
		int h=DisplayUtil.getHeight(display);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, dm);
		pix=pix*Math.max(calibratedWidth, calibratedHeight)/Math.max(w,h);

		setBorderDeltaX(context, deviceName, pix);
		setBorderDeltaY(context, deviceName, pix);
    }

    public int getBorderDeltaX() {
        return borderDeltaX;
    }

    public int getBorderDeltaY() {
        return borderDeltaY;
    }

    /**
     * Positive adjustments add tenths of the default; negative ones divide by (10 + |adjustment|)
     * / 10. Example with a default of 60: adjustment 5 gives 60 + 30 = 90, adjustment -5 gives 600
     * / 15 = 40, and 0 gives 60.
     */
    public int getGestureDelta() {
		return gestureSizeAdjustment>=0 ? defaultGestureDelta + defaultGestureDelta*gestureSizeAdjustment/10 :
    		defaultGestureDelta*10/(Math.abs(gestureSizeAdjustment)+10);
    }

    public int getDefaultGestureDelta() {
    	return defaultGestureDelta;
    }
    
	/**
	 * Persisted under a device-specific key, so each input device keeps its own border distance.
	 */
	public void setBorderDeltaX(Context context, String deviceName, int borderDeltaX) {
    	this.borderDeltaX=borderDeltaX;
    	save(context, "borderDeltaX_"+deviceName, borderDeltaX);
    }
    
	public void setBorderDeltaY(Context context, String deviceName, int borderDeltaY) {
    	this.borderDeltaY=borderDeltaY;
    	save(context, "borderDeltaY_"+deviceName, borderDeltaY);
    }
    
    /**
     * Runtime-only flag; it is not persisted and the setter does not use its context.
     */
    public boolean getManualCalibrationStarted() {
		return manualCalibrationStarted;
	}

	public void setManualCalibrationStarted(Context context, boolean manualCalibrationStarted) {
		this.manualCalibrationStarted=manualCalibrationStarted;
	}

	/**
	 * Calibrated values are kept for rotation 0, so for 90 or 270 degrees the axes swap. Example:
	 * with 4095 by 4073 stored, ROTATION_90 reports a width of 4073.
	 */
	public int getCalibratedWidth(int rotation) {
		if (rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180)
			return calibratedWidth;
		else 
			return calibratedHeight;
    }

	public int getCalibratedWidthRaw() {
		return calibratedWidth;
    }
	
	public int getCalibratedHeight(int rotation) {
		if (rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180)
			return calibratedHeight;
		else
			return calibratedWidth;	
    }
	
	public int getCalibratedHeightRaw() {
		return calibratedHeight;
    }

	/**
	 * Adds the model offset to the display rotation modulo 4, so with offset 1 a display rotation
	 * of 3 becomes 0. An offset of 0 or less returns the raw rotation. initRotationOffset runs
	 * first, so an undetermined offset is resolved before use.
	 */
	public int getRotation(Context context) {
		initRotationOffset(context);
		if (rotationOffset<=0) return display.getRotation();
		else {
			return (display.getRotation()+rotationOffset)%4;
		}
	}
	
	public int getRotationOffset(Context context) {
		initRotationOffset(context);
		return rotationOffset;
	}

	/**
	 * The stored value is read back by initCalibration. Passing -1 lets the model-based default
	 * apply again on the next rotation lookup.
	 */
	public void setRotationOffset(Context context, int rotationOffset) {
    	save(context, "rotationOffset", rotationOffset);
		this.rotationOffset=rotationOffset;
    }

	/**
	 * Widens the recorded range to include p. MainApplication is notified only when a coordinate
	 * grew, so points inside the current range trigger no update.
	 */
	public void setManualCalibration(Context context, Point p) {
		boolean update=false;
		if (p.x>manualCalibratedWidth) {
			manualCalibratedWidth=p.x;
			update=true;
		}
		if (p.y>manualCalibratedHeight) {
			manualCalibratedHeight=p.y;
			update=true;
		}
		if (update) MainApplication.updateCalibration();
    }	

	/**
	 * The order matters: the new range must be in place before initGestureDelta, which scales the
	 * deltas by it and, with force, deletes the saved per-device border and gesture keys.
	 */
	public void saveManualCalibration(Context context, String deviceName) {
		calibratedWidth=manualCalibratedWidth;
		calibratedHeight=manualCalibratedHeight;
		save(context, "calibratedWidth_"+deviceName, calibratedWidth);
    	save(context, "calibratedHeight_"+deviceName, calibratedHeight);
		initRotationOffset(context);
		initGestureDelta(context, deviceName, true);
		AdvancedFragment.updateCalibration();
	}
	
	/**
	 * Fills only an undetermined offset: 1 or 3 for the listed Build models or device, otherwise
	 * 0. A value of 0 or more, whether stored or set, is left alone.
	 */
	private void initRotationOffset(Context context) {
		if (rotationOffset<0) {
            if (Build.MODEL.equals("Next10P12") || Build.MODEL.equals("ONDA MID") || Build.DEVICE.equals("g06ref")) rotationOffset = 1;
            else if (Build.MODEL.equals("U9GT2")) rotationOffset = 3;
            else rotationOffset = 0;
		}
	}

	/**
	 * Recomputes the built-in calibration and persists width, height and the autocalibrated_ flag
	 * for this device name. It then rebuilds the deltas from scratch and refreshes
	 * AdvancedFragment.
	 */
	public void resetCalibrationToDefault(Context context, String deviceName, boolean startManualCalibration, List<String> deviceProperties) {
		setManualCalibrationStarted(context, false);
		resetCalibration(context, deviceName, startManualCalibration, deviceProperties);
		save(context, "calibratedWidth_"+deviceName, calibratedWidth);
    	save(context, "calibratedHeight_"+deviceName, calibratedHeight);
    	save(context, "autocalibrated_"+deviceName, true);
		initGestureDelta(context, deviceName, true);
		initRotationOffset(context);
		AdvancedFragment.updateCalibration();
	}

	/**
	 * Call this before collecting points with setManualCalibration, because that method only ever
	 * raises the maxima.
	 */
	public void resetManualCalibrationToZero(Context context) {
		manualCalibratedWidth=0;
		manualCalibratedHeight=0;
		MainApplication.updateCalibration();
	}

	public int getManualCalibratedWidth() {
		return manualCalibratedWidth;
	}

	public void setManualCalibratedWidth(int manualCalibratedWidth) {
		this.manualCalibratedWidth = manualCalibratedWidth;
	}

	public int getManualCalibratedHeight() {
		return manualCalibratedHeight;
	}

	public void setManualCalibratedHeight(int manualCalibratedHeight) {
		this.manualCalibratedHeight = manualCalibratedHeight;
	}
	
    /**
     * When VersionUtil.isSpenMode is true, multitouch is reported off regardless of the stored
     * setting.
     */
    public boolean getDefaultGesturesMultitouch(Context context) {
		if (VersionUtil.isSpenMode(context)) return false;
		return defaultGesturesMultitouch;
    }

    public void setDefaultGesturesMultitouch(Context context, boolean multitouch) {
        this.defaultGesturesMultitouch=multitouch;
        save(context, "multitouch", multitouch);
		GestureRepository.getInstance(context).setDirtyCollision(true);
    }

    public boolean getService() {
        return service;
    }

    public void setService(Context context, boolean service) {
        this.service=service;
        save(context, "service", service);
    }

	public boolean getAutostart() {
        return autostart;
    }

    public void setAutostart(Context context, boolean autostart) {
        this.autostart=autostart;
        save(context, "autostart", autostart);
    }

	public boolean getShowBarOnScreenLock() {
        return showBarOnScreenLock;
    }

    public void setShowBarOnScreenLock(Context context, boolean showBar) {
        showBarOnScreenLock=showBar;
        save(context, "showBarOnScreenLock", showBar);
    }

	public boolean getHideBarOnScreenOn() {
        return hideBarOnScreenOn;
    }

    public void setHideBarOnScreenOn(Context context, boolean hideBar) {
    	hideBarOnScreenOn=hideBar;
        save(context, "hideBarOnScreenOn", hideBar);
    }

	public boolean getHideBarOnScreenUnlock() {
        return hideBarOnScreenUnlock;
    }

    public void setHideBarOnScreenUnlock(Context context, boolean hideBar) {
    	hideBarOnScreenUnlock=hideBar;
        save(context, "hideBarOnScreenUnlock", hideBar);
    }

	/**
	 * The set is stored under the plain key launchPad; loadLaunchList falls back to it for the
	 * center type.
	 */
	public void saveLaunchPad(Context context, Set<String> launchUrls) {
		save(context, "launchPad", launchUrls);
	}

	public Set<String> loadLaunchPad(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return prefs.getStringSet("launchPad", null);
	}

	/**
	 * A center launchpad takes its default from the integer launchpadWidth (default 4) converted
	 * by getByWidth, and keeps ITEM_4 if that throws. Other types default to getByWidth(1), or
	 * ITEM_1 if that throws. A stored per-type enum name overrides either default.
	 */
	public LaunchpadWidthEnum getLaunchpadWidth(Context context, LaunchpadTypeEnum type) {
		int def;
		if (type==LaunchpadTypeEnum.CENTER) def=load(context, "launchpadWidth", 4);
		else def=1;
    	LaunchpadWidthEnum defVal;
    	if (type==LaunchpadTypeEnum.CENTER) defVal=LaunchpadWidthEnum.ITEM_4;
    	else defVal=LaunchpadWidthEnum.ITEM_1;
    	try {
			defVal=LaunchpadWidthEnum.getByWidth(def);
		} catch (Exception e) {
		}
        return loadByType(context, "launchpadWidthEnum", LaunchpadWidthEnum.class, defVal, type);
	}

	public void setLaunchpadWidth(Context context, LaunchpadWidthEnum launchpadWidth, LaunchpadTypeEnum type) {
		saveByType(context, "launchpadWidthEnum", launchpadWidth, type);
	}

	/**
	 * A per-type value wins; otherwise the type-independent launchpadItemSize is used, and finally
	 * NORMAL.
	 */
	public LaunchpadItemSizeEnum getLaunchpadItemSize(Context context, LaunchpadTypeEnum type) {
		LaunchpadItemSizeEnum val=load(context, "launchpadItemSize", LaunchpadItemSizeEnum.class, LaunchpadItemSizeEnum.NORMAL);
        return loadByType(context, "launchpadItemSize", LaunchpadItemSizeEnum.class, val, type);
	}

	public void setLaunchpadItemSize(Context context, LaunchpadItemSizeEnum launchpadItemSize, LaunchpadTypeEnum type) {
		saveByType(context, "launchpadItemSize", launchpadItemSize, type);
	}

	/**
	 * Same lookup chain as the item size: per-type key, then the type-independent
	 * launchpadLabelSize, then NORMAL.
	 */
	public LaunchpadLabelSizeEnum getLaunchpadLabelSize(Context context, LaunchpadTypeEnum type) {
		LaunchpadLabelSizeEnum val=load(context, "launchpadLabelSize", LaunchpadLabelSizeEnum.class, LaunchpadLabelSizeEnum.NORMAL);
        return loadByType(context, "launchpadLabelSize", LaunchpadLabelSizeEnum.class, val, type);
	}

	public void setLaunchpadLabelSize(Context context, LaunchpadLabelSizeEnum launchpadLabelSize, LaunchpadTypeEnum type) {
		saveByType(context, "launchpadLabelSize", launchpadLabelSize, type);
	}

	public LaunchpadThemeEnum getLaunchpadTheme(Context context, LaunchpadTypeEnum type) {
        return loadByType(context, "launchpadTheme", LaunchpadThemeEnum.class, LaunchpadThemeEnum.HOLO_LIGHT, type);
	}

	public LaunchpadHorizontalPositionEnum getLaunchpadHorizontalPosition(Context context, LaunchpadTypeEnum type) {
        return loadByType(context, "launchpadHorizontalPosition", LaunchpadHorizontalPositionEnum.class, LaunchpadHorizontalPositionEnum.CENTER, type);
	}

	public LaunchpadVerticalPositionEnum getLaunchpadVerticalPosition(Context context, LaunchpadTypeEnum type) {
        return loadByType(context, "launchpadVerticalPosition", LaunchpadVerticalPositionEnum.class, LaunchpadVerticalPositionEnum.CENTER, type);
	}

	public void setLaunchpadHorizontalPosition(Context context,	LaunchpadHorizontalPositionEnum launchpadHorizontalPosition, LaunchpadTypeEnum type) {
		saveByType(context, "launchpadHorizontalPosition", launchpadHorizontalPosition, type);
	}

	public void setLaunchpadVerticalPosition(Context context, LaunchpadVerticalPositionEnum launchpadVerticalPosition, LaunchpadTypeEnum type) {
		saveByType(context, "launchpadVerticalPosition", launchpadVerticalPosition, type);
	}

	public void setLaunchpadTheme(Context context, LaunchpadThemeEnum launchpadTheme, LaunchpadTypeEnum type) {
		saveByType(context, "launchpadTheme", launchpadTheme, type);
	}

	/**
	 * Returns null when no key is stored; setRegistrationKey(null) removes the key rather than
	 * storing null.
	 */
	public String getRegistrationKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return prefs.getString("registrationKey", null);
	}

	public void setRegistrationKey(Context context, String registrationKey) {
		if (registrationKey==null) remove(context, "registrationKey");
        else save(context, "registrationKey", registrationKey);
	}

	/**
	 * Not persisted. After changing the flag it refreshes the service icon and the pause state in
	 * the settings screen.
	 */
	public void setPauseGestures(Context context, boolean value) {
		pauseGestures = value;
        BackgroundService.updateIcon(context);
        GestureControlSettingsActivity.updatePause();
	}

	public boolean getPauseGestures() {
		return pauseGestures;
	}

	public boolean getConsumeTouchEvents() {
		return consumeTouchEvents;
	}

	public void setConsumeTouchEvents(Context context, boolean consumeTouchEvents) {
		this.consumeTouchEvents = consumeTouchEvents;
        save(context, "consumeTouchEvents", consumeTouchEvents);
	}
	
	public void setScreenLocked(boolean locked) {
		screenLocked = locked;
	}

	public boolean isScreenLocked() {
		return screenLocked;
	}

	/**
	 * Reports true if either the device override or the parser override is set.
	 */
	public boolean getOverrideMultitouchDevice() {
		return overrideMultitouchDevice || overrideEventParser;
	}

	/**
	 * Removes only the stored overrideEventParser key. The in-memory overrideEventParser flag
	 * keeps its loaded value, so getOverrideMultitouchDevice can still report true until the next
	 * load.
	 */
	public void setOverrideMultitouchDevice(Context context, boolean override) {
		overrideMultitouchDevice = override;
        save(context, "overrideMultitouchDevice", override);
        remove(context, "overrideEventParser");
	}

	public void setOverrideMultitouchDeviceName(Context context, String name) {
		overrideMultitouchDeviceName = name;
        save(context, "overrideMultitouchDeviceName", name);
	}

	/**
	 * Stores the constant name that load reads back with valueOf.
	 */
	public void setOverrideEventParserName(Context context, EventParser.ParserEnum name) {
		overrideEventParserName = name;
        save(context, "overrideEventParserName", name.name());
	}

	public String getOverrideMultitouchDeviceName() {
		return overrideMultitouchDeviceName;
	}

	public EventParser.ParserEnum getOverrideEventParserName() {
		return overrideEventParserName;
	}

	public ConsumeEventPointsEnum getConsumeEventsPoints() {
		return consumeEventsPoints;
	}

	public void setConsumeEventsPoints(Context context, ConsumeEventPointsEnum consumeEventsPoints) {
		this.consumeEventsPoints = consumeEventsPoints;
        save(context, "consumeEventsPoints", consumeEventsPoints.name());
	}

	public boolean getDisplayAppCycleIcons() {
		return displayAppCycleIcons;
	}

	public void setDisplayAppCycleIcons(Context context, boolean displayAppCycleIcons) {
		this.displayAppCycleIcons = displayAppCycleIcons;
        save(context, "displayAppCycleIcons", displayAppCycleIcons);
	}

	public boolean getAppCycleRoundRobin() {
		return appCycleRoundRobin;
	}

	public void setAppCycleRoundRobin(Context context, boolean appCycleRoundRobin) {
		this.appCycleRoundRobin = appCycleRoundRobin;
        save(context, "appCycleRoundRobin", appCycleRoundRobin);
	}

	public boolean getAppCycleInvertGestureDirection() {
		return appCycleInvertGestureDirection;
	}

	public void setAppCycleInvertGestureDirection(Context context, boolean appCycleInvertGestureDirection) {
		this.appCycleInvertGestureDirection = appCycleInvertGestureDirection;
        save(context, "appCycleInvertGestureDirection", appCycleInvertGestureDirection);
	}

	public boolean getAppCycleInvertIconsOrder() {
		return appCycleInvertIconsOrder;
	}

	public void setAppCycleInvertIconsOrder(Context context, boolean appCycleInvertIconsOrder) {
		this.appCycleInvertIconsOrder = appCycleInvertIconsOrder;
        save(context, "appCycleInvertIconsOrder", appCycleInvertIconsOrder);
	}

	/**
	 * Returns null when nothing has been stored.
	 */
	public Set<String> getDefaultGesturesParameters(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        Set<String> set;
        set=prefs.getStringSet("defaultGestureParameters", null);
        return set;
	}

	public void setDefaultGesturesParameters(Context context, Set<String> set) {
		save(context, "defaultGestureParameters", set);
	}

	/**
	 * When VersionUtil.isSpenMode is true, gestures are always evaluated on release, whatever the
	 * stored flag says.
	 */
	public boolean getEvaluateGestureOnlyOnRelease(Context context) {
		if (VersionUtil.isSpenMode(context)) return true;
		return evaluateGestureOnlyOnRelease;
	}

	public void setEvaluateGestureOnlyOnRelease(Context context, boolean evaluateGestureOnlyOnRelease) {
		this.evaluateGestureOnlyOnRelease = evaluateGestureOnlyOnRelease;
        save(context, "evaluateGestureOnlyOnRelease", evaluateGestureOnlyOnRelease);
	}

	public GestureToastTypeEnum getGestureToastType() {
		return gestureToastType;
	}

	public void setGestureToastType(Context context, GestureToastTypeEnum gestureToastType) {
		this.gestureToastType = gestureToastType;
		save(context, "gestureToastType", gestureToastType.name());
	}

	public NotificationPriorityEnum getServiceNotificationPriority() {
		return serviceNotificationPriority;
	}

	public void setServiceNotificationPriority(Context context, NotificationPriorityEnum serviceNotificationPriority) {
		this.serviceNotificationPriority = serviceNotificationPriority;
		save(context, "serviceNotificationPriority", serviceNotificationPriority.name());
	}

	public ApplicationThemeEnum getApplicationTheme() {
		return applicationTheme;
	}

	public void setApplicationTheme(Context context, ApplicationThemeEnum applicationTheme) {
		this.applicationTheme = applicationTheme;
		save(context, "applicationTheme", applicationTheme.name());
	}

	public Set<String> loadLaunchList(Context context, LaunchListType type) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Set<String> ret;
		// the center launchpad falls back to the legacy launch pad set
		if (!prefs.contains(type+"@LAUNCHLIST") && type==LaunchpadTypeEnum.CENTER) ret = loadLaunchPad(context);
		else ret = prefs.getStringSet(type+"@LAUNCHLIST", null);
        return ret;
	}

	public void saveLaunchList(Context context, LaunchListType type, Set<String> launchUrls) {
		save(context, type+"@LAUNCHLIST", launchUrls);
	}

	public void setDetectedMultitouchDevice(Context context, String detectedMultitouchDevice) {
		this.detectedMultitouchDevice = detectedMultitouchDevice;
		save(context, "detectedMultitouchDevice", detectedMultitouchDevice);
	}

	public void setDetectedMultitouchDeviceFile(Context context, String detectedMultitouchDeviceFile) {
		this.detectedMultitouchDeviceFile = detectedMultitouchDeviceFile;
		save(context, "detectedMultitouchDeviceFile", detectedMultitouchDeviceFile);
	}

	public String getDetectedMultitouchDevice() {
		return detectedMultitouchDevice;
	}

	public String getDetectedMultitouchDeviceFile() {
		return detectedMultitouchDeviceFile;
	}

	/**
	 * Keeps the given set object itself as the cache and stores the constants by name.
	 */
	public void saveDisabledTriggers(Context context, Set<TriggerEnum> triggers) {
		disabledTriggers=triggers;
		saveEnumSet(context, "disabledTriggers", triggers);
	}

	/**
	 * Loaded once and then cached. Stored names that are not TriggerEnum constants are skipped
	 * silently, and an absent key yields an empty set rather than null.
	 */
	public Set<TriggerEnum> getDisabledTriggers(Context context) {
		if (disabledTriggers == null) {
			disabledTriggers=new HashSet<TriggerEnum>();
			SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			Set<String> set=prefs.getStringSet("disabledTriggers", null);
			if (set != null) {
				for (String str:set) {
					try {
						disabledTriggers.add(TriggerEnum.valueOf(str));
					}
					catch (Exception e) {
					}
				}
			}
		}
		return disabledTriggers;
	}

	private <T extends Enum<T>> void saveEnumSet(Context context, String name, Set<T> values) {
		Set<String> set=new HashSet<String>();
		for (T val:values) {
			set.add(val.name());
		}
		save(context, name, set);
	}

	/**
	 * Cached per type. A stored boolean wins; otherwise BOTTOM defaults to true and every other
	 * type to false. The computed default is cached even though it is not stored.
	 */
	public <T extends Enum<T>> boolean getRecentAppsPad(Context context, T type) {
		Boolean ret=recentAppsPadMap.get(type);
		if (ret==null) {
			SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			String name=type.name()+"@RECENT_APPS_PAD";
			if (prefs.contains(name)) ret=prefs.getBoolean(name, false);
			else {
				if (type != null && type.equals(LaunchpadTypeEnum.BOTTOM))
					ret=true;
				else ret=false;
			}
			recentAppsPadMap.put(type, ret);
		}
		return ret;
	}

	/**
	 * Updates the cache and storage together, so later reads never need storage for this type.
	 */
	public <T extends Enum<T>> void setRecentAppsPad(Context context, T type, boolean value) {
		recentAppsPadMap.put(type, value);
		save(context, type.name()+"@RECENT_APPS_PAD", value);
	}

	public boolean getShowBlacklistNotification() {
		return showBlacklistNotification;
	}

	public void setShowBlacklistNotification(Context context, boolean showBlacklistNotification) {
		this.showBlacklistNotification = showBlacklistNotification;
		save(context, "showBlacklistNotification", showBlacklistNotification);
	}

	public boolean getTriggersEnabled() {
		return triggersEnabled;
	}
	
	public void setTriggersEnabled(boolean enabled) {
		triggersEnabled=enabled;
	}

	public boolean getForceManualCalibration() {
		return forceManualCalibration;
	}

	/**
	 * Also set to true, and stored, by resetCalibration when no built-in calibration matched and
	 * manual calibration was requested.
	 */
	public void setForceManualCalibration(Context context, boolean forceManualCalibration) {
		this.forceManualCalibration = forceManualCalibration;
		save(context, "forceManualCalibration", forceManualCalibration);
	}

	/**
	 * When VersionUtil.isSpenMode is true, this reports false regardless of the stored setting.
	 */
	public boolean getConsumeTriggerTouchEvents(Context context) {
		if (VersionUtil.isSpenMode(context)) return false;
		return consumeTriggerTouchEvents;
	}

	public void setConsumeTriggerTouchEvents(Context context, boolean consumeTriggerTouchEvents) {
		this.consumeTriggerTouchEvents = consumeTriggerTouchEvents;
        save(context, "consumeTriggerTouchEvents", consumeTriggerTouchEvents);
	}

	public boolean getDisableTriggerConsumeOnKeyboard() {
		return disableTriggerConsumeOnKeyboard;
	}

	public void setDisableTriggerConsumeOnKeyboard(Context context, boolean disableTriggerConsumeOnKeyboard) {
		this.disableTriggerConsumeOnKeyboard = disableTriggerConsumeOnKeyboard;
        save(context, "disableTriggerConsumeOnKeyboard", disableTriggerConsumeOnKeyboard);
	}

	public boolean getMatchTapSource() {
		return matchTapSource;
	}

	public void setMatchTapSource(boolean matchTapSource) {
		this.matchTapSource = matchTapSource;
	}

	public boolean getDebugDisplayToast() {
		return debugDisplayToast;
	}

	public void setDebugDisplayToast(Context context, boolean debugDisplayToast) {
		this.debugDisplayToast = debugDisplayToast;
		save(context, "debugDisplayToast", debugDisplayToast);
	}

	public boolean getDebugVerboseLog() {
		return debugVerboseLog;
	}

	/**
	 * Load turns verbose logging on only in developer mode, but this setter copies the flag into
	 * SLF.verbose directly, both on and off.
	 */
	public void setDebugVerboseLog(Context context, boolean debugVerboseLog) {
		this.debugVerboseLog = debugVerboseLog;
		save(context, "debugVerboseLog", debugVerboseLog);
		SLF.verbose = debugVerboseLog;
	}

	public boolean isDeveloperMode() {
		return developerMode;
	}

	public void setDeveloperMode(Context context, boolean developerMode) {
		this.developerMode = developerMode;
		save(context, "developerMode", developerMode);
	}

	public boolean getLaunchpadAnimated() {
		return launchpadAnimated;
	}

	public void setLaunchpadAnimated(Context context, boolean launchpadAnimated) {
		this.launchpadAnimated = launchpadAnimated;
		save(context, "launchpadAnimated", launchpadAnimated);
	}

	public boolean getAppCycleAnimation() {
		return appCycleAnimation;
	}

	public void setAppCycleAnimation(Context context, boolean appCycleAnimation) {
		this.appCycleAnimation = appCycleAnimation;
		save(context, "appCycleAnimation", appCycleAnimation);
	}

	public boolean getConsumeSpenEvents() {
		return consumeSpenEvents;
	}

	public void setConsumeSpenEvents(Context context, boolean consumeSpenEvents) {
		this.consumeSpenEvents = consumeSpenEvents;
		save(context, "consumeSpenEvents", consumeSpenEvents);
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * Returns the cached pixel height if known; otherwise it converts a dp height already chosen
	 * by calibration. Failing that, when VersionUtil.isSpenMode is true, it picks 0 for a
	 * 1280-wide rotation-0 display or 25 dp otherwise, and caches the result. Otherwise it returns
	 * 0 without caching.
	 */
	public int getStatusBarHeight(Context context, Display display) {
		if (statusBarHeightPx>=0) return statusBarHeightPx;
		if (statusBarHeight>=0) {
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			statusBarHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusBarHeight, dm);
			return statusBarHeightPx;
		}
		if (VersionUtil.isSpenMode(context)) {
			if (getRotation0DisplayWidth(context) == 1280) statusBarHeight=0;
			else statusBarHeight=MEDIUM_DPI_STATUS_BAR_HEIGHT;
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			statusBarHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusBarHeight, dm);
			return statusBarHeightPx;
		}
		return 0;
	}

	public void setSamsungGesture(boolean samsungGesture) {
		this.samsungGesture = samsungGesture;
	}
	
	public boolean getSamsungGesture() {
		return samsungGesture;
	}

	public boolean getDrawSpenPath() {
		return drawSpenPath;
	}

	public void setDrawSpenPath(Context context, boolean drawSpenPath) {
		this.drawSpenPath = drawSpenPath;		
		save(context, "drawSpenPath", drawSpenPath);
	}

	public int getGestureVibrationStrength() {
		return gestureVibrationStrength;
	}

	public void setGestureVibrationStrength(Context context, int gestureVibrationStrength) {
		this.gestureVibrationStrength = gestureVibrationStrength;
		save(context, "gestureVibrationStrength", gestureVibrationStrength);
	}

	public int getBorderVibrationStrength() {
		return borderVibrationStrength;
	}

	public void setBorderVibrationStrength(Context context, int borderVibrationStrength) {
		this.borderVibrationStrength = borderVibrationStrength;
		save(context, "borderVibrationStrength", borderVibrationStrength);
	}

	public boolean isDisableTouchInput() {
		return disableTouchInput;
	}

	/**
	 * Runtime only: the service icon is refreshed but the value is not stored.
	 */
	public void setDisableTouchInput(Context context, boolean disableTouchInput) {
		this.disableTouchInput = disableTouchInput;
        BackgroundService.updateIcon(context);
	}

	public boolean isSpenMutitouch() {
		return true;
	}

	public void setStatusBarVisible(Context context, boolean visible) {
		this.statusBarVisible = visible;
        save(context, "statusBarVisible", visible);
	}

	public boolean isStatusBarVisible() {
		return statusBarVisible;
	}

	public boolean isSpenDetached() {
		return spenDetached;
	}
	
	public void setSpenDetached(Context context, boolean spenDetached) {
		this.spenDetached = spenDetached;
	}

	/**
	 * A null launch removes the stored key, so the next load yields an EMPTY launch, while the
	 * field holds null until then.
	 */
	public void setSpenDetachLaunch(Context context, Launch launch) {
		spenSpenDetachLaunch=launch;
		save(context, "spenSpenDetachLaunch", launch);
	}

	public void setSpenAttachLaunch(Context context, Launch launch) {
		spenSpenAttachLaunch=launch;
		save(context, "spenSpenAttachLaunch", launch);
	}

	public Launch getSpenDetachLaunch() {
		return spenSpenDetachLaunch;
	}

	public Launch getSpenAttachLaunch() {
		return spenSpenAttachLaunch;
	}

	/**
	 * When VersionUtil.isSpenMode is true, a fixed 100 is used instead of the adjusted gesture
	 * distance.
	 */
	public float getGraphicalGestureDelta(Context context) {
		if (VersionUtil.isSpenMode(context)) return 100f;
		return getGestureDelta();
	}

	public boolean getUnlockScreenOnDetach() {
		return unlockScreenOnDetach;
	}

	public void setUnlockOnDetach(Context context, boolean unlockScreenOnDetach) {
		this.unlockScreenOnDetach = unlockScreenOnDetach;
		save(context, "unlockScreenOnDetach", unlockScreenOnDetach);
	}

	/**
	 * Storing null through putString removes the key, so load then reads the sound settings back
	 * as null.
	 */
	public void setSpenDetachSoundTitle(Context context, String spenDetachSoundTitle) {
		this.spenDetachSoundTitle=spenDetachSoundTitle;
		save(context, "spenDetachSoundTitle", spenDetachSoundTitle);
	}

	public void setSpenDetachRingtoneUri(Context context, String spenDetachRingtoneUri) {
		this.spenDetachRingtoneUri=spenDetachRingtoneUri;
		save(context, "spenDetachRingtoneUri", spenDetachRingtoneUri);
	}

	public void setSpenDetachMediaFile(Context context, String spenDetachMediaFile) {
		this.spenDetachMediaFile=spenDetachMediaFile;
		save(context, "spenDetachMediaFile", spenDetachMediaFile);
	}
	public void setSpenAttachSoundTitle(Context context, String spenAttachSoundTitle) {
		this.spenAttachSoundTitle=spenAttachSoundTitle;
		save(context, "spenAttachSoundTitle", spenAttachSoundTitle);
	}

	public void setSpenAttachRingtoneUri(Context context, String spenAttachRingtoneUri) {
		this.spenAttachRingtoneUri=spenAttachRingtoneUri;
		save(context, "spenAttachRingtoneUri", spenAttachRingtoneUri);
	}

	public void setSpenAttachMediaFile(Context context, String spenAttachMediaFile) {
		this.spenAttachMediaFile=spenAttachMediaFile;
		save(context, "spenAttachMediaFile", spenAttachMediaFile);
	}
	
	public String getSpenDetachSoundTitle() {
		return spenDetachSoundTitle;
	}

	public String getSpenDetachRingtoneUri() {
		return spenDetachRingtoneUri;
	}

	public String getSpenDetachMediaFile() {
		return spenDetachMediaFile;
	}
	public String getSpenAttachSoundTitle() {
		return spenAttachSoundTitle;
	}

	public String getSpenAttachRingtoneUri() {
		return spenAttachRingtoneUri;
	}

	public String getSpenAttachMediaFile() {
		return spenAttachMediaFile;
	}

	public boolean isRunInLowProfile() {
		return runInLowProfile;
	}

	/**
	 * When low profile is not enabled, the flag is forced to false, so isRunInLowProfile can only
	 * be true while runInLowProfileEnabled is.
	 */
	public void setRunInLowProfile(boolean runInLowProfile) {
		if (runInLowProfileEnabled) this.runInLowProfile = runInLowProfile;
		else this.runInLowProfile = false; 
	}

	public boolean getRunInLowProfileEnabled() {
		return runInLowProfileEnabled;
	}

	/**
	 * Changing the enabled flag does not reset runInLowProfile; it only affects the next
	 * setRunInLowProfile call.
	 */
	public void setRunInLowProfileEnabled(Context context, boolean runInLowProfileEnabled) {
		this.runInLowProfileEnabled = runInLowProfileEnabled;
		save(context, "runInLowProfileEnabled", runInLowProfileEnabled);	
	}

	public boolean getRestoreTouchInputOnScreenOff() {
		return true;
	}

	public void setRestoreTouchInputOnScreenOff(Context context, boolean restoreTouchInputOnScreenOff) {
		this.restoreTouchInputOnScreenOff = restoreTouchInputOnScreenOff;
		save(context, "restoreTouchInputOnScreenOff", restoreTouchInputOnScreenOff);		
	}

	public boolean getStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(Context context, boolean startOnBoot) {
		this.startOnBoot = startOnBoot;
		save(context, "startOnBoot", startOnBoot);		
	}

	public boolean getGesturesOnKeyboardEnabled() {
		return false;
	}

	public void setGesturesOnKeyboardEnabled(Context context, boolean gesturesOnKeyboardEnabled) {
		this.gesturesOnKeyboardEnabled = gesturesOnKeyboardEnabled;
		save(context, "gesturesOnKeyboardEnabled", gesturesOnKeyboardEnabled);		
	}

	public int getGestureSizeAdjustment() {
		return gestureSizeAdjustment;
	}

	/**
	 * The new adjustment takes effect on the next getGestureDelta call, which computes its value
	 * on demand.
	 */
	public void setGestureSizeAdjustment(Context context, int gestureSizeAdjustment) {
		this.gestureSizeAdjustment = gestureSizeAdjustment;
		save(context, "gestureSizeAdjustment", gestureSizeAdjustment);		
	}
}
