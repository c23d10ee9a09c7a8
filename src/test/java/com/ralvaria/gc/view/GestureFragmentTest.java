package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The gesture list of the S Pen app, as GestureActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {

    private GestureActivity activity;
    private ListView list;
    private GestureRepository repository;

    @Before
    public void start() throws Exception {
        activity = startGestureActivity();
        list = (ListView) activity.findViewById(R.id.dynamiclistview);
        repository = GestureRepository.getInstance(activity);
    }

    /** The stored gestures, as a fresh repository loads them (the screen keeps its own). */
    private List<Gesture> stored() throws Exception {
        setStatic(GestureRepository.class, "instance", null);
        List<Gesture> gestures = GestureRepository.getInstance(activity).getCustomGestures(activity);
        setStatic(GestureRepository.class, "instance", repository);
        return gestures;
    }

    private String name(Gesture gesture) {
        return String.valueOf(gesture.getActionName(activity));
    }

    @Test
    public void listShowsTheDefaultGestures() {
        assertTrue(shown(activity) instanceof GestureFragment);
        assertEquals("S Pen gestures", activity.getActionBar().getTitle().toString());
        List<Gesture> gestures = repository.getCustomGestures(activity);
        assertTrue(gestures.size() > 3);
        assertEquals(gestures.size(), list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.textViewGestureName);
        assertEquals(gestures.get(0).getActionName(activity), name.getText().toString());
        TextView details = (TextView) list.getChildAt(1).findViewById(R.id.textViewGestureDetails);
        assertEquals(String.valueOf(gestures.get(1).getDescription()), details.getText().toString());
    }

    @Test
    public void plusAndTapOpenTheEditor() {
        activity.findViewById(R.id.plus_button).performClick();
        EditGestureFragment editor = (EditGestureFragment) shown(activity);
        assertNotNull(editor);
        assertEquals("Edit gesture", activity.getActionBar().getTitle().toString());
        // a new gesture: nothing of the list is in it
        assertNull(editor.getGestureData().getLaunch());

        up(activity);
        assertTrue(shown(activity) instanceof GestureFragment);
        list = (ListView) activity.findViewById(R.id.dynamiclistview);
        CustomGesture second = (CustomGesture) repository.getCustomGestures(activity).get(1);
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        editor = (EditGestureFragment) shown(activity);
        assertEquals(second.getGesturePath(), editor.getGestureData().getGesturePath());
        assertEquals(second.getLaunch().getTitle(activity), editor.getGestureData().getLaunch().getTitle(activity));
    }

    @Test
    public void dragOnTheIconReordersAndSavesTheOrder() throws Exception {
        List<Gesture> before = new ArrayList<Gesture>(repository.getCustomGestures(activity));
        View row = list.getChildAt(0);
        View icon = row.findViewById(R.id.icon);
        float x = icon.getLeft() + icon.getWidth() / 2f;
        float y = row.getTop() + icon.getTop() + 2;
        drag(list, x, y, x, y + row.getHeight() * 1.5f);

        List<Gesture> after = stored();
        assertEquals(name(before.get(1)), name(after.get(0)));
        assertEquals(name(before.get(0)), name(after.get(1)));
        assertEquals(name(before.get(2)), name(after.get(2)));
    }

    @Test
    public void swipeOnTheIconRemovesAfterTheUndoTime() throws Exception {
        List<Gesture> before = new ArrayList<Gesture>(repository.getCustomGestures(activity));
        swipe(0);
        View undo = list.getChildAt(0).findViewById(R.id.undo_row_undobutton);
        assertTrue(undo.isShown());
        undo.performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(before.size(), stored().size());

        swipe(0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        List<Gesture> after = stored();
        assertEquals(before.size() - 1, after.size());
        assertEquals(name(before.get(1)), name(after.get(0)));
    }

    private void swipe(int position) {
        View row = list.getChildAt(position);
        View icon = row.findViewById(R.id.icon);
        float y = row.getTop() + icon.getTop() + icon.getHeight() / 2f;
        drag(list, icon.getLeft() + 2, y, list.getWidth() - 2, y);
    }

    @Test
    public void longPressDisablesEnablesAndRemoves() throws Exception {
        String name = name(repository.getCustomGestures(activity).get(2));
        contextMenu(2, "Enable / disable");
        assertFalse(stored().get(2).isEnabled());

        contextMenu(2, "Enable / disable");
        assertTrue(stored().get(2).isEnabled());

        int size = repository.getCustomGestures(activity).size();
        contextMenu(2, "Remove");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        List<Gesture> after = stored();
        assertEquals(size - 1, after.size());
        for (Gesture g : after) {
            assertNotEquals(name, name(g));
        }
    }

    /** Long-presses the row and picks the item of its context menu. */
    private void contextMenu(int position, String item) {
        list = (ListView) activity.findViewById(R.id.dynamiclistview);
        assertTrue(list.getChildAt(position).performLongClick());
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        fail("no " + item);
    }

    @Test
    public void menuSwitchesTheServiceAndOpensTheSettingsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PropertiesRepository prop = PropertiesRepository.getInstance(activity);
        Switch service = (Switch) activity.findViewById(R.id.mainSwitch);
        assertEquals(prop.getService(), service.isChecked());
        if (service.isChecked()) {
            service.performClick();
        }
        assertFalse(prop.getService());
        while (shadowOf(app).getNextStartedService() != null) {
            // the starts at launch
        }

        service.performClick();
        assertTrue(prop.getService());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

        setStatic(BackgroundService.class, "running", true);
        service.performClick();
        assertFalse(prop.getService());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BackgroundService.class.getName(), stopped.getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        assertTrue(shown(activity) instanceof SettingPreferencesFragment);
        up(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_item_spen_settings);
        assertTrue(shown(activity) instanceof SpenSettingPreferencesFragment);
        up(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_item_setup);
        assertTrue(shown(activity) instanceof SetupPreferencesFragment);
    }

    @Test
    public void helpItemShowsTheScreensPages() throws Exception {
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(com.ralvaria.showcase.R.id.help));
        shadowOf(activity).clickMenuItem(com.ralvaria.showcase.R.id.help);
        idle();
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.content.Context.WINDOW_SERVICE));
        com.ralvaria.showcase.ShowcaseView help = null;
        for (View view : windows.getViews()) {
            if (view instanceof com.ralvaria.showcase.ShowcaseView) {
                help = (com.ralvaria.showcase.ShowcaseView) view;
            }
        }
        assertTrue(help.isVisible());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) help.findViewById(com.ralvaria.showcase.R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(hasText(pager.getChildAt(0), "Service"));
        assertTrue(hasText(pager.getChildAt(1), "New gesture"));

        // any key closes it
        help.findFocus().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(help.isVisible());
        assertFalse(windows.getViews().contains(help));
    }
}
