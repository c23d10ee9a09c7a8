package com.ralvaria.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.ralvaria.gc.util.VersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The touch app's resource APK: its package and mode, and a committed id that resolves in it. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTouchTest {

    @Test
    public void touchAppHasItsPackageAndResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.dalvodex.gesturecontrol", app.getPackageName());
        assertFalse(VersionUtil.isSpenMode(app));
        assertEquals("Gestures", app.getString(com.dalvodex.gesturecontrol.R.string.app_name));
    }
}
