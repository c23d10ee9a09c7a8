package com.ralvaria.gc;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The touch app's resource APK: its package, and a committed id that resolves in it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTouchTest {

    @Test
    public void touchAppHasItsPackageAndResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.dalvodex.gesturecontrol", app.getPackageName());
        assertEquals("Gestures", app.getString(com.dalvodex.gesturecontrol.R.string.app_name));
    }
}
