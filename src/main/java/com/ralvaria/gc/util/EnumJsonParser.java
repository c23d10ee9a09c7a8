package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores an enum constant by its name.
 */
public class EnumJsonParser<E extends Enum<E>> implements JsonParser<E> {

	private final Class<E> enumClass;

	public EnumJsonParser(Class<E> enumClass) {
		this.enumClass = enumClass;
	}

	/** An unknown name throws IllegalArgumentException. */
	@Override
	public E parse(JSONObject object, String key) throws JSONException {
		return Enum.valueOf(enumClass, object.getString(key));
	}

	@Override
	public void write(JSONObject object, String key, E value) throws JSONException {
		object.put(key, value.name());
	}
}
