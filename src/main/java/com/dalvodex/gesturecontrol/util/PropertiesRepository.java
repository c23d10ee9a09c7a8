/*
 * Keeps the app's settings as one shared instance backed by a private SharedPreferences file named
 * "GestureControl". getInstance builds it on first use, and load copies most stored values into
 * fields. Setters update the field and commit their key at once, but several flags, such as pause,
 * screen lock, touch-input disable and low profile, live only in memory. Launchpad options, launch
 * lists, disabled triggers and recent-apps flags are read on demand or cached lazily, often under
 * keys shaped "<ENUM_NAME>@<name>". Calibration keeps the touch device's size per device name in
 * rotation-0 orientation, derives border and gesture thresholds from it, and refreshes the
 * settings screens; initCalibration must run before those sizes and thresholds hold real values.
 */
package com.dalvodex.gesturecontrol.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.ConsumeEventPointsEnum;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.GestureToastTypeEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListType;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadHorizontalPositionEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadVerticalPositionEnum;
import com.dalvodex.gesturecontrol.parser.EventParser.ParserEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerFeedbackEnum;
import com.dalvodex.gesturecontrol.view.AdvancedFragment;
import com.dalvodex.gesturecontrol.view.LaunchPadFragment.LaunchpadThemeEnum;
import com.dalvodex.gesturecontrol.view.LaunchPadFragment.LaunchpadWidthEnum;
import com.dalvodex.gesturecontrol.view.LaunchpadItemSizeEnum;
import com.dalvodex.gesturecontrol.view.LaunchpadLabelSizeEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PropertiesRepository {

	/**
	 * Lazily created by getInstance; it stays null until the first call, after which every caller
	 * shares the same loaded state.
	 */
	private static PropertiesRepository instance = null;

	final static String TAG = "GestureControl";

	private boolean useBusyBox;
	private boolean showToastNotifications;
	private int defaultDelta;
	private int borderDeltaX;
	private int borderDeltaY;
	private int gestureDelta;
	private int defaultGestureDelta;
	/**
	 * Touch-device size in raw device units, stored as seen at rotation 0; getCalibratedWidth and
	 * getCalibratedHeight swap the two for 90 and 270 degree rotations.
	 */
	private int calibratedWidth;
	private int calibratedHeight;
	/**
	 * Running maxima of the points passed to setManualCalibration; they become the calibrated size
	 * only when saveManualCalibration is called.
	 */
	private int manualCalibratedWidth;
	private int manualCalibratedHeight;
	private boolean manualCalibrationStarted;
	private boolean serviceIcon;
	private boolean defaultGesturesMultitouch;
	private boolean service;
	private boolean autostart;
	private boolean showBarOnScreenLock;
	private boolean hideBarOnScreenOn;
	private boolean hideBarOnScreenUnlock;
	private boolean pauseGestures;
	private boolean consumeTouchEvents;
	private boolean screenLocked;
	private boolean vibrateOnGesture;
	private boolean overrideMultitouchDevice;
	private boolean overrideEventParser;
	private String overrideMultitouchDeviceName;
	private ParserEnum overrideEventParserName;
	private boolean consumeTriggerTouchEvents;
	private ConsumeEventPointsEnum consumeEventsPoints;
	private GestureToastTypeEnum gestureToastType;
	private TriggerFeedbackEnum consumeTriggerFeedback;
	private boolean displayAppCycleIcons;
	private boolean appCycleRoundRobin;
	private boolean evaluateGestureOnlyOnRelease;
	private boolean showBlacklistNotification;
	/**
	 * Default display taken in load; every rotation and calibration method reads it, so load must
	 * have run first.
	 */
	private Display display;
	private String detectedMultitouchDevice;
	private String detectedMultitouchDeviceFile;
	/**
	 * Per-pad cache filled by getRecentAppsPad and setRecentAppsPad, so each pad's preference is
	 * read from storage at most once.
	 */
	private Map<Enum<?>, Boolean> recentAppsPadMap = new HashMap<Enum<?>, Boolean>();
	/**
	 * Stays null until getDisabledTriggers first loads it; saveDisabledTriggers replaces it with
	 * the caller's set object.
	 */
	private Set<TriggerEnum> disabledTriggers;
	private boolean triggersEnabled = true;
	private boolean matchTapSource = false;
	private boolean forceManualCalibration;
	private boolean developerMode;
	private boolean launchpadAnimated;
	private boolean appCycleAnimation;
	private boolean debugDisplayToast;
	private boolean debugVerboseLog;
	private boolean samsungGesture;
	private boolean appCycleInvertGestureDirection;
	private boolean appCycleInvertIconsOrder;
	private boolean drawSpenPath;
	private boolean disableTriggerConsumeOnKeyboard;
	private boolean disableDefaultGesturesOnKeyboard;
	private boolean statusBarVisible;
	private boolean disableTouchInput;

	/**
	 * A value of -1 means not yet determined; initRotationOffset then picks a per-model value, and
	 * getRotation adds it to the display rotation.
	 */
	private int rotationOffset = -1;
	
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private boolean consumeSpenEvents = false;

	/**
	 * A value of -1 means not yet computed; getStatusBarHeight fills it lazily, unless
	 * resetCalibration has already set it for the pen device.
	 */
	private int statusBarHeight = -1;
	private boolean spenDetached = false;
	private boolean unlockScreenOnDetach;
	private boolean runInLowProfile;
	private boolean runInLowProfileEnabled;
	private boolean restoreTouchInputOnScreenOff;

	private PropertiesRepository() {
	}

	/**
	 * The context is used only on the first call, to load preferences and the display; later calls
	 * ignore it and return the cached instance.
	 */
	public static PropertiesRepository getInstance(Context ctx) {
		if (instance == null) {
			instance = new PropertiesRepository();
			instance.load(ctx);
		}
		return instance;
	}

	private int vibrationStrength;

	private Launch spenSpenDetachLaunch;
	private Launch spenSpenAttachLaunch;
	
	private void load(Context ctx) {
		// Every reader and writer in this class opens this same private file, so keys written by a
		// setter are the ones load reads back.
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);

		detectedMultitouchDevice = prefs.getString("detectedMultitouchDevice", null);
		detectedMultitouchDeviceFile = prefs.getString("detectedMultitouchDeviceFile", null);

		useBusyBox = prefs.getBoolean("use_busy_box", false);
		showToastNotifications = prefs.getBoolean("showToastNotifications", true);
		vibrateOnGesture = prefs.getBoolean("vibrateOnGesture", true);
		vibrationStrength = prefs.getInt("vibrationStrength", 20);
		launchpadAnimated = prefs.getBoolean("launchpadAnimated", true);
		// Not read from storage: a manual calibration run is never treated as in progress after
		// the instance is created.
		manualCalibrationStarted = false;
		serviceIcon = prefs.getBoolean("serviceIcon", true);
		defaultGesturesMultitouch = prefs.getBoolean("multitouch", true);

		service = prefs.getBoolean("service", true);
		autostart = prefs.getBoolean("autostart", true);
		showBarOnScreenLock = prefs.getBoolean("showBarOnScreenLock", true);
		hideBarOnScreenOn = prefs.getBoolean("hideBarOnScreenOn", false);
		hideBarOnScreenUnlock = prefs.getBoolean("hideBarOnScreenUnlock", false);
		statusBarVisible = prefs.getBoolean("statusBarVisible", true);

		// Touch-event consumption defaults to on, except for four exact Build.MODEL strings; a
		// stored value still overrides the default either way.
		boolean consumeTouchEventsDefault = true;
		if (Build.MODEL.equals("GT-N8013") || Build.MODEL.equals("GT-N8000") || Build.MODEL.equals("GT-N8010") || Build.MODEL.equals("GT-N8020")) {
			consumeTouchEventsDefault = false;
		}

		consumeTouchEvents = prefs.getBoolean("consumeTouchEvents", consumeTouchEventsDefault);
		evaluateGestureOnlyOnRelease = prefs.getBoolean("evaluateGestureOnlyOnRelease", false);
		showBlacklistNotification = prefs.getBoolean("showBlacklistNotification", true);
		disableTriggerConsumeOnKeyboard = prefs.getBoolean("disableTriggerConsumeOnKeyboard", true);
		disableDefaultGesturesOnKeyboard = prefs.getBoolean("disableDefaultGesturesOnKeyboard", true);

		developerMode = prefs.getBoolean("developerMode", false);
		forceManualCalibration = prefs.getBoolean("forceManualCalibration", false);

		consumeTriggerTouchEvents = prefs.getBoolean("consumeTriggerTouchEvents", true);
		consumeSpenEvents = prefs.getBoolean("consumeSpenEvents", true);

		overrideMultitouchDevice = prefs.getBoolean("overrideMultitouchDevice", false);
		overrideMultitouchDeviceName = prefs.getString("overrideMultitouchDeviceName", null);

		overrideEventParser = prefs.getBoolean("overrideEventParser", false);
		try {
			// When nothing is stored, the name of NOT_DETECTED is used, so valueOf succeeds and
			// the field gets that constant.
			String parserName = prefs.getString("overrideEventParserName", ParserEnum.NOT_DETECTED.name());

			// The stored name ICS_NOTE is read as ICS_DEFAULT, so such a value keeps working
			// instead of falling into the NOT_DETECTED fallback.
			if (parserName.equals("ICS_NOTE")) {
				parserName = ParserEnum.ICS_DEFAULT.name();
			}

			overrideEventParserName = ParserEnum.valueOf(parserName);
		} catch (Exception e) {
			overrideEventParserName = ParserEnum.NOT_DETECTED;
		}

		try {
			consumeEventsPoints = ConsumeEventPointsEnum.valueOf(prefs.getString("consumeEventsPoints", ConsumeEventPointsEnum.THREE.name()));
		} catch (Exception e) {
			consumeEventsPoints = ConsumeEventPointsEnum.THREE;
		}

		try {
			gestureToastType = GestureToastTypeEnum.valueOf(prefs.getString("gestureToastType", GestureToastTypeEnum.WHITE_BLUE.name()));
		} catch (Exception e) {
			gestureToastType = GestureToastTypeEnum.WHITE_BLUE;
		}

		try {
			consumeTriggerFeedback = TriggerFeedbackEnum.valueOf(prefs.getString("consumeTriggerFeedback", TriggerFeedbackEnum.NONE.name()));
		} catch (Exception e) {
			consumeTriggerFeedback = TriggerFeedbackEnum.NONE;
		}

		displayAppCycleIcons = prefs.getBoolean("displayAppCycleIcons", true);
		appCycleRoundRobin = prefs.getBoolean("appCycleRoundRobin", false);
		appCycleAnimation = prefs.getBoolean("appCycleAnimation", true);
		drawSpenPath = prefs.getBoolean("drawSpenPath", true);

		String previousVersion = prefs.getString("previousVersion", null);
		// When previousVersion is stored, a missing appCycleInvertGestureDirection takes the
		// negation of appCycleInvertDirection, whose own default is true; for example, an
		// appCycleInvertDirection of false gives true here.
		if (previousVersion != null) {
			appCycleInvertGestureDirection = prefs.getBoolean("appCycleInvertGestureDirection", !prefs.getBoolean("appCycleInvertDirection", true));
		} else {
			appCycleInvertGestureDirection = prefs.getBoolean("appCycleInvertGestureDirection", false);
		}
		appCycleInvertIconsOrder = prefs.getBoolean("appCycleInvertIconsOrder", false);

		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		
		// Kept so calibration and rotation code can query size and rotation later without a
		// context.
		display = wm.getDefaultDisplay();

		// Runs after developerMode has been read above, because verbose logging is switched on
		// only when both flags are set.
		initDeveloperMode(ctx);

		// loadLaunch does not return null: a missing or unparsable URI gives an EMPTY launch.
		spenSpenDetachLaunch = loadLaunch(ctx, "spenSpenDetachLaunch");
		spenSpenAttachLaunch = loadLaunch(ctx, "spenSpenAttachLaunch");
		
		unlockScreenOnDetach = prefs.getBoolean("unlockScreenOnDetach", true);
		runInLowProfileEnabled = prefs.getBoolean("runInLowProfileEnabled", true);
		restoreTouchInputOnScreenOff = prefs.getBoolean("restoreTouchInputOnScreenOff", true);
		
		// The sound settings use the String overload of load, which returns null when the key is
		// absent.
		spenDetachSoundTitle = load(ctx, "spenDetachSoundTitle", null);
		spenDetachRingtoneUri = load(ctx, "spenDetachRingtoneUri", null);
		spenDetachMediaFile = load(ctx, "spenDetachMediaFile", null);
		spenAttachSoundTitle = load(ctx, "spenAttachSoundTitle", null);
		spenAttachRingtoneUri = load(ctx, "spenAttachRingtoneUri", null);
		spenAttachMediaFile = load(ctx, "spenAttachMediaFile", null);
	}

	private void initDeveloperMode(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		debugDisplayToast = prefs.getBoolean("debugDisplayToast", false);
		debugVerboseLog = prefs.getBoolean("debugVerboseLog", false);

		// This only switches verbose logging on; when either flag is off, SLF.verbose keeps
		// whatever value it already had.
		if (developerMode && debugVerboseLog) {
			SLF.verbose = true;
		}
	}

	/**
	 * Restores the calibrated size for the given touch device, then derives the thresholds and
	 * rotation offset from it. If the name is null, or the device has the autocalibrated_ marker,
	 * stored sizes are used, with the display size as default. A null name still forms keys such
	 * as "calibratedWidth_null" through string concatenation. Otherwise resetCalibrationToDefault
	 * computes and stores defaults, may open manual calibration, and writes the marker so the
	 * stored path is taken next time.
	 */
	public void initCalibration(Context ctx, String calibrationDeviceName) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);

		int width = DisplayUtil.getWidth(display);
		int height = DisplayUtil.getHeight(display);

		ctx.getResources().getDisplayMetrics();

		if (calibrationDeviceName == null || prefs.contains("autocalibrated_" + calibrationDeviceName)) {
			calibratedWidth = prefs.getInt("calibratedWidth_" + calibrationDeviceName, width);
			calibratedHeight = prefs.getInt("calibratedHeight_" + calibrationDeviceName, height);
		} else {
			resetCalibrationToDefault(ctx, calibrationDeviceName, true);
		}

		// Must follow the calibration step, since the default deltas are scaled by the calibrated
		// size just set.
		initGestureDelta(ctx, calibrationDeviceName, false);

		// A stored offset of zero or more is kept; -1, the default, lets initRotationOffset pick
		// the per-model value.
		rotationOffset = prefs.getInt("rotationOffset", -1);
		initRotationOffset(ctx);

		GestureControlSettingsActivity.updateCalibration();
	}

	/**
	 * Computes default border and gesture thresholds as physical lengths (4 mm and 5 mm) converted
	 * to pixels, then scaled from display pixels to raw touch units. It multiplies by the larger
	 * calibrated side and divides by the larger display side. With reset true, per-device
	 * overrides are removed first, so the new defaults take effect; otherwise any stored value for
	 * the device wins.
	 */
	private void initGestureDelta(Context ctx, String calibrationDeviceName, boolean reset) {
		int width = DisplayUtil.getWidth(display);
		int height = DisplayUtil.getHeight(display);
		
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		DisplayMetrics m = ctx.getResources().getDisplayMetrics();

		defaultDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 4, m);
		// Integer math multiplies before dividing. For example, at 10 px per mm, 4 mm is 40 px;
		// with a calibrated maximum of 4095 and a display maximum of 1280, 40 * 4095 / 1280 gives
		// 127.
		defaultDelta = defaultDelta * Math.max(calibratedWidth, calibratedHeight) / Math.max(width, height);

		defaultGestureDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5, m);
		// The same scaling applied to 5 mm, then floored at GESTURE_MIN_DELTA. For example, 50 *
		// 4095 / 1280 = 159, which stays; a result of 30 would become 40.
		defaultGestureDelta = Math.max(GESTURE_MIN_DELTA, defaultGestureDelta * Math.max(calibratedWidth, calibratedHeight) / Math.max(width, height));

		if (reset) {
			// Removing the three keys and committing before the reads below makes those reads
			// return the freshly computed defaults.
			prefs.edit()
				.remove("borderDeltaX_" + calibrationDeviceName)
				.remove("borderDeltaY_" + calibrationDeviceName)
				.remove("gestureDelta_" + calibrationDeviceName).commit();
		}

		borderDeltaX = prefs.getInt("borderDeltaX_" + calibrationDeviceName, defaultDelta);
		borderDeltaY = prefs.getInt("borderDeltaY_" + calibrationDeviceName, defaultDelta);
		gestureDelta = prefs.getInt("gestureDelta_" + calibrationDeviceName, defaultGestureDelta);
	}

	/**
	 * Picks the calibrated size from a fixed table matched on the device name and, for some
	 * entries, Build.DEVICE or Build.MODEL. If no entry matches, it falls back to the screen
	 * resolution and can request manual calibration. The rotation offset is cleared so later
	 * rotation calls recompute the per-model value.
	 */
	private void resetCalibration(Context ctx, String calibrationDeviceName, boolean openManualCalibration) {
		boolean calibrated = false;
		rotationOffset = -1;

		if (calibrationDeviceName != null) {
			// For this name, four model strings get fixed sizes, and every other model uses the
			// screen resolution; either way the result counts as calibrated, so manual calibration
			// is not opened.
			if (calibrationDeviceName.equals("sec_touchscreen")) {
				if (Build.MODEL.equals("GT-N8013") || Build.MODEL.equals("GT-N8000") || Build.MODEL.equals("GT-N8010") || Build.MODEL.equals("GT-N8020")) {
					calibratedWidth = 4095;
					calibratedHeight = 4073;
				} else {
					resetCalibrationToScreenResolution(ctx);
				}
				calibrated = true;
			} else if (calibrationDeviceName.equals("Atmel maXTouch Touchscreen") && Build.DEVICE.equals("manta")) {
				calibratedWidth = 4085;
				calibratedHeight = 4070;
				calibrated = true;
			} else if (calibrationDeviceName.equals("elan-touchscreen") && Build.DEVICE.equals("grouper")) {
				calibratedWidth = 1279;
				calibratedHeight = 2111;
				calibrated = true;
			} else if (calibrationDeviceName.equals("touch_dev") && Build.DEVICE.equals("mako")) {
				calibratedWidth = 1535;
				calibratedHeight = 2559;
				calibrated = true;
			} else if (calibrationDeviceName.equals("elantech_touchscreen")) {
				calibratedWidth = 1157;
				calibratedHeight = 464;
				calibrated = true;
			} else if (calibrationDeviceName.equals("sec_e-pen")) {
				int width = getRotation0DisplayWidth(ctx);
				
				if (width == 800) {
					if (Build.MODEL.startsWith("GT-N5")) {
						calibratedWidth = 10802;
						calibratedHeight = 17303;
						statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
						calibrated = true;
					} else {
						calibratedWidth = 7120;
						calibratedHeight = 11262;
						calibrated = true;
						statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
					}
				} else if (width == 720) {
					calibratedWidth = 6912;
					calibratedHeight = 12238;
					calibrated = true;
					statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
				} else if (width == 1280) {
					calibratedWidth = 21897;
					calibratedHeight = 13761;
					calibrated = true;
				}
			}
		}

		// Uncalibrated devices still get a usable size from the screen. When asked, the
		// forceManualCalibration flag is persisted before the calibration screen is opened.
		if (!calibrated) {
			resetCalibrationToScreenResolution(ctx);

			if (openManualCalibration) {
				setForceManualCalibration(ctx, true);
				GestureControlSettingsActivity.calibrate();
			}
		}
	}

	/**
	 * Stores the display size in rotation-0 orientation by swapping the two sides when the
	 * rotation is 90 or 270 degrees. For example, a 1280x800 display reported at ROTATION_90 gives
	 * calibratedWidth 800 and calibratedHeight 1280.
	 */
	private void resetCalibrationToScreenResolution(Context ctx) {
		int width;
		int height;

		width = DisplayUtil.getWidth(display);
		height = DisplayUtil.getHeight(display);

		// Uses the offset-adjusted rotation, so devices with a nonzero rotation offset swap
		// according to their own natural orientation.
		int rotation = getRotation(ctx);

		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				calibratedWidth = width;
				calibratedHeight = height;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				calibratedWidth = height;
				calibratedHeight = width;
				break;
		}
	}

	/**
	 * Returns the display width as it would be at rotation 0, taking the height when the adjusted
	 * rotation is 90 or 270; resetCalibration and getStatusBarHeight compare this value against
	 * fixed widths.
	 */
	public int getRotation0DisplayWidth(Context ctx) {
		int result;
		int rotation = getRotation(ctx);

		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				result = DisplayUtil.getWidth(display);
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				result = DisplayUtil.getHeight(display);
				break;
			default:
				result = -1;
		}

		return result;
	}

	/**
	 * Reads an enum stored by its name(); a missing key yields the default, and any exception,
	 * such as an unknown name, leaves the default as the result.
	 */
	private <T extends Enum<T>> T load(Context ctx, String name, Class<T> enumClass, T defaultValue) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);

		T result = defaultValue;

		try {
			result = Enum.valueOf(enumClass, prefs.getString(name, defaultValue.name()));
		} catch (Exception e) {
		}

		return result;
	}

	private int load(Context ctx, String name, int defaultValue) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);

		return prefs.getInt(name, defaultValue);
	}

	private String load(Context ctx, String name, String defaultValue) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);

		return prefs.getString(name, defaultValue);
	}

	/**
	 * Builds keys of the form "<TYPE>@<name>", for example "CENTER@launchpadTheme", matching
	 * saveByType so each launchpad type keeps its own value.
	 */
	private <T extends Enum<T>> T loadByType(Context ctx, String name, Class<T> enumClass, T defaultValue, Enum<?> type) {
		return load(ctx, type.name() + "@" + name, enumClass, defaultValue);
	}

	/**
	 * Turns a stored URI string back into a Launch via fromURI, the counterpart of toURI in the
	 * Launch overload of save. A parse failure is logged with the key and replaced by an EMPTY
	 * launch.
	 */
	private Launch loadLaunch(Context ctx, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		
		String uri = prefs.getString(key, null);
		Launch result;
		
		if (uri == null) {
			result = new Launch(LaunchTypeEnum.EMPTY);
		} else {
			try {
				result = new Launch(null);
				result.fromURI(uri);
			} catch (Exception e) {
				SLF.e("loadLaunch: " + key, e);
				result = new Launch(LaunchTypeEnum.EMPTY);
			}
		}
		
		return result;
	}

	/**
	 * Stores the enum's name() under the same "<TYPE>@<name>" key that loadByType reads.
	 */
	private void saveByType(Context ctx, String name, Enum<?> value, Enum<?> type) {
		save(ctx, type.name() + "@" + name, value.name());
	}

	/**
	 * Each save overload opens its own editor and commits one key synchronously, so the value is
	 * on disk before the call returns.
	 */
	private void save(Context ctx, String name, boolean value) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	private void save(Context ctx, String name, String value) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}

	private void save(Context ctx, String name, int value) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	/**
	 * A null launch removes the key rather than storing anything. The next load then yields an
	 * EMPTY launch, while the in-memory field set by the caller stays null until reload.
	 */
	private void save(Context ctx, String name, Launch launch) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		if (launch != null) {
			editor.putString(name, launch.toURI(0));
		} else {
			editor.remove(name);
		}
		
		editor.commit();
	}
	
	/**
	 * putStringSet needs a newer API level than the minimum targeted, hence the lint suppression;
	 * the same applies to the other string-set readers and writers below.
	 */
	@SuppressLint("NewApi")
	public void save(Context ctx, String name, Set<String> value) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(name, value);
		editor.commit();
	}

	private void remove(Context ctx, String name) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(name);
		editor.commit();
	}
	
	public boolean isUseBusyBox() {
		return useBusyBox;
	}

	public void setUseBusyBox(Context ctx, boolean useBusyBox) {
		this.useBusyBox = useBusyBox;
		save(ctx, "use_busy_box", useBusyBox);
	}

	/**
	 * Returns the old launchpad list string, or null if absent. With clear set it also deletes the
	 * key, so a later call returns null.
	 */
	public String getLegacyLaunchPadApplications(Context ctx, boolean clear) {
		String result;
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);

		result = prefs.getString("launch_pad_apps", null);

		if (clear) {
			prefs.edit().remove("launch_pad_apps").commit();
		}

		return result;
	}

	public boolean getShowToastNotifications() {
		return showToastNotifications;
	}

	public void setShowToastNotifications(Context ctx, boolean showToastNotifications) {
		this.showToastNotifications = showToastNotifications;
		save(ctx, "showToastNotifications", showToastNotifications);
	}

	/**
	 * Lower bound in pixels for defaultGestureDelta, applied in initGestureDelta after scaling.
	 */
	private final static int GESTURE_MIN_DELTA = 40;

	public int getDefaultDelta() {
		return defaultDelta;
	}

	public int getBorderDeltaX() {
		return borderDeltaX;
	}

	public int getBorderDeltaY() {
		return borderDeltaY;
	}

	public int getGestureDelta() {
		return gestureDelta;
	}

	public int getDefaultGestureDelta() {
		return defaultGestureDelta;
	}

	/**
	 * The key carries the device name, so callers must pass the same name given to initCalibration
	 * for the value to be read back there.
	 */
	public void setBorderDeltaX(Context ctx, String calibrationDeviceName, int borderDeltaX) {
		this.borderDeltaX = borderDeltaX;
		save(ctx, "borderDeltaX_" + calibrationDeviceName, borderDeltaX);
	}

	public void setBorderDeltaY(Context ctx, String calibrationDeviceName, int borderDeltaY) {
		this.borderDeltaY = borderDeltaY;
		save(ctx, "borderDeltaY_" + calibrationDeviceName, borderDeltaY);
	}

	public void setGestureDelta(Context ctx, String calibrationDeviceName, int gestureDelta) {
		this.gestureDelta = gestureDelta;
		save(ctx, "gestureDelta_" + calibrationDeviceName, gestureDelta);
	}

	public boolean getManualCalibrationStarted() {
		return manualCalibrationStarted;
	}

	/**
	 * Memory only; nothing is written, and load resets the flag to false.
	 */
	public void setManualCalibrationStarted(Context ctx, boolean manualCalibrationStarted) {
		this.manualCalibrationStarted = manualCalibrationStarted;
	}

	/**
	 * Calibrated values are kept in rotation-0 orientation; for 90 or 270 degrees the sides swap.
	 * For example, 4095x4073 at rotation 1 gives a width of 4073.
	 */
	public int getCalibratedWidth(int rotation) {
		int result;

		if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
			result = calibratedWidth;
		} else {
			result = calibratedHeight;
		}

		return result;
	}

	public int getCalibratedWidthRaw() {
		return calibratedWidth;
	}

	/**
	 * Mirror of getCalibratedWidth: at rotation 0 or 180 it returns the stored height, otherwise
	 * the stored width.
	 */
	public int getCalibratedHeight(int rotation) {
		int result;

		if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
			result = calibratedHeight;
		} else {
			result = calibratedWidth;
		}

		return result;
	}

	public int getCalibratedHeightRaw() {
		return calibratedHeight;
	}

	// Display rotation shifted by the device specific rotation offset
	public int getRotation(Context ctx) {
		// initRotationOffset runs first so the offset is no longer -1. A zero offset returns the
		// display rotation unchanged; a positive offset is added modulo 4, for example
		// ROTATION_270 (3) with offset 1 gives 0.
		int result = 0;

		initRotationOffset(ctx);

		if (rotationOffset <= 0) {
			result = display.getRotation();
		} else {
			result = (display.getRotation() + rotationOffset) % 4;
		}

		return result;
	}

	public int getRotationOffset(Context ctx) {
		initRotationOffset(ctx);
		return rotationOffset;
	}

	/**
	 * Persists the offset read back by initCalibration. A value of zero or more then bypasses the
	 * per-model default in initRotationOffset, while -1 lets that default apply again.
	 */
	public void setRotationOffset(Context ctx, int rotationOffset) {
		save(ctx, "rotationOffset", rotationOffset);
		this.rotationOffset = rotationOffset;
	}

	/**
	 * Widens the running maximum with each reported point; smaller coordinates are ignored, and
	 * the settings screen is refreshed only when a side grows. For example, maxima (1000, 900) and
	 * a point (1200, 800) become (1200, 900).
	 */
	public void setManualCalibration(Context ctx, Point point) {
		boolean calibrationUpdated = false;

		if (point.x > manualCalibratedWidth) {
			manualCalibratedWidth = point.x;
			calibrationUpdated = true;
		}

		if (point.y > manualCalibratedHeight) {
			manualCalibratedHeight = point.y;
			calibrationUpdated = true;
		}

		if (calibrationUpdated) {
			GestureControlSettingsActivity.updateCalibration();
		}
	}

	/**
	 * Commits the collected maxima as the calibrated size for the device and persists both sides.
	 * Thresholds are then recomputed with reset true, which discards any custom border or gesture
	 * deltas stored for that device.
	 */
	public void saveManualCalibration(Context ctx, String calibrationDeviceName) {
		calibratedWidth = manualCalibratedWidth;
		calibratedHeight = manualCalibratedHeight;

		save(ctx, "calibratedWidth_" + calibrationDeviceName, calibratedWidth);
		save(ctx, "calibratedHeight_" + calibrationDeviceName, calibratedHeight);

		initRotationOffset(ctx);
		initGestureDelta(ctx, calibrationDeviceName, true);

		AdvancedFragment.updateCalibration();
	}

	/**
	 * Fills in the offset only while it is negative, so a value loaded from storage or set
	 * explicitly is kept. Two model strings and one device string get 1, one model string gets 3,
	 * and all others get 0.
	 */
	private void initRotationOffset(Context ctx) {
		if (rotationOffset < 0) {
			if (Build.MODEL.equals("Next10P12") || Build.MODEL.equals("ONDA MID") || Build.DEVICE.equals("g06ref")) {
				rotationOffset = 1;
			} else if (Build.MODEL.equals("U9GT2")) {
				rotationOffset = 3;
			} else {
				rotationOffset = 0;
			}
		}
	}

	/**
	 * Runs the automatic table, persists the chosen size, and marks the device as autocalibrated,
	 * so initCalibration later reads stored values instead of resetting again. Thresholds are then
	 * recomputed with their per-device overrides cleared.
	 */
	public void resetCalibrationToDefault(Context ctx, String calibrationDeviceName, boolean openManualCalibration) {
		setManualCalibrationStarted(ctx, false);
		resetCalibration(ctx, calibrationDeviceName, openManualCalibration);

		save(ctx, "calibratedWidth_" + calibrationDeviceName, calibratedWidth);
		save(ctx, "calibratedHeight_" + calibrationDeviceName, calibratedHeight);
		save(ctx, "autocalibrated_" + calibrationDeviceName, true);

		initGestureDelta(ctx, calibrationDeviceName, true);
		initRotationOffset(ctx);
		AdvancedFragment.updateCalibration();
	}

	/**
	 * Starts a fresh manual calibration run: with both maxima at zero, the first point reported to
	 * setManualCalibration sets both sides.
	 */
	public void resetManualCalibrationToZero(Context ctx) {
		manualCalibratedWidth = 0;
		manualCalibratedHeight = 0;
		GestureControlSettingsActivity.updateCalibration();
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

	public boolean getServiceIcon() {
		return serviceIcon;
	}

	public void setServiceIcon(Context ctx, boolean serviceIcon) {
		this.serviceIcon = serviceIcon;
		save(ctx, "serviceIcon", serviceIcon);
	}

	/**
	 * When VersionUtil.isSpenMode reports true, this returns false regardless of the stored
	 * setting.
	 */
	public boolean getDefaultGesturesMultitouch(Context ctx) {
		if (VersionUtil.isSpenMode(ctx)) {
			return false;
		} else {
			return defaultGesturesMultitouch;
		}
	}

	public void setDefaultGesturesMultitouch(Context ctx, boolean defaultGesturesMultitouch) {
		this.defaultGesturesMultitouch = defaultGesturesMultitouch;
		save(ctx, "multitouch", defaultGesturesMultitouch);
		// Changing this setting also raises GestureRepository's dirty-collision flag, since the
		// set of active default gestures may differ.
		GestureRepository.getInstance(ctx).setDirtyCollision(true);
	}

	public boolean getService() {
		return service;
	}

	public void setService(Context ctx, boolean service) {
		this.service = service;
		save(ctx, "service", service);
	}

	public boolean getAutostart() {
		return autostart;
	}

	public void setAutostart(Context ctx, boolean autostart) {
		this.autostart = autostart;
		save(ctx, "autostart", autostart);
	}

	public boolean getShowBarOnScreenLock() {
		return showBarOnScreenLock;
	}

	public void setShowBarOnScreenLock(Context ctx, boolean showBarOnScreenLock) {
		this.showBarOnScreenLock = showBarOnScreenLock;
		save(ctx, "showBarOnScreenLock", showBarOnScreenLock);
	}

	public boolean getHideBarOnScreenOn() {
		return hideBarOnScreenOn;
	}

	public void setHideBarOnScreenOn(Context ctx, boolean hideBarOnScreenOn) {
		this.hideBarOnScreenOn = hideBarOnScreenOn;
		save(ctx, "hideBarOnScreenOn", hideBarOnScreenOn);
	}

	public boolean getHideBarOnScreenUnlock() {
		return hideBarOnScreenUnlock;
	}

	public void setHideBarOnScreenUnlock(Context ctx, boolean hideBarOnScreenUnlock) {
		this.hideBarOnScreenUnlock = hideBarOnScreenUnlock;
		save(ctx, "hideBarOnScreenUnlock", hideBarOnScreenUnlock);
	}

	@SuppressLint("NewApi")
	public void saveLaunchPad(Context ctx, Set<String> value) {
		save(ctx, "launchPad", value);
	}

	@SuppressLint("NewApi")
	public Set<String> loadLaunchPad(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		return prefs.getStringSet("launchPad", null);
	}

	public LaunchpadWidthEnum getLaunchpadWidth(Context ctx, LaunchpadTypeEnum type) {
		int width = 1;

		if (type == LaunchpadTypeEnum.CENTER) {
			width = load(ctx, "launchpadWidth", 4);
		}

		LaunchpadWidthEnum defaultValue = LaunchpadTypeEnum.CENTER == type ? LaunchpadWidthEnum.ITEM_4 : LaunchpadWidthEnum.ITEM_1;
		try {
			defaultValue = LaunchpadWidthEnum.getByWidth(width);
		} catch (Exception e) {
		}
		return loadByType(ctx, "launchpadWidthEnum", LaunchpadWidthEnum.class, defaultValue, type);
	}

	public void setLaunchpadWidth(Context ctx, LaunchpadWidthEnum launchpadWidth, LaunchpadTypeEnum type) {
		saveByType(ctx, "launchpadWidthEnum", launchpadWidth, type);
	}

	public LaunchpadItemSizeEnum getLaunchpadItemSize(Context ctx, LaunchpadTypeEnum type) {
		// Two-level fallback: the per-type key wins, then the untyped "launchpadItemSize" key,
		// then the constant 普通.
		LaunchpadItemSizeEnum defaultValue = load(ctx, "launchpadItemSize", LaunchpadItemSizeEnum.class, LaunchpadItemSizeEnum.普通);
		return loadByType(ctx, "launchpadItemSize", LaunchpadItemSizeEnum.class, defaultValue, type);
	}

	public void setLaunchpadItemSize(Context ctx, LaunchpadItemSizeEnum launchpadItemSize, LaunchpadTypeEnum type) {
		saveByType(ctx, "launchpadItemSize", launchpadItemSize, type);
	}

	public LaunchpadLabelSizeEnum getLaunchpadLabelSize(Context ctx, LaunchpadTypeEnum type) {
		// Same two-level fallback as the item size: the per-type key, then the untyped
		// "launchpadLabelSize", then 普通.
		LaunchpadLabelSizeEnum launchpadLabelSize = load(ctx, "launchpadLabelSize", LaunchpadLabelSizeEnum.class, LaunchpadLabelSizeEnum.普通);
		return loadByType(ctx, "launchpadLabelSize", LaunchpadLabelSizeEnum.class, launchpadLabelSize, type);
	}

	public void setLaunchpadLabelSize(Context ctx, LaunchpadLabelSizeEnum launchpadLabelSize, LaunchpadTypeEnum type) {
		saveByType(ctx, "launchpadLabelSize", launchpadLabelSize, type);
	}

	public LaunchpadThemeEnum getLaunchpadTheme(Context ctx, LaunchpadTypeEnum type) {
		return loadByType(ctx, "launchpadTheme", LaunchpadThemeEnum.class, LaunchpadThemeEnum.DEFAULT, type);
	}

	public LaunchpadHorizontalPositionEnum getLaunchpadHorizontalPosition(Context ctx, LaunchpadTypeEnum type) {
		return loadByType(ctx, "launchpadHorizontalPosition", LaunchpadHorizontalPositionEnum.class, LaunchpadHorizontalPositionEnum.CENTER, type);
	}

	public LaunchpadVerticalPositionEnum getLaunchpadVerticalPosition(Context ctx, LaunchpadTypeEnum type) {
		return loadByType(ctx, "launchpadVerticalPosition", LaunchpadVerticalPositionEnum.class, LaunchpadVerticalPositionEnum.CENTER, type);
	}

	public void setLaunchpadHorizontalPosition(Context ctx, LaunchpadHorizontalPositionEnum launchpadHorizontalPosition, LaunchpadTypeEnum type) {
		saveByType(ctx, "launchpadHorizontalPosition", launchpadHorizontalPosition, type);
	}

	public void setLaunchpadVerticalPosition(Context ctx, LaunchpadVerticalPositionEnum launchpadVerticalPosition, LaunchpadTypeEnum type) {
		saveByType(ctx, "launchpadVerticalPosition", launchpadVerticalPosition, type);
	}

	public void setLaunchpadTheme(Context ctx, LaunchpadThemeEnum launchpadTheme, LaunchpadTypeEnum type) {
		saveByType(ctx, "launchpadTheme", launchpadTheme, type);
	}

	public String getRegistrationKey(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		return prefs.getString("registrationKey", null);
	}

	public void setRegistrationKey(Context ctx, String registrationKey) {
		// A null key deletes the entry, so getRegistrationKey returns null afterwards instead of a
		// stored value.
		if (registrationKey == null) {
			remove(ctx, "registrationKey");
		} else {
			save(ctx, "registrationKey", registrationKey);
		}
	}

	/**
	 * Memory only; the service icon and the settings screen are refreshed so both reflect the
	 * paused state.
	 */
	public void setPauseGestures(Context ctx, boolean pauseGestures) {
		this.pauseGestures = pauseGestures;
		BackgroundService.updateIcon(ctx);
		GestureControlSettingsActivity.updatePause();
	}

	public boolean getPauseGestures() {
		return pauseGestures;
	}

	public boolean getConsumeTouchEvents() {
		return consumeTouchEvents;
	}

	public void setConsumeTouchEvents(Context ctx, boolean consumeTouchEvents) {
		this.consumeTouchEvents = consumeTouchEvents;
		save(ctx, "consumeTouchEvents", consumeTouchEvents);
	}

	/**
	 * Kept in memory only and not restored by load.
	 */
	public void setScreenLocked(boolean screenLocked) {
		this.screenLocked = screenLocked;
	}

	public boolean isScreenLocked() {
		return screenLocked;
	}

	public boolean getVibrateOnGesture() {
		return vibrateOnGesture;
	}

	public void setVibrateOnGesture(Context ctx, boolean vibrateOnGesture) {
		this.vibrateOnGesture = vibrateOnGesture;
		save(ctx, "vibrateOnGesture", vibrateOnGesture);
	}

	public boolean getOverrideMultitouchDevice() {
		return overrideMultitouchDevice;
	}

	public void setOverrideMultitouchDevice(Context ctx, boolean overrideMultitouchDevice) {
		this.overrideMultitouchDevice = overrideMultitouchDevice;
		save(ctx, "overrideMultitouchDevice", overrideMultitouchDevice);
	}

	public boolean getOverrideEventParser() {
		return overrideEventParser;
	}

	public void setOverrideEventParser(Context ctx, boolean overrideEventParser) {
		this.overrideEventParser = overrideEventParser;
		save(ctx, "overrideEventParser", overrideEventParser);
	}

	public void setOverrideMultitouchDeviceName(Context ctx, String overrideMultitouchDeviceName) {
		this.overrideMultitouchDeviceName = overrideMultitouchDeviceName;
		save(ctx, "overrideMultitouchDeviceName", overrideMultitouchDeviceName);
	}

	/**
	 * The argument must be non-null, because its name() is what gets stored and read back by load.
	 */
	public void setOverrideEventParserName(Context ctx, ParserEnum overrideEventParserName) {
		this.overrideEventParserName = overrideEventParserName;
		save(ctx, "overrideEventParserName", overrideEventParserName.name());
	}

	public String getOverrideMultitouchDeviceName() {
		return overrideMultitouchDeviceName;
	}

	public ParserEnum getOverrideEventParserName() {
		return overrideEventParserName;
	}

	public ConsumeEventPointsEnum getConsumeEventsPoints() {
		return consumeEventsPoints;
	}

	public void setConsumeEventsPoints(Context ctx, ConsumeEventPointsEnum consumeEventsPoints) {
		this.consumeEventsPoints = consumeEventsPoints;
		save(ctx, "consumeEventsPoints", consumeEventsPoints.name());
	}

	public boolean getDisplayAppCycleIcons() {
		return displayAppCycleIcons;
	}

	public void setDisplayAppCycleIcons(Context ctx, boolean displayAppCycleIcons) {
		this.displayAppCycleIcons = displayAppCycleIcons;
		save(ctx, "displayAppCycleIcons", displayAppCycleIcons);
	}

	public boolean getAppCycleRoundRobin() {
		return appCycleRoundRobin;
	}

	public void setAppCycleRoundRobin(Context ctx, boolean appCycleRoundRobin) {
		this.appCycleRoundRobin = appCycleRoundRobin;
		save(ctx, "appCycleRoundRobin", appCycleRoundRobin);
	}

	public boolean getAppCycleInvertGestureDirection() {
		return appCycleInvertGestureDirection;
	}

	public void setAppCycleInvertGestureDirection(Context ctx, boolean appCycleInvertGestureDirection) {
		this.appCycleInvertGestureDirection = appCycleInvertGestureDirection;
		save(ctx, "appCycleInvertGestureDirection", appCycleInvertGestureDirection);
	}

	public boolean getAppCycleInvertIconsOrder() {
		return appCycleInvertIconsOrder;
	}

	public void setAppCycleInvertIconsOrder(Context ctx, boolean appCycleInvertIconsOrder) {
		this.appCycleInvertIconsOrder = appCycleInvertIconsOrder;
		save(ctx, "appCycleInvertIconsOrder", appCycleInvertIconsOrder);
	}

	@SuppressLint("NewApi")
	public Set<String> getDefaultGesturesParameters(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		return prefs.getStringSet("defaultGestureParameters", null);
	}

	public void setDefaultGesturesParameters(Context ctx, Set<String> parameters) {
		save(ctx, "defaultGestureParameters", parameters);
	}

	/**
	 * When VersionUtil.isSpenMode reports true, gestures are evaluated only on release, whatever
	 * the stored setting.
	 */
	public boolean getEvaluateGestureOnlyOnRelease(Context ctx) {
		if (VersionUtil.isSpenMode(ctx)) {
			return true;
		} else {
			return evaluateGestureOnlyOnRelease;
		}
	}

	public void setEvaluateGestureOnlyOnRelease(Context ctx, boolean evaluateGestureOnlyOnRelease) {
		this.evaluateGestureOnlyOnRelease = evaluateGestureOnlyOnRelease;
		save(ctx, "evaluateGestureOnlyOnRelease", evaluateGestureOnlyOnRelease);
	}

	public GestureToastTypeEnum getGestureToastType() {
		return gestureToastType;
	}

	public void setGestureToastType(Context ctx, GestureToastTypeEnum gestureToastType) {
		this.gestureToastType = gestureToastType;
		save(ctx, "gestureToastType", gestureToastType.name());
	}

	public Set<String> loadLaunchList(Context ctx, LaunchListType type) {
		SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
		// Reads the "<type>@LAUNCHLIST" set. If that key is missing and the type is
		// LaunchpadTypeEnum.CENTER, it falls back to the set under "launchPad"; other types return
		// null when nothing is stored.
		return !prefs.contains(type + "@LAUNCHLIST") && (type == LaunchpadTypeEnum.CENTER) ? loadLaunchPad(ctx) : prefs.getStringSet(type + "@LAUNCHLIST", null);
	}

	public void saveLaunchList(Context ctx, LaunchListType key, Set<String> value) {
		save(ctx, key + "@LAUNCHLIST", value);
	}

	public void setDetectedMultitouchDevice(Context ctx, String detectedMultitouchDevice) {
		this.detectedMultitouchDevice = detectedMultitouchDevice;
		save(ctx, "detectedMultitouchDevice", detectedMultitouchDevice);
	}

	public void setDetectedMultitouchDeviceFile(Context ctx, String detectedMultitouchDeviceFile) {
		this.detectedMultitouchDeviceFile = detectedMultitouchDeviceFile;
		save(ctx, "detectedMultitouchDeviceFile", detectedMultitouchDeviceFile);
	}

	public String getDetectedMultitouchDevice() {
		return detectedMultitouchDevice;
	}

	public String getDetectedMultitouchDeviceFile() {
		return detectedMultitouchDeviceFile;
	}

	@SuppressLint("NewApi")
	public void saveDisabledTriggers(Context ctx, Set<TriggerEnum> triggerSet) {
		this.disabledTriggers = triggerSet;
		saveEnumSet(ctx, "disabledTriggers", triggerSet);
	}

	@SuppressLint("NewApi")
	public Set<TriggerEnum> getDisabledTriggers(Context ctx) {
		// Loads once. Names that are no longer TriggerEnum constants are skipped, and an absent
		// key leaves an empty set rather than null.
		if (disabledTriggers == null) {
			disabledTriggers = new HashSet<TriggerEnum>();

			SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
			Set<String> triggerStringSet = prefs.getStringSet("disabledTriggers", null);

			if (triggerStringSet != null) {
				for (String triggerName : triggerStringSet) {
					try {
						disabledTriggers.add(TriggerEnum.valueOf(triggerName));
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}

		return disabledTriggers;
	}

	@SuppressLint("NewApi")
	private <T extends Enum<T>> void saveEnumSet(Context ctx, String key, Set<T> set) {
		Set<String> stringSet = new HashSet<String>();

		for (T t : set) {
			stringSet.add(t.name());
		}

		save(ctx, key, stringSet);
	}

	public <T extends Enum<T>> boolean getRecentAppsPad(Context ctx, T pad) {
		boolean result = false;

		Boolean value = recentAppsPadMap.get(pad);

		if (value == null) {
			SharedPreferences prefs = ctx.getSharedPreferences("GestureControl", Activity.MODE_PRIVATE);
			String key = pad.name() + "@RECENT_APPS_PAD";

			if (prefs.contains(key)) {
				value = prefs.getBoolean(key, false);
			} else {
				value = (pad == LaunchpadTypeEnum.BOTTOM) ? true : result;
			}

			recentAppsPadMap.put(pad, value);
		}

		result = value;

		return result;
	}

	/**
	 * Updates the cache before storage so the next getRecentAppsPad returns the new value without
	 * reading the file.
	 */
	public <T extends Enum<T>> void setRecentAppsPad(Context ctx, T pad, boolean recentAppsPad) {
		recentAppsPadMap.put(pad, recentAppsPad);
		save(ctx, pad.name() + "@RECENT_APPS_PAD", recentAppsPad);
	}

	public boolean getShowBlacklistNotification() {
		return showBlacklistNotification;
	}

	public void setShowBlacklistNotification(Context ctx, boolean showBlacklistNotification) {
		this.showBlacklistNotification = showBlacklistNotification;
		save(ctx, "showBlacklistNotification", this.showBlacklistNotification);
	}

	public boolean getTriggersEnabled() {
		return triggersEnabled;
	}

	/**
	 * Memory only; nothing here persists this flag.
	 */
	public void setTriggersEnabled(boolean triggersEnabled) {
		this.triggersEnabled = triggersEnabled;
	}

	public boolean getForceManualCalibration() {
		return forceManualCalibration;
	}

	public void setForceManualCalibration(Context ctx, boolean forceManualCalibration) {
		this.forceManualCalibration = forceManualCalibration;
		save(ctx, "forceManualCalibration", forceManualCalibration);
	}

	public boolean getConsumeTriggerTouchEvents(Context ctx) {
		if (VersionUtil.isSpenMode(ctx)) {
			return false;
		} else {
			return consumeTriggerTouchEvents;
		}
	}

	public void setConsumeTriggerTouchEvents(Context ctx, boolean consumeTriggerTouchEvents) {
		this.consumeTriggerTouchEvents = consumeTriggerTouchEvents;
		save(ctx, "consumeTriggerTouchEvents", consumeTriggerTouchEvents);
	}

	public void setConsumeTriggerFeedback(Context ctx, TriggerFeedbackEnum consumeTriggerFeedback) {
		this.consumeTriggerFeedback = consumeTriggerFeedback;
		save(ctx, "consumeTriggerFeedback", consumeTriggerFeedback.name());
	}

	public TriggerFeedbackEnum getConsumeTriggerFeedback() {
		return consumeTriggerFeedback;
	}

	public boolean getDisableTriggerConsumeOnKeyboard() {
		return disableTriggerConsumeOnKeyboard;
	}

	public void setDisableTriggerConsumeOnKeyboard(Context ctx, boolean disableTriggerConsumeOnKeyboard) {
		this.disableTriggerConsumeOnKeyboard = disableTriggerConsumeOnKeyboard;
		save(ctx, "disableTriggerConsumeOnKeyboard", disableTriggerConsumeOnKeyboard);
	}

	public boolean getDisableDefaultGesturesOnKeyboard() {
		return disableDefaultGesturesOnKeyboard;
	}

	public void setDisableDefaultGesturesOnKeyboard(Context ctx, boolean disableDefaultGesturesOnKeyboard) {
		this.disableDefaultGesturesOnKeyboard = disableDefaultGesturesOnKeyboard;
		save(ctx, "disableDefaultGesturesOnKeyboard", disableDefaultGesturesOnKeyboard);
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

	public void setDebugDisplayToast(Context ctx, boolean debugDisplayToast) {
		this.debugDisplayToast = debugDisplayToast;
		save(ctx, "debugDisplayToast", debugDisplayToast);
	}

	public boolean getDebugVerboseLog() {
		return debugVerboseLog;
	}

	/**
	 * Unlike initDeveloperMode, this sets SLF.verbose directly, both on and off, without checking
	 * developerMode.
	 */
	public void setDebugVerboseLog(Context ctx, boolean debugVerboseLog) {
		this.debugVerboseLog = debugVerboseLog;

		save(ctx, "debugVerboseLog", debugVerboseLog);
		SLF.verbose = debugVerboseLog;
	}

	public boolean isDeveloperMode() {
		return developerMode;
	}

	public void setDeveloperMode(Context ctx, boolean developerMode) {
		this.developerMode = developerMode;
		save(ctx, "developerMode", developerMode);
	}

	public boolean getLaunchpadAnimated() {
		return launchpadAnimated;
	}

	public void setLaunchpadAnimated(Context ctx, boolean launchpadAnimated) {
		this.launchpadAnimated = launchpadAnimated;
		save(ctx, "launchpadAnimated", launchpadAnimated);
	}

	public boolean getAppCycleAnimation() {
		return appCycleAnimation;
	}

	public void setAppCycleAnimation(Context ctx, boolean appCycleAnimation) {
		this.appCycleAnimation = appCycleAnimation;
		save(ctx, "appCycleAnimation", appCycleAnimation);
	}

	public boolean getConsumeSpenEvents() {
		return consumeSpenEvents;
	}

	public void setConsumeSpenEvents(Context ctx, boolean consumeSpenEvents) {
		this.consumeSpenEvents = consumeSpenEvents;
		save(ctx, "consumeSpenEvents", consumeSpenEvents);
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * Computed once: a rotation-0 width of 800 or 720 gives 59 and any other width gives 0. A
	 * value already set by resetCalibration is returned as is.
	 */
	public int getStatusBarHeight(Context ctx) {
		if (statusBarHeight < 0) {
			int width = getRotation0DisplayWidth(ctx);
			
			if (width == 800) {
				statusBarHeight = 59;
			} else if (width == 720) {
				statusBarHeight = 59;
			} else {
				statusBarHeight = 0;
			}
		}

		return statusBarHeight;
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

	public void setDrawSpenPath(Context ctx, boolean drawSpenPath) {
		this.drawSpenPath = drawSpenPath;
		save(ctx, "drawSpenPath", drawSpenPath);
	}

	public int getVibrationStrength() {
		return vibrationStrength;
	}

	public void setVibrationStrength(Context ctx, int vibrationStrength) {
		this.vibrationStrength = vibrationStrength;
		save(ctx, "vibrationStrength", vibrationStrength);
	}

	public boolean isDisableTouchInput() {
		return disableTouchInput;
	}

	/**
	 * Memory only; the service icon is refreshed to show the new state.
	 */
	public void setDisableTouchInput(Context ctx, boolean disableTouchInput) {
		this.disableTouchInput = disableTouchInput;
		BackgroundService.updateIcon(ctx);
	}

	/**
	 * Returns true unconditionally; no field or preference is consulted.
	 */
	public boolean isSpenMutitouch() {
		return true;
	}

	public void setStatusBarVisible(Context ctx, boolean statusBarVisible) {
		this.statusBarVisible = statusBarVisible;
		save(ctx, "statusBarVisible", statusBarVisible);
	}

	public boolean isStatusBarVisible() {
		return statusBarVisible;
	}

	public boolean isSpenDetached() {
		return spenDetached;
	}

	public void setSpenDetached(Context ctx, boolean spenDetached) {
	    this.spenDetached = spenDetached;
	}
	
	public void setSpenDetachLaunch(Context ctx, Launch spenLaunch) {
		this.spenSpenDetachLaunch = spenLaunch;
		save(ctx, "spenSpenDetachLaunch", spenLaunch);
	}

	public void setSpenAttachLaunch(Context ctx, Launch spenLaunch) {
		this.spenSpenAttachLaunch = spenLaunch;
		save(ctx, "spenSpenAttachLaunch", spenLaunch);
	}
	
	public Launch getSpenDetachLaunch() {
		return spenSpenDetachLaunch;
	}
	
	public Launch getSpenAttachLaunch() {
		return spenSpenAttachLaunch;
	}

	/**
	 * Spen mode uses a fixed 100 in place of the calibrated gestureDelta; otherwise the int
	 * threshold is returned as a float.
	 */
	public float getGraphicalGestureDelta(Context ctx) {
		return VersionUtil.isSpenMode(ctx) ? 100 : getGestureDelta();
	}

	public boolean getUnlockScreenOnDetach() {
		return unlockScreenOnDetach;
	}

	public void setUnlockOnDetach(Context ctx, boolean value) {
		this.unlockScreenOnDetach = value;
		save(ctx, "unlockScreenOnDetach", value);
	}

	/**
	 * Filled in load through the String overload of load, so each is null until its setter stores
	 * a value.
	 */
	private String spenDetachSoundTitle;
	private String spenDetachRingtoneUri;
	private String spenDetachMediaFile;
	private String spenAttachSoundTitle;
	private String spenAttachRingtoneUri;
	private String spenAttachMediaFile;

	public void setSpenDetachSoundTitle(Context ctx, String spenDetachSoundTitle) {
		this.spenDetachSoundTitle = spenDetachSoundTitle;
		save(ctx, "spenDetachSoundTitle", spenDetachSoundTitle);
	}

	public void setSpenDetachRingtoneUri(Context ctx, String spenDetachRingtoneUri) {
		this.spenDetachRingtoneUri = spenDetachRingtoneUri;
		save(ctx, "spenDetachRingtoneUri", spenDetachRingtoneUri);
	}

	public void setSpenDetachMediaFile(Context ctx, String spenDetachMediaFile) {
		this.spenDetachMediaFile = spenDetachMediaFile;
		save(ctx, "spenDetachMediaFile", spenDetachMediaFile);
	}

	public void setSpenAttachSoundTitle(Context ctx, String spenAttachSoundTitle) {
		this.spenAttachSoundTitle = spenAttachSoundTitle;
		save(ctx, "spenAttachSoundTitle", spenAttachSoundTitle);
	}

	public void setSpenAttachRingtoneUri(Context ctx, String spenAttachRingtoneUri) {
		this.spenAttachRingtoneUri = spenAttachRingtoneUri;
		save(ctx, "spenAttachRingtoneUri", spenAttachRingtoneUri);
	}

	public void setSpenAttachMediaFile(Context ctx, String spenAttachMediaFile) {
		this.spenAttachMediaFile = spenAttachMediaFile;
		save(ctx, "spenAttachMediaFile", spenAttachMediaFile);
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
	 * A requested true takes effect only while runInLowProfileEnabled is set; when it is not, the
	 * flag is forced to false. Turning the enabled flag off does not clear a value already set.
	 */
	public void setRunInLowProfile(boolean runInLowProfile) {
		if (runInLowProfileEnabled) {
			this.runInLowProfile = runInLowProfile;
		} else {
			this.runInLowProfile = false;
		}
	}
	
	public boolean getRunInLowProfileEnabled() {
		return runInLowProfileEnabled;
	}
	
	/**
	 * Persisted, unlike runInLowProfile itself, which setRunInLowProfile keeps in memory.
	 */
	public void setRunInLowProfileEnabled(Context ctx, boolean runInLowProfileEnabled) {
		this.runInLowProfileEnabled = runInLowProfileEnabled;
		save(ctx, "runInLowProfileEnabled", runInLowProfileEnabled);
	}

	public boolean getRestoreTouchInputOnScreenOff() {
		return restoreTouchInputOnScreenOff;
	}
	
	/**
	 * Stored and loaded like the other flags, with true as the default when absent.
	 */
	public void setRestoreTouchInputOnScreenOff(Context ctx, boolean restoreTouchInputOnScreenOff) {
		this.restoreTouchInputOnScreenOff = restoreTouchInputOnScreenOff;
		save(ctx, "restoreTouchInputOnScreenOff", restoreTouchInputOnScreenOff);
	}
	
}
