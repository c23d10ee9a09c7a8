package com.ralvaria.gc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.Device;
import com.ralvaria.gc.view.GestureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The first start of the S Pen app: the root check, then the setup installs the helpers, then
 * the service is started (it is enabled by default).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
		// an earlier test's GestureActivity has had its first start
		Field firstTime = GestureActivity.class.getDeclaredField("firstTime");
		firstTime.setAccessible(true);
		firstTime.set(null, true);
	}

	@Test
	public void firstStartInstallsTheHelpersAndStartsTheService() {
		Robolectric.buildActivity(GestureActivity.class).setup();
		assertTrue(Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedService() != null, 30000));
		assertEquals(BackgroundService.class.getName(),
				shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());

		File files = Device.app().getFilesDir();
		for (String helper : new String[] { "busybox", "gmdgetevent2", "com.ralvaria.spencontrol.jar" }) {
			File f = new File(files, helper);
			assertTrue(helper, f.canExecute());
		}
		assertTrue(RootAvailableTask.isSuAvailable());
	}
}
