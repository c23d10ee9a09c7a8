/*
 * Reads a text listing of input devices from a stream and picks the touch event parser the app
 * should use. A worker thread calls readDeviceList line by line to fill deviceMap, where each
 * device name maps to its device file and the lines that follow it. After the worker stops,
 * parseDevices tries findDevice, which looks names up in the supportedDevices table built by the
 * constructor, with overrides per build and per kernel. If no device is recorded it falls back to
 * detectDevice, which guesses from event code lines. The chosen parser, device and file are stored
 * through TouchParserContext setters, and calibration is then loaded through PropertiesRepository.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchParserFactory {

	private Context context;
	private View.OnTouchListener listener;
	/**
	 * Maps an exact input device name to its parser rule. Entries are added only in the
	 * constructor, and lookups here match the name exactly; ignoreCase only affects the build maps
	 * inside DeviceParser.
	 */
	private HashMap<String, DeviceParser> supportedDevices = new HashMap<String, DeviceParser>();

	/**
	 * Device name to a list whose element 0 is the device file and whose later elements are the
	 * lines read after its name line. The worker thread writes it and parseDevices reads it, so
	 * both lock on this map. A repeated device name replaces the earlier entry.
	 */
	private HashMap<String, List<String>> deviceMap = new HashMap<String, List<String>>();
	/**
	 * List of the device currently being read. It stays null until the first "add device" line, so
	 * lines before that line are dropped.
	 */
	private List<String> lastDeviceBuffer;

	public TouchParserFactory(Context context, View.OnTouchListener listener) {
		this.context = context;
		this.listener = listener;

		// The table depends on SPen mode at construction time: only the pen entry in SPen mode,
		// otherwise the touch table below.
		if (VersionUtil.isSpenMode(context)) {
			addSupportedDevice("sec_e-pen", EventParser.ParserEnum.SPEN);
		} else {

			addSupportedDevice("touch_mxt1188S", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("max1187x_touchscreen_0", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("synaptics_dsx_i2c", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("gt801_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("gsl1680", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("sensor00.f11_sensor0", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("synaptics_ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cyttsp4_mt", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("cyttsp_i2c_tma340", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("AtmelTouch", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("sensor00fn11", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("skate_keypad", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("zet6221-ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("adxl346", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cypress-ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("gt82x", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("nt1103-ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("atmel_mxt_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix-Mid", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ct3610_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("ct36x_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("byd693x-ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("sis_touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("star_synaptics", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("himax-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("SH_touchpanel", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("ft5306_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Atmel maXTouch Touchscreen", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix TouchScreen of Guitar ", EventParser.ParserEnum.ICS_DEFAULT);
			// addSupportedDevice returns the DeviceParser, so overrides can be chained. Here
			// HC_FT5X is used unless Build.DEVICE is "ovation", which gets ICS_DEFAULT.
			addSupportedDevice("ft5x06-i2c", EventParser.ParserEnum.HC_FT5X).addBuildDeviceParser("ovation",
					EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("mg-capacitive", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("mtk-tpd", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("tr16c0_i2c_tsp", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("synaptics_rmi4_i2c", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("qt602240_ts_input", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("qt602240_ts_input_ef46l", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("qt602240_ts_input_ef45k", EventParser.ParserEnum.ICS_DEFAULT);

			addSupportedDevice("melfas-ts", EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("vanquish",
					EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("sec_touchscreeny-i", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("SSD2533-TS", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("cyttsp-spi", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ssd253x-TS", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("Goodix-TS-board-3", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("atmxt-i2c", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cypress-tma340", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix-TouchScreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ft5x0x_ts", EventParser.ParserEnum.ICS_DEFAULT)
					.addBuildDeviceParser("stuttgart_row", EventParser.ParserEnum.HC_FT5X)
					.addBuildDeviceParser("S2109A", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("synaptics", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("pixcir168", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cyttsp4-i2c", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("IM-A850K",
					EventParser.ParserEnum.ICS_DEFAULT);
			// Worked precedence: Build.DEVICE "mako" or "geeb" gives ICS_DEFAULT. Otherwise a CM
			// kernel or an ICS kernel gives ICS_DEFAULT, and anything else falls to the HC_DEFAULT
			// base.
			addSupportedDevice("touch_dev", EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("mako",
					EventParser.ParserEnum.ICS_DEFAULT).addBuildDeviceParser("geeb", EventParser.ParserEnum.ICS_DEFAULT)
					.setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT)
					.setDefaultParserCMKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("touch-dev", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cy8c-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cy8ctma300_touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("tcc-ts-goodix-cap", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("clearpad", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("acer-touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("pixcir_ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("Atmel_maXTouch_Touchscreen_controller", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("qtouch-obp-ts", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("elan-touchscreen", EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("grouper",
					EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("pixcir_i2c_tsp", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(
					EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("gt8105 Touchscreen", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(
					EventParser.ParserEnum.ICS_DEFAULT);

			addSupportedDevice("quantom-touchscreen", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("Goodix", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICSKernel(
					EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix Capacitive TouchScreen", EventParser.ParserEnum.HC_DEFAULT)
					.setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("goodix801", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ft5x0x-ts", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(
					EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("t1320", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("mxt224_ts_input", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("atmel-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("novatek_ts", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("ft5x_ts", EventParser.ParserEnum.HC_FT5X);
			// setIgnoreCase returns void, so it must end the chain. It lets "TF201" match a
			// Build.DEVICE of "tf201", for example.
			addSupportedDevice("Melfas MMSxxx Touchscreen", EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserHCKernel(
					EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("TF201", EventParser.ParserEnum.HC_DEFAULT)
					.addBuildDeviceParser("TF700T", EventParser.ParserEnum.HC_DEFAULT).setIgnoreCase(true);
			addSupportedDevice("atmel-maxtouch", EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserHCKernel(
					EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("TF201", EventParser.ParserEnum.HC_DEFAULT)
					.addBuildDeviceParser("TF700T", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("SGPT12",
							EventParser.ParserEnum.HC_DEFAULT).setIgnoreCase(true);

			addSupportedDevice("cyttsp-i2c", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("gt80x", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("AT42QT602240 Touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("HPTouchpad", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("at168_touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("it7260", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("qtouch-touchscreen", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("sec_touchscreen", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICSKernel(
					EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserCMKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("egalax_i2c", EventParser.ParserEnum.HC_EGALAXI2C);
			addSupportedDevice("N-trig Multi Touch", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(
					EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Ntrig-touchscreen", EventParser.ParserEnum.HC_NTRIG);
			addSupportedDevice("mXT224_touchscreen", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("melfas_ts", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("GT-P3113",
					EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("ilitek_i2c", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("synaptics-ts", EventParser.ParserEnum.ICS_DEFAULT);

			addSupportedDevice("synaptics-rmi-touchscreen", EventParser.ParserEnum.ICS_DEFAULT).addBuildModelParser(
					"EVO", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("Desire HD",
					EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("HTC One V", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("ft5x06", EventParser.ParserEnum.HC_DEFAULT);
		}
	}

	/**
	 * Registering a name twice throws IllegalArgumentException, which would fail construction, so
	 * each name may appear only once in the table above.
	 */
	private DeviceParser addSupportedDevice(String device, EventParser.ParserEnum parser) {
		DeviceParser dp = new DeviceParser(device, parser);
		if (supportedDevices.put(device, dp) != null)
			throw new IllegalArgumentException("This device is already registered: " + device);
		return dp;
	}

	/**
	 * Consumes one line per call and returns false only on the "---" terminator. End of stream
	 * throws EOFException, so the caller's loop ends either way.
	 */
	public boolean readDeviceList(DataInputStream in) throws Exception {
		boolean continueReading = true;

		String line = in.readLine();
		SLF.devices("raw: ", line);

		if (line == null) {
			SLF.d("raw: null !!!!!!!!!!!!");
			throw new EOFException();
		}
		if (line.startsWith("add device")) {
			// Takes the text after the first ": ", e.g. "add device 3: /dev/input/event2" gives
			// "/dev/input/event2". A line without ": " throws ArrayIndexOutOfBoundsException.
			String deviceFile = line.split(": ")[1];
			// The very next line must start with "name:" after trimming, or an IOException is
			// thrown; a null result means the stream ended.
			String nameLine = readLineAndCheckStart(in, "name:");
			if (nameLine == null) {
				throw new EOFException();
			}
			// Element 1 is the text between the first two quotes, so name: "synaptics" gives
			// synaptics. The -1 limit keeps the empty trailing piece, so the name is found even
			// when the line ends with the closing quote.
			String device = nameLine.split("\"", -1)[1];

			SLF.d("Possible device: ", device);
			lastDeviceBuffer = new ArrayList<String>();
			lastDeviceBuffer.add(deviceFile);
			// Locked because parseDevices may read the map while this thread is still running
			// after the join timeout.
			synchronized (deviceMap) {
				deviceMap.put(device, lastDeviceBuffer);
			}

			// add to TouchParserContext list of detected devices
			TouchParserContext.addDetectedDevice(device, deviceFile);
			// Substring checks, so any name containing "keyboard" or "gpio-keys" marks its file as
			// the keyboard file.
			if (device.contains("keyboard") || device.contains("gpio-keys")) {
				TouchParserContext.setKeyboardFile(deviceFile);
			}
			// The pen file is recorded separately only when not in SPen mode; in SPen mode the pen
			// is picked as the main device instead.
			if (device.equals("sec_e-pen") && !VersionUtil.isSpenMode(context))
				TouchParserContext.setSpenFile(deviceFile);

		} else if (line.equals("---")) {
			continueReading = false;
		} else if (lastDeviceBuffer != null) {
			synchronized (deviceMap) {
				lastDeviceBuffer.add(line);
			}
		}
		return continueReading;
	}

	/**
	 * Get event parser
	 * 
	 * @param device the device name
	 * @param deviceFile the device file
	 * @return the parser for the device, or null if none applies
	 */
	private AbstractEventParser getDeviceParser(String device, String deviceFile) {
		AbstractEventParser parser = null;

		// The overridden device name, if any, restricts the choice to that one name.
		final String overridenDevice = TouchParserContext.getOverridenDevice(context);

		// In SPen mode only "sec_e-pen" yields a parser, and the table is not consulted.
		if (VersionUtil.isSpenMode(context)) {
			if (device.equals("sec_e-pen"))
				parser = new SpenEventParser(context, listener);
		} else {
			if (overridenDevice != null) {
				// Another device is overridden, so this one is skipped and findDevice moves on.
				if (!overridenDevice.equals(device)) {
					return null;
				} else if (TouchParserContext.getOverridenParser(context) != null
						&& TouchParserContext.getOverridenParser(context) != EventParser.ParserEnum.SPEN) {
					final Class<? extends AbstractEventParser> parserClass = TouchParserContext.getOverridenParser(
							context).getParserClass();
					try {
						// getConstructor finds only a public (Context, OnTouchListener)
						// constructor. On any failure the error is logged and control falls
						// through to the table lookup below.
						Constructor<? extends AbstractEventParser> constructor = parserClass.getConstructor(
								Context.class, View.OnTouchListener.class);
						parser = constructor.newInstance(context, listener);
						return parser;
					} catch (Exception e) {
						SLF.e("Construct overriden parser", e);
					}
				} else {
					// Overridden device with no usable overridden parser: use its table rule, or
					// ICS_DEFAULT when the name is not registered.
					return supportedDevices.containsKey(device) ? supportedDevices.get(device).getParser(deviceFile)
							: new IcsDefaultEventParser(context, listener);
				}
			}

			// Normal path: unknown names give null, which leaves the choice to detectDevice.
			parser = supportedDevices.containsKey(device) ? supportedDevices.get(device).getParser(deviceFile) : null;
		}

		return parser;
	}


	/**
	 * Runs readDeviceList until "---" or end of stream. finished is volatile so parseDevices sees
	 * it after join returns; any other exception leaves it false.
	 */
	class ParseDeviceTask implements Runnable {
		private volatile boolean finished;
		private DataInputStream in;

		private ParseDeviceTask(DataInputStream in) {
			this.in = in;
		}

		public void run() {
			try {
				while (readDeviceList(in))
					; // keep going
				SLF.v("ParseDeviceTask finished");
				finished = true;
			} catch (EOFException e) {
				// end of stream reached
				finished = true;
			} catch (Exception e) {
				SLF.e("DumpThread", e);
			}
		}

		public boolean isFinished() {
			return finished;
		}
	}

	/**
	 * Returns null unchanged at end of stream, so callers must check for null themselves.
	 */
	private String readLineAndCheckStart(DataInputStream in, String startsWith) throws IOException {
		String line = in.readLine();
		if (line != null) {
			if (!line.trim().startsWith(startsWith)) {
				throw new IOException();
			}
		}
		return line;
	}

	/**
	 * Waits up to 5 * 1000 = 5000 ms for the worker and interrupts it if it has not finished.
	 * Returns true only when the input ended with "---" or end of stream within that time.
	 */
	public boolean parseDevices(DataInputStream in) throws IOException {
		ParseDeviceTask parseDeviceTask = new ParseDeviceTask(in);

		Thread thread = new Thread(parseDeviceTask);
		thread.start();
		try {
			thread.join(5 * 1000);
		} catch (InterruptedException ignored) {

		}
		if (!parseDeviceTask.isFinished()) {
			SLF.raw("ParseDeviceTask did not finish.");
			thread.interrupt();
		}

		// Holding the map lock while findDevice and detectDevice iterate keeps a still running
		// worker from changing the map mid-iteration.
		synchronized (deviceMap) {
			TouchParserContext.setDeviceProperties(deviceMap);
			findDevice();

			// The heuristic runs only when no device has been recorded in TouchParserContext, and
			// never in SPen mode.
			if (TouchParserContext.getDetectedMultitouchDevice() == null && !VersionUtil.isSpenMode(context)) {
				detectDevice();
			}
		}
		return parseDeviceTask.isFinished();
	}

	/**
	 * Iterates a HashMap, so when several names have parsers, which one wins depends on the map's
	 * iteration order. The first non-null parser is registered, then the loop stops.
	 */
	private void findDevice() {
		AbstractEventParser parser;
		for (Map.Entry<String, List<String>> e : deviceMap.entrySet()) {
			final String device = e.getKey();
			final List<String> buffer = e.getValue();
			// Element 0 is always the device file, because readDeviceList adds it first.
			final String deviceFile = buffer.get(0);
			SLF.v("Evaluating: " + device + ": " + deviceFile);
			parser = getDeviceParser(device, deviceFile);
			if (parser == null)
				continue;
			if (TouchParserContext.getOverridenDevice(context) != null) {
				SLF.d("Overriden device: " + TouchParserContext.getOverridenDevice(context));
			}
			if (TouchParserContext.getOverridenParser(context) != null) {
				SLF.d("Overriden parser: " + TouchParserContext.getOverridenParser(context));
			}
			SLF.d("Registering device: " + device + " (" + parser.getParserName() + ")");
			TouchParserContext.setParser(parser);
			TouchParserContext.setParserName(parser.getParserName());
			TouchParserContext.setDetectedMultitouchDevice(device);
			TouchParserContext.setDetectedMultitouchDeviceFile(deviceFile);

			// Now that we know the device and parser, try to lookup the calibration
			final PropertiesRepository repo = PropertiesRepository.getInstance(context);
			// Calibration gets the whole buffer, including the raw lines read for the device.
			repo.initCalibration(context, device, buffer);
			break;
		}
	}
	
	/**
	 * Guesses a touch screen from the raw lines kept for each device. The first device with at
	 * least three matching code lines is registered, and the loop stops.
	 */
	private void detectDevice() {
		boolean ics;
		for (Map.Entry<String, List<String>> e : deviceMap.entrySet()) {
			ics = false;
			final String device = e.getKey();
			final List<String> buffer = e.getValue();
			final String deviceFile = buffer.get(0);
			int count = 0;
			for (int i = 1; i < buffer.size(); i++) {
				String line = buffer.get(i);
				// Strips any prefix up to the first colon, so "    ABS (0003): 0035 ..." becomes
				// "0035 ..." after trimming.
				int index = line.indexOf(':');
				if (index >= 0) {
					line = line.substring(line.indexOf(':') + 1);
				}
				line = line.trim();
				if (line.startsWith("0030") || line.startsWith("0035") || line.startsWith("0036")
						|| line.startsWith("0039")) {
					// Example: lines starting 0035, 0036 and 0039 give count 3, which passes the
					// check below. Adding a 002f line switches the choice to ICS_DEFAULT instead
					// of HC_DEFAULT.
					count++;
				} else if (line.startsWith("002f")) {
					ics = true;
				}
			}
			if (count < 3)
				continue;

			// Looks like touch screen, set parser

			final AbstractEventParser parser;
			if (ics) {
				parser = new IcsDefaultEventParser(context, listener);
			} else {
				parser = new HcDefaultEventParser(context, listener);
			}
			SLF.d("Auto detected device: " + device + "(" + parser.getParserName() + ")");

			TouchParserContext.setParser(parser);
			TouchParserContext.setParserName(parser.getParserName());
			TouchParserContext.setDetectedMultitouchDevice(device);
			TouchParserContext.setDetectedMultitouchDeviceFile(deviceFile);

			// Now that we know the device and parser, try to lookup the
			// calibration
			final PropertiesRepository repo = PropertiesRepository.getInstance(context);
			repo.initCalibration(context, device, buffer);
			break;
		}
	}
	
	/**
	 * Parser rule for one device name: a base default plus optional overrides, resolved in a fixed
	 * order by getParser.
	 */
	class DeviceParser {

		private String device;

		/**
		 * All optional except defaultParser; a null override means that step of getParser adds
		 * nothing.
		 */
		private EventParser.ParserEnum defaultParser;
		private EventParser.ParserEnum defaultParserICS;
		private EventParser.ParserEnum defaultParserICSKernel;
		private EventParser.ParserEnum defaultParserHCKernel;
		private EventParser.ParserEnum defaultParserCMKernel;

		private boolean ignoreCase;

		/**
		 * Created lazily by the add methods, so either map may be null; getFromMap treats null as
		 * no match.
		 */
		private HashMap<String, EventParser.ParserEnum> buildModelParser;
		private HashMap<String, EventParser.ParserEnum> buildDeviceParser;

		private DeviceParser(String device, EventParser.ParserEnum parser) {
			this.device = device;
			this.defaultParser = parser;
		}

		/**
		 * The first non-null step wins: Build.DEVICE map, Build.MODEL map, CM kernel default, ICS
		 * kernel or else HC kernel default, ICS default, then base default. E.g. "atmel-maxtouch"
		 * on a "tf201" device gives HC_DEFAULT; elsewhere it gives HC_DEFAULT on a non-ICS kernel
		 * and ICS_DEFAULT on an ICS kernel.
		 */
		public AbstractEventParser getParser(String deviceFile) {
			EventParser.ParserEnum detectedParser = null;

			// Build.DEVICE specific parser
			detectedParser = notNull(detectedParser, getFromMap(buildDeviceParser, Build.DEVICE));

			// Build.MODEL specific parser
			detectedParser = notNull(detectedParser, getFromMap(buildModelParser, Build.MODEL));

			// CM kernel
			if (VersionUtil.isCMKernel())
				detectedParser = notNull(detectedParser, defaultParserCMKernel);

			// /KERNELS
			if (VersionUtil.isIcsKernel()) {
				detectedParser = notNull(detectedParser, defaultParserICSKernel);
			} else {
				detectedParser = notNull(detectedParser, defaultParserHCKernel);
			}
			// /ICS default parser
			if (VersionUtil.isIcs())
				detectedParser = notNull(detectedParser, defaultParserICS);

			// /DEFAULT parser
			detectedParser = notNull(detectedParser, defaultParser);

			AbstractEventParser parser;
			// A SPEN result is constructed only in SPen mode; otherwise null is returned, as it is
			// when reflective construction fails.
			if (VersionUtil.isSpenMode(context) || detectedParser != EventParser.ParserEnum.SPEN) {
				parser = null;
				try {
					final Class<? extends AbstractEventParser> parserClass = detectedParser.getParserClass();
					Constructor<? extends AbstractEventParser> constructor = parserClass.getConstructor(Context.class,
							View.OnTouchListener.class);
					parser = constructor.newInstance(context, listener);
				} catch (Exception e) {
					SLF.e("Construct detected parser", e);
					return null;
				}
				// Adjusts HC_DEFAULT parsers for the "synaptics" and "t1320" names: Build.DEVICE
				// "hwu9510e" gets setIgnorePreasure(true), all others get
				// setTrackDownEvents(true).
				if (parser instanceof HcDefaultEventParser && (device.equals("synaptics") || device.equals("t1320"))) {
					if (Build.DEVICE.equals("hwu9510e")) {
						((HcDefaultEventParser) parser).setIgnorePreasure(true);
					} else {
						((HcDefaultEventParser) parser).setTrackDownEvents(true);
					}
				}
			} else {
				parser = null;
			}
			return parser;
		}

		/**
		 * Keeps the first non-null value, so earlier steps in getParser take priority over later
		 * ones.
		 */
		private EventParser.ParserEnum notNull(EventParser.ParserEnum old, EventParser.ParserEnum newVal) {
			if (old == null)
				return newVal;
			return old;
		}

		/**
		 * With ignoreCase, scans the keys for the first case-insensitive match; otherwise does an
		 * exact lookup. A null map gives null.
		 */
		private EventParser.ParserEnum getFromMap(HashMap<String, EventParser.ParserEnum> map, String key) {
			EventParser.ParserEnum parser = null;
			if (map != null) {
				if (ignoreCase) {
					for (String mKey : map.keySet()) {
						if (mKey.equalsIgnoreCase(key)) {
							return map.get(mKey);
						}
					}
				} else {
					parser = map.get(key);
				}
			}
			return parser;
		}

		public void setIgnoreCase(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		/**
		 * Setters return this so they can be chained after addSupportedDevice.
		 */
		public DeviceParser setDefaultParserCMKernel(EventParser.ParserEnum defaultParserCMKernel) {
			this.defaultParserCMKernel = defaultParserCMKernel;
			return this;
		}

		public DeviceParser setDefaultParserHCKernel(EventParser.ParserEnum defaultParserHCKernel) {
			this.defaultParserHCKernel = defaultParserHCKernel;
			return this;
		}

		public DeviceParser setDefaultParserICS(EventParser.ParserEnum defaultParserICS) {
			this.defaultParserICS = defaultParserICS;
			return this;
		}

		public DeviceParser setDefaultParserICSKernel(EventParser.ParserEnum defaultParserICSKernel) {
			this.defaultParserICSKernel = defaultParserICSKernel;
			return this;
		}

		/**
		 * Adding the same model again replaces its parser.
		 */
		public DeviceParser addBuildModelParser(String model, EventParser.ParserEnum parser) {
			if (this.buildModelParser == null)
				buildModelParser = new HashMap<String, EventParser.ParserEnum>();
			buildModelParser.put(model, parser);
			return this;
		}

		/**
		 * The parameter shadows the device field; only the map key is written here, not the field.
		 */
		public DeviceParser addBuildDeviceParser(String device, EventParser.ParserEnum parser) {
			if (this.buildDeviceParser == null)
				buildDeviceParser = new HashMap<String, EventParser.ParserEnum>();
			buildDeviceParser.put(device, parser);
			return this;
		}

	}	

}
