package com.ralvaria.gc;

import static com.ralvaria.gc.Device.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts GestureControlSettingsActivity on fresh repositories (their singletons outlive a test)
 * and turns to one of its pages.
 */
public abstract class SettingsActivityTestBase {

    protected Application app;
    protected ActivityController<GestureControlSettingsActivity> controller;
    protected GestureControlSettingsActivity activity;

    @Before
    public void freshRepositories() {
        app = RuntimeEnvironment.getApplication();
        resetRepositories();
    }

    protected void start(int page) {
        controller = Robolectric.buildActivity(GestureControlSettingsActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The properties as the next start reads them from storage. */
    protected PropertiesRepository reload() {
        setStatic(PropertiesRepository.class, "instance", null);
        return PropertiesRepository.getInstance(app);
    }

    protected static void resetRepositories() {
        setStatic(PropertiesRepository.class, "instance", null);
        setStatic(GestureRepository.class, "instance", null);
    }
}
