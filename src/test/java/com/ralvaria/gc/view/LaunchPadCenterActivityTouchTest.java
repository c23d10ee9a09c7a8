package com.ralvaria.gc.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gclib.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on an item of the touch app's center launchpad starts it and closes the launchpad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPadCenterActivityTouchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		for (Object[] field : new Object[][] { { PropertiesRepository.class, "instance" },
				{ RootAppUtil.class, "mRootContext" }, { LaunchListRepository.class, "singleton" } }) {
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		ProcessUtil.destroy(null);
		new RootAvailableTask(app, false, null).execute();
		new SetupTask(app, false, null).execute();
		assertTrue(waitFor(() -> RootAvailableTask.isSuAvailable()
				&& new File(app.getFilesDir(), app.getPackageName() + ".jar").exists()));
	}

	@After
	public void tearDown() throws Exception {
		RootAppUtil.RootContext root = RootAppUtil.getRootContext(app);
		root.runCommand("exit");
		root.closeProcess();
	}

	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	private String record() {
		try {
			return new String(Files.readAllBytes(new File(app.getFilesDir(), "remote.log").toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void tappedItemIsStarted() throws Exception {
		final Launch mail = new Launch(LaunchTypeEnum.APPLICATION);
		mail.setApplication("Mail", "com.example.mail#com.example.mail.Main");
		LaunchListRepository.getInstance().addLaunch(app, LaunchpadTypeEnum.CENTER, mail);

		LaunchPadCenterActivity activity = Robolectric.buildActivity(LaunchPadCenterActivity.class).setup().get();
		find(activity.findViewById(R.id.launchPadLayout), "Mail").performClick();

		assertTrue(activity.isFinishing());
		final String started = "startActivity " + mail.getApplicationIntent(app)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).toURI();
		assertTrue(record(), waitFor(() -> record().contains(started)));
	}
}
