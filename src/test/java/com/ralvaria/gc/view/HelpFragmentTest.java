package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.ralvaria.gc.Device;
import com.ralvaria.gc.SettingsActivityTestBase;
import com.ralvaria.gc.parser.EventParser;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The help page of the settings: its header, its dialogs, the e-mail menu and developer mode. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest extends SettingsActivityTestBase {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    /** Chooses an item of the e-mail button's menu, as the system hands it to the activity. */
    private void menu(int id, String title) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setTitle(title);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
        idle();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void headerShowsVersionDeviceAndParserAndItsButtonsOpenTheChangeLogAndTheStorePage() {
        TouchParserContext.addDetectedDevice("sec_e-pen", "/dev/input/event2");
        TouchParserContext.setDetectedMultitouchDevice("sec_e-pen");
        TouchParserContext.setParserName(EventParser.ParserEnum.SPEN);
        TouchParserContext.setFinishedListingDevices(true);
        start(5);
        assertEquals("\u7248\u672c: 1.0", ((TextView) activity.findViewById(R.id.textHelpVersion)).getText().toString());
        assertEquals("sec_e-pen " + EventParser.ParserEnum.SPEN,
                ((TextView) activity.findViewById(R.id.textViewDetectedDevice)).getText().toString());

        activity.findViewById(R.id.changeLogButton).performClick();
        assertEquals("1.0: first version.\n\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.imageRating).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }

    @Test
    public void sevenQuickTapsOnTheVersionToggleDeveloperMode() {
        start(5);
        TextView version = (TextView) activity.findViewById(R.id.textHelpVersion);
        boolean devMode = PropertiesRepository.getInstance(app).isDeveloperMode();
        for (int i = 0; i < 6; i++) {
            version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        assertEquals(devMode, reload().isDeveloperMode());
        version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(!devMode, reload().isDeveloperMode());
    }

    @Test
    public void emailMenuSendsTheDeviceReport() {
        start(5);
        menu(0, "Report a bug");
        Intent mail = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": Report a bug"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nRoot: true\n"));
    }

    @Test
    public void capturedEventsAreMailedZipped() throws Exception {
        boolean made = new File("/sdcard").mkdirs();
        try {
            Device.setup();
            TouchParserContext.setDetectedMultitouchDeviceFile(
                    new File(app.getFilesDir(), "dev/input/event1").getPath());
            start(5);
            menu(4, "Send protocol sample");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(PropertiesRepository.getInstance(app).getPauseGestures());
            AlertDialog capture = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(capture.isShowing());

            Device.touch("0003 0035 00000123");
            final File log = new File("/sdcard/getevent.log");
            assertTrue(waitFor(() -> {
                try {
                    return log.exists() && new String(Files.readAllBytes(log.toPath())).contains("1 0003 0035 00000123");
                } catch (Exception e) {
                    return false;
                }
            }, 10000));

            capture.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(PropertiesRepository.getInstance(app).getPauseGestures());
            Intent mail = chosen(shadowOf(activity).getNextStartedActivity());
            assertEquals("Protocol Sample", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            try (ZipFile file = new ZipFile(zip.getPath())) {
                String events = new String(file.getInputStream(file.getEntry("getevent.log")).readAllBytes());
                assertTrue(events, events.contains("1 0003 0035 00000123"));
            }
            assertFalse(log.exists());
        } finally {
            new File("/sdcard/getevent.log").delete();
            new File("/sdcard/getevent.zip").delete();
            if (made) {
                new File("/sdcard").delete();
            }
        }
    }
}
