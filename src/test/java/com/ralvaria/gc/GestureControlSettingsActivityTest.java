package com.ralvaria.gc;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ToggleButton;

import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings activity: its pages and tabs, the pause and exit actions, the static updates. */
@RunWith(RobolectricTestRunner.class)
public class GestureControlSettingsActivityTest extends SettingsActivityTestBase {

    @Before
    public void setUp() {
        start(0);
    }

    @Test
    public void tabsFollowThePagerAndTurnIt() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(6, activity.getActionBar().getTabCount());
        assertEquals(activity.getString(R.string.tab_triggers), activity.getActionBar().getTabAt(2).getText());

        pager.setCurrentItem(3);
        assertEquals(3, activity.getActionBar().getSelectedNavigationIndex());

        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tlv).isShown());
    }

    @Test
    public void pauseActionPausesAndResumesAndTheMenuFollows() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(activity.getString(R.string.pause_gestures_button), menu.findItem(R.id.menu_pause).getTitle());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_pause));
        idle();
        assertTrue(PropertiesRepository.getInstance(app).getPauseGestures());
        assertEquals(activity.getString(R.string.unpause_gestures_button), menu.findItem(R.id.menu_pause).getTitle());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_pause));
        idle();
        assertFalse(PropertiesRepository.getInstance(app).getPauseGestures());
        assertEquals(activity.getString(R.string.pause_gestures_button), menu.findItem(R.id.menu_pause).getTitle());
    }

    @Test
    public void pauseFromElsewhereRefreshesTheMenu() throws Exception {
        Menu menu = shadowOf(activity).getOptionsMenu();
        Thread worker = new Thread() {
            @Override
            public void run() {
                PropertiesRepository.getInstance(app).setPauseGestures(app, true);
            }
        };
        worker.start();
        worker.join();
        idle();
        assertEquals(activity.getString(R.string.unpause_gestures_button), menu.findItem(R.id.menu_pause).getTitle());
    }

    @Test
    public void exitStopsTheServiceAndCloses() {
        setStatic(BackgroundService.class, "running", true);
        try {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_exit));
            assertEquals(BackgroundService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            setStatic(BackgroundService.class, "running", false);
        }
    }

    @Test
    public void updateStatusFromAWorkerShowsTheBarState() throws Exception {
        final ToggleButton statusBar = (ToggleButton) activity.findViewById(R.id.toggleStatusBar);
        statusBar.setChecked(true);
        Thread worker = new Thread() {
            @Override
            public void run() {
                GestureControlSettingsActivity.updateStatus(false);
            }
        };
        worker.start();
        worker.join();
        assertTrue(statusBar.isChecked());
        idle();
        assertFalse(statusBar.isChecked());
    }
}
