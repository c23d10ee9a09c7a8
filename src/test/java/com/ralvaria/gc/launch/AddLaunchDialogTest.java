package com.ralvaria.gc.launch;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.view.LaunchPadCenterActivity;
import com.ralvaria.gclib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * A launchpad activity's Add and Edit open the add-launch dialog; the chosen launch goes into that
 * launchpad's list and onto the pad.
 */
@RunWith(RobolectricTestRunner.class)
public class AddLaunchDialogTest {

    private LaunchPadCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        resetRepository();
        ActionGroupEnum.setHiddenGroups();
        ActionGroupEnum.setHiddenActions();
        RuntimeEnvironment.getApplication().getSharedPreferences("GestureControl", 0).edit().clear().commit();
        activity = Robolectric.buildActivity(LaunchPadCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        resetRepository();
    }

    private static void resetRepository() throws Exception {
        setStatic(LaunchListRepository.class, "singleton", null);
    }

    private void idle() {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(AddLaunchDialog.class.getName());
    }

    private void click(String label) {
        ListView list = (ListView) dialog().getView().findViewById(com.ralvaria.launchpad.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            labels.add(((TextView) row.findViewById(com.ralvaria.launchpad.R.id.label)).getText().toString());
        }
        int position = labels.indexOf(label);
        assertTrue(label + " in " + labels, position >= 0);
        list.performItemClick(adapter.getView(position, null, list), position, position);
        idle();
    }

    /** Long-press the first pad item, choose the menu item, open the navigation actions. */
    private void openNavigation(int menuItem) {
        assertTrue(padItems().get(0).performLongClick());
        activity.onContextItemSelected(new RoboMenuItem(menuItem));
        idle();
        assertTrue(dialog().getDialog().isShowing());
        click("Action");
        click(activity.getString(com.ralvaria.launchpad.R.string.action_group_navigation) + " (15)");
    }

    private List<TextView> padItems() {
        List<TextView> items = new ArrayList<TextView>();
        collect((ViewGroup) activity.findViewById(R.id.launchPadLayout), items);
        return items;
    }

    private static void collect(ViewGroup group, List<TextView> items) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == R.id.textView1) {
                items.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, items);
            }
        }
    }

    @Test
    public void addThenEditPutTheChosenLaunchOnTheLaunchpad() {
        assertTrue(LaunchListRepository.getInstance().getLaunchList(activity, LaunchpadTypeEnum.CENTER).isEmpty());

        openNavigation(0); // Add
        click("Home");

        List<Launch> list = LaunchListRepository.getInstance().getLaunchList(activity, LaunchpadTypeEnum.CENTER);
        assertEquals(1, list.size());
        assertEquals(ActionEnum.HOME, list.get(0).getAction());
        assertEquals("Home", padItems().get(0).getText().toString());
        assertNull(dialog());

        openNavigation(1); // Edit
        click("Back");

        list = LaunchListRepository.getInstance().getLaunchList(activity, LaunchpadTypeEnum.CENTER);
        assertEquals(1, list.size());
        assertEquals(ActionEnum.BACK, list.get(0).getAction());
        assertEquals("Back", padItems().get(0).getText().toString());

        // the edit was saved, not only changed in the cache
        resetRepositoryQuietly();
        list = LaunchListRepository.getInstance().getLaunchList(activity, LaunchpadTypeEnum.CENTER);
        assertEquals(1, list.size());
        assertEquals(ActionEnum.BACK, list.get(0).getAction());
    }

    private static void resetRepositoryQuietly() {
        try {
            resetRepository();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
