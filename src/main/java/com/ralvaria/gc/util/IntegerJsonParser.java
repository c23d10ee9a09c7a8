package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerJsonParser implements JsonParser<Integer> {

	@Override
	public Integer parse(JSONObject object, String key) throws JSONException {
		return object.getInt(key);
	}

	@Override
	public void write(JSONObject object, String key, Integer value) throws JSONException {
		object.put(key, value);
	}
}
