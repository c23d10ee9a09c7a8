package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores a map with string keys as a JSON object.
 */
public class MapJsonParser<T> implements JsonParser<Map<String, T>> {

	private final Class<T> valueClass;

	public MapJsonParser(Class<T> valueClass) {
		this.valueClass = valueClass;
	}

	/** Returns null when the key is missing. */
	@Override
	public Map<String, T> parse(JSONObject object, String key) throws JSONException {
		if (!object.has(key)) {
			return null;
		}
		JSONObject mapObject = object.getJSONObject(key);
		Map<String, T> result = new HashMap<String, T>();
		for (Iterator<String> it = mapObject.keys(); it.hasNext();) {
			String name = it.next();
			result.put(name, JsonUtil.fromJsonValue(mapObject.get(name), valueClass));
		}
		return result;
	}

	/** A null map writes nothing. */
	@Override
	public void write(JSONObject object, String key, Map<String, T> value) throws JSONException {
		if (value == null) {
			return;
		}
		JSONObject mapObject = new JSONObject();
		for (Map.Entry<String, T> entry : value.entrySet()) {
			mapObject.put(entry.getKey(), JsonUtil.toJsonValue(entry.getValue()));
		}
		object.put(key, mapObject);
	}
}
