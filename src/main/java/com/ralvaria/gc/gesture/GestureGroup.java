/*
 * Represents a named, ordered group entry in the gesture list rather than a recognizable gesture.
 * It reports type GROUP, never matches a touch through hit, launches nothing, and returns false,
 * null or zero for most gesture properties. Only its name and order are stored: toJson writes them
 * and fromJson reads them back with defaults, so a group survives a round trip through
 * GestureParser. getActionName returns the name, giving the group a label to display.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.MotionMap;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.gc.util.TriStateEnum;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureGroup implements Gesture {

	private boolean enabled = true;

	/**
	 * Default label, also used as the fallback when the JSON has no name.
	 */
	private String name = "Gestures";

	private int order;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Ignores its argument, so isEnabled stays true for every group.
	 */
	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public GestureType getType() {
		return GestureType.GROUP;
	}

	@Override
	public boolean isActiveOnKeyboard() {
		return false;
	}

	@Override
	public boolean isActiveOnSuspension() {
		return false;
	}

	@Override
	public TriStateEnum getActiveOnKeyboard() {
		return null;
	}

	@Override
	public TriStateEnum getActiveOnSuspension() {
		return null;
	}

	@Override
	public boolean isActiveOnLockScreen() {
		return false;
	}

	@Override
	public boolean isExecuteOnRelease() {
		return false;
	}

	@Override
	public boolean getShowToast() {
		return false;
	}

	@Override
	public boolean getConsumeTouchEvents() {
		return false;
	}

	@Override
	public String getPathString() {
		return null;
	}

	@Override
	public ContinuousGestureRecognizer.Template getGraphicalGestureTemplate() {
		return null;
	}

	@Override
	public List<Motion.Direction> getGesturePath() {
		return null;
	}

	@Override
	public Launch getLaunch() {
		return null;
	}

	@Override
	public Launch getLaunchForApp(String packageName) {
		return null;
	}

	@Override
	public Map<String, Launch> getPerAppActionMap() {
		// Returns an empty map rather than null, so per-app launches can be iterated without a
		// null check.
		return Collections.emptyMap();
	}

	@Override
	public int getPointCount() {
		return 0;
	}

	@Override
	public TriggerEnum[] getStartingZones() {
		return null;
	}

	@Override
	public boolean executeAction(Context context) {
		return false;
	}

	@Override
	public boolean hit(Context context, MotionMap motionsMap, boolean allowSkipCheck, boolean swipeEnabled) {
		return false;
	}

	@Override
	public CharSequence getActionName(Context context) {
		return name;
	}

	@Override
	public CharSequence getDescription() {
		return null;
	}

	@Override
	public int getMetastate() {
		return 0;
	}

	@Override
	public void toJson(Context context, JSONObject jsonObject) throws JSONException {
		jsonObject.put("name", name);
		jsonObject.put("order", order);
	}

	@Override
	public boolean fromJson(Context context, JSONObject jsonObject) {
		name = JsonUtil.parse(jsonObject, "name", "Gestures");
		// A missing order becomes -1, which differs from the field's default of 0 before any
		// fromJson call; this method always reports success.
		order = JsonUtil.parse(jsonObject, "order", -1);
		return true;
	}

	public void setName(String name) {
		this.name = name;
	}
}
