/*
 * Converts gestures to and from JSON text, using a "type" field to choose the class. toJson lets
 * the gesture write its own fields and then adds the type name. fromJson reads type with PATH as
 * the default, and builds a CustomGesture for PATH or GRAPHICAL or a GestureGroup for GROUP.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureParser {

    public static Gesture fromJson(Context ctx, String jsonString) {
        Gesture result = null;
        JSONObject root;
        try {
            root = new JSONObject(jsonString);
        } catch (JSONException e) {
            SLF.e("Error while parsing json: "+jsonString,e);
            // Malformed text is logged and yields null rather than an exception.
            return result;
        }


        final Gesture.GestureType gestureType = JsonUtil
                .parse(root, "type", Gesture.GestureType.PATH);
        if (gestureType == Gesture.GestureType.GRAPHICAL
                || gestureType == Gesture.GestureType.PATH) {
            CustomGesture gesture = new CustomGesture();
            gesture.fromJson(ctx, root);
            result = gesture;
        } else if (gestureType == Gesture.GestureType.GROUP) {
            GestureGroup gestureGroup = new GestureGroup();
            gestureGroup.fromJson(ctx, root);
            result = gestureGroup;
        }

        // Any other type also gives null, and the boolean returned by each fromJson call is
        // ignored.
        return result;
    }

    public static String toJson(Context ctx, Gesture gesture)
            throws JSONException {
        JSONObject root = new JSONObject();
        gesture.toJson(ctx, root);
        // Written after the gesture's own fields, so it replaces any "type" the gesture put there.
        root.put("type", gesture.getType().name());
        return root.toString();
    }


}
