/*
 * Process-wide static store for input-device detection results: the detected devices and their
 * files, the chosen parser and its enum name, the keyboard and pen files, and per-file property
 * lists. Detection code writes through the setters and the rest of the app reads through the
 * getters, with no synchronization. reset clears everything except deviceProperties. Overrides are
 * read from PropertiesRepository and apply only when the override setting is on.
 */
package com.ralvaria.gc.parser;

import android.content.Context;

import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.AdvancedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TouchParserContext {

	private static AbstractEventParser parser;
	private static boolean finishedListingDevices = false;
	private static String multitouchDevice;
	private static String multitouchDeviceFile;
	private static String keyboardFile;
	private static String spenFile;
	
	/**
	 * Insertion order is kept, so getDetectedDevices lists devices in detection order; adding a
	 * known device replaces its file but keeps its place.
	 */
	private static Map<String, String> detectedDevices = new LinkedHashMap<String, String>();
	private static EventParser.ParserEnum parserName = EventParser.ParserEnum.NOT_DETECTED;
	private static Map<String,List<String>> deviceProperties;
	
	public static AbstractEventParser getParser() {
		return parser;
	}
	
	public static void setParser(AbstractEventParser parser) {
		TouchParserContext.parser = parser;
	}
	
	public static void setKeyboardFile(String deviceFile) {
		TouchParserContext.keyboardFile = deviceFile;
	}
	
	public static void addDetectedDevice(String device, String deviceFile) {
		detectedDevices.put(device, deviceFile);
	}
	
	/**
	 * When nothing is detected, returns a new one-entry map holding "<not detected>" as key and
	 * value; otherwise returns the stored map itself, so caller changes alter it.
	 */
	public static Map<String, String> getDetectedDevicesMap() {
		Map<String, String> devicesMap = null;
		if (detectedDevices.isEmpty()) {
			devicesMap = new HashMap<String, String>();
			devicesMap.put("<not detected>", "<not detected>");
		} else {
			devicesMap = detectedDevices;
		}
		return devicesMap;
	}
	
	public static List<String> getDetectedDevices() {
		Map<String, String> devicesMap = getDetectedDevicesMap();
		Set<String> devicesKeySet = devicesMap.keySet();
		// Copies the keys into a new list, so changing the result leaves the stored map alone.
		List<String> devices = new ArrayList<String>(devicesKeySet);
		return devices;
	}
	
	public static String getOverridenDevice(Context context) {
		// Stays null unless the override setting is on.
		String overridenDevice = null;
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		if (prop.getOverrideMultitouchDevice()) {
			overridenDevice = prop.getOverrideMultitouchDeviceName();
		}
		return overridenDevice;
	}
	
	public static EventParser.ParserEnum getOverridenParser(Context context) {
		// Stays null unless the override setting is on, even if a parser name is stored.
		EventParser.ParserEnum overridenParser = null;
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		if (prop.getOverrideMultitouchDevice()) {
			overridenParser = prop.getOverrideEventParserName();
		}
		return overridenParser;
	}
	
	public static String getDetectedMultitouchDeviceFile() {
		return multitouchDeviceFile;
	}
	
	/**
	 * deviceProperties is not cleared here and survives a reset.
	 */
	public static void reset() {
		finishedListingDevices = false;
		TouchParserContext.multitouchDevice = null;
		TouchParserContext.multitouchDeviceFile = null;
		TouchParserContext.parser = null;
		TouchParserContext.keyboardFile = null;
		detectedDevices.clear();
		TouchParserContext.parserName = EventParser.ParserEnum.NOT_DETECTED;
		TouchParserContext.spenFile = null;
	}
	
	public static String getDetectedMultitouchDevice() {
		return TouchParserContext.multitouchDevice;
	}
	
	public static void setFinishedListingDevices(boolean f) {
		finishedListingDevices = f;
		// Runs after the flag is stored, so updateParser reads the new value.
		AdvancedFragment.updateParser();
	}
	
	public static boolean isFinishedListingDevices() {
		return finishedListingDevices;
	}
	
	public static EventParser.ParserEnum getParserName() {
		return parserName;
	}
	
	public static void setParserName(EventParser.ParserEnum pn) {
		TouchParserContext.parserName = pn;
	}

	public static void setDetectedMultitouchDevice(String multitouchDevice) {
		TouchParserContext.multitouchDevice = multitouchDevice;
	}

	public static void setDetectedMultitouchDeviceFile(String multitouchDeviceFile) {
		TouchParserContext.multitouchDeviceFile = multitouchDeviceFile;	
	}

	public static void setSpenFile(String spenDeviceFile) {
		spenFile = spenDeviceFile;
	}
	
	public static String getSpenFile() {
		return spenFile;
	}

	public static void setDeviceProperties(Map<String, List<String>> devicesProperties) {
		deviceProperties = devicesProperties;
	}
	
	public static List<String> getDeviceProperties(String deviceFile) {
		// Null when no properties were set or the file has no entry.
		return deviceProperties != null ? deviceProperties.get(deviceFile) : null;
	}
	
}
