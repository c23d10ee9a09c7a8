package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The alerts that the program raises through AlertActivity, with the extras that UIHandler gives. */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity alert(Intent intent) {
        Activity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Intent extras(int title, int message) {
        return new Intent(app, AlertActivity.class).putExtra("title", title).putExtra("message", message);
    }

    @Test
    public void noRootAlertClosesWithOk() {
        Activity activity = alert(extras(R.string.alert_title_gmd_spen, R.string.alert_message_no_root));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_title_gmd_spen), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.alert_message_no_root), shadowOf(dialog).getMessage().toString());
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noDeviceAlertOpensTheSetup() throws Exception {
        alert(extras(R.string.alert_title_gmd_spen, R.string.alert_message_no_device));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Setup", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), setup.getComponent().getClassName());

        setStatic(com.ralvaria.gc.util.PropertiesRepository.class, "instance", null);
        GestureActivity activity = Robolectric.buildActivity(GestureActivity.class, setup).setup().get();
        assertTrue(shown(activity) instanceof SetupPreferencesFragment);
    }

    @Test
    public void buyAlertOpensTheStore() {
        Activity activity = alert(extras(R.string.alert_title_upgrade, R.string.alert_message_no_root).putExtra("buy", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(VersionUtil.getBuyMarketUri(app), market.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inputMethodActionShowsNoAlert() {
        alert(new Intent(app, AlertActivity.class).putExtra("IME_ACTION", true));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
