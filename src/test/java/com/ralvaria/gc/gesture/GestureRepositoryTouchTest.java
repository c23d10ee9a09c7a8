package com.ralvaria.gc.gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.PropertiesRepository;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The touch app's default gestures: seeded on a first start, and the legacy import. */
@RunWith(RobolectricTestRunner.class)
public class GestureRepositoryTouchTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("gestures", 0).edit().clear().commit();
        GestureRepositoryTest.restart();
    }

    @Test
    public void touchDefaultsAreSeededOnFirstStart() throws Exception {
        List<Gesture> seeded = GestureRepository.getInstance(context).getCustomGestures(context);
        assertEquals(Arrays.<Class<?>>asList(HomeGesture.class, BackGesture.class, LaunchPadGesture.class,
                PrevAppGesture.class, NextAppGesture.class, ScreenOffGesture.class), GestureRepositoryTest.classesOf(seeded));
        assertEquals(ActionEnum.HOME, seeded.get(0).getLaunch().getAction());
        assertEquals("P", seeded.get(0).getPathString());
        assertEquals(4, seeded.get(0).getPointCount());
        assertEquals(LaunchpadTypeEnum.CENTER, seeded.get(2).getLaunch().getProperty(LaunchPropertyKey.POSITION));
        assertEquals("CCW", seeded.get(5).getPathString());
        assertEquals(5, seeded.get(5).getPointCount());
        assertTrue(context.getSharedPreferences("gestures", 0).getBoolean("legacy_imported", false));

        GestureRepositoryTest.restart();
        List<Gesture> loaded = GestureRepository.getInstance(context).getCustomGestures(context);
        assertEquals(seeded.size(), loaded.size());
        for (int i = 0; i < loaded.size(); i++) {
            assertEquals(GestureParser.toJson(context, seeded.get(i)), GestureParser.toJson(context, loaded.get(i)));
        }
        // the multi-touch steps that the S Pen app drops come back too
        assertEquals("P", loaded.get(0).getPathString());
    }

    @Test
    public void legacyParametersSetTheImportedDefaults() throws Exception {
        // stored gestures of an older version, not yet imported, with its per-class settings
        context.getSharedPreferences("gestures", 0).edit().putStringSet("gestures", new HashSet<String>()).commit();
        PropertiesRepository.getInstance(context).setDefaultGesturesParameters(context, new HashSet<String>(Arrays.asList(
                "BarGesture|false|false", "BackGesture|true|true", "NoSuchGesture|true|true", "HomeGesture")));
        GestureRepositoryTest.restart();

        List<Gesture> imported = GestureRepository.getInstance(context).getCustomGestures(context);
        // the multi-touch set, which is the default choice
        assertEquals(Arrays.<Class<?>>asList(PrevAppGesture.class, NextAppGesture.class, AltTabGesture.class,
                BarGesture.class, BackGesture.class, ScreenOffGesture.class, HomeGesture.class, LaunchPadGesture.class,
                BottomPadGesture.class), GestureRepositoryTest.classesOf(imported));
        Gesture bar = imported.get(3);
        Gesture back = imported.get(4);
        assertFalse(bar.isEnabled());
        assertArrayEquals(new TriggerEnum[] { TriggerEnum.NONE }, bar.getStartingZones());
        assertTrue(back.isEnabled());
        assertArrayEquals(new TriggerEnum[] { TriggerEnum.TOP }, back.getStartingZones());
        assertTrue(context.getSharedPreferences("gestures", 0).getBoolean("legacy_imported", false));
        assertEquals(9, context.getSharedPreferences("gestures", 0).getStringSet("gestures", null).size());
    }
}
