package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.parser.EventParser;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screens of the touch app: its list and menu, touch points, device setup. */
@RunWith(RobolectricTestRunner.class)
public class GestureScreensTouchTest {

    private GestureActivity activity;

    @Before
    public void start() throws Exception {
        activity = startGestureActivity();
    }

    @Test
    public void listAndMenuOfTheTouchApp() {
        assertFalse(VersionUtil.isSpenMode(activity));
        assertTrue(shown(activity) instanceof GestureFragment);
        assertEquals(activity.getString(R.string.fragment_gestures_lite), activity.getActionBar().getTitle().toString());
        List<Gesture> gestures = GestureRepository.getInstance(activity).getCustomGestures(activity);
        assertTrue(gestures.size() > 3);
        ListView list = (ListView) activity.findViewById(R.id.dynamiclistview);
        assertEquals(gestures.size(), list.getAdapter().getCount());

        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_spen_settings));
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        assertTrue(shown(activity) instanceof SettingPreferencesFragment);
    }

    @Test
    public void touchPointsAndPresetPathAreSaved() throws Exception {
        GestureRepository repository = GestureRepository.getInstance(activity);
        activity.findViewById(R.id.plus_button).performClick();
        EditGestureFragment editor = (EditGestureFragment) shown(activity);

        clickPreference(editor, "keyGesturePath");
        pickInDialog("Swipe up");
        assertEquals(Arrays.asList(Direction.UP), editor.getGestureData().getGesturePath());

        clickPreference(editor, "keyTouchPoints");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.imageButton3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, editor.getGestureData().getPointCount());
        assertEquals("Three touch points", editor.findPreference("keyTouchPoints").getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        setStatic(GestureRepository.class, "instance", null);
        List<Gesture> stored = GestureRepository.getInstance(activity).getCustomGestures(activity);
        setStatic(GestureRepository.class, "instance", repository);
        CustomGesture saved = (CustomGesture) stored.get(stored.size() - 1);
        assertEquals(3, saved.getPointCount());
        assertEquals(Arrays.asList(Direction.UP), saved.getGesturePath());
    }

    @Test
    public void setupChoosesDeviceParserAndOrientation() {
        // the device list as the service's detection leaves it
        TouchParserContext.addDetectedDevice("atmel_mxt_ts", "/dev/input/event1");
        shadowOf(activity).clickMenuItem(R.id.menu_item_setup);
        SetupPreferencesFragment setup = (SetupPreferencesFragment) shown(activity);
        PropertiesRepository prop = PropertiesRepository.getInstance(activity);

        assertFalse(setup.findPreference("keyTouchDevice").isEnabled());
        clickPreference(setup, "keyOverrideDeviceDetection");
        assertTrue(prop.getOverrideMultitouchDevice());
        assertTrue(setup.findPreference("keyTouchDevice").isEnabled());
        assertTrue(setup.findPreference("keyTouchEventParser").isEnabled());

        clickPreference(setup, "keyTouchDevice");
        pickInDialog("atmel_mxt_ts");
        assertEquals("atmel_mxt_ts", prop.getOverrideMultitouchDeviceName());

        clickPreference(setup, "keyTouchEventParser");
        pickInDialog("ICS_DEFAULT");
        assertEquals(EventParser.ParserEnum.ICS_DEFAULT, prop.getOverrideEventParserName());

        clickPreference(setup, "keyDeviceOrientation");
        pickInDialog("180°");
        assertEquals(2, prop.getRotationOffset(activity));
        assertEquals("180°", setup.findPreference("keyDeviceOrientation").getSummary().toString());
    }
}
