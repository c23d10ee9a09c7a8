package com.ralvaria.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.parser.SpenEventParser;
import com.ralvaria.gc.parser.TouchParserContext;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The S Pen app's service on the stand-in device: it picks the pen with the S Pen parser, and a
 * default pen gesture drawn on it sends its action to the remote helper.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	private ServiceController<BackgroundService> service;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.setup();
	}

	@After
	public void tearDown() {
		if (service != null) {
			Device.stopService(service);
		}
	}

	@Test
	public void theNotificationRefreshIsSentTwoSecondsAfterTheStartWithoutHoldingTheMainThread() {
		service = Device.startService();
		assertNull(shadowOf(Device.app()).getNextStartedService());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(shadowOf(Device.app()).getNextStartedService().getBooleanExtra("UPDATE_NOTIFICATION", false));
	}

	@Test
	public void penGestureReachesTheRemoteHelper() throws Exception {
		service = Device.startService();
		assertTrue(BackgroundService.isRunning());

		// device detection and the pen's path view are made beside the main thread
		assertTrue("device detected", Device.waitFor(() -> TouchParserContext.getParser() != null
				&& PathViewManager.getPathView() != null, 20000));
		assertEquals("sec_e-pen", TouchParserContext.getDetectedMultitouchDevice());
		assertTrue(TouchParserContext.getParser() instanceof SpenEventParser);

		// Back: with the pen's button held, a stroke down-left, then down-right
		Device.pen("0001 014b 00000001", "0003 0000 00000dac", "0003 0001 000007d0", "0001 014a 00000001",
				"0000 0000 00000000");
		for (int i = 1; i <= 10; i++) {
			Device.pen(String.format("0003 0000 %08x", 3500 - 200 * i), String.format("0003 0001 %08x", 2000 + 200 * i),
					"0000 0000 00000000");
		}
		for (int i = 1; i <= 10; i++) {
			Device.pen(String.format("0003 0000 %08x", 1500 + 200 * i), String.format("0003 0001 %08x", 4000 + 200 * i),
					"0000 0000 00000000");
		}
		Device.pen("0001 014a 00000000", "0000 0000 00000000", "0001 014b 00000000");

		assertTrue(Device.waitFor(() -> Device.record().contains("keycode 4"), 10000));

		Device.stopService(service);
		service = null;
		assertFalse(BackgroundService.isRunning());
	}
}
