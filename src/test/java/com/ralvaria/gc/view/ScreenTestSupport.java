package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the program's screens the way the launcher does, with fresh program state. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /**
     * Clears the singletons that a former test class filled (each test gets fresh app data) and
     * runs the background tasks (root check, setup) in line, then starts GestureActivity.
     */
    static GestureActivity startGestureActivity() throws Exception {
        setStatic(GestureRepository.class, "instance", null);
        setStatic(PropertiesRepository.class, "instance", null);
        setStatic(BackgroundService.class, "running", false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The screen in the activity's container once pending transactions have run. */
    static Fragment shown(Activity activity) {
        idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The action bar's Up arrow: back to the screen before. */
    static void up(Activity activity) {
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * A finger moved over view, from (x0,y0) to (x1,y1) in view coordinates, in steps of at most
     * 17 px (just over the touch slop, so a drag starts where the finger went down).
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 17);
        for (int i = 1; i <= steps; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
