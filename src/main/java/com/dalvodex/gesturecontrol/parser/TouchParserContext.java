/*
 * Holds in static fields the state of input device detection: the chosen parser and its name, the
 * detected multitouch device and its file, the keyboard file, and the list of detected device
 * files. Detection code fills these through the setters, and reset returns everything to
 * NOT_DETECTED with nulls and an empty list. The override getters read user choices from
 * PropertiesRepository and return null when the matching override is off.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;

import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TouchParserContext {

	/* all static members, TouchParserContext shall not be instantiated */
	private static String multitouchDevice;

	private static AbstractEventParser parser;

	private static boolean finishedListingDevices = false;

	/**
	 * CopyOnWriteArrayList lets detection add entries while callers iterate the list from
	 * getDetectedDevices, without ConcurrentModificationException.
	 */
	private static List<String> detectedDevices = new CopyOnWriteArrayList<String>();

	private static String multitouchDeviceFile;

	private static EventParser.ParserEnum parserName = EventParser.ParserEnum.NOT_DETECTED;
	
	private static String keyboardFile;

	public static AbstractEventParser getParser() {
		return parser;
	}

	public static void setParser(AbstractEventParser parser) {
		TouchParserContext.parser = parser;
	}
	
	public static void setKeyboardFile(String deviceFile) {
		TouchParserContext.keyboardFile = deviceFile;
	}

	public static void addDetectedDevice(String deviceFile) {
		detectedDevices.add(deviceFile);
	}
	
	public static List<String> getDetectedDevices() {
		// A list holding only a placeholder entry is returned when nothing was found, so the
		// returned list is never empty; the shared list itself is left untouched.
		if(detectedDevices.isEmpty()) {
			List<String> placeholder = new CopyOnWriteArrayList<String>();
			placeholder.add("<未检测到>");
			return placeholder;
		}
		// The live shared list is returned, so callers see later additions and a later reset.
		return detectedDevices;
	}
	
	/**
	 * Returns null when the device override is off, even if a name is stored.
	 */
	public static String getOverridenDevice(Context context) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		if(prop.getOverrideMultitouchDevice()) {
			return prop.getOverrideMultitouchDeviceName();	
		}
		return null;
	}

	public static EventParser.ParserEnum getOverridenParser(Context context) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		if(prop.getOverrideEventParser())
			return prop.getOverrideEventParserName();
		return null;
	}
	
	public static String getDetectedMultitouchDeviceFile() {
		return multitouchDeviceFile;
	}

	/**
	 * The list is cleared in place, so lists handed out earlier by getDetectedDevices become empty
	 * as well.
	 */
	public static void reset() {
		finishedListingDevices = false;
		multitouchDevice = null;
		multitouchDeviceFile = null;
		parser = null;
		keyboardFile=null;
		detectedDevices.clear();
		parserName = EventParser.ParserEnum.NOT_DETECTED;
	}

	public static String getDetectedMultitouchDevice() {
		return multitouchDevice;
	}

	public static void setFinishedListingDevices(boolean finishedListingDevices) {
		TouchParserContext.finishedListingDevices = finishedListingDevices;
	}

	public static boolean isFinishedListingDevices() {
		return finishedListingDevices;
	}

	public static EventParser.ParserEnum getParserName() {
		return parserName;
	}

	public static void setParserName(EventParser.ParserEnum pn) {
		parserName = pn;
	}

	public static void setDetectedMultitouchDevice(String device) {
		multitouchDevice = device;
	}

	public static void setDetectedMultitouchDeviceFile(String deviceFile) {
		multitouchDeviceFile = deviceFile;
	}

}
