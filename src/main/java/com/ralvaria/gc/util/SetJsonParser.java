package com.ralvaria.gc.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores a set as a JSON array of its elements.
 */
public class SetJsonParser<T> implements JsonParser<Set<T>> {

	private final Class<T> elementClass;

	public SetJsonParser(Class<T> elementClass) {
		this.elementClass = elementClass;
	}

	@Override
	public Set<T> parse(JSONObject object, String key) throws JSONException {
		JSONArray array = object.getJSONArray(key);
		Set<T> result = new HashSet<T>();
		for (int i = 0; i < array.length(); i++) {
			result.add(JsonUtil.fromJsonValue(array.get(i), elementClass));
		}
		return result;
	}

	@Override
	public void write(JSONObject object, String key, Set<T> value) throws JSONException {
		JSONArray array = new JSONArray();
		for (T element : value) {
			array.put(JsonUtil.toJsonValue(element));
		}
		object.put(key, array);
	}
}
