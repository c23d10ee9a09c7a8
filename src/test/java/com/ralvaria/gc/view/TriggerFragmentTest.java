package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.view.View;

import com.ralvaria.gc.SettingsActivityTestBase;
import com.ralvaria.gc.gesture.ConsumeEventPointsEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trigger page: checked zones are disabled and saved; the consume controls are saved. */
@RunWith(RobolectricTestRunner.class)
public class TriggerFragmentTest extends SettingsActivityTestBase {

    private ListView list;

    @Before
    public void setUp() {
        start(2);
        list = (ListView) activity.findViewById(R.id.listView);
    }

    @SuppressWarnings("unchecked")
    private TriggerEnum zoneAt(int position) {
        return ((MessageContainer<TriggerEnum>) list.getAdapter().getItem(position)).getValue();
    }

    /** Clicks a zone's row; tells whether the row is checked afterwards. */
    private boolean clickZone(int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return ((CheckedTextView) row.findViewById(android.R.id.text1)).isChecked();
    }

    @Test
    public void checkedZonesAreDisabledAndSaved() {
        assertEquals(1, list.getHeaderViewsCount());
        int position = list.getHeaderViewsCount() + 2;
        TriggerEnum zone = zoneAt(position);
        assertTrue(clickZone(position));
        assertTrue(reload().getDisabledTriggers(app).contains(zone));

        controller.pause().stop().destroy();
        start(2); // the page shows it checked again
        list = (ListView) activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(((CheckedTextView) row.findViewById(android.R.id.text1)).isChecked());

        assertFalse(clickZone(position));
        assertFalse(reload().getDisabledTriggers(app).contains(zone));
    }

    @Test
    public void aTapOnTheHeaderRowChangesNoZone() {
        View header = list.getChildAt(0);
        ScreenTestSupport.drag(list, header.getWidth() / 2f, header.getHeight() / 2f,
                header.getWidth() / 2f, header.getHeight() / 2f);
        assertTrue(reload().getDisabledTriggers(app).isEmpty());
    }

    @Test
    public void consumeControlsAreSaved() {
        CompoundButton touch = (CompoundButton) activity.findViewById(R.id.toggleConsumeTouch);
        Spinner points = (Spinner) activity.findViewById(R.id.spinnerConsumeEvents);
        boolean consume = !touch.isChecked();
        touch.performClick();
        assertEquals(consume, points.isEnabled());
        activity.findViewById(R.id.checkBoxDisableTriggerOnKeyboard).performClick();
        boolean keyboard = ((CompoundButton) activity.findViewById(R.id.checkBoxDisableTriggerOnKeyboard)).isChecked();
        ConsumeEventPointsEnum last = ConsumeEventPointsEnum.values()[ConsumeEventPointsEnum.values().length - 1];
        points.setSelection(last.ordinal());
        idle();

        PropertiesRepository prop = reload();
        assertEquals(consume, prop.getConsumeTouchEvents());
        assertEquals(keyboard, prop.getDisableTriggerConsumeOnKeyboard());
        assertEquals(last, prop.getConsumeEventsPoints());
    }
}
