package com.ralvaria.gc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvaria.gc.parser.TouchParserContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the app under Robolectric, its host here (README "Start"): the application that
 * the manifest names, its launcher activity started as the launcher starts it, the first-start
 * setup with the device stand-ins, the services that the program starts, and the events of the
 * file named by -Dapp.events fed to the stand-in device. Not a test (the name has no "Test").
 */
@RunWith(Start.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    /** Native graphics (for the picture) where they load: the runtime is built for x86_64 only. */
    static final boolean PICTURE = "amd64".equals(System.getProperty("os.arch"))
            || "x86_64".equals(System.getProperty("os.arch"));

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, injector());
        }

        private static org.robolectric.util.inject.Injector injector() {
            if (PICTURE) System.setProperty("robolectric.graphicsMode", "NATIVE");
            return defaultInjector().build();
        }
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
            com.ralvaria.slf.SLF.verbose = true;
            com.ralvaria.slf.SLF.verboseRaw = true;
        }
        System.out.println("== " + app.getPackageName() + ": application " + app.getClass().getName());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launcher intent " + launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(
                launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcherClass, launcher)
                .create().start().postCreate(null).resume().get();
        // its window is added as the system adds it after onResume; what the window then posts
        // (the menu, frames) runs in the loop below, message by message
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");

        // the first-start setup (root check, helpers installed) ends by starting the service,
        // which then lists the devices through the stand-in helper
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && (!BackgroundService.isRunning()
                || !TouchParserContext.isFinishedListingDevices())) {
            loop(100);
        }
        System.out.println("== setup: files " + String.join(" ", app.getFilesDir().list()));
        System.out.println("== service running: " + BackgroundService.isRunning() + ", device: "
                + TouchParserContext.getDetectedMultitouchDevice() + " "
                + TouchParserContext.getDetectedMultitouchDeviceFile() + " ("
                + TouchParserContext.getParserName() + ")");
        loop(500);
        printStarted();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getName());
        print(screen, "");
        if (PICTURE) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-" + app.getPackageName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + png.getAbsolutePath());
        }

        String events = System.getProperty("app.events");
        if (events != null && !events.isEmpty()) {
            feed(new File(events));
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    /**
     * Appends each event line of the file to the stand-in device file that it names
     * ("event1 TTTT CCCC VVVVVVVV"); "sleep MS" waits. Then prints what the program did.
     */
    private void feed(File events) throws Exception {
        System.out.println("== events of " + events);
        File remoteLog = new File(app.getFilesDir(), "remote.log");
        int logged = remoteLog.exists() ? Files.readAllLines(remoteLog.toPath()).size() : 0;
        for (String line : Files.readAllLines(events.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            if (line.startsWith("sleep ")) {
                loop(Long.parseLong(line.substring(space + 1)));
                continue;
            }
            try (FileWriter device = new FileWriter(new File(app.getFilesDir(), "dev/input/" + line.substring(0, space)), true)) {
                device.write(line.substring(space + 1) + "\n");
            }
        }
        loop(3000);
        if (remoteLog.exists()) {
            List<String> lines = Files.readAllLines(remoteLog.toPath());
            for (String line : lines.subList(logged, lines.size())) {
                System.out.println("== remote helper: " + line);
            }
        }
        printStarted();
    }

    /** The activities that the program started, with their extras (string ids as their text). */
    private void printStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            StringBuilder s = new StringBuilder("== activity started: ").append(started);
            if (started.getExtras() != null) {
                for (String key : started.getExtras().keySet()) {
                    Object value = started.getExtras().get(key);
                    s.append("\n     ").append(key).append('=').append(value);
                    if (value instanceof Integer && (Integer) value > 0x7f000000) {
                        s.append(" \"").append(app.getString((Integer) value)).append('"');
                    }
                }
            }
            System.out.println(s);
        }
    }

    /**
     * Runs the main looper for a while as the host does: its clock goes with the real one, and a
     * service that the program starts is created and started after the message that asked for it.
     */
    private void loop(long millis) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        do {
            startServices();
            while (!main.isIdle()) {
                main.runOneTask();
                startServices();
            }
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(c, intent).create();
                services.put(name, service);
                System.out.println("== service started: " + name);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                s.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                s.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            s.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(s);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
