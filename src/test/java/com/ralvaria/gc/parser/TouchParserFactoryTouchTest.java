package com.ralvaria.gc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Device detection and event parsing of the touch app: a registered touch screen gets its
 * parser, an unregistered one is recognised by its multi-touch axes (ICS with slots, HC
 * without), the pen's file is kept for the attach/detach lines.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchParserFactoryTouchTest {

	private final List<MotionEvent> events = new ArrayList<>();
	private final View.OnTouchListener listener = (v, e) -> events.add(MotionEvent.obtain(e));

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	private AbstractEventParser detect(String listing) throws Exception {
		TouchParserContext.reset();
		new TouchParserFactory(Device.app(), listener)
				.parseDevices(new DataInputStream(new ByteArrayInputStream(listing.getBytes())));
		return TouchParserContext.getParser();
	}

	private static String device(int n, String name, String... axes) {
		StringBuilder sb = new StringBuilder("add device " + n + ": /dev/input/event" + n + "\n  name:     \"" + name
				+ "\"\n  events:\n");
		for (String axis : axes) {
			sb.append("    ABS (0003): ").append(axis).append("  : value 0, min 0, max 1000\n");
		}
		return sb.toString();
	}

	@Test
	public void picksTheParserOfTheTouchScreen() throws Exception {
		assertTrue(detect(device(1, "synaptics_dsx_i2c") + "---\n") instanceof HcDefaultEventParser);

		AbstractEventParser parser = detect(device(1, "sec_e-pen", "0000", "0001") + device(2, "atmel_mxt_ts")
				+ "---\n");
		assertTrue(parser instanceof IcsDefaultEventParser);
		assertEquals("/dev/input/event2", TouchParserContext.getDetectedMultitouchDeviceFile());
		assertEquals("/dev/input/event1", TouchParserContext.getSpenFile());

		assertTrue(detect(device(3, "unknown_ts", "002f", "0030", "0035", "0036", "0039") + "---\n")
				instanceof IcsDefaultEventParser);
		assertTrue(detect(device(3, "unknown_ts", "0030", "0035", "0036", "0039") + "---\n")
				instanceof HcDefaultEventParser);
		assertNull(detect(device(4, "gpio-keys") + "---\n"));
		// A device with an empty name does not end the listing.
		assertTrue(detect(device(5, "") + device(1, "synaptics_dsx_i2c") + "---\n") instanceof HcDefaultEventParser);
	}

	@Test
	public void icsParserSendsOneEventPerSlot() throws Exception {
		AbstractEventParser parser = new IcsDefaultEventParser(Device.app(), listener);
		String[] lines = { "0003 002f 00000000", "0003 0039 00000005", "0003 0035 00000064", "0003 0036 000000c8",
				"0003 002f 00000001", "0003 0039 00000006", "0003 0035 0000012c", "0003 0036 00000190",
				"0000 0000 00000000", "0003 002f 00000001", "0003 0039 ffffffff", "0000 0000 00000000" };
		for (String line : lines) {
			parser.parse(line);
		}
		assertEquals(3, events.size());
		assertEquals(MotionEvent.ACTION_DOWN, events.get(0).getAction());
		assertEquals(0, events.get(0).getSource());
		assertEquals(100f, events.get(0).getX(), 0f);
		assertEquals(1, events.get(1).getSource());
		assertEquals(400f, events.get(1).getY(), 0f);
		assertEquals(MotionEvent.ACTION_UP, events.get(2).getAction());
		assertEquals(1, events.get(2).getSource());
	}

	@Test
	public void hcParserTrackingDownEventsSendsTheLiftOfAFreedId() throws Exception {
		AbstractEventParser parser = detect(device(1, "synaptics") + "---\n");
		String[] lines = { "0003 0039 00000000", "0003 0035 00000064", "0003 0036 000000c8", "0003 0030 00000001",
				"0000 0002 00000000", "0003 0039 ffffffff", "0000 0002 00000000" };
		for (String line : lines) {
			parser.parse(line);
		}
		assertEquals(2, events.size());
		assertEquals(MotionEvent.ACTION_UP, events.get(1).getAction());
	}
}
