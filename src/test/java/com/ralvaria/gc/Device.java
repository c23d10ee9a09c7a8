package com.ralvaria.gc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the device stand-ins (stubs/assets): the stand-in touch screen and pen are the
 * files dev/input/event1 and event2 in the app's files folder, the remote helper records its
 * commands in remote.log there.
 */
public final class Device {

	private Device() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Singletons and shells left by an earlier test of the JVM belong to another app folder. */
	public static void reset() throws Exception {
		setStatic(PropertiesRepository.class, "instance", null);
		setStatic(GestureRepository.class, "instance", null);
		setStatic(RootAppUtil.class, "mRootContext", null);
		ProcessUtil.destroy(null);
		TouchParserContext.reset();
	}

	/** Sets a static field of the program, such as a singleton, that outlives a test's application. */
	public static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Installs the helpers as the first start does. */
	public static void setup() {
		new SetupTask(app(), false, null).execute();
		waitFor(() -> new File(app().getFilesDir(), app().getPackageName() + ".jar").exists(), 20000);
	}

	/** Starts the service as the system does after BackgroundService.start's startService. */
	public static ServiceController<BackgroundService> startService() {
		BackgroundService.start(app());
		Intent intent = shadowOf(app()).getNextStartedService();
		return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
	}

	public static void stopService(ServiceController<BackgroundService> service) {
		BackgroundService.stop(app());
		service.destroy();
	}

	public static void touch(String... lines) throws IOException {
		append("event1", lines);
	}

	public static void pen(String... lines) throws IOException {
		append("event2", lines);
	}

	private static void append(String device, String... lines) throws IOException {
		File dir = new File(app().getFilesDir(), "dev/input");
		dir.mkdirs();
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		try (FileWriter w = new FileWriter(new File(dir, device), true)) {
			w.write(sb.toString());
		}
	}

	/** An app's activity as the package manager resolves it. */
	public static ResolveInfo activityInfo(String packageName, String name, String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	/** The commands that the remote helper got so far. */
	public static String record() {
		try {
			File log = new File(app().getFilesDir(), "remote.log");
			return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
		} catch (IOException e) {
			return "";
		}
	}

	/** Runs the main looper and waits until the condition holds; false on time-out. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
