package com.ralvaria.gc.util;

import com.ralvaria.gc.launch.Launch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;

/**
 * Reads optional values: a missing key, or a value that can't be read as the default's type,
 * gives the default.
 */
public class JsonUtil {

	public static boolean parse(JSONObject object, String key, boolean defaultValue) {
		return object.optBoolean(key, defaultValue);
	}

	public static int parse(JSONObject object, String key, int defaultValue) {
		return object.optInt(key, defaultValue);
	}

	/** Any other value comes as its JSON text, so a nested object reads as "{...}". */
	public static String parse(JSONObject object, String key, String defaultValue) {
		if (object.isNull(key)) {
			return defaultValue;
		}
		return object.optString(key, defaultValue);
	}

	/** The enum constant is stored by its name. */
	public static <E extends Enum<E>> E parse(JSONObject object, String key, E defaultValue) {
		String name = parse(object, key, (String) null);
		if (name == null) {
			return defaultValue;
		}
		try {
			return Enum.valueOf(defaultValue.getDeclaringClass(), name);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads an array of enum names. The default, which must not be empty, gives the element type;
	 * an unknown name gives the default.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends Enum<E>> E[] parseArray(JSONObject object, String key, E[] defaultValue) {
		JSONArray array = object.optJSONArray(key);
		if (array == null) {
			return defaultValue;
		}
		Class<E> enumClass = defaultValue[0].getDeclaringClass();
		E[] result = (E[]) Array.newInstance(enumClass, array.length());
		try {
			for (int i = 0; i < result.length; i++) {
				result[i] = Enum.valueOf(enumClass, array.getString(i));
			}
		} catch (Exception e) {
			return defaultValue;
		}
		return result;
	}

	/** The JSON form of a set or map element: enums by name, a Launch as its JSON object. */
	static Object toJsonValue(Object value) throws JSONException {
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof Launch) {
			return ((Launch) value).toJson();
		}
		return value;
	}

	/** Reads back what toJsonValue wrote. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <T> T fromJsonValue(Object json, Class<T> type) throws JSONException {
		if (type == Long.class) {
			return (T) Long.valueOf(((Number) json).longValue());
		} else if (type == Integer.class) {
			return (T) Integer.valueOf(((Number) json).intValue());
		} else if (type.isEnum()) {
			return (T) Enum.valueOf((Class<? extends Enum>) type, json.toString());
		} else if (type == Launch.class) {
			Launch launch = new Launch(null);
			launch.fromJson((JSONObject) json);
			return (T) launch;
		} else if (type == String.class) {
			return (T) json.toString();
		}
		return type.cast(json);
	}
}
