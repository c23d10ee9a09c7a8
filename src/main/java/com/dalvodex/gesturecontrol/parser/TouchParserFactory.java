/*
 * Chooses an input-event parser for the touch hardware by reading a device listing line by line
 * and matching each reported device name against a table built in the constructor. Each table
 * entry is a DeviceParser that holds a default parser kind plus optional overrides keyed by
 * Build.DEVICE, Build.MODEL or kernel and platform checks from VersionUtil. parseDevice is called
 * repeatedly on the same stream. Each "add device" block reads the following name line and records
 * the device in TouchParserContext; if a parser is built, it is published there, kept in
 * detectedParser, and calibration is started. A null line or "---" ends the listing with
 * EOFException.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.parser.EventParser.ParserEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

public class TouchParserFactory {

    /**
     * Keys are compared with String.equals, so a name must match the quoted device name exactly,
     * including case and spaces; "Goodix TouchScreen of Guitar " only matches a name that ends
     * with that trailing space.
     */
    private HashMap<String, DeviceParser> supportedDevices = new HashMap<>();

    /**
     * Stays null until parseDevice builds a parser; each later successful match replaces it.
     */
    private AbstractEventParser detectedParser;

    private Context context;
    private View.OnTouchListener listener;

    /**
     * The listener is passed to every parser this factory constructs. A name registered twice
     * throws from addSupportedDevice, so a duplicate in the table below fails when the factory is
     * constructed.
     */
    public TouchParserFactory(Context context, View.OnTouchListener listener) {
        this.context = context;
        this.listener = listener;

        // In pen mode only the pen device is registered; getDeviceParser checks the mode again at
        // lookup time and, in that mode, builds the pen parser without consulting this table.
        if (VersionUtil.isSpenMode(context)) {
            addSupportedDevice("sec_e-pen", ParserEnum.SPEN);
        } else {
            addSupportedDevice("gt801_ts", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("gsl1680", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("sensor00.f11_sensor0", ParserEnum.HC_DEFAULT);
            addSupportedDevice("synaptics_ts", ParserEnum.HC_DEFAULT);
            addSupportedDevice("cyttsp4_mt", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("cyttsp_i2c_tma340", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("AtmelTouch", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("sensor00fn11", ParserEnum.HC_DEFAULT);
            addSupportedDevice("skate_keypad", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("zet6221-ts", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("adxl346", ParserEnum.HC_DEFAULT);
            addSupportedDevice("cypress-ts", ParserEnum.HC_DEFAULT);
            addSupportedDevice("gt82x", ParserEnum.HC_DEFAULT);
            addSupportedDevice("nt1103-ts", ParserEnum.HC_DEFAULT);
            addSupportedDevice("atmel_mxt_ts", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("Goodix-Mid", ParserEnum.HC_DEFAULT);
            addSupportedDevice("ct3610_ts", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("ct36x_ts", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("byd693x-ts", ParserEnum.HC_DEFAULT);
            addSupportedDevice("sis_touch", ParserEnum.HC_DEFAULT);
            addSupportedDevice("star_synaptics", ParserEnum.HC_DEFAULT);
            addSupportedDevice("himax-touchscreen", ParserEnum.HC_DEFAULT);
            addSupportedDevice("SH_touchpanel", ParserEnum.ICS_DEFAULT);

            addSupportedDevice("ft5306_ts", ParserEnum.ICS_DEFAULT);

            addSupportedDevice("Atmel maXTouch Touchscreen", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("Goodix TouchScreen of Guitar ", ParserEnum.ICS_DEFAULT);
            // The returned DeviceParser allows chained overrides: when Build.DEVICE is "ovation",
            // ft5x06-i2c gets ICS_DEFAULT instead of HC_FT5X.
            addSupportedDevice("ft5x06-i2c", ParserEnum.HC_FT5X)
                    .addBuildDeviceParser("ovation", ParserEnum.ICS_DEFAULT);

            addSupportedDevice("mg-capacitive", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("mtk-tpd", ParserEnum.HC_DEFAULT);
            addSupportedDevice("tr16c0_i2c_tsp", ParserEnum.HC_DEFAULT);

            addSupportedDevice("synaptics_rmi4_i2c", ParserEnum.HC_DEFAULT);

            addSupportedDevice("qt602240_ts_input", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("qt602240_ts_input_ef46l", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("qt602240_ts_input_ef45k", ParserEnum.ICS_DEFAULT);

            addSupportedDevice("melfas-ts", ParserEnum.HC_DEFAULT)
                    .addBuildDeviceParser("vanquish", ParserEnum.ICS_DEFAULT);

            addSupportedDevice("sec_touchscreeny-i", ParserEnum.HC_DEFAULT);

            addSupportedDevice("SSD2533-TS", ParserEnum.ICS_DEFAULT);

            addSupportedDevice("cyttsp-spi", ParserEnum.HC_DEFAULT);
            addSupportedDevice("ssd253x-TS", ParserEnum.HC_DEFAULT);

            addSupportedDevice("Goodix-TS-board-3", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("atmxt-i2c", ParserEnum.HC_DEFAULT);
            addSupportedDevice("cypress-tma340", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("Goodix-TouchScreen", ParserEnum.HC_DEFAULT);

            // Build-device overrides are checked first in getParser, so on "S2109A" this device
            // gets HC_DEFAULT even though its default is ICS_DEFAULT.
            addSupportedDevice("ft5x0x_ts", ParserEnum.ICS_DEFAULT)
                    .addBuildDeviceParser("stuttgart_row", ParserEnum.HC_FT5X)
                    .addBuildDeviceParser("S2109A", ParserEnum.HC_DEFAULT);
            addSupportedDevice("synaptics", ParserEnum.HC_DEFAULT);
            addSupportedDevice("pixcir168", ParserEnum.HC_DEFAULT);
            addSupportedDevice("cyttsp4-i2c", ParserEnum.HC_DEFAULT)
                    .addBuildModelParser("IM-A850K", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("touch_dev", ParserEnum.HC_DEFAULT)
                    .addBuildDeviceParser("mako", ParserEnum.ICS_DEFAULT)
                    .addBuildDeviceParser("geeb", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("touch-dev", ParserEnum.HC_DEFAULT);
            addSupportedDevice("cy8c-touchscreen", ParserEnum.HC_DEFAULT);
            addSupportedDevice("cy8ctma300_touch", ParserEnum.HC_DEFAULT);
            addSupportedDevice("tcc-ts-goodix-cap", ParserEnum.HC_DEFAULT);
            addSupportedDevice("clearpad", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("acer-touch", ParserEnum.HC_DEFAULT);
            addSupportedDevice("pixcir_ts", ParserEnum.HC_DEFAULT);
            addSupportedDevice("Atmel_maXTouch_Touchscreen_controller", ParserEnum.HC_DEFAULT);
            addSupportedDevice("qtouch-obp-ts", ParserEnum.HC_DEFAULT);
            // The ICS-kernel default applies only when VersionUtil.isIcsKernel() is true, and the
            // "grouper" override still wins because build-device entries are checked first.
            addSupportedDevice("elan-touchscreen", ParserEnum.HC_DEFAULT)
                    .addBuildDeviceParser("grouper", ParserEnum.ICS_DEFAULT)
                    .setDefaultParserICSKernel(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("pixcir_i2c_tsp", ParserEnum.HC_DEFAULT)
                    .setDefaultParserICS(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("gt8105 Touchscreen", ParserEnum.HC_DEFAULT)
                    .setDefaultParserICS(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("quantom-touchscreen", ParserEnum.HC_DEFAULT);
            addSupportedDevice("Goodix", ParserEnum.HC_DEFAULT)
                    .setDefaultParserICSKernel(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("Goodix Capacitive TouchScreen", ParserEnum.HC_DEFAULT)
                    .setDefaultParserICSKernel(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("goodix801", ParserEnum.HC_DEFAULT);
            addSupportedDevice("ft5x0x-ts", ParserEnum.HC_DEFAULT)
                    .setDefaultParserICS(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("t1320", ParserEnum.HC_DEFAULT);
            addSupportedDevice("mxt224_ts_input", ParserEnum.HC_DEFAULT);
            addSupportedDevice("atmel-touchscreen", ParserEnum.HC_DEFAULT);
            addSupportedDevice("novatek_ts", ParserEnum.HC_DEFAULT);
            addSupportedDevice("ft5x_ts", ParserEnum.HC_FT5X);
            // setIgnoreCase returns void, so it has to end the chain. With it set, a Build.DEVICE
            // of "tf201" still matches "TF201" and gives HC_DEFAULT. Without an override match, a
            // non-ICS kernel gives HC_DEFAULT and an ICS kernel falls through to ICS_DEFAULT.
            addSupportedDevice("Melfas MMSxxx Touchscreen", ParserEnum.ICS_DEFAULT)
                    .setDefaultParserHCKernel(ParserEnum.HC_DEFAULT)
                    .addBuildDeviceParser("TF201", ParserEnum.HC_DEFAULT)
                    .addBuildDeviceParser("TF700T", ParserEnum.HC_DEFAULT).setIgnoreCase(true);
            addSupportedDevice("atmel-maxtouch", ParserEnum.ICS_DEFAULT)
                    .setDefaultParserHCKernel(ParserEnum.HC_DEFAULT)
                    .addBuildDeviceParser("TF201", ParserEnum.HC_DEFAULT)
                    .addBuildDeviceParser("TF700T", ParserEnum.HC_DEFAULT)
                    .addBuildModelParser("SGPT12", ParserEnum.HC_DEFAULT).setIgnoreCase(true);
            addSupportedDevice("cyttsp-i2c", ParserEnum.HC_DEFAULT);
            addSupportedDevice("gt80x", ParserEnum.HC_DEFAULT);
            addSupportedDevice("AT42QT602240 Touchscreen", ParserEnum.HC_DEFAULT);
            addSupportedDevice("HPTouchpad", ParserEnum.HC_DEFAULT);
            addSupportedDevice("at168_touch", ParserEnum.HC_DEFAULT);
            addSupportedDevice("it7260", ParserEnum.HC_DEFAULT);
            addSupportedDevice("qtouch-touchscreen", ParserEnum.HC_DEFAULT);
            // On a CM kernel the CM default is tried before the ICS-kernel default; both are
            // ICS_DEFAULT here, and any other kernel gets HC_DEFAULT.
            addSupportedDevice("sec_touchscreen", ParserEnum.HC_DEFAULT)
                    .setDefaultParserICSKernel(ParserEnum.ICS_DEFAULT)
                    .setDefaultParserCMKernel(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("egalax_i2c", ParserEnum.HC_EGALAXI2C);
            addSupportedDevice("N-trig Multi Touch", ParserEnum.HC_DEFAULT)
                    .setDefaultParserICS(ParserEnum.ICS_DEFAULT);
            addSupportedDevice("Ntrig-touchscreen", ParserEnum.HC_NTRIG);
            addSupportedDevice("mXT224_touchscreen", ParserEnum.HC_DEFAULT);
            addSupportedDevice("melfas_ts", ParserEnum.HC_DEFAULT)
                    .addBuildModelParser("GT-P3113", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("ilitek_i2c", ParserEnum.HC_DEFAULT);
            addSupportedDevice("synaptics-ts", ParserEnum.ICS_DEFAULT);
            addSupportedDevice("synaptics-rmi-touchscreen", ParserEnum.ICS_DEFAULT)
                    .addBuildModelParser("EVO", ParserEnum.HC_DEFAULT)
                    .addBuildModelParser("Desire HD", ParserEnum.HC_DEFAULT);
            addSupportedDevice("ft5x06", ParserEnum.HC_DEFAULT);
        }
    }

    /**
     * HashMap.put returns the previous mapping, so a non-null result means the name was already
     * present. The new entry has already replaced the old one when the exception is thrown. The
     * new DeviceParser is returned so callers can chain overrides onto it.
     */
    private DeviceParser addSupportedDevice(String device, ParserEnum parser) {
        DeviceParser dp;
        if (supportedDevices.put(device, dp = new DeviceParser(device, parser)) != null) {
            throw new IllegalArgumentException("This device is already registered: " + device);
        }
        return dp;
    }

    /**
     * Consumes one line per call. Returns true only when an "add device" block yields a parser,
     * and false for any other line or an unmatched device, so callers keep calling until true or
     * EOFException. Expected input looks like "add device 1: /dev/input/event2" followed by a line
     * that starts, after trimming, with "name:" and holds the quoted device name.
     */
    public boolean parseDevice(DataInputStream in) throws Exception {
        String line = in.readLine();
        SLF.raw("raw: ", line);

        boolean parsed = true;
        if (line == null) {
            SLF.d("raw: null !!!!!!!!!!!!");
            throw new EOFException();

        } else if (line.startsWith("add device")) {
            // Takes the text after the first ": ", e.g. "/dev/input/event2"; a line without ": "
            // throws ArrayIndexOutOfBoundsException.
            String deviceFile = line.split(": ")[1];
            // Throws IOException if the next line is not a name line, and returns null at end of
            // stream.
            String nameLine = readLineAndCheckStart(in, "name:");
            if (nameLine == null) {
                throw new EOFException();
            }
            // The -1 limit keeps trailing empty fields, and element 1 is the text between the
            // first two quotes: '  name:     "synaptics"' splits into ["  name:     ",
            // "synaptics", ""], giving "synaptics".
            String device = nameLine.split("\"", -1)[1];
            SLF.d("Possible device: ", device);
            // Every reported name is recorded, whether or not a parser matches it.
            TouchParserContext.addDetectedDevice(device);
            // The keyboard file is recorded independently of parser matching; a later
            // keyboard-like device overwrites it.
            if (device.contains("keyboard") || device.contains("gpio-keys")) {
                TouchParserContext.setKeyboardFile(deviceFile);
            }

            AbstractEventParser parser = getDeviceParser(device, deviceFile);
            if (parser != null) {
                detectedParser = parser;
                TouchParserContext.setParser(parser);
                TouchParserContext.setParserName(parser.getParserName());
                TouchParserContext.setDetectedMultitouchDevice(device);
                TouchParserContext.setDetectedMultitouchDeviceFile(deviceFile);
                // Calibration is keyed by the matched device name and runs only once a parser has
                // been chosen.
                PropertiesRepository.getInstance(context).initCalibration(context, device);
                return parsed;
            }

        } else if (line.equals("---")) {
            throw new EOFException();
        }

        return false;
    }

    public AbstractEventParser getDetectedParser() {
        return detectedParser;
    }

    /**
     * Returns null when no parser applies. In pen mode only "sec_e-pen" gets a parser. Otherwise,
     * when a device override is set, every other name returns null. For the overridden name, the
     * override parser is built reflectively; if none is set, it is SPEN, or construction fails,
     * lookup falls through to the table for that same name.
     */
    private AbstractEventParser getDeviceParser(String device, String deviceFile) {
        AbstractEventParser parser = null;
        // Read before the mode check, but only used outside pen mode.
        String overridenDevice = TouchParserContext.getOverridenDevice(context);

        if (VersionUtil.isSpenMode(context)) {
            if (device.equals("sec_e-pen")) {
                parser = new SpenEventParser(context, listener);
            }

        } else {
            if (overridenDevice != null) {
                if (!overridenDevice.equals(device)) {
                    return null;
                }
                // SPEN is excluded here, so outside pen mode an override can never build the pen
                // parser this way.
                if (TouchParserContext.getOverridenParser(context) != null &&
                        TouchParserContext.getOverridenParser(context) != ParserEnum.SPEN) {
                    try {
                        //use overriden parser
                        Constructor<? extends AbstractEventParser> parserConstructor =
                                TouchParserContext.getOverridenParser(context)
                                        .getParserClass()
                                        .getConstructor(Context.class, View.OnTouchListener.class);
                        return parserConstructor.newInstance(context, listener);
                    } catch (Exception e) {
                        SLF.e("Construct overriden parser", e);
                    }
                }
            }
            // An unregistered name leaves parser null.
            if (supportedDevices.containsKey(device)) {
                parser = supportedDevices.get(device).getParser(deviceFile);
            }
        }

        return parser;
    }

    /**
     * Leading whitespace is ignored for the prefix test, but the returned line is untrimmed. A
     * null line is returned rather than thrown so parseDevice can raise EOFException.
     */
    private String readLineAndCheckStart(DataInputStream in, String startsWith) throws IOException {
        String line;
        line = in.readLine();
        if (line != null && !line.trim().startsWith(startsWith)) {
            throw new IOException();
        }
        return line;
    }

    /**
     * Per-device selection rules. A null field or map means no rule at that level, and the fluent
     * setters fill them in after construction.
     */
    class DeviceParser {
        private String device;
        private ParserEnum defaultParser;
        private HashMap<String, ParserEnum> buildModelParser;
        private HashMap<String, ParserEnum> buildDeviceParser;
        private ParserEnum defaultParserHCKernel;
        private ParserEnum defaultParserICSKernel;
        private ParserEnum defaultParserICS;
        private ParserEnum defaultParserCMKernel;
        /**
         * Applies to both the build-device and build-model lookups in getFromMap.
         */
        private boolean ignoreCase;

        private DeviceParser(String device, ParserEnum defaultParser) {
            this.device = device;
            this.defaultParser = defaultParser;
        }

        public AbstractEventParser getParser(String deviceFile) {
            ParserEnum parserName = null;

            // The first match wins: build device, build model, kernel/version specific, then the default
            parserName = notNull(parserName, getFromMap(buildDeviceParser, Build.DEVICE));
            parserName = notNull(parserName, getFromMap(buildModelParser, Build.MODEL));
            // The CM-kernel default is tried before the kernel branch. Exactly one of the
            // ICS-kernel or HC-kernel defaults is then considered, and the ICS platform default
            // comes after both. For "touch_dev" on "mako", the build-device map gives ICS_DEFAULT
            // and every later step keeps it; elsewhere nothing else is set, so HC_DEFAULT applies.
            if (VersionUtil.isCMKernel()) {
                parserName = notNull(parserName, defaultParserCMKernel);
            }
            if (VersionUtil.isIcsKernel()) {
                parserName = notNull(parserName, defaultParserICSKernel);
            } else {
                parserName = notNull(parserName, defaultParserHCKernel);
            }
            if (VersionUtil.isIcs()) {
                parserName = notNull(parserName, defaultParserICS);
            }
            parserName = notNull(parserName, defaultParser);

            AbstractEventParser parserObj = null;

            // SPEN is never built outside pen mode, so such a device yields null. Other kinds need
            // a public (Context, OnTouchListener) constructor. Any construction failure, including
            // a null parserName, is caught and logged, and the method returns null.
            if (!VersionUtil.isSpenMode(context) && parserName == ParserEnum.SPEN) {
                parserObj = null;

            } else {
                try {
                    Constructor<? extends AbstractEventParser> parserConstructor =
                            parserName.getParserClass()
                                    .getConstructor(Context.class, View.OnTouchListener.class);
                    parserObj = parserConstructor.newInstance(context, listener);
                } catch (Exception e) {
                    SLF.e("Construct detected parser", e);
                }

                // The instanceof check is false for null, so the tweak runs only on a built HC
                // default parser for these two names. On "hwu9510e" pressure is ignored; elsewhere
                // down events are tracked.
                if (parserObj instanceof HcDefaultEventParser) {
                    if (device.equals("synaptics") || device.equals("t1320")) {
                        if (Build.DEVICE.equals("hwu9510e")) {
                            ((HcDefaultEventParser) parserObj).setIgnorePreasure(true);
                        } else {
                            ((HcDefaultEventParser) parserObj).setTrackDownEvents(true);
                        }
                    }
                }
            }
            return parserObj;
        }

        /**
         * Keeps the first non-null choice, so an earlier, higher-priority match is never
         * overwritten.
         */
        private ParserEnum notNull(ParserEnum old, ParserEnum newVal) {
            return old == null ? newVal : old;
        }

        /**
         * A null map gives null. With ignoreCase set, the keys are scanned and the value of the
         * first key equal to the lookup key ignoring case is returned. Otherwise it is an exact
         * HashMap lookup.
         */
        private ParserEnum getFromMap(HashMap<String, ParserEnum> map, String key) {
            ParserEnum pe = null;
            if (map != null) {
                if (ignoreCase) {
                    for (String mKey : map.keySet()) {
                        if (mKey.equalsIgnoreCase(key)) {
                            return map.get(mKey);
                        }
                    }
                } else {
                    pe = map.get(key);
                }
            }
            return pe;
        }

        /**
         * Read at lookup time, so it takes effect whether it is set before or after the overrides
         * are added.
         */
        public void setIgnoreCase(boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }

        public DeviceParser setDefaultParserCMKernel(ParserEnum defaultParserCMKernel) {
            this.defaultParserCMKernel = defaultParserCMKernel;
            return this;
        }

        public DeviceParser setDefaultParserHCKernel(ParserEnum defaultParserHCKernel) {
            this.defaultParserHCKernel = defaultParserHCKernel;
            return this;
        }

        public DeviceParser setDefaultParserICS(ParserEnum defaultParserICS) {
            this.defaultParserICS = defaultParserICS;
            return this;
        }

        public DeviceParser setDefaultParserICSKernel(ParserEnum defaultParserICSKernel) {
            this.defaultParserICSKernel = defaultParserICSKernel;
            return this;
        }

        /**
         * The map is created on first use. Adding the same model again silently replaces the
         * earlier parser, unlike addSupportedDevice.
         */
        public DeviceParser addBuildModelParser(String model, ParserEnum parser) {
            if (buildModelParser == null) {
                buildModelParser = new HashMap<>();
            }
            buildModelParser.put(model, parser);
            return this;
        }

        /**
         * The map is created on first use; a repeated device key replaces the earlier entry. The
         * parameter shadows the outer device field, which keeps the registered device name.
         */
        public DeviceParser addBuildDeviceParser(String device, ParserEnum parser) {
            if (buildDeviceParser == null) {
                buildDeviceParser = new HashMap<>();
            }
            buildDeviceParser.put(device, parser);
            return this;
        }
    }
}
