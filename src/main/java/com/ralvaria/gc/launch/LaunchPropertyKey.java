/*
 * Typed keys for the per-launch property map, each pairing a JSON name with the parser that reads
 * and writes its value, plus a default for when none is stored. Every key registers itself by name
 * when constructed, so Launch.fromJson can map stored names back to keys through valueOf.
 */
package com.ralvaria.gc.launch;

import android.graphics.Color;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.BooleanJsonParser;
import com.ralvaria.gc.util.EnumJsonParser;
import com.ralvaria.gc.util.IntegerJsonParser;
import com.ralvaria.gc.util.JsonParser;
import com.ralvaria.gc.util.SetJsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LaunchPropertyKey<T> {

	/**
	 * Declared before the constants, so the map exists when their constructors register into it.
	 */
	private static final Map<String, LaunchPropertyKey<?>> KEY_MAP = new HashMap<String, LaunchPropertyKey<?>>();

	/**
	 * Overrides the default to return a new set on each call, so callers never share one mutable
	 * default.
	 */
	public static final LaunchPropertyKey<Set<Long>> FOLDERS_KEY = new LaunchPropertyKey<Set<Long>>("folders", new SetJsonParser(Long.class)) {

		@Override
		public Set<Long> getDefaultValue() {
			return new HashSet<Long>();
		}
	};

	public static final LaunchPropertyKey<Boolean> LP_SHOW_LABELS = new LaunchPropertyKey<Boolean>("lp_showLabels", new BooleanJsonParser(), true);

	public static final LaunchPropertyKey<Integer> LP_RECENT_COUNT = new LaunchPropertyKey<Integer>("lp_recentCount", new IntegerJsonParser(), 5);
	public static final LaunchPropertyKey<Integer> LP_WIDTH = new LaunchPropertyKey<Integer>("lp_width", new IntegerJsonParser(), 5);
	public static final LaunchPropertyKey<Integer> LP_HEIGHT = new LaunchPropertyKey<Integer>("lp_height", new IntegerJsonParser(), 5);
	public static final LaunchPropertyKey<Integer> ICON_SIZE = new LaunchPropertyKey<Integer>("iconSize", new IntegerJsonParser(), 48);
	public static final LaunchPropertyKey<Integer> LP_BACKGROUND = new LaunchPropertyKey<Integer>("lp_background", new IntegerJsonParser(), Color.WHITE);

	public static final LaunchPropertyKey<LaunchpadTypeEnum> POSITION = new LaunchPropertyKey<LaunchpadTypeEnum>("position", new EnumJsonParser(
			LaunchpadTypeEnum.class), LaunchpadTypeEnum.CENTER);

	private String key;
	private JsonParser<T> parser;
	private T defaultValue;

	private LaunchPropertyKey(String key, JsonParser<T> parser) {
		this(key, parser, null);
	}
	
	private LaunchPropertyKey(String key, JsonParser<T> parser, T defaultValue) {
		this.key = key;
		this.parser = parser;
		KEY_MAP.put(key, this);
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public JsonParser<T> getParser() {
		return parser;
	}

	/**
	 * Null for names no key registered, which Launch.fromJson skips.
	 */
	public static LaunchPropertyKey<?> valueOf(String key) {
		return KEY_MAP.get(key);
	}
	
	public T getDefaultValue() {
		return defaultValue;
	}
	
}
