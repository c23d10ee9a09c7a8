package com.ralvaria.gc.view;

import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ralvaria.gc.blacklist.BlacklistModeEnum;
import com.ralvaria.gc.blacklist.PerAppSettingsFragment;
import com.ralvaria.gc.blacklist.PerAppSettingsManager;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and the per-app settings of the S Pen app, from the list's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingPreferencesFragmentTest {

    private GestureActivity activity;
    private SettingPreferencesFragment settings;
    private PropertiesRepository prop;

    @Before
    public void start() throws Exception {
        activity = startGestureActivity();
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        settings = (SettingPreferencesFragment) shown(activity);
        prop = PropertiesRepository.getInstance(activity);
    }

    @Test
    public void themeChangeRestartsTheScreenInTheTheme() {
        assertEquals(ApplicationThemeEnum.LIGHT, prop.getApplicationTheme());
        assertNotEquals(R.style.Theme_Dark, activity.getThemeResId());
        clickPreference(settings, "keyApplicationTheme");
        pickInDialog("Dark");
        assertEquals(ApplicationThemeEnum.DARK, prop.getApplicationTheme());

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("SETTINGS", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        GestureActivity restarted = Robolectric.buildActivity(GestureActivity.class, restart).setup().get();
        assertEquals(R.style.Theme_Dark, restarted.getThemeResId());
        assertTrue(shown(restarted) instanceof SettingPreferencesFragment);
    }

    @Test
    public void settingsAreStored() {
        clickPreference(settings, "keyGestureToast");
        pickInDialog("No toast");
        assertEquals(GestureToastTypeEnum.NONE, prop.getGestureToastType());
        assertEquals("No toast", settings.findPreference("keyGestureToast").getSummary().toString());

        boolean onBoot = prop.getStartOnBoot();
        clickPreference(settings, "keyStartOnBoot");
        assertEquals(!onBoot, prop.getStartOnBoot());

        SeekBar vibrate = (SeekBar) preferenceRow(settings, "keyGestureVibrate").findViewById(R.id.seekBar);
        assertEquals(prop.getGestureVibrationStrength(), vibrate.getProgress());
        vibrate.setProgress(55);
        assertEquals(55, prop.getGestureVibrationStrength());
    }

    @Test
    public void perAppSettingsSetAndClearAnApp() {
        clickPreference(settings, "keyPerAppSettings");
        PerAppSettingsFragment perApp = (PerAppSettingsFragment) shown(activity);
        assertEquals("Per-app settings", activity.getActionBar().getTitle().toString());
        ListView list = perApp.getListView();
        pickInList(list, "Lock screen");
        pickInDialog("Gestures off");
        PerAppSettingsManager manager = PerAppSettingsManager.getInstance(activity);
        assertEquals(BlacklistModeEnum.INACTIVE, manager.getAppSettings(PerAppSettingsManager.LOCKSCREEN_APP));
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.icon2).getVisibility());

        swipeRight(list, list.getChildAt(1));
        assertFalse(manager.hasAppSetting(PerAppSettingsManager.LOCKSCREEN_APP));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.icon2).getVisibility());
    }
}
