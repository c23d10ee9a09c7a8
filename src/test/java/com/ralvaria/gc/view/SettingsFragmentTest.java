package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.SettingsActivityTestBase;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings page (S Pen app): each control shows the stored value and saves a change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends SettingsActivityTestBase {

    @Before
    public void setUp() {
        start(0);
    }

    private boolean click(int id) {
        CompoundButton button = (CompoundButton) activity.findViewById(id);
        boolean before = button.isChecked();
        button.performClick();
        assertNotEquals(before, button.isChecked());
        return button.isChecked();
    }

    @Test
    public void togglesAreSaved() {
        boolean icons = click(R.id.toggleAppCycleIcons);
        boolean round = click(R.id.toggleAppCycleRound);
        boolean animation = click(R.id.toggleNextPrevAnimation);
        boolean invertAnimation = click(R.id.toggleInvertAnimationDirection);
        boolean invertIcons = click(R.id.toggleInvertIconDirection);
        boolean lock = click(R.id.toggleScreenLock);
        boolean unlock = click(R.id.toggleScreenUnlock);
        boolean busyBox = click(R.id.checkBusyBox);
        Spinner toast = (Spinner) activity.findViewById(R.id.spinnerGestureToastType);
        toast.setSelection(GestureToastTypeEnum.NONE.ordinal());
        idle();

        PropertiesRepository prop = reload();
        assertEquals(icons, prop.getDisplayAppCycleIcons());
        assertEquals(round, prop.getAppCycleRoundRobin());
        assertEquals(animation, prop.getAppCycleAnimation());
        assertEquals(invertAnimation, prop.getAppCycleInvertGestureDirection());
        assertEquals(invertIcons, prop.getAppCycleInvertIconsOrder());
        assertEquals(lock, prop.getShowBarOnScreenLock());
        assertEquals(unlock, prop.getHideBarOnScreenUnlock());
        assertEquals(busyBox, prop.isUseBusyBox());
        assertEquals(GestureToastTypeEnum.NONE, prop.getGestureToastType());
    }

    @Test
    public void serviceToggleStopsAndStartsTheServiceAndIsSaved() {
        assertFalse(click(R.id.toggleService)); // on by default
        assertFalse(reload().getService());

        assertTrue(click(R.id.toggleService));
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(reload().getService());
    }

    @Test
    public void spenTrialHidesTheStatusBarGroupAndOffersTheFullVersion() {
        assertEquals(View.GONE, activity.findViewById(R.id.layoutStatusBarGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameUnlock).getVisibility());
        assertEquals(1, ((TextView) activity.findViewById(R.id.textViewDonate)).getUrls().length);
    }
}
