package com.ralvaria.gc.view;

import static com.ralvaria.gc.Device.setStatic;
import static com.ralvaria.gc.view.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.SwitchPreference;
import android.widget.ListView;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gclib.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gesture editor of the S Pen app, opened from the gesture list. */
@RunWith(RobolectricTestRunner.class)
public class EditGestureFragmentTest {

    private GestureActivity activity;
    private GestureRepository repository;

    @Before
    public void start() throws Exception {
        activity = startGestureActivity();
        repository = GestureRepository.getInstance(activity);
    }

    private EditGestureFragment newGesture() {
        activity.findViewById(R.id.plus_button).performClick();
        return (EditGestureFragment) shown(activity);
    }

    /** Taps the second row of the gesture list, which opens its editor. */
    private EditGestureFragment editSecondGesture() {
        ListView list = (ListView) activity.findViewById(R.id.dynamiclistview);
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        return (EditGestureFragment) shown(activity);
    }

    private List<Gesture> stored() throws Exception {
        setStatic(GestureRepository.class, "instance", null);
        List<Gesture> gestures = GestureRepository.getInstance(activity).getCustomGestures(activity);
        setStatic(GestureRepository.class, "instance", repository);
        return gestures;
    }

    @Test
    public void newGestureWithPathZoneAndActionIsSavedAndListed() throws Exception {
        int count = repository.getCustomGestures(activity).size();
        EditGestureFragment editor = newGesture();

        clickPreference(editor, "keyEnabled");
        assertFalse(((SwitchPreference) editor.findPreference("keyEnabled")).isChecked());

        clickPreference(editor, "keyGesturePath");
        pickInDialog("Path of directions");
        PathGestureFragment path = (PathGestureFragment) shown(activity);
        path.getView().findViewById(R.id.imageButtonU).performClick();
        path.getView().findViewById(R.id.imageButtonDL).performClick();
        path.getView().findViewById(R.id.imageButtonR).performClick();
        path.getView().findViewById(R.id.buttonCE).performClick();
        path.getView().findViewById(R.id.imageButtonL).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertSame(editor, shown(activity));
        assertEquals(Arrays.asList(Direction.UP, Direction.DOWN_LEFT, Direction.LEFT),
                editor.getGestureData().getGesturePath());

        clickPreference(editor, "keyStartingZone");
        String zone = activity.getString(TriggerEnum.values()[2].getMessageKey());
        pickInDialog(zone);
        assertEquals(zone, editor.findPreference("keyStartingZone").getTitle().toString());

        clickPreference(editor, "keyAction");
        pickLaunch(activity, "Action", "Navigation", "Home");
        assertEquals(LaunchTypeEnum.ACTION, editor.getGestureData().getLaunch().getType());
        assertEquals("Home", editor.findPreference("keyAction").getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(shown(activity) instanceof GestureFragment);
        List<Gesture> gestures = stored();
        assertEquals(count + 1, gestures.size());
        CustomGesture saved = (CustomGesture) gestures.get(count);
        assertFalse(saved.isEnabled());
        assertEquals(Arrays.asList(Direction.UP, Direction.DOWN_LEFT, Direction.LEFT), saved.getGesturePath());
        assertEquals(TriggerEnum.values()[2], saved.getStartingZones()[0]);
        assertEquals("Home", saved.getLaunch().getTitle(activity));
        ListView list = (ListView) activity.findViewById(R.id.dynamiclistview);
        assertEquals(count + 1, list.getAdapter().getCount());
    }

    @Test
    public void recordedStrokeBecomesTheGesture() throws Exception {
        EditGestureFragment editor = newGesture();
        clickPreference(editor, "keyGesturePath");
        pickInDialog("Recorded gesture");
        RecordGestureFragment record = (RecordGestureFragment) shown(activity);
        // the strokes as the touch parser reports them
        record.moveTo(0, 100, 100);
        for (int i = 1; i <= 20; i++) {
            record.drawTo(0, 100 + i * 20, 100 + i * (i % 2 == 0 ? 10 : 5));
        }
        record.finishRecording();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertSame(editor, shown(activity));
        assertNotNull(editor.getGestureData().getGraphicalGestureTemplate());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        List<Gesture> gestures = stored();
        CustomGesture saved = (CustomGesture) gestures.get(gestures.size() - 1);
        assertTrue(saved.isGraphicalGesture());
        assertNull(saved.getGesturePath());
        assertEquals(1, saved.getGraphicalGestureTemplate().getTouchPointCount());
    }

    @Test
    public void gestureWithoutPathClosesTheEditorAndIsListed() throws Exception {
        int count = repository.getCustomGestures(activity).size();
        newGesture();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(shown(activity) instanceof GestureFragment);
        ListView list = (ListView) activity.findViewById(R.id.dynamiclistview);
        assertEquals(count + 1, list.getAdapter().getCount());
    }

    @Test
    public void perAppActionsAndAdvancedOptionsChangeTheSavedGesture() throws Exception {
        EditGestureFragment editor = editSecondGesture();
        CustomGesture gesture = editor.getGestureData();

        clickPreference(editor, "keyPerAppAction");
        android.app.ListFragment perApp = (android.app.ListFragment) shown(activity);
        assertEquals("Per-app actions", activity.getActionBar().getTitle().toString());
        pickInList(perApp.getListView(), "Lock screen");
        pickLaunch(activity, "<none>");
        assertEquals(LaunchTypeEnum.EMPTY, gesture.getPerAppActionMap().get("_lockscreen").getType());
        up(activity);

        clickPreference(editor, "keyAdvancedOptions");
        GestureAdvancedPreferencesFragment advanced = (GestureAdvancedPreferencesFragment) shown(activity);
        boolean lockScreen = gesture.isActiveOnLockScreen();
        clickPreference(advanced, "keyOnLockScreenEnabled");
        assertEquals(!lockScreen, gesture.isActiveOnLockScreen());
        assertEquals(1, gesture.getMetastate());
        clickPreference(advanced, "keySpenButton");
        assertEquals(0, gesture.getMetastate());
        up(activity);

        assertSame(editor, shown(activity));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        CustomGesture saved = (CustomGesture) stored().get(1);
        assertEquals(LaunchTypeEnum.EMPTY, saved.getPerAppActionMap().get("_lockscreen").getType());
        assertEquals(!lockScreen, saved.isActiveOnLockScreen());
        assertEquals(0, saved.getMetastate());
    }

    @Test
    public void turningTheScreenKeepsTheGestureOfTheOpenScreens() throws Exception {
        EditGestureFragment editor = editSecondGesture();
        CustomGesture gesture = editor.getGestureData();

        clickPreference(editor, "keyPerAppAction");
        activity = controller.recreate().get();
        android.app.ListFragment perApp = (android.app.ListFragment) shown(activity);
        pickInList(perApp.getListView(), "Lock screen");
        pickLaunch(activity, "<none>");
        up(activity);

        clickPreference((EditGestureFragment) shown(activity), "keyAdvancedOptions");
        activity = controller.recreate().get();
        GestureAdvancedPreferencesFragment advanced = (GestureAdvancedPreferencesFragment) shown(activity);
        boolean lockScreen = gesture.isActiveOnLockScreen();
        clickPreference(advanced, "keyOnLockScreenEnabled");
        up(activity);

        clickPreference((EditGestureFragment) shown(activity), "keyGesturePath");
        pickInDialog("Path of directions");
        shown(activity).getView().findViewById(R.id.imageButtonU).performClick();
        activity = controller.recreate().get();
        shown(activity).getView().findViewById(R.id.imageButtonR).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertSame(editor, shown(activity));
        assertEquals(LaunchTypeEnum.EMPTY, editor.getGestureData().getPerAppActionMap().get("_lockscreen").getType());
        assertEquals(!lockScreen, editor.getGestureData().isActiveOnLockScreen());
        List<Direction> path = editor.getGestureData().getGesturePath();
        assertEquals(Arrays.asList(Direction.UP, Direction.RIGHT), path.subList(path.size() - 2, path.size()));
    }

    @Test
    public void aRestoredProcessOpensTheScreensOfTheEditor() throws Exception {
        clickPreference(editSecondGesture(), "keyPerAppAction");
        restoreProcess();
        pickInList(((android.app.ListFragment) shown(activity)).getListView(), "Lock screen");
        pickLaunch(activity, "<none>");
        up(activity);
        EditGestureFragment editor = (EditGestureFragment) shown(activity);
        assertEquals(LaunchTypeEnum.EMPTY, editor.getGestureData().getPerAppActionMap().get("_lockscreen").getType());

        clickPreference(editor, "keyAdvancedOptions");
        restoreProcess();
        editor = (EditGestureFragment) activity.getFragmentManager().findFragmentByTag(EditGestureFragment.class.getName());
        boolean lockScreen = editor.getGestureData().isActiveOnLockScreen();
        clickPreference((GestureAdvancedPreferencesFragment) shown(activity), "keyOnLockScreenEnabled");
        assertEquals(!lockScreen, editor.getGestureData().isActiveOnLockScreen());
        up(activity);

        clickPreference(editor, "keyGesturePath");
        pickInDialog("Path of directions");
        restoreProcess();
        shown(activity).getView().findViewById(R.id.imageButtonU).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        editor = (EditGestureFragment) shown(activity);
        assertEquals(Arrays.asList(Direction.UP), editor.getGestureData().getGesturePath());
    }

    /** The system ends the process behind the screen and starts it again from its saved state. */
    private void restoreProcess() {
        android.os.Bundle state = new android.os.Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = org.robolectric.Robolectric.buildActivity(GestureActivity.class).setup(state);
        activity = controller.get();
    }

    @Test
    public void launchpadActionHasTheConfigButton() throws Exception {
        List<Gesture> gestures = repository.getCustomGestures(activity);
        int launchpad = -1;
        for (int i = 0; i < gestures.size() && launchpad < 0; i++) {
            if (gestures.get(i).getLaunch() != null && gestures.get(i).getLaunch().getType() == LaunchTypeEnum.LAUNCHPAD) {
                launchpad = i;
            }
        }
        activity.editGesture((CustomGesture) gestures.get(launchpad));
        EditGestureFragment editor = (EditGestureFragment) shown(activity);
        android.view.View row = ((PreferenceWrapper) editor.findPreference("keyAction")).getView();
        assertEquals(android.view.View.VISIBLE, row.findViewById(android.R.id.widget_frame).getVisibility());
        row.findViewById(R.id.configButton).performClick();
        assertTrue(shown(activity) instanceof com.ralvaria.view.LaunchpadPreferencesFragment);
    }
}
