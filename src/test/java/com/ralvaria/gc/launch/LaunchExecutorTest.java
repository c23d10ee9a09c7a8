package com.ralvaria.gc.launch;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.blacklist.BlacklistTypeEnum;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.view.AlertActivity;
import com.ralvaria.gclib.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches given to LaunchExecutor the way a gesture gives them (CustomGesture.executeAction), in
 * the S Pen app during its trial, with the remote helper stand-in started by RootAppUtil: each
 * command that reaches the helper is read back from its record (files/remote.log).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExecutorTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startHelper(app);
    }

    @After
    public void tearDown() throws Exception {
        stopHelper(app);
    }

    /** Resets the program's statics (they outlive a test's application) and starts the helper. */
    static void startHelper(Application app) throws Exception {
        setStatic(PropertiesRepository.class, "instance", null);
        setStatic(UIHandler.class, "instance", null);
        setStatic(RootAppUtil.class, "mRootContext", null);
        setStatic(ProcessUtil.class, "consumeEvents", false);
        setStatic(ApplicationCycleManager.class, "lastRecent", null);
        // the helpers as the service's setup installs them, and root as its check finds it
        new SetupTask(app, false, null).doInBackground();
        new RootAvailableTask(app, false, null).execute();
        for (int i = 0; i < 200 && !RootAvailableTask.isSuAvailable(); i++) Thread.sleep(20);
        RootAppUtil.getRootContext(app);
    }

    static void stopHelper(Application app) throws Exception {
        RootAppUtil.RootContext root = RootAppUtil.getRootContext(app);
        root.runCommand("exit");
        root.closeProcess();
    }

    @Test
    public void keyActionsReachTheHelper() throws Exception {
        assertTrue(gesture(action(ActionEnum.BACK)));
        assertTrue(gesture(action(ActionEnum.MENU)));
        assertTrue(gesture(action(ActionEnum.RECENT)));
        assertTrue(gesture(action(ActionEnum.SEARCH)));
        assertTrue(gesture(action(ActionEnum.SCREEN_OFF)));
        assertTrue(gesture(action(ActionEnum.MEDIA_NEXT)));
        assertTrue(gesture(action(ActionEnum.POWER_MENU)));
        assertTrue(gesture(action(ActionEnum.NOTIFICATION_PANEL)));
        assertTrue(gesture(action(ActionEnum.RECENT_LIST)));
        awaitLog("keycode " + KeyEvent.KEYCODE_BACK,
                "keycode " + KeyEvent.KEYCODE_MENU,
                "keycode " + KeyEvent.KEYCODE_APP_SWITCH,
                "keycode " + KeyEvent.KEYCODE_SEARCH,
                "keycode " + KeyEvent.KEYCODE_POWER,
                "keycode " + KeyEvent.KEYCODE_MEDIA_NEXT,
                "keycodedown " + KeyEvent.KEYCODE_POWER,
                "keycodeup " + KeyEvent.KEYCODE_POWER,
                "expandbar 0",
                "recentapps");

        // home is the launcher's intent
        assertTrue(gesture(action(ActionEnum.HOME)));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void togglesAndScreenshot() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi.isWifiEnabled();
        assertTrue(gesture(action(ActionEnum.TOGGLE_WIFI)));
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(gesture(action(ActionEnum.TOGGLE_SOUND)));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(gesture(action(ActionEnum.TOGGLE_ROTATION)));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        // the S Pen screenshot hides the pen's path overlay, which the service sets up
        PathViewManager.setContext(app);
        for (int i = 0; i < 100 && PathViewManager.getPathView() == null; i++) Thread.sleep(20);
        assertTrue(gesture(action(ActionEnum.SAMSUNG_SCREENSHOT)));
        assertEquals("com.sec.spen.flashannotatesvc.flashannotateservice",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        PathViewManager.shutdown();
    }

    @Test
    public void appsShortcutsAndCycling() throws Exception {
        List<String> record = startApps();

        Launch shortcut = new Launch(LaunchTypeEnum.SHORTCUT);
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));
        shortcut.setShorcut(app, null, "Call", dial, null, null);
        assertTrue(gesture(shortcut));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:123", started.getDataString());

        // the helper's tasks, newest first: 3 c, 2 b, 1 a; kill removes the front one
        assertTrue(gesture(action(ActionEnum.KILL)));
        awaitLog("removetask 3 1", "kill com.example.c");
        assertTrue(gesture(action(ActionEnum.RECENT)));
        awaitLog("keycode " + KeyEvent.KEYCODE_APP_SWITCH);
        assertTrue(gesture(application("c")));

        // previous goes back through the tasks, alt-tab swaps the two last, next goes the other
        // way (its first step only shows where the cycle stands)
        assertTrue(gesture(action(ActionEnum.APP_PREVIOUS)));
        assertTrue(gesture(action(ActionEnum.APP_PREVIOUS)));
        assertTrue(gesture(action(ActionEnum.ALT_TAB)));
        assertTrue(gesture(action(ActionEnum.APP_NEXT)));
        assertTrue(gesture(action(ActionEnum.APP_NEXT)));
        record = awaitLog("movetask 2", "movetask 1", "movetask 2", "movetask 3");
        assertEquals(4, count(record, "movetask "));
        int anim = R.anim.slide_in_left;
        assertTrue(record.contains("anim " + app.getPackageName() + " " + anim + " " + R.anim.slide_out_right));

        // the app-cycle toast
        for (int i = 0; i < 100 && (ShadowToast.getLatestToast() == null
                || ShadowToast.getLatestToast().getView().findViewById(R.id.appCurrent) == null); i++) {
            Thread.sleep(20);
        }
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.appCurrent));
    }

    @Test
    public void appCycleLeavesOutTheBlacklistedApps() throws Exception {
        // b is on the app-cycle list that the blacklist page keeps
        setStatic(LaunchListRepository.class, "singleton", null);
        LaunchListRepository.getInstance().addLaunch(app, BlacklistTypeEnum.BLACKLIST_APP_CYCLE, application("b"));
        try {
            startApps();

            // the tasks are 3 c, 2 b, 1 a: the previous app after c is a
            assertTrue(gesture(action(ActionEnum.APP_PREVIOUS)));
            assertEquals(0, count(awaitLog("movetask 1"), "movetask 2"));
        } finally {
            setStatic(LaunchListRepository.class, "singleton", null);
        }
    }

    @Test
    public void pausingAndDisablingGestures() throws Exception {
        PropertiesRepository prop = PropertiesRepository.getInstance(app);
        assertTrue(gesture(action(ActionEnum.PAUSE_GC)));
        assertTrue(prop.getPauseGestures());
        assertTrue(gesture(action(ActionEnum.PAUSE_GC)));
        assertFalse(prop.getPauseGestures());
        awaitLog("pauseEvents 0");

        // disabled touch input: the helper consumes the events, and lets a key through
        assertTrue(gesture(action(ActionEnum.DISABLE_TOUCH)));
        assertTrue(prop.isDisableTouchInput());
        assertTrue(ProcessUtil.isConsumeEvents());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.ralvaria.DISABLE_TOUCH", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("active", false));
        assertTrue(gesture(action(ActionEnum.BACK)));
        assertTrue(gesture(action(ActionEnum.DISABLE_TOUCH)));
        assertFalse(ProcessUtil.isConsumeEvents());
        awaitLog("pauseEvents 0", "pauseEvents 1", "pauseEvents 0", "keycode 4", "pauseEvents 1", "pauseEvents 0");

        assertTrue(gesture(action(ActionEnum.EXIT_GC)));
        assertFalse(prop.getAutostart());
        awaitLog("pauseEvents 0", "exit");
    }

    @Test
    public void gesturesComeAtMostEvery400MsWithVibrationAndToast() throws Exception {
        PropertiesRepository prop = PropertiesRepository.getInstance(app);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        CustomGesture gesture = new CustomGesture();
        gesture.setLaunch(action(ActionEnum.BACK));
        setStatic(LaunchExecutor.class, "lastGestureTime", 0L);
        assertTrue(gesture.executeAction(app));
        assertFalse(gesture.executeAction(app));

        // the gesture's vibration and its toast (white-blue: the toast layout with the title)
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) Thread.sleep(20);
        assertEquals(1, ShadowToast.shownToastCount());
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.gestureMessage);
        assertEquals("Back", message.getText().toString());
        assertEquals(prop.getGestureVibrationStrength(), shadowOf(vibrator).getMilliseconds());

        // 400 ms later it passes again; a strength of 0 doesn't vibrate, a gesture without its
        // toast shows none, and neither does the toast type NONE
        Thread.sleep(400);
        prop.setGestureVibrationStrength(app, 0);
        gesture.setShowToast(false);
        assertTrue(gesture.executeAction(app));
        prop.setGestureVibrationStrength(app, 35);
        prop.setGestureToastType(app, GestureToastTypeEnum.NONE);
        assertTrue(gesture(action(ActionEnum.MENU)));
        assertEquals(2, count(awaitLog("keycode 4", "keycode 4", "keycode 82"), "keycode 4"));
        for (int i = 0; i < 100 && shadowOf(vibrator).getMilliseconds() != 35; i++) Thread.sleep(20);
        assertEquals(35, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void lockScreenGestureUnlocks() throws Exception {
        PropertiesRepository.getInstance(app).setScreenLocked(true);
        CustomGesture gesture = new CustomGesture();
        gesture.setLaunch(action(ActionEnum.HOME));
        gesture.setActiveOnLockScreen(true);
        setStatic(LaunchExecutor.class, "lastGestureTime", 0L);
        assertTrue(gesture.executeAction(app));
        awaitLog("unlock");
    }

    @Test
    public void expiredTrialRefusesWithItsMessage() throws Exception {
        // the trial started at the first start; two days and more later it has run out
        SharedPreferences key = app.getSharedPreferences("spenkey", Context.MODE_PRIVATE);
        long start = key.getLong("key1", -1);
        assertTrue(start > 0);
        assertTrue(gesture(action(ActionEnum.MENU)));
        key.edit().putLong("key1", start - 3L * 24 * 60 * 60 * 1000).commit();

        assertFalse(gesture(action(ActionEnum.BACK)));
        Intent alert = null;
        for (int i = 0; i < 100 && (alert = shadowOf(app).getNextStartedActivity()) == null; i++) Thread.sleep(20);
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        // the S Pen app's own package is the full one
        assertEquals(R.string.alert_message_beta_requires_full, alert.getIntExtra("message", 0));
        assertEquals(0, count(awaitLog("keycode 82"), "keycode 4"));
    }

    static Launch action(ActionEnum action) {
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(action);
        return launch;
    }

    private static Launch application(String app) {
        Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
        launch.setApplication(app, "com.example." + app + "#com.example." + app + ".Main");
        return launch;
    }

    /** Starts the apps a, b and c as gestures; the helper's tasks are then 3 c, 2 b, 1 a. */
    private List<String> startApps() throws Exception {
        for (String app : new String[] {"a", "b", "c"}) {
            assertTrue(gesture(application(app)));
        }
        return awaitLog("startActivity " + appIntent("a"), "startActivity " + appIntent("b"),
                "startActivity " + appIntent("c"));
    }

    private static String appIntent(String app) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.example." + app, "com.example." + app + ".Main");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent.toURI();
    }

    static int count(List<String> record, String prefix) {
        int n = 0;
        for (String line : record) if (line.startsWith(prefix)) n++;
        return n;
    }

    /** Runs the launch as a gesture does, past the 400 ms that separate two gestures. */
    private boolean gesture(Launch launch) throws Exception {
        return gesture(app, launch);
    }

    static boolean gesture(Application app, Launch launch) throws Exception {
        setStatic(LaunchExecutor.class, "lastGestureTime", 0L);
        CustomGesture gesture = new CustomGesture();
        gesture.setLaunch(launch);
        return gesture.executeAction(app);
    }

    /**
     * Waits until the helper has recorded the lines (or lines that begin with them as words), in
     * this order; returns the whole record.
     */
    private List<String> awaitLog(String... lines) throws Exception {
        return awaitLog(app, lines);
    }

    static List<String> awaitLog(Application app, String... lines) throws Exception {
        File log = new File(app.getFilesDir(), "remote.log");
        List<String> record = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            record = log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
            int found = 0;
            for (String line : record) {
                if (found < lines.length && (line + " ").startsWith(lines[found] + " ")) found++;
            }
            if (found == lines.length) return record;
            Thread.sleep(50);
        }
        throw new AssertionError("helper's record " + record + " lacks " + java.util.Arrays.toString(lines));
    }
}
