package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvaria.gc.Device;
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
		setStatic(PropertiesRepository.class, "instance", null);
		setStatic(RootAppUtil.class, "mRootContext", null);
		setStatic(LaunchListRepository.class, "singleton", null);
		ProcessUtil.destroy(null);
		new RootAvailableTask(app, false, null).execute();
		new SetupTask(app, false, null).execute();
		assertTrue(Device.waitFor(() -> RootAvailableTask.isSuAvailable()
				&& new File(app.getFilesDir(), app.getPackageName() + ".jar").exists(), 20000));
	}

	@After
	public void tearDown() throws Exception {
		RootAppUtil.RootContext root = RootAppUtil.getRootContext(app);
		root.runCommand("exit");
		root.closeProcess();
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
		assertTrue(Device.record(), Device.waitFor(() -> Device.record().contains(started), 20000));
	}
}
