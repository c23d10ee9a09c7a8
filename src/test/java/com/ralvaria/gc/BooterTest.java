package com.ralvaria.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BooterTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	private Intent boot() {
		new Booter().onReceive(Device.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		return shadowOf(Device.app()).getNextStartedService();
	}

	@Test
	public void startsTheServiceOnBootWhenSetTo() {
		Device.app().getSharedPreferences("GestureControl", Context.MODE_PRIVATE).edit()
				.putBoolean("startOnBoot", true).commit();
		assertEquals(BackgroundService.class.getName(), boot().getComponent().getClassName());
	}

	@Test
	public void staysOffOnBootByDefaultOrWithTheServiceOff() {
		assertNull(boot());
		Device.app().getSharedPreferences("GestureControl", Context.MODE_PRIVATE).edit()
				.putBoolean("startOnBoot", true).putBoolean("service", false).commit();
		assertNull(boot());
	}
}
