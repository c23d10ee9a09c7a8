package com.ralvaria.gc.launchpad;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.Device;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A launchpad action in the touch app: LaunchpadService shows the items of the launch's folders and
 * the recent apps (the remote helper's tasks), and a tapped item is started through the remote
 * helper while the launchpad closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchpadServiceTouchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<LaunchpadService> service;

	@Before
	public void setUp() throws Exception {
		setStatic(PropertiesRepository.class, "instance", null);
		setStatic(RootAppUtil.class, "mRootContext", null);
		ProcessUtil.destroy(null);

		// root and the helpers, as the first start installs them
		new RootAvailableTask(app, false, null).execute();
		new SetupTask(app, false, null).execute();
		assertTrue(Device.waitFor(() -> RootAvailableTask.isSuAvailable()
				&& new File(app.getFilesDir(), app.getPackageName() + ".jar").exists(), 20000));
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.destroy();
		}
		RootAppUtil.RootContext root = RootAppUtil.getRootContext(app);
		root.runCommand("exit");
		root.closeProcess();
	}

	private List<View> windowViews() {
		ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windowManager.getViews();
	}

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static void collect(View view, List<View> texts) {
		if (view instanceof TextView) {
			texts.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static View text(List<View> texts, String text) {
		for (View view : texts) {
			if (((TextView) view).getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void launchpadShowsFolderItemsAndRecentAppsAndStartsATappedItem() throws Exception {
		// a recent app: one that the remote helper started before
		install("com.example.maps", "Maps");
		Intent maps = new Intent(Intent.ACTION_MAIN).setClassName("com.example.maps", "com.example.maps.Main");
		RootAppUtil.getRootContext(app).runCommand("startActivity " + maps.toURI());
		assertTrue(Device.waitFor(() -> Device.record().contains("com.example.maps"), 20000));

		Folder folder = FolderManager.add(app, 7L, "Work");
		Launch mail = new Launch(LaunchTypeEnum.APPLICATION);
		mail.setApplication("Mail", "com.example.mail#com.example.mail.Main");
		folder.getItems().add(mail);
		FolderManager.add(app, 8L, "Other").getItems().add(new Launch(LaunchTypeEnum.EMPTY));
		FolderManager.save(app);

		Launch launchpad = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launchpad.setProperty(LaunchPropertyKey.FOLDERS_KEY, Collections.singleton(7L));
		assertTrue(LaunchExecutor.execute(app, launchpad, LaunchContextEnum.GESTURE, null));

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LaunchpadService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(LaunchpadService.class, started).create().startCommand(0, 1);

		List<View> views = windowViews();
		assertEquals(1, views.size());
		assertTrue(views.get(0) instanceof MainLaunchpadView);
		assertTrue(ProcessUtil.isLaunchPadStarted());
		List<View> texts = new ArrayList<View>();
		collect(views.get(0), texts);
		assertNotNull(text(texts, "Work"));
		assertNotNull("recent app", text(texts, "Maps"));
		assertEquals("only the launch's folders", null, text(texts, "Other"));

		((View) text(texts, "Mail").getParent()).performClick();
		assertEquals(LaunchpadService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(Device.record(), Device.waitFor(() -> Device.record().contains("startActivity " + mail.getApplicationIntent(app)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).toURI()), 20000));

		service.destroy();
		service = null;
		assertTrue(windowViews().isEmpty());
		assertFalse(ProcessUtil.isLaunchPadStarted());
	}
}
