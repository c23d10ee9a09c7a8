/*
 * Converts gestures to and from JSON strings, using the "type" field to choose which class to
 * rebuild.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;

import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.slf.SLF;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureParser {
	public static Gesture fromJson(Context context, String json) {
		Gesture result = null;

		JSONObject jsonObject;
		// Malformed JSON is logged and yields null.
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			SLF.e("Error while parsing json: " + json, e);
			return result;
		}

		// A missing type counts as PATH, so JSON without a type becomes a CustomGesture; any other
		// type yields null.
		Gesture.GestureType type = JsonUtil.parse(jsonObject, "type", Gesture.GestureType.PATH);

		if (type == Gesture.GestureType.GRAPHICAL || type == Gesture.GestureType.PATH) {
			CustomGesture g = new CustomGesture();
			// The return value of fromJson is ignored, so the gesture is returned even if reading
			// its fields reports failure.
			g.fromJson(context, jsonObject);
			result = g;

		} else if (type == Gesture.GestureType.GROUP) {
			GestureGroup g = new GestureGroup();
			g.fromJson(context, jsonObject);
			result = g;

		}

		return result;
	}

	public static String toJson(Context context, Gesture gesture) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		gesture.toJson(context, jsonObject);
		// The type is written after the gesture's own fields, replacing any "type" key that toJson
		// put there.
		jsonObject.put("type", gesture.getType().name());

		return jsonObject.toString();
	}
}
