package com.ralvaria.gc.view;

import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The S Pen settings: switches, attach/detach actions and sounds. */
@RunWith(RobolectricTestRunner.class)
public class SpenSettingPreferencesFragmentTest {

    private GestureActivity activity;
    private SpenSettingPreferencesFragment spen;
    private PropertiesRepository prop;

    @Before
    public void start() throws Exception {
        activity = startGestureActivity();
        shadowOf(activity).clickMenuItem(R.id.menu_item_spen_settings);
        spen = (SpenSettingPreferencesFragment) shown(activity);
        prop = PropertiesRepository.getInstance(activity);
    }

    @Test
    public void switchesAndActionsAreStored() {
        boolean overtake = prop.getConsumeSpenEvents();
        clickPreference(spen, "keySpenOvertake");
        assertEquals(!overtake, prop.getConsumeSpenEvents());
        boolean lowProfile = prop.getRunInLowProfileEnabled();
        clickPreference(spen, "keySpenDisableOnAttach");
        assertEquals(!lowProfile, prop.getRunInLowProfileEnabled());

        clickPreference(spen, "keySpenDetachAction");
        pickLaunch(activity, "Action", "Navigation", "Back");
        assertEquals(LaunchTypeEnum.ACTION, prop.getSpenDetachLaunch().getType());
        assertEquals("Back", spen.findPreference("keySpenDetachAction").getTitle().toString());

        clickPreference(spen, "keySpenAttachAction");
        pickLaunch(activity, "<none>");
        assertEquals(LaunchTypeEnum.EMPTY, prop.getSpenAttachLaunch().getType());
    }

    @Test
    public void customSoundIsPickedAndStored() {
        clickPreference(spen, "keySpenDetachSound");
        pickInDialog("Custom sound");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());

        Uri sound = Uri.parse("file:///sdcard/tones/ring.mp3");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(sound));
        idle();
        assertEquals("ring.mp3", prop.getSpenDetachSoundTitle());
        assertEquals("ring.mp3", spen.findPreference("keySpenDetachSound").getSummary().toString());
    }
}
