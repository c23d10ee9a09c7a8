package com.ralvaria.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvaria.gc.util.VersionUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The S Pen app's resource APK: its package and mode, and the ids that the committed R gives. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void spenAppKeepsTheCommittedIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.ralvaria.spencontrol", app.getPackageName());
        assertTrue(VersionUtil.isSpenMode(app));
        int pinned = 0;
        for (Class<?> type : com.ralvaria.gclib.R.class.getClasses()) {
            Class<?> committed;
            try {
                committed = Class.forName("com.ralvaria.spencontrol.R$" + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : type.getFields()) {
                if (f.getType() != int.class) continue;
                try {
                    assertEquals(type.getSimpleName() + "." + f.getName(),
                            committed.getField(f.getName()).getInt(null), f.getInt(null));
                    pinned++;
                } catch (NoSuchFieldException e) {
                    // a resource that the committed R doesn't name
                }
            }
        }
        assertTrue(pinned > 10);
        assertEquals("Gestures", app.getString(com.ralvaria.spencontrol.R.string.app_name));
    }
}
