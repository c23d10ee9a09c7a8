package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;

import com.dalvodex.gesturecontrol.MotionMap;
import com.dalvodex.gesturecontrol.launch.Launch;

import org.json.JSONException;
import org.json.JSONObject;

public interface Gesture {

    boolean isEnabled();
    
    void setEnabled(boolean enabled);

    void setOrder(int order);

    public int getOrder();

    public GestureType getType();

    public String getPathString();

    public Launch getLaunch();


    boolean hit(Context ctx, MotionMap motionMap, boolean topZone,
                boolean leftZone);

    public boolean executeAction(Context ctx);

    public CharSequence getDisplayName(Context context);

    public CharSequence getDescription();

    /**
     * GestureParser saves the name of this type under "type" and uses it to choose the class when
     * loading.
     */
    enum GestureType {
        PATH, GRAPHICAL, GROUP
    }

    public void toJson(Context context, JSONObject root)
            throws JSONException;
    
    /**
     * Reports success as a boolean rather than throwing.
     */
    public boolean fromJson(Context context, JSONObject json);
}
