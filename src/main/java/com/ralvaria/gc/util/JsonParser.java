package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes one typed value under a key of a JSON object.
 */
public interface JsonParser<T> {

	/** Throws when the key is missing or its value has another type. */
	T parse(JSONObject object, String key) throws JSONException;

	void write(JSONObject object, String key, T value) throws JSONException;
}
