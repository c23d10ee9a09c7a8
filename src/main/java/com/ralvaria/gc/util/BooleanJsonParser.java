package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanJsonParser implements JsonParser<Boolean> {

	@Override
	public Boolean parse(JSONObject object, String key) throws JSONException {
		return object.getBoolean(key);
	}

	@Override
	public void write(JSONObject object, String key, Boolean value) throws JSONException {
		object.put(key, value);
	}
}
