package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralvaria.gc.SettingsActivityTestBase;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.trigger.TriggerManager;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings activity in the touch app: touch points, the tap rule, the status bar controls, disabled zones. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTouchTest extends SettingsActivityTestBase {

    @Before
    public void setUp() {
        start(0);
    }

    private List<Gesture> gestures() {
        return GestureRepository.getInstance(app).getCustomGestures(app);
    }

    @Test
    public void editDialogSavesTouchPointsAndRefusesAOnePointTapAnywhere() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        int count = gestures().size();
        activity.findViewById(R.id.buttonAddGesture).performClick();
        idle();
        EditGestureDialog dialog = (EditGestureDialog) ShadowDialog.getLatestDialog();
        Spinner points = (Spinner) dialog.findViewById(R.id.spinnerPoints);
        Spinner zone = (Spinner) dialog.findViewById(R.id.triggerSpinner);
        assertEquals(View.VISIBLE, points.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.checkBoxSpenButton).getVisibility());

        ((EditText) dialog.findViewById(R.id.editTextGesturePath)).setText("T");
        zone.setSelection(TriggerEnum.NONE.ordinal());
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(count, gestures().size());

        points.setSelection(1);
        zone.setSelection(TriggerEnum.LEFT.ordinal());
        Spinner keyboard = (Spinner) dialog.findViewById(R.id.spinnerDisableOnKeyboard);
        keyboard.setSelection(2); // disable while the keyboard shows: off
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        idle();
        CustomGesture added = (CustomGesture) gestures().get(count);
        assertEquals(2, added.getPointCount());
        assertEquals(TriggerEnum.LEFT, added.getStartingZones()[0]);
        assertEquals(0, added.getMetastate());
        assertTrue(added.isActiveOnKeyboard());
        keyboard.setSelection(0);
        dialog.prepare(count);
        assertEquals(2, keyboard.getSelectedItemPosition());
    }

    @Test
    public void drawingDialogSavesAndShowsTheKeyboardChoice() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        int count = gestures().size();
        activity.findViewById(R.id.buttonRecordGesture).performClick();
        idle();
        EditGraphicalGestureDialog dialog = (EditGraphicalGestureDialog) ShadowDialog.getLatestDialog();
        dialog.moveTo(0, 100, 100);
        dialog.drawTo(0, 400, 100);
        dialog.drawTo(0, 400, 400);
        dialog.finishRecording();
        idle();
        dialog.findViewById(R.id.buttonSaveRecording).performClick();
        Spinner keyboard = (Spinner) dialog.findViewById(R.id.spinnerDisableOnKeyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        keyboard.setSelection(2); // disable while the keyboard shows: off
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        idle();
        assertTrue(gestures().get(count).isActiveOnKeyboard());
        keyboard.setSelection(0);
        dialog.prepare(count);
        assertEquals(2, keyboard.getSelectedItemPosition());
    }

    @Test
    public void touchAppShowsTheStatusBarControlsAndSavesTheTriggerConsume() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutStatusBarGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameUnlock).getVisibility());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        CompoundButton trigger = (CompoundButton) activity.findViewById(R.id.toggleConsumeTrigger);
        boolean consume = !trigger.isChecked();
        trigger.performClick();
        assertEquals(consume, reload().getConsumeTriggerTouchEvents(app));
    }

    private boolean consumes(TriggerEnum zone) {
        TriggerManager.GestureStartingDirections directions = TriggerManager.getConsumeEventZones(app).get(zone);
        return directions != null && directions.matchDirection(app.getPackageName(), null, 0);
    }

    @Test
    public void aZoneCheckedOnTheTriggersPageNoLongerConsumes() {
        CustomGesture swipe = new CustomGesture();
        swipe.parse("U", false);
        swipe.setPointCount(1);
        swipe.setStartingZones(TriggerEnum.BOTTOM);
        Launch back = new Launch(LaunchTypeEnum.ACTION);
        back.setAction(ActionEnum.BACK);
        swipe.setLaunch(back);
        GestureRepository.getInstance(app).saveCustomGesture(app, swipe);
        assertTrue(consumes(TriggerEnum.BOTTOM_CENTER_THIRD));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int position = list.getHeaderViewsCount(); position < list.getCount(); position++) {
            if (((MessageContainer<?>) list.getItemAtPosition(position)).getValue() == TriggerEnum.BOTTOM_CENTER_THIRD) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
        }
        assertFalse(consumes(TriggerEnum.BOTTOM_CENTER_THIRD));
        assertTrue(consumes(TriggerEnum.BOTTOM_LEFT_THIRD));
    }
}
