package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device setup of the S Pen app: calibration and sizes; Apply restarts the service. */
@RunWith(RobolectricTestRunner.class)
public class SetupPreferencesFragmentTest {

    private GestureActivity activity;
    private SetupPreferencesFragment setup;
    private PropertiesRepository prop;

    @Before
    public void start() throws Exception {
        activity = startGestureActivity();
        shadowOf(activity).clickMenuItem(R.id.menu_item_setup);
        setup = (SetupPreferencesFragment) shown(activity);
        prop = PropertiesRepository.getInstance(activity);
    }

    @Test
    public void sizesAndCalibrationAreStored() {
        // the S Pen setup has no device or parser choice
        assertNull(setup.findPreference("keyTouchDevice"));
        String calibration = prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw();
        assertEquals(calibration, setup.findPreference("keyBorderCalibration").getSummary().toString());
        clickPreference(setup, "keyBorderCalibration");
        pickInDialog("Default calibration");
        assertEquals(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw(),
                setup.findPreference("keyBorderCalibration").getSummary().toString());

        SeekBar gestureSize = (SeekBar) preferenceRow(setup, "keyGestureSizeAdjustment").findViewById(R.id.seekBar);
        assertEquals(20, gestureSize.getMax());
        assertEquals(prop.getGestureSizeAdjustment() + 10, gestureSize.getProgress());
        gestureSize.setProgress(7);
        assertEquals(-3, prop.getGestureSizeAdjustment());

        SeekBar borderSize = (SeekBar) preferenceRow(setup, "keyBorderSize").findViewById(R.id.seekBar);
        borderSize.setProgress(5);
        assertEquals(5, prop.getBorderDeltaMM(activity));
    }

    @Test
    public void applyRestartsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // the start at launch
        }
        setStatic(BackgroundService.class, "running", true);
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        assertTrue(shown(activity) instanceof GestureFragment);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BackgroundService.class.getName(), stopped.getComponent().getClassName());

        // the system destroys the stopped service; the restart then starts it again
        Robolectric.buildService(BackgroundService.class).destroy();
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
    }
}
