package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvaria.gc.SettingsActivityTestBase;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The advanced page: the size sliders, calibration buttons, device override and rotation. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedFragmentTest extends SettingsActivityTestBase {

    private PropertiesRepository prop;

    @Before
    public void setUp() {
        prop = PropertiesRepository.getInstance(app);
        // As the service does once it has listed the touch devices (no device detected here).
        prop.initCalibration(app, TouchParserContext.getDetectedMultitouchDevice(), null);
        start(3);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void borderSliderKeepsItsMinimumAndSavesOnRelease() {
        SeekBar border = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
        assertEquals(prop.getDefaultDelta() * 4, border.getMax());
        assertEquals(prop.getBorderDeltaX(), border.getProgress());

        border.setProgress(2);
        assertEquals(5, border.getProgress());
        assertEquals("5", text(R.id.textViewBorderWidth));

        border.setProgress(prop.getDefaultDelta() + 7);
        shadowOf(border).getOnSeekBarChangeListener().onStopTrackingTouch(border);
        String device = TouchParserContext.getDetectedMultitouchDevice();
        assertEquals(prop.getDefaultDelta() + 7, app.getSharedPreferences("GestureControl", 0)
                .getInt("borderDeltaX_" + device, -1));
        assertEquals(prop.getDefaultDelta() + 7, prop.getBorderDeltaY());

        activity.findViewById(R.id.buttonResetBorderDefault).performClick();
        assertEquals(prop.getDefaultDelta(), border.getProgress());
        assertEquals(prop.getDefaultDelta(), prop.getBorderDeltaX());

        SeekBar size = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
        size.setProgress(3);
        assertEquals("10", text(R.id.textViewGestureSize));
        activity.findViewById(R.id.resetGestureDefaultButton).performClick();
        assertEquals(String.valueOf(prop.getDefaultGestureDelta()), text(R.id.textViewGestureSize));
    }

    @Test
    public void gestureSizeSliderSetsTheSizeInUseAndResetRestoresTheDefault() {
        SeekBar size = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
        int delta = prop.getDefaultGestureDelta();
        size.setProgress(delta * 2);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(delta * 2, prop.getGestureDelta());

        activity.findViewById(R.id.resetGestureDefaultButton).performClick();
        assertEquals(delta, prop.getGestureDelta());
    }

    @Test
    public void calibrationButtons() {
        idle();
        assertEquals(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw(), text(R.id.textCalibration));

        activity.findViewById(R.id.buttonDefaultCalibration).performClick();
        idle();
        String device = TouchParserContext.getDetectedMultitouchDevice();
        assertTrue(app.getSharedPreferences("GestureControl", 0).getBoolean("autocalibrated_" + device, false));
        assertEquals(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw(), text(R.id.textCalibration));

        activity.findViewById(R.id.buttonCalibrate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calibrate", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prop.getManualCalibrationStarted());
        assertTrue(prop.getPauseGestures());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Calibration"));
    }

    @Test
    public void overrideAndRotationAreSaved() {
        CompoundButton override = (CompoundButton) activity.findViewById(R.id.toggleOverrideMultitouchDevice);
        boolean overriding = !override.isChecked();
        override.performClick();
        assertEquals(overriding, activity.findViewById(R.id.spinnerEventParser).isEnabled());

        CompoundButton rotation = (CompoundButton) activity.findViewById(R.id.toggleRotationOffset);
        Spinner offset = (Spinner) activity.findViewById(R.id.spinnerRotationOffset);
        assertEquals(false, offset.isEnabled());
        rotation.performClick();
        assertTrue(offset.isEnabled());
        offset.setSelection(2);
        idle();

        assertEquals(overriding, reload().getOverrideMultitouchDevice());
        assertEquals(2, app.getSharedPreferences("GestureControl", 0).getInt("rotationOffset", -1));

        // S Pen app: only the S Pen parser, and no on-release option.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerEventParser)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutOnReleaseGroup).getVisibility());
    }
}
