/*
 * Stores each app's BlacklistModeEnum by enum name in the private SharedPreferences file
 * "applications", keyed by package name or the special keys _default and _lockscreen. A shared
 * instance from init or getInstance keeps the first context it was given. getAppSettings returns
 * null for a missing or unreadable entry and DEFAULT for the recents activity.
 */
package com.ralvaria.gc.blacklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PerAppSettingsManager{
	public static final String DEFAULT_APP = "_default";
	public static final String HOME_APP = "_home";
	public static final String LOCKSCREEN_APP = "_lockscreen";
	private static final String RECENT_APPS = "com.android.systemui.recent.RecentsActivity";
	private static final String PERAPP_PREF_NAME = "applications";
	private Set<String> homePackageSet = null;
	private Context context;
	/**
	 * volatile so an instance created on one thread, such as the polling thread, is seen fully
	 * built by others.
	 */
	private static volatile PerAppSettingsManager instance;

	public PerAppSettingsManager(Context context) {
		this.context = context;
	}

	public static PerAppSettingsManager init(Context context) {
		if (instance == null) {
			instance = new PerAppSettingsManager(context);
		}
		return instance;
	}

	public static PerAppSettingsManager getInstance(Context context) {
		if (instance == null) {
			init(context);
		}
		return instance;
	}

	@SuppressLint("InlinedApi")
	public void setAppSettings(String app, BlacklistModeEnum mode) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PERAPP_PREF_NAME, Context.MODE_PRIVATE);

		if(app != null) {
			if(mode == null) {
				removeAppSettings(app);
			} else {
				sharedPreferences.edit().putString(app, mode.name()).commit();
			}
		}
	}

	public BlacklistModeEnum getAppSettings(String app) {
		BlacklistModeEnum bme = null;
		// The recents activity always maps to DEFAULT whatever is stored, so BlacklistManager
		// applies the _default setting there.
		if(app!= null && app.equals(RECENT_APPS)) {
			bme = BlacklistModeEnum.DEFAULT;
		} else {
			SharedPreferences sharedPreferences = context.getSharedPreferences(PERAPP_PREF_NAME, 
					Context.MODE_PRIVATE);
			if(sharedPreferences.contains(app)) {
				String setting = sharedPreferences.getString(app, null);
				if(setting != null) {
					try {
						// valueOf throws for names no longer in the enum; the result then stays
						// null.
						bme = BlacklistModeEnum.valueOf(setting);
					} catch (Exception e) {
						// unknown stored values are ignored
					}
				}
			}
		}
		return bme;
	}

	public void removeAppSettings(String packageName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PERAPP_PREF_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().remove(packageName).commit();
	}

	/**
	 * True even when the stored value cannot be parsed into a mode.
	 */
	public boolean hasAppSetting(String activeApp) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PERAPP_PREF_NAME, Context.MODE_PRIVATE);

		return sharedPreferences.contains(activeApp);
	}
}
