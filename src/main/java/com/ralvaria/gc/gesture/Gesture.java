/*
 * Contract shared by the path, graphical and group gesture types: its enabled flag and order, when
 * it is active, its path or template and starting zones, the Launch it runs (optionally per app),
 * and saving and loading as JSON.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.MotionMap;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.TriStateEnum;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface Gesture {

    boolean isEnabled();
    
    void setEnabled(boolean enabled);

    void setOrder(int order);

    public int getOrder();

    public GestureType getType();

    boolean isActiveOnKeyboard();

    boolean isActiveOnSuspension();

    /**
     * Tri-state forms of the keyboard and suspension settings, beside the boolean isActiveOn
     * methods above.
     */
    TriStateEnum getActiveOnKeyboard();

    TriStateEnum getActiveOnSuspension();

    boolean isActiveOnLockScreen();

    boolean isExecuteOnRelease();

    boolean getShowToast();

    boolean getConsumeTouchEvents();

    public String getPathString();

    ContinuousGestureRecognizer.Template getGraphicalGestureTemplate();

    List<Motion.Direction> getGesturePath();

    public Launch getLaunch();

    /**
     * Takes an app package name, the same key that getPerAppActionMap uses.
     */
    Launch getLaunchForApp(String packageName);

    Map<String, Launch> getPerAppActionMap();

    int getPointCount();

    TriggerEnum[] getStartingZones();

    boolean hit(Context ctx, MotionMap motionMap, boolean allowSkipCheck,
                boolean swipeEnabled);

    public boolean executeAction(Context ctx);

    CharSequence getActionName(Context context);

    public CharSequence getDescription();

    /**
     * The pen gestures in this package set this to 1.
     */
    int getMetastate();

    /**
     * GestureParser saves the name of this type under "type" and uses it to choose the class when
     * loading.
     */
    enum GestureType {
        PATH, GRAPHICAL, GROUP
    }

    /**
     * Writes into the root object the caller passes in, rather than returning a new one.
     */
    public void toJson(Context context, JSONObject root)
            throws JSONException;
    
    /**
     * Reports success as a boolean rather than throwing.
     */
    public boolean fromJson(Context context, JSONObject json);
}
