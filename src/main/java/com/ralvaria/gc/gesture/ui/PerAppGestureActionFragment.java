/*
 * Shows one row per installed app, after a default row and a lock-screen row, and lets the user
 * assign or remove the action a CustomGesture runs for each. onCreateView puts two "local" pseudo
 * entries ahead of the apps and hands the list, with the gesture, to
 * PerAppGestureActionArrayAdapter. onActivityCreated sets a SwipeDetector as the list's touch
 * listener and adds a click handler that asks it whether the touch was a swipe. A swipe removes
 * the row's mapping, while a tap opens AddLaunchDialogFragment and stores the chosen launch; both
 * write straight into the gesture the adapter reads.
 */
package com.ralvaria.gc.gesture.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvaria.gc.blacklist.BlacklistModeEnum;
import com.ralvaria.gc.blacklist.PerAppArrayAdapter;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.view.EditGestureFragment;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractListFragmentWithHelp;

import java.util.ArrayList;
import java.util.List;

public class PerAppGestureActionFragment extends AbstractListFragmentWithHelp {

    private CustomGesture gesture;

    /**
     * Created in onCreateView; onStart uses it, which works because the fragment lifecycle runs
     * onCreateView before onStart.
     */
    private ArrayAdapter<ResolveInfo> adapter;

    /**
     * Built on the first tap and reused afterwards; its listener is replaced on every tap.
     */
    private AddLaunchDialogFragment addLaunchDialogFragment;

    /**
     * This constructor leaves gesture null; onCreateView then takes the working copy of the
     * gesture editor below, as the system makes this screen so when it restores the process.
     */
    public PerAppGestureActionFragment() {
    }

    public PerAppGestureActionFragment(CustomGesture gesture) {
        this.gesture = gesture;
        // The gesture comes only through here, so the instance is kept when the screen turns.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_per_app_gesture_action);

        // Redraws the rows each time the screen starts, so the action icons match the gesture's
        // current mappings.
        adapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_per_app_settings_layout, container, false);

        if (gesture == null) {
            // Finds the editor fragment registered with its class name as tag and edits that
            // fragment's gesture object in place.
            gesture = ((EditGestureFragment) getFragmentManager().findFragmentByTag(EditGestureFragment.class.getName())).getGestureData();
        }

        List<ResolveInfo> values = PerAppArrayAdapter.getApplicationList(getActivity());

        List<ResolveInfo> additionalValues = new ArrayList<ResolveInfo>(values.size()+1);
        // First pseudo entry: "local" makes the adapter take label and icon from resources, and
        // packageName "_default" makes both the adapter and the click handler use the gesture's
        // general launch instead of the per-app map.
        ResolveInfo info = new ResolveInfo();
        info.resolvePackageName = "local";
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "_default";
        info.icon = R.drawable.ic_remove_circle_outline_grey600_48dp;
        info.labelRes = BlacklistModeEnum.DEFAULT.getMessageKey();

        additionalValues.add(info);

        // Second pseudo entry: "_lockscreen" is stored in the per-app map like a real package
        // name.
        info = new ResolveInfo();
        info.resolvePackageName = "local";
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "_lockscreen";
        info.icon = R.drawable.ic_screen_lock_portrait_grey600_48dp;
        info.labelRes = R.string.label_lock_screen;

        additionalValues.add(info);

        // The pseudo entries go first, so positions 0 and 1 are the default and lock-screen rows
        // and the apps start at position 2.
        additionalValues.addAll(values);

        adapter = new PerAppGestureActionArrayAdapter(getActivity(), additionalValues, gesture);
        setListAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        ListView lv = getListView();
        // The detector resets on each ACTION_DOWN and keeps its result after the finger lifts, so
        // the click handler can read how the touch that produced the click moved.
        final SwipeDetector swipeDetector = new SwipeDetector();
        lv.setOnTouchListener(swipeDetector);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                String app = adapter.getItem(position).activityInfo.packageName;

                // Any detected direction counts, vertical swipes included, because swipeDetected
                // only checks for Action.None.
                if (swipeDetector.swipeDetected()) {

                    if (app.equals("_default")) {
                        // Clearing the general launch leaves the default row with a null launch,
                        // which the adapter draws without an action icon.
                        gesture.setLaunch(null);
                    }
                    else {
                        gesture.getPerAppActionMap().remove(app);
                    }

                    adapter.notifyDataSetChanged();

                }
                else {

                    if (addLaunchDialogFragment == null) {
                        addLaunchDialogFragment = new AddLaunchDialogFragment();
                        addLaunchDialogFragment.setShowDefaultOption(true);
                    }

                    // A new listener per tap captures this tap's position, so the result goes to
                    // the row that opened the dialog even though the dialog object is shared.
                    addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
                        @Override
                        public void onAddLaunchResult(Launch launch) {
                            String app = adapter.getItem(position).activityInfo.packageName;

                            if (app.equals("_default")) {
                                gesture.setLaunch(launch);
                            }
                            else {
                                gesture.getPerAppActionMap().put(app, launch);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });

                    addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void initHelp() {
        addHelp(R.string.help_per_app_gesture_action_title1, R.string.help_per_app_gesture_action_message1);
    }

    /**
     * Tracks one touch at a time: ACTION_DOWN records the start point and clears the result, and
     * each ACTION_MOVE classifies the distance from that start; other actions leave the result as
     * it is.
     */
    public static class SwipeDetector implements View.OnTouchListener {
        /**
         * Distances are in the coordinates MotionEvent.getX and getY report; a horizontal swipe
         * needs more than 40 across while staying under 80 vertically.
         */
        private static final int HORIZONTAL_MIN_DISTANCE = 40;
        private static final int VERTICAL_MIN_DISTANCE = 80;

        private static final String logTag = "SwipeDetector";

        private float downX, downY, upX, upY;

        public enum Action {
            LR, // Left to Right
            RL, // Right to Left
            TB, // Top to bottom
            BT, // Bottom to Top
            None // when no action was detected
        }

        private Action mSwipeDetected = Action.None;

        public boolean swipeDetected() {
            return mSwipeDetected != Action.None;
        }

        public Action getAction() {
            return mSwipeDetected;
        }

        /**
         * Cleared once a vertical swipe is seen, so a touch that moved vertically cannot become a
         * horizontal swipe before the next ACTION_DOWN.
         */
        private boolean startHorizontalDetection = false;

        public boolean onTouch(View v, MotionEvent event) {

            // True only for a left-to-right move, which consumes that move event; every other
            // event returns false and reaches the list.
            boolean longClick = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    mSwipeDetected = Action.None;
                    startHorizontalDetection = true;
                    return false; // allow other events like Click to be processed
                }
                case MotionEvent.ACTION_MOVE: {
                    upX = event.getX();
                    upY = event.getY();

                    // Start minus current, so a finger moving right gives a negative deltaX: down
                    // at x=100 and moved to x=150 gives deltaX=-50, over 40, so with deltaY under
                    // 80 it is LR.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // horizontal swipe detection
                    if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE && Math.abs(deltaY) < VERTICAL_MIN_DISTANCE && startHorizontalDetection) {
                        // left or right
                        if (deltaX < 0) {
                            Log.i(logTag, "Swipe Left to Right");
                            mSwipeDetected = Action.LR;

                            longClick = true;
                        }
                        if (deltaX > 0) {
                            Log.i(logTag, "Swipe Right to Left");
                            mSwipeDetected = Action.RL;
                        }
                    }
                    else if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            Log.i(logTag, "Swipe Top to Bottom");
                            mSwipeDetected = Action.TB;
                            // Example: down at y=100 and moved to y=190 gives deltaY=-90, over 80
                            // in size, so the result is TB.
                            startHorizontalDetection = false;
                        }
                        if (deltaY > 0) {
                            Log.i(logTag, "Swipe Bottom to Top");
                            mSwipeDetected = Action.BT;
                            startHorizontalDetection = false;
                        }
                    }
                    // There is no case for ACTION_UP or ACTION_CANCEL, so the last classification
                    // survives for the click handler to read.
                    break;
                }
            }
            return longClick;
        }
    }
}
