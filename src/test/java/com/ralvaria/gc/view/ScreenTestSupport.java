package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the program's screens the way the launcher does, with fresh program state. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** The last started GestureActivity's controller, to turn the screen. */
    static ActivityController<GestureActivity> controller;

    /**
     * Clears the singletons that a former test class filled (each test gets fresh app data) and
     * runs the background tasks (root check, setup) in line, then starts GestureActivity.
     */
    static GestureActivity startGestureActivity() throws Exception {
        setStatic(GestureRepository.class, "instance", null);
        setStatic(PropertiesRepository.class, "instance", null);
        setStatic(BackgroundService.class, "running", false);
        setStatic(com.ralvaria.gc.blacklist.PerAppSettingsManager.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(GestureActivity.class).setup();
        idle();
        return controller.get();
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

    /** Clicks the preference of the shown preference screen as a tap on its row does. */
    static void clickPreference(android.preference.PreferenceFragment fragment, String key) {
        android.widget.ListView list = (android.widget.ListView) fragment.getView().findViewById(android.R.id.list);
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Picks the item with this text in the list of the latest dialog. */
    static void pickInDialog(String text) {
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        pickInList(dialog.getListView(), text);
    }

    /** Picks the row with this text (its own, or of a TextView in it) in a list. */
    static void pickInList(android.widget.ListView list, String text) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (hasText(row, text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Walks the add-launch dialog (shown under the tag the screens use) through the labels. */
    static void pickLaunch(Activity activity, String... labels) {
        idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("addLaunchDialogFragment");
        for (String label : labels) {
            pickInList((android.widget.ListView) dialog.getView().findViewById(R.id.list), label);
        }
    }

    static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            // a group row adds its count: "Navigation (15)"
            String shown = ((android.widget.TextView) view).getText().toString();
            return shown.equals(text) || shown.startsWith(text + " (");
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view of a preference's row, as the preference screen's list binds it. */
    static View preferenceRow(android.preference.PreferenceFragment fragment, String key) {
        android.widget.ListView list = (android.widget.ListView) fragment.getView().findViewById(android.R.id.list);
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** A quick finger stroke to the right over a list row: down, one long move, up. */
    static void swipeRight(View list, View row) {
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 120, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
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
