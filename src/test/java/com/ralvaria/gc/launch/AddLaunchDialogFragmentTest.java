package com.ralvaria.gc.launch;

import static com.ralvaria.gc.Device.activityInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.launchpad.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The add-launch dialog, shown on an activity: its root list of launch types, each type's list,
 * Back, and the launch handed to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AddLaunchDialogFragmentTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    private AddLaunchDialogFragment dialog;
    private final List<Launch> results = new ArrayList<Launch>();

    @Before
    public void setUp() {
        ActionGroupEnum.setHiddenGroups();
        ActionGroupEnum.setHiddenActions();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        dialog = new AddLaunchDialogFragment();
        dialog.setListener(new OnAddLaunchResultListener() {
            @Override
            public void onAddLaunchResult(Launch launch) {
                results.add(launch);
            }
        });
    }

    private void show() {
        dialog.show(activity.getFragmentManager(), "add");
        idle();
    }

    private void idle() {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) dialog.getView().findViewById(R.id.list);
    }

    private List<String> labels() {
        ListView list = list();
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = (TextView) adapter.getView(i, null, list).findViewById(R.id.label);
            labels.add(label.getText().toString());
        }
        return labels;
    }

    private void click(String label) {
        int position = labels().indexOf(label);
        assertTrue(label + " in " + labels(), position >= 0);
        ListView list = list();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void back() {
        ((Button) dialog.getView().findViewById(R.id.buttonBack)).performClick();
        idle();
    }

    private boolean isShown() {
        return dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @Test
    public void actionGroupsThenActionsWithBackALevelAtATime() {
        show();
        // DEFAULT stays hidden unless the default option is asked for
        assertEquals("[Launchpad, Action, Shortcut, Application, <none>]", labels().toString());

        click("Action");
        assertEquals(ActionGroupEnum.values().length, list().getAdapter().getCount());
        click(activity.getString(R.string.action_group_media) + " (5)");
        assertEquals("[Media Play/Pause, Media Prev, Media Next, Media Stop, Media Volume]",
                labels().toString());

        back();
        assertTrue(labels().contains(activity.getString(R.string.action_group_browser) + " (6)"));
        back();
        assertTrue(labels().contains("Application"));
        click("Action");
        click(activity.getString(R.string.action_group_navigation) + " (15)");
        click("Home");

        assertEquals(1, results.size());
        assertEquals(LaunchTypeEnum.ACTION, results.get(0).getType());
        assertEquals(ActionEnum.HOME, results.get(0).getAction());
        assertFalse(isShown());
    }

    @Test
    public void hiddenGroupsAndActionsStayOut() {
        ActionGroupEnum.setHiddenGroups(ActionGroupEnum.SAMSUNG, ActionGroupEnum.LITE);
        ActionGroupEnum.setHiddenActions(ActionEnum.KILL);
        show();
        click("Action");
        List<String> groups = labels();
        assertEquals(ActionGroupEnum.values().length - 2, groups.size());
        assertFalse(groups.contains(activity.getString(R.string.action_group_samsung) + " (2)"));
        click(activity.getString(R.string.action_group_applications) + " (3)");
        assertEquals("[App Prev, App Next, Alt+Tab]", labels().toString());
    }

    @Test
    public void installedAppsSortedByLabel() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher,
                activityInfo("org.example.mail", "org.example.mail.Inbox", "mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher,
                activityInfo("org.example.atlas", "org.example.atlas.Map", "Atlas"));
        show();
        click("Application");
        List<String> apps = labels();
        assertTrue(apps.toString(), apps.indexOf("Atlas") < apps.indexOf("mail"));

        click("mail");
        Launch launch = results.get(0);
        assertEquals(LaunchTypeEnum.APPLICATION, launch.getType());
        assertEquals("org.example.mail#org.example.mail.Inbox", launch.getData());
        assertEquals("mail", launch.getTitle(activity).toString());
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.Inbox"),
                launch.getApplicationIntent(activity).getComponent());
        assertFalse(isShown());
    }

    @Test
    public void shortcutProviderAnswersThroughTheActivity() {
        ResolveInfo provider = activityInfo("org.example.contacts", "org.example.contacts.Pick", "Contact");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CREATE_SHORTCUT), provider);
        show();
        click("Shortcut");
        click("Contact");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.getAction());
        assertEquals(new ComponentName("org.example.contacts", "org.example.contacts.Pick"),
                started.intent.getComponent());

        // the picker covers the activity; its answer comes as the activity starts again
        controller.pause().stop().restart();
        // a cancelled picker leaves the dialog open
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle();
        assertTrue(results.isEmpty());
        assertTrue(isShown());

        Intent call = new Intent(Intent.ACTION_CALL).setPackage("org.example.contacts");
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_shortcuts);
        Intent answer = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
        controller.resume();
        idle();

        assertEquals(1, results.size());
        Launch launch = results.get(0);
        assertEquals(LaunchTypeEnum.SHORTCUT, launch.getType());
        assertEquals("Call Ann", launch.getTitle(activity).toString());
        assertEquals(call.toURI(), launch.getData());
        assertFalse(isShown());
    }

    @Test
    public void launchpadCarriesItsPosition() {
        show();
        click("Launchpad");
        assertEquals("[Center, Left, Right, Top, Bottom]", labels().toString());
        click("Left");

        Launch launch = results.get(0);
        assertEquals(LaunchTypeEnum.LAUNCHPAD, launch.getType());
        assertSame(LaunchpadTypeEnum.LEFT, launch.getProperty(LaunchPropertyKey.POSITION));
        assertFalse(isShown());
    }

    @Test
    public void emptyGivesAnEmptyLaunchAndDefaultGivesNull() {
        show();
        click("<none>");
        assertEquals(LaunchTypeEnum.EMPTY, results.get(0).getType());
        assertFalse(isShown());

        dialog = new AddLaunchDialogFragment();
        dialog.setListener(new OnAddLaunchResultListener() {
            @Override
            public void onAddLaunchResult(Launch launch) {
                results.add(launch);
            }
        });
        dialog.setShowDefaultOption(true);
        show();
        assertEquals("Default", labels().get(0));
        click("Default");
        assertEquals(2, results.size());
        assertNull(results.get(1));
        assertFalse(isShown());
    }

    @Test
    public void presetTypeOpensThereAndBackThereCloses() {
        dialog.hideLaunchType(LaunchTypeEnum.LAUNCHPAD, LaunchTypeEnum.SHORTCUT,
                LaunchTypeEnum.APPLICATION, LaunchTypeEnum.EMPTY);
        dialog.setLaunchType(LaunchTypeEnum.ACTION);
        show();
        assertTrue(labels().contains(activity.getString(R.string.action_group_media) + " (5)"));

        back();
        assertFalse(isShown());
        assertTrue(results.isEmpty());
    }
}
