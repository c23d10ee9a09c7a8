package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.activityInfo;
import static com.ralvaria.gc.Device.setStatic;
import static com.ralvaria.gc.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaria.gc.SettingsActivityTestBase;
import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.blacklist.BlacklistModeEnum;
import com.ralvaria.gc.blacklist.BlacklistTypeEnum;
import com.ralvaria.gc.blacklist.PerAppSettingsManager;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The blacklist page of the settings: the lists per type and the notification switch. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistFragmentTest extends SettingsActivityTestBase {

    private ListView list;

    @Before
    public void setUp() {
        setStatic(LaunchListRepository.class, "singleton", null);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                activityInfo("org.example.mail", "org.example.mail.Inbox", "mail"));
        start(4);
        list = (ListView) activity.findViewById(R.id.blacklistView);
    }

    /** The packages of a list as the next start reads them. */
    private Set<String> stored(BlacklistTypeEnum type) {
        LaunchListRepository cached = LaunchListRepository.getInstance();
        setStatic(LaunchListRepository.class, "singleton", null);
        try {
            return LaunchListRepository.getInstance().getPackageSet(app, type);
        } finally {
            setStatic(LaunchListRepository.class, "singleton", cached);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chosenListGetsTheAddedAppAndLosesTheRemovedOneStored() {
        Spinner types = (Spinner) activity.findViewById(R.id.spinnerBlacklistType);
        for (int i = 0; i < types.getCount(); i++) {
            if (((MessageContainer<BlacklistTypeEnum>) types.getItemAtPosition(i)).getValue()
                    == BlacklistTypeEnum.BLACKLIST_APP_CYCLE) {
                types.setSelection(i);
            }
        }
        idle();

        // the add dialog opens at the installed applications
        activity.findViewById(R.id.buttonAddBlacklistItem).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(AddLaunchDialog.class.getName());
        ListView apps = (ListView) dialog.getView().findViewById(com.ralvaria.launchpad.R.id.list);
        for (int i = 0; i < apps.getCount(); i++) {
            if ("mail".equals(((TextView) apps.getAdapter().getView(i, null, apps)
                    .findViewById(com.ralvaria.launchpad.R.id.label)).getText().toString())) {
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
            }
        }
        idle();

        assertEquals(1, list.getAdapter().getCount());
        assertTrue(stored(BlacklistTypeEnum.BLACKLIST_APP_CYCLE).contains("org.example.mail"));
        assertTrue(stored(BlacklistTypeEnum.BLACKLIST_PAUSE).isEmpty());

        // Remove from the row's context menu, as the system hands it to the activity
        RoboMenuItem remove = new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
        remove.setActionView(list);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, remove);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(stored(BlacklistTypeEnum.BLACKLIST_APP_CYCLE).isEmpty());
    }

    @Test
    public void notificationSwitchDecidesWhetherTheBlacklistToastsShow() {
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleBlacklistNotification);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(reload().getShowBlacklistNotification());
        assertFalse(pauseOnTheLockScreenShowsAToast());

        toggle.performClick();
        assertTrue(reload().getShowBlacklistNotification());
        assertTrue(pauseOnTheLockScreenShowsAToast());
    }

    /** With gestures off on the lock screen, the blacklist manager pauses them there. */
    private boolean pauseOnTheLockScreenShowsAToast() {
        final PropertiesRepository prop = PropertiesRepository.getInstance(app);
        prop.setPauseGestures(app, false);
        prop.setScreenLocked(true);
        PerAppSettingsManager.getInstance(app).setAppSettings(PerAppSettingsManager.LOCKSCREEN_APP,
                BlacklistModeEnum.INACTIVE);
        ShadowToast.reset();
        setStatic(BlacklistManager.class, "instance", null);
        BlacklistManager.getInstance().start(app);
        try {
            assertTrue(waitFor(() -> prop.getPauseGestures(), 10000));
            return waitFor(() -> ShadowToast.shownToastCount() > 0, 1000);
        } finally {
            BlacklistManager.getInstance().stop();
        }
    }
}
