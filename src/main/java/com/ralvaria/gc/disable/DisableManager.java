package com.ralvaria.gc.disable;

import android.content.Context;

import com.ralvaria.gc.util.VersionUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager class for disable broadcasts. If any set object contains an element, then disable is deemed active. This
 * allows multiple senders of disable broadcasts to coexist without one disabling gestures and another activating it.
 */
public class DisableManager {

	private static volatile DisableManager instance;

	/**
	 * Keyed by sender class. A repeated enable from one sender adds nothing, and removing an
	 * absent tag has no effect.
	 */
	private Set<Class<?>> disableTouchBroadcastSet = new HashSet<>();

	private DisableManager() {
	}

	public static DisableManager getInstance() {
		if (instance == null) {
			instance = new DisableManager();
		}
		return instance;
	}

	public void onScreenOff() {
		// Turning the screen off drops every sender's disable at once.
		disableTouchBroadcastSet.clear();
	}

	public void setDisableTouchBroadcast(Class<?> tag, boolean disableTouchBroadcast) {
		if (disableTouchBroadcast) {
			disableTouchBroadcastSet.add(tag);
		} else {
			disableTouchBroadcastSet.remove(tag);
		}
	}

	public boolean isDisabled(Context context) {
		// Disabled only while some sender holds an entry and isSpenMode is false.
		return !disableTouchBroadcastSet.isEmpty() && !VersionUtil.isSpenMode(context);
	}
}
