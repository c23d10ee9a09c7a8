package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.gc.SettingsActivityTestBase;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gclib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The custom gestures page of the settings activity: the list, the edit and drawing dialogs, drag
 * to reorder and the context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGesturesFragmentTest extends SettingsActivityTestBase {

    private ListView list;

    @Before
    public void setUp() {
        start(1);
        list = (ListView) activity.findViewById(R.id.tlv);
    }

    private List<Gesture> gestures() {
        return GestureRepository.getInstance(app).getCustomGestures(app);
    }

    /** The names shown by the list's rows, header row left out. */
    private List<String> shownNames() {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.textViewGestureName)).getText().toString());
        }
        return names;
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Gesture g : gestures()) {
            names.add(g.getActionName(app).toString());
        }
        return names;
    }

    @Test
    public void listsTheRepositorysGesturesAndEditsTheTappedOne() {
        assertEquals(10, gestures().size()); // the S Pen app's defaults
        assertEquals(names(), shownNames());

        int home = names().indexOf("Home");
        View row = list.getAdapter().getView(home + 1, null, list);
        list.performItemClick(row, home + 1, home + 1);
        idle();

        EditGestureDialog dialog = (EditGestureDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText path = (EditText) dialog.findViewById(R.id.editTextGesturePath);
        assertEquals("U", path.getText().toString());
        path.setText("U-R");
        ((CheckBox) dialog.findViewById(R.id.checkBoxIgnorePause)).setChecked(true);
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("U-R", gestures().get(home).getPathString());
        assertTrue(gestures().get(home).isActiveOnSuspension());
        assertEquals(10, gestures().size());
    }

    @Test
    public void addsAGestureWithItsActionThroughTheEditDialog() {
        activity.findViewById(R.id.buttonAddGesture).performClick();
        idle();
        EditGestureDialog dialog = (EditGestureDialog) ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.editTextGesturePath)).getText().toString());

        // An empty path is refused and the dialog stays.
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(10, gestures().size());

        // The action comes from the add-launch dialog.
        dialog.findViewById(R.id.buttonAction).performClick();
        idle();
        clickLaunchRow("Action");
        clickLaunchRow(activity.getString(com.ralvaria.launchpad.R.string.action_group_navigation) + " (15)");
        clickLaunchRow("Back");
        assertEquals("Back", ((TextView) dialog.findViewById(R.id.buttonAction)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editTextGesturePath)).setText("D,L");
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(11, gestures().size());
        CustomGesture added = (CustomGesture) gestures().get(10);
        assertEquals("D-L", added.getPathString());
        assertEquals(ActionEnum.BACK, added.getLaunch().getAction());
        assertEquals(names(), shownNames());

        // Saved: a new repository reads it back.
        resetRepository();
        assertEquals("D-L", gestures().get(10).getPathString());
    }

    private void resetRepository() {
        setStatic(GestureRepository.class, "instance", null);
    }

    private void clickLaunchRow(String label) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(AddLaunchDialog.class.getName());
        ListView rows = (ListView) fragment.getView().findViewById(com.ralvaria.launchpad.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            labels.add(((TextView) row.findViewById(com.ralvaria.launchpad.R.id.label)).getText().toString());
        }
        int position = labels.indexOf(label);
        assertTrue(label + " in " + labels, position >= 0);
        rows.performItemClick(adapter.getView(position, null, rows), position, position);
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void drawsAGestureWithTheGraphicalDialog() {
        activity.findViewById(R.id.buttonRecordGesture).performClick();
        idle();
        EditGraphicalGestureDialog dialog = (EditGraphicalGestureDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recordLayout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.detailLayout).getVisibility());

        // Cancelling a recording goes back to the form; its path button records again.
        dialog.findViewById(R.id.buttonCancelRecording).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.detailLayout).getVisibility());
        dialog.findViewById(R.id.buttonGesturePath).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.recordLayout).getVisibility());

        // The touch parser hands the pen's points to the dialog.
        dialog.moveTo(0, 100, 100);
        dialog.drawTo(0, 100, 100);
        dialog.drawTo(0, 400, 100);
        dialog.drawTo(0, 400, 400);
        dialog.finishRecording();
        idle();
        assertEquals(activity.getString(R.string.info_gesture_testing),
                ((TextView) dialog.findViewById(R.id.textViewInfo)).getText().toString());

        dialog.findViewById(R.id.buttonSaveRecording).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.detailLayout).getVisibility());
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(11, gestures().size());
        Gesture drawn = gestures().get(10);
        assertEquals(Gesture.GestureType.GRAPHICAL, drawn.getType());
        assertEquals(3, drawn.getGraphicalGestureTemplate().pts.size());
        assertEquals(names(), shownNames());
    }

    @Test
    public void dragsARowByItsGrabberToReorderAndKeepsTheOrder() {
        List<String> before = names();
        View first = list.getChildAt(list.getHeaderViewsCount());
        View third = list.getChildAt(list.getHeaderViewsCount() + 2);
        View grabber = first.findViewById(R.id.icon);
        int[] listAt = new int[2], grabberAt = new int[2];
        list.getLocationInWindow(listAt);
        grabber.getLocationInWindow(grabberAt);
        float x = grabberAt[0] - listAt[0] + grabber.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        float toY = third.getTop() + third.getHeight() / 2f;

        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, toY);
        touch(MotionEvent.ACTION_UP, x, toY);

        List<String> expected = new ArrayList<String>(before);
        expected.add(2, expected.remove(0));
        assertEquals(expected, names());
        assertEquals(expected, shownNames());

        // Leaving the page saves the order.
        controller.pause();
        resetRepository();
        assertEquals(expected, names());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void removesARowFromItsContextMenu() {
        List<String> expected = names();
        String removed = expected.remove(1);
        View row = list.getChildAt(list.getHeaderViewsCount() + 1);

        assertTrue(row.performLongClick());
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(removed, menu.getTitle().toString());
        menu.clickOnItem(1); // Remove
        idle();

        assertEquals(expected, names());
        assertEquals(expected, shownNames());
        resetRepository();
        assertEquals(expected, names());
    }

    @Test
    public void contextMenuEditOpensTheGesturesDialog() {
        View row = list.getChildAt(list.getHeaderViewsCount());

        assertTrue(row.performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Edit
        idle();

        EditGestureDialog dialog = (EditGestureDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(gestures().get(0).getPathString(),
                ((EditText) dialog.findViewById(R.id.editTextGesturePath)).getText().toString());
    }
}
