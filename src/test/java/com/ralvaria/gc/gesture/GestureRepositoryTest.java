package com.ralvaria.gc.gesture;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Result;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Template;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.TriStateEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gesture storage, the S Pen defaults and drawn-gesture recognition, in the S Pen app. */
@RunWith(RobolectricTestRunner.class)
public class GestureRepositoryTest {

    private Context context;

    /** The next getInstance is a new start of the program: it loads the "gestures" preferences. */
    static void restart() throws Exception {
        setStatic(GestureRepository.class, "instance", null);
    }

    static List<Class<?>> classesOf(List<Gesture> gestures) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Gesture g : gestures) {
            classes.add(g.getClass());
        }
        return classes;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("gestures", 0).edit().clear().commit();
        restart();
    }

    @Test
    public void savedGesturesComeBackEqual() throws Exception {
        CustomGesture swipe = new CustomGesture();
        swipe.setName("Mail");
        swipe.setPointCount(2);
        swipe.parse("L-UR-D", true);
        swipe.setStartingZones(TriggerEnum.LEFT_TOP_THIRD, TriggerEnum.BOTTOM);
        swipe.setActiveOnKeyboard(TriStateEnum.TRUE);
        swipe.setActiveOnSuspension(TriStateEnum.FALSE);
        swipe.setActiveOnLockScreen(true);
        swipe.setExecuteOnRelease(true);
        swipe.setShowToast(false);
        swipe.setConsumeTouchEvents(false);
        swipe.setMetastate(1);
        swipe.setEnabled(false);
        Launch launchpad = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launchpad.setLaunchpadPosition(LaunchpadTypeEnum.LEFT);
        launchpad.setProperty(LaunchPropertyKey.FOLDERS_KEY, new HashSet<Long>(Arrays.asList(3L, -1000L)));
        launchpad.setProperty(LaunchPropertyKey.LP_SHOW_LABELS, false);
        launchpad.setProperty(LaunchPropertyKey.LP_WIDTH, 7);
        swipe.setLaunch(launchpad);
        Launch back = new Launch(LaunchTypeEnum.ACTION);
        back.setAction(ActionEnum.BACK);
        Map<String, Launch> perApp = new HashMap<String, Launch>();
        perApp.put("com.example.mail", back);
        swipe.setPerAppActionMap(perApp);

        CustomGesture drawn = new CustomGesture();
        drawn.setGraphicalGestureTemplate(new Template("", Arrays.asList(
                new Pt(10, 20), new Pt(200, 20), null, new Pt(10, 300), new Pt(200, 300))));

        GestureRepository repository = GestureRepository.getInstance(context);
        repository.saveCustomGesture(context, swipe);
        repository.saveCustomGesture(context, drawn);
        String swipeJson = GestureParser.toJson(context, swipe);
        String drawnJson = GestureParser.toJson(context, drawn);

        restart();
        List<Gesture> loaded = GestureRepository.getInstance(context).getCustomGestures(context);
        // after the seeded defaults, in the order they were saved
        Gesture swipeBack = loaded.get(loaded.size() - 2);
        Gesture drawnBack = loaded.get(loaded.size() - 1);
        assertEquals(swipeJson, GestureParser.toJson(context, swipeBack));
        assertEquals(drawnJson, GestureParser.toJson(context, drawnBack));

        assertFalse(swipeBack.isEnabled());
        assertEquals(Gesture.GestureType.PATH, swipeBack.getType());
        assertEquals("L-UR-D", swipeBack.getPathString());
        assertEquals(2, swipeBack.getPointCount());
        assertArrayEquals(new TriggerEnum[] { TriggerEnum.LEFT_TOP_THIRD, TriggerEnum.BOTTOM }, swipeBack.getStartingZones());
        assertEquals(TriStateEnum.TRUE, swipeBack.getActiveOnKeyboard());
        assertEquals(TriStateEnum.FALSE, swipeBack.getActiveOnSuspension());
        assertTrue(swipeBack.isActiveOnLockScreen() && swipeBack.isExecuteOnRelease());
        assertFalse(swipeBack.getShowToast() || swipeBack.getConsumeTouchEvents());
        assertEquals(1, swipeBack.getMetastate());
        Launch launchBack = swipeBack.getLaunch();
        assertEquals(LaunchTypeEnum.LAUNCHPAD, launchBack.getType());
        assertEquals(LaunchpadTypeEnum.LEFT, launchBack.getProperty(LaunchPropertyKey.POSITION));
        assertEquals(new HashSet<Long>(Arrays.asList(3L, -1000L)), launchBack.getProperty(LaunchPropertyKey.FOLDERS_KEY));
        assertEquals(Boolean.FALSE, launchBack.getProperty(LaunchPropertyKey.LP_SHOW_LABELS));
        assertEquals(Integer.valueOf(7), launchBack.getProperty(LaunchPropertyKey.LP_WIDTH));
        assertEquals(ActionEnum.BACK, swipeBack.getLaunchForApp("com.example.mail").getAction());
        assertSame(launchBack, swipeBack.getLaunchForApp("com.example.other"));

        assertEquals(Gesture.GestureType.GRAPHICAL, drawnBack.getType());
        List<Pt> pts = drawnBack.getGraphicalGestureTemplate().pts;
        assertEquals(5, pts.size());
        assertNull(pts.get(2));
        assertEquals(300, pts.get(4).y);
        assertEquals(2, drawnBack.getPointCount());
    }

    @Test
    public void unreadableEntryIsDroppedAndMissingFieldsTakeDefaults() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("gestures", 0);
        prefs.edit().putStringSet("gestures", new HashSet<String>(Arrays.asList("{not json", "{\"path\":\"U\"}")))
                .putBoolean("legacy_imported", true).commit();

        List<Gesture> loaded = GestureRepository.getInstance(context).getCustomGestures(context);
        assertEquals(1, loaded.size());
        Gesture g = loaded.get(0);
        assertEquals(Gesture.GestureType.PATH, g.getType());
        assertTrue(g.isEnabled() && g.getShowToast() && g.getConsumeTouchEvents());
        assertEquals(1, g.getPointCount());
        assertEquals(TriStateEnum.DEFAULT, g.getActiveOnKeyboard());
        assertArrayEquals(new TriggerEnum[] { TriggerEnum.NONE }, g.getStartingZones());
        assertTrue(g.getPerAppActionMap().isEmpty());
    }

    @Test
    public void spenDefaultsAreSeededOnFirstStart() throws Exception {
        List<Gesture> seeded = GestureRepository.getInstance(context).getCustomGestures(context);
        assertEquals(Arrays.<Class<?>>asList(PauseSpenGesture.class, RecentSpenGesture.class, LaunchPadSpenGesture.class,
                PrevAppSpenGesture.class, NextAppSpenGesture.class, HomeSpenGesture.class, BackSpenGesture.class,
                MenuSpenGesture.class, ScreenshotSpenGesture.class, DisableTouchSpenGesture.class), classesOf(seeded));
        for (int i = 0; i < seeded.size(); i++) {
            Gesture g = seeded.get(i);
            // drawn with the pen: one point, the pen's metastate
            assertEquals(1, g.getPointCount());
            assertEquals(1, g.getMetastate());
            assertEquals(i, g.getOrder());
            assertTrue(g.getLaunch() != null);
        }
        assertEquals(LaunchpadTypeEnum.BOTTOM, seeded.get(1).getLaunch().getProperty(LaunchPropertyKey.POSITION));

        SharedPreferences prefs = context.getSharedPreferences("gestures", 0);
        assertTrue(prefs.getBoolean("legacy_imported", false));
        assertEquals(seeded.size(), prefs.getStringSet("gestures", null).size());

        // the next start reads them back, in their order, and seeds nothing more
        List<String> json = new ArrayList<String>();
        for (Gesture g : seeded) {
            json.add(GestureParser.toJson(context, g));
        }
        restart();
        List<Gesture> loaded = GestureRepository.getInstance(context).getCustomGestures(context);
        assertEquals(seeded.size(), loaded.size());
        for (int i = 0; i < loaded.size(); i++) {
            assertEquals(json.get(i), GestureParser.toJson(context, loaded.get(i)));
        }
    }

    /** A stroke as the touch parsers hand it to MotionEventHandler's path listener. */
    static List<Pt> draw(int... corners) {
        GraphicalGesturePathStack stack = new GraphicalGesturePathStack(8);
        List<Pt> pts = ContinuousGestureRecognizerTest.stroke(corners);
        stack.moveTo(0, pts.get(0).x, pts.get(0).y);
        for (int i = 0; i < pts.size(); i++) {
            // a little unsteady
            stack.drawTo(0, pts.get(i).x + (i % 3) * 2, pts.get(i).y - (i % 2) * 3);
        }
        stack.finishRecording();
        return stack.getLastGesturePath();
    }

    @Test
    public void drawnTemplateIsRecognisedFromASimilarStrokeOnly() throws Exception {
        CustomGesture z = new CustomGesture();
        z.setGraphicalGestureTemplate(new Template("", draw(100, 100, 500, 100, 100, 500, 500, 500)));
        CustomGesture v = new CustomGesture();
        v.setGraphicalGestureTemplate(new Template("", draw(100, 100, 300, 500, 500, 100)));
        GestureRepository repository = GestureRepository.getInstance(context);
        repository.saveCustomGesture(context, z);
        repository.saveCustomGesture(context, v);

        // the service's repository, loaded from the preferences
        restart();
        repository = GestureRepository.getInstance(context);
        ContinuousGestureRecognizer recognizer = repository.getGraphicalGesturesRecognizer(context);
        List<CustomGesture> graphical = repository.getCustomGraphicalGestures(context);
        assertEquals(2, graphical.size());

        // a larger Z elsewhere on the screen
        List<Result> results = recognizer.recognize(draw(300, 400, 900, 420, 320, 1000, 920, 980));
        assertEquals(100, results.get(0).getProbabilityPercent());
        assertSame(graphical.get(0), results.get(0).getPattern().getContext());
        assertTrue(results.get(1).getProbabilityPercent() < 100);

        // an N is neither
        results = recognizer.recognize(draw(100, 500, 100, 100, 500, 500, 500, 100));
        assertTrue(results.get(0).getProbabilityPercent() < 100);
    }
}
