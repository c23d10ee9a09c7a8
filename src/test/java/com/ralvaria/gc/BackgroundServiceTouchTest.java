package com.ralvaria.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvaria.gc.parser.IcsDefaultEventParser;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch app's service on the stand-in device: the touch screen with its ICS parser, a
 * three-finger swipe down (Back) reaching the remote helper, the pen's attach and detach lines, the
 * disable-touch broadcast and the screen-off receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTouchTest {

	private ServiceController<BackgroundService> service;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.setup();
		service = Device.startService();
		assertTrue("device detected", Device.waitFor(() -> TouchParserContext.getParser() != null, 20000));
	}

	@After
	public void tearDown() {
		Device.stopService(service);
	}

	/** Three fingers from y=60 down to y=400, one slot each, then lifted. */
	private static void swipeDown() throws Exception {
		List<String> lines = new ArrayList<>();
		for (int y = 60; y <= 400; y += 20) {
			for (int slot = 0; slot < 3; slot++) {
				lines.add(String.format("0003 002f %08x", slot));
				if (y == 60) {
					lines.add(String.format("0003 0039 %08x", 100 + slot));
				}
				lines.add(String.format("0003 0035 %08x", 80 + 80 * slot));
				lines.add(String.format("0003 0036 %08x", y));
			}
			lines.add("0000 0000 00000000");
		}
		for (int slot = 0; slot < 3; slot++) {
			lines.add(String.format("0003 002f %08x", slot));
			lines.add("0003 0039 ffffffff");
		}
		lines.add("0000 0000 00000000");
		Device.touch(lines.toArray(new String[0]));
	}

	private static int backs() {
		return Device.record().split("keycode 4\n", -1).length - 1;
	}

	@Test
	public void touchGestureReachesTheRemoteHelper() throws Exception {
		assertEquals("atmel_mxt_ts", TouchParserContext.getDetectedMultitouchDevice());
		assertTrue(TouchParserContext.getParser() instanceof IcsDefaultEventParser);

		swipeDown();
		assertTrue(Device.waitFor(() -> backs() == 1, 10000));

		Device.stopService(service);
		assertFalse(BackgroundService.isRunning());
	}

	@Test
	public void penDetachAndAttach() throws Exception {
		PropertiesRepository prop = PropertiesRepository.getInstance(Device.app());

		Device.pen("0005 000e 00000001", "0000 0000 00000000");
		assertTrue(Device.waitFor(prop::isSpenDetached, 10000));

		Device.pen("0005 000e 00000000", "0000 0000 00000000");
		// attaching puts the gestures in low profile: paused
		assertTrue(Device.waitFor(() -> !prop.isSpenDetached() && prop.isRunInLowProfile() && prop.getPauseGestures(),
				10000));
	}

	@Test
	public void disableTouchBroadcastAndScreenOffPauseGestures() throws Exception {
		Device.app().sendBroadcast(new Intent("com.ralvaria.DISABLE_TOUCH").putExtra("active", true));
		Device.waitFor(() -> false, 200);
		swipeDown();
		Device.waitFor(() -> false, 2000);
		assertEquals(0, backs());

		// the screen going off drops the broadcast's disable, but the locked screen holds the
		// gestures until it is on again
		Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Device.waitFor(() -> false, 600);
		swipeDown();
		Device.waitFor(() -> false, 2000);
		assertEquals(0, backs());

		Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Device.waitFor(() -> false, 600);
		swipeDown();
		assertTrue(Device.waitFor(() -> backs() == 1, 10000));
	}
}
