/*
 * Represents a named, ordered group in the gesture list that never matches a touch and never
 * launches anything. It stores only a name and an order, and its JSON form holds just those two
 * fields. It reports its type as GROUP, which GestureParser uses to rebuild it as a group.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;

import com.dalvodex.gesturecontrol.MotionMap;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureGroup implements Gesture {

    private String name = "Gestures";
    private boolean enabled = true;
    private int order;

    public GestureGroup() {
    }

    public boolean executeAction(Context context) {
        return false;
    }

    @Override
    public boolean hit(Context ctx, MotionMap motionMap, boolean topZone, boolean bottomZone) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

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

    /**
     * Path, launch and description are all null for a group, so callers listing gestures must
     * handle null here.
     */
    @Override
    public String getPathString() {
        return null;
    }

    @Override
    public Launch getLaunch() {
        return null;
    }

    @Override
    public CharSequence getDisplayName(Context context) {
        return name;
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }

    @Override
    public void toJson(Context context, JSONObject root) throws JSONException {
        root.put("name", name);
        root.put("order", order);
    }

    @Override
    public boolean fromJson(Context context, JSONObject json) {
        // Missing fields fall back to "Gestures" and -1; the -1 differs from the 0 a newly built
        // group starts with.
        name = JsonUtil.parse(json, "name", "Gestures");
        order = JsonUtil.parse(json, "order", -1);
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }
}
