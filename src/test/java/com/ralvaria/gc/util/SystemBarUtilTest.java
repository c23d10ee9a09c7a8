package com.ralvaria.gc.util;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.view.AlertActivity;
import com.ralvaria.gclib.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Hiding and showing the system bar (S Pen app; the host is Android 15, an ICS and later). */
@RunWith(RobolectricTestRunner.class)
public class SystemBarUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the program's statics outlive a test's application
        setStatic(SystemBarUtil.class, "lastTime", 0L);
        setStatic(SystemBarUtil.class, "hideBarThread", null);
        setStatic(PropertiesRepository.class, "instance", null);
        setStatic(UIHandler.class, "instance", null);
    }

    /**
     * On the models that the code names, the hide thread keeps SystemUI stopped until the bar is
     * shown again; a change comes at most every 500 ms. (The other models' path reads the
     * wallpaper, which this host's WallpaperManager can't load.)
     */
    @Test
    public void legacyModelKeepsTheBarStoppedWithTheHideThread() throws Exception {
        ShadowBuild.setModel("GT-N7100");
        assertTrue(SystemBarUtil.isSystemBarVisible(app));
        assertFalse(SystemBarUtil.hideSystemBar(app, false));
        assertFalse(PropertiesRepository.getInstance(app).isStatusBarVisible());
        setStatic(SystemBarUtil.class, "lastTime", System.currentTimeMillis());
        assertFalse(SystemBarUtil.showSystemBar(app, false));
        Field field = SystemBarUtil.class.getDeclaredField("hideBarThread");
        field.setAccessible(true);
        HideBarThread thread = (HideBarThread) field.get(null);
        for (int i = 0; i < 100 && !thread.isRunning(); i++) Thread.sleep(10);
        assertTrue(thread.isRunning());
        assertFalse(SystemBarUtil.isSystemBarVisible(app));

        Thread.sleep(600);
        assertTrue(SystemBarUtil.showSystemBar(app, false));
        assertTrue(SystemBarUtil.isSystemBarVisible(app));
        for (int i = 0; i < 200 && thread.isRunning(); i++) Thread.sleep(10);
        assertFalse(thread.isRunning());
    }

    @Test
    public void fullScreenActionIsRefusedFromLollipopOn() throws Exception {
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        assertFalse(LaunchExecutor.execute(app, launch, LaunchContextEnum.LAUNCH_PAD, null));
        Intent alert = null;
        for (int i = 0; i < 100 && (alert = shadowOf(app).getNextStartedActivity()) == null; i++) Thread.sleep(20);
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(R.string.alert_message_fullsceen_lollipop, alert.getIntExtra("message", 0));
        assertTrue(SystemBarUtil.isSystemBarVisible(app));
    }
}
