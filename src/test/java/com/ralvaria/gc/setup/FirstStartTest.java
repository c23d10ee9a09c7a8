package com.ralvaria.gc.setup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
 * The first start of the S Pen app (and, through FirstStartTouchTest, of the touch app): the root
 * check, then the setup installs the helpers, then the service is started (it is enabled by
 * default).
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

		File files = Device.app().getFilesDir();
		String[] helpers = { "busybox", "gmdgetevent2", Device.app().getPackageName() + ".jar" };
		assertTrue(Device.waitFor(() -> {
			for (String helper : helpers) {
				if (!new File(files, helper).canExecute()) {
					return false;
				}
			}
			return true;
		}, 30000));
		// the setup's last step starts the service
		assertTrue(Device.waitFor(() -> {
			Intent started;
			while ((started = shadowOf(Device.app()).getNextStartedService()) != null) {
				if (started.getComponent().getClassName().equals(BackgroundService.class.getName())) {
					return true;
				}
			}
			return false;
		}, 10000));
		assertTrue(RootAvailableTask.isSuAvailable());
	}
}
