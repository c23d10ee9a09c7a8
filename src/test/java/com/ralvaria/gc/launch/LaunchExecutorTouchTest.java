package com.ralvaria.gc.launch;

import static com.ralvaria.gc.launch.LaunchExecutorTest.action;
import static com.ralvaria.gc.launch.LaunchExecutorTest.awaitLog;
import static com.ralvaria.gc.launch.LaunchExecutorTest.gesture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvaria.gc.view.AlertActivity;
import com.ralvaria.gclib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The free touch app: gestures get the LITE actions; the launchpad also gets applications. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExecutorTouchTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LaunchExecutorTest.startHelper(app);
    }

    @After
    public void tearDown() throws Exception {
        LaunchExecutorTest.stopHelper(app);
    }

    @Test
    public void freeVersionRunsTheLiteLaunchesAndOffersTheUpgrade() throws Exception {
        Launch application = new Launch(LaunchTypeEnum.APPLICATION);
        application.setApplication("a", "com.example.a#com.example.a.Main");
        Launch shortcut = new Launch(LaunchTypeEnum.SHORTCUT);
        shortcut.setShorcut(app, null, "Call", new Intent(Intent.ACTION_DIAL), null, null);

        assertTrue(gesture(app, action(ActionEnum.BACK)));
        assertFalse(gesture(app, action(ActionEnum.TOGGLE_WIFI)));
        assertFalse(gesture(app, application));
        assertFalse(gesture(app, shortcut));
        assertFalse(LaunchExecutor.execute(app, action(ActionEnum.KILL), LaunchContextEnum.LAUNCH_PAD, null));
        assertTrue(LaunchExecutor.execute(app, application, LaunchContextEnum.LAUNCH_PAD, null));

        List<String> record = awaitLog(app, "keycode 4", "startActivity");
        assertEquals(2, record.size());
        List<Integer> alerts = new ArrayList<>();
        for (int i = 0; i < 100 && alerts.size() < 4; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(20);
            } else if (AlertActivity.class.getName().equals(started.getComponent().getClassName())) {
                assertTrue(started.getBooleanExtra("buy", false));
                alerts.add(started.getIntExtra("message", 0));
            }
        }
        assertEquals(3, Collections.frequency(alerts, R.string.alert_message_gesture_lite));
        assertEquals(1, Collections.frequency(alerts, R.string.alert_message_launchpad_lite));
    }
}
