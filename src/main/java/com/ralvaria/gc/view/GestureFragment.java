/*
 * Lists the user's custom gestures from GestureRepository in a DynamicListView where rows can be
 * reordered by dragging and removed by swiping with timed undo. A tap or the plus button hands off
 * to the hosting GestureActivity's editGesture. onCreateView builds the GestureAdapter and wraps
 * it in a TimedUndoAdapter; both are kept as fields, so onResume and the context menu need
 * onCreateView to have run first. The context menu toggles a gesture's enabled flag or removes it
 * through the same undo adapter a swipe uses. The options menu opens settings fragments or
 * registration info, and its switch starts or stops BackgroundService and stores that choice.
 */
package com.ralvaria.gc.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.calibration.CalibrationManager;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;
import com.ralvaria.showcase.target.ViewTarget;
import com.ralvaria.slf.SLF;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

public class GestureFragment extends AbstractFragmentWithHelp {

    /**
     * Constructor.
     */
    public GestureFragment() {
    }

    /**
     * Holds the gestures returned by getCustomGestures when the view was built; getItem positions
     * here line up with list rows.
     */
    private GestureAdapter adapter;
    /**
     * Wraps adapter and is the adapter actually set on the list, so removals started from the
     * context menu go through it.
     */
    private TimedUndoAdapter swipeUndoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gestures, container, false);

        final ImageButton plusButton = (ImageButton) rootView.findViewById(R.id.plus_button);
        // Passing null to editGesture, instead of an existing CustomGesture as the item click
        // does, asks the activity to edit a new gesture.
        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SLF.d("PLUS click");
                ((GestureActivity) getActivity()).editGesture(null);
            }
        });

        final DynamicListView dynamicListView = (DynamicListView) rootView.findViewById(R.id.dynamiclistview);

        adapter = new GestureAdapter(getActivity(),
            GestureRepository.getInstance(getActivity()).getCustomGestures(getActivity()));

        //Set up the initial list
        final Context context = getActivity().getApplicationContext();
        // The callback uses the application context captured above rather than getActivity(), so
        // it works even if the fragment is no longer attached when a dismissal completes.
        swipeUndoAdapter = new TimedUndoAdapter(adapter, getActivity(), new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                final GestureRepository gr = GestureRepository.getInstance(context);
                // Positions arrive highest first, so each removal leaves lower indices unchanged;
                // dismissing rows 4 and 1 removes row 4 first, and row 1 still names the same
                // gesture. This relies on getGesture's positions following the list order.
                for(final int position : reverseSortedPositions) {
                    gr.remove(context, gr.getGesture(context, position));
                }
                // Redraws the rows once the repository removals are done.
                adapter.notifyDataSetChanged();
            }
        });
        // The undo adapter needs the list view to find and animate the rows it dismisses.
        swipeUndoAdapter.setAbsListView(dynamicListView);

        dynamicListView.setAdapter(swipeUndoAdapter);

        dynamicListView.enableDragAndDrop();
        dynamicListView.enableSimpleSwipeUndo();
        // Dragging starts only from a touch on the row's R.id.icon child.
        dynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.icon));
        // Swipes are also limited to the icon child, so the rest of the row stays free for clicks
        // and long presses.
        dynamicListView.setSwipeTouchChild(R.id.icon);
        dynamicListView.setOnItemMovedListener( new OnItemMovedListener() {
            @Override
            public void onItemMoved(int pos1, int pos2) {
                // pos1 and pos2 are ignored; saveReorder is called with only the activity and
                // works out the new order itself.
                GestureRepository.getInstance(getActivity()).saveReorder(getActivity());
            }
        });

        dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gesture gesture = (Gesture) adapter.getItem(position);
                ((GestureActivity) getActivity()).editGesture((CustomGesture) gesture);
            }

        });

        setHasOptionsMenu(true);

        registerForContextMenu(dynamicListView);

        return rootView;
    }

    /**
     * Help steps are shown in the order they are added: a point target, the plus button, a second
     * point, and a last point with the same coordinates as the first.
     */
    @Override
    protected void initHelp() {
        PointTarget pt = new PointTarget(-IconResizer.convertDp2Px(getActivity(), 100), IconResizer.convertDp2Px(getActivity(), 16));
        // isSpenMode only changes the message strings of the first two steps; their titles and
        // targets stay the same.
        if (VersionUtil.isSpenMode(getActivity())) {
            addHelp(R.string.help_gesture_list_title1, R.string.help_spen_gesture_list_message1, pt);

            ViewTarget pt2 = new ViewTarget(R.id.plus_button, getActivity());
            addHelp(R.string.help_gesture_list_title2, R.string.help_spen_gesture_list_message2, pt2);
        } else {
            addHelp(R.string.help_gesture_list_title1, R.string.help_gesture_list_message1, pt);

            ViewTarget pt2 = new ViewTarget(R.id.plus_button, getActivity());
            addHelp(R.string.help_gesture_list_title2, R.string.help_gesture_list_message2, pt2);
        }

        PointTarget pt3 = new PointTarget(IconResizer.convertDp2Px(getActivity(), 40), IconResizer.convertDp2Px(getActivity(), 180));
        addHelp(R.string.help_gesture_list_title3, R.string.help_gesture_list_message3, pt3);

        PointTarget pt4 = new PointTarget(-IconResizer.convertDp2Px(getActivity(), 100), IconResizer.convertDp2Px(getActivity(), 16));
        addHelp(R.string.help_gesture_list_title4, R.string.help_gesture_list_message4, pt4);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title depends on isSpenMode first and, only when that is false, on isFullVersion.
        if (VersionUtil.isSpenMode(getActivity())) {
            getActivity().getActionBar().setTitle(R.string.fragment_spen_gestures);
        } else {
            getActivity().getActionBar().setTitle(VersionUtil.isFullVersion(getActivity()) ? R.string.fragment_gestures : R.string.fragment_gestures_lite);
        }

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the gesture list, registered in onCreateView, gets the context menu.
        if (v.getId() == R.id.dynamiclistview) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.gesture_context_menu, menu);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;

        // info.position is the row that was long-pressed and indexes adapter directly.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        CustomGesture gesture = (CustomGesture) adapter.getItem(info.position);

        // If the row has no gesture, the item goes to the superclass and its result is returned.
        if (gesture != null) {
            if (item.getItemId() == R.id.menu_context_enable) {

                // Flips the enabled flag, saves the whole gesture, then redraws so the row shows
                // the new state.
                gesture.setEnabled(!gesture.isEnabled());
                GestureRepository.getInstance(getActivity()).saveCustomGesture(getActivity(), gesture);
                adapter.notifyDataSetChanged();

            } else if (item.getItemId() == R.id.menu_context_remove) {

                DynamicListView listView = (DynamicListView)getView().findViewById(R.id.dynamiclistview);
                // Removal goes through the undo adapter, like a swipe, so the row can still be
                // restored; the repository delete happens later in the OnDismissCallback set in
                // onCreateView.
                swipeUndoAdapter.dismiss(info.position);
            }

        }  else {
            ret = super.onContextItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (VersionUtil.isSpenMode(getActivity())) {
            inflater.inflate(R.menu.spen_main_menu, menu);
        } else {
            inflater.inflate(VersionUtil.isLitePackage(getActivity()) ? R.menu.lite_main_menu : R.menu.main_menu, menu);
        }

        // Each of the three inflated menus must contain menu_item_service with an action view
        // holding mainSwitch.
        Switch mainSwitch = (Switch)menu.findItem(R.id.menu_item_service).getActionView().findViewById(R.id.mainSwitch);
        mainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without su the switch still moves, but the service is neither started nor
                // stopped and the stored setting is left as it was.
                if (RootAvailableTask.isSuAvailable()) {
                    if (isChecked) {
                        BackgroundService.start(getActivity());
                    } else {
                        BackgroundService.stop(getActivity());
                    }

                    PropertiesRepository.getInstance(getActivity()).setService(getActivity(), isChecked);
                }
            }
        });
        // The listener is attached before this call, so restoring a stored true value fires it:
        // start runs and true is saved again.
        mainSwitch.setChecked(PropertiesRepository.getInstance(getActivity()).getService());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_item_settings) {
            // Each settings screen replaces the container and goes on the back stack, so Back
            // returns to this list.
            FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();

            SettingPreferencesFragment fragment = new SettingPreferencesFragment();
            fragmentTx.replace(R.id.container, fragment, SettingPreferencesFragment.class.getName());

            fragmentTx.addToBackStack(null);

            fragmentTx.commit();

        } else if (item.getItemId() == R.id.menu_item_spen_settings) {
            FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();

            SpenSettingPreferencesFragment fragment = new SpenSettingPreferencesFragment();
            fragmentTx.replace(R.id.container, fragment, SpenSettingPreferencesFragment.class.getName());

            fragmentTx.addToBackStack(null);

            fragmentTx.commit();

        } else if (item.getItemId() == R.id.menu_item_setup) {
            FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();

            SetupPreferencesFragment fragment = new SetupPreferencesFragment();
            fragmentTx.replace(R.id.container, fragment, SetupPreferencesFragment.class.getName());

            fragmentTx.addToBackStack(null);

            fragmentTx.commit();

        } else if (item.getItemId() == R.id.menu_item_upgrade) {
            // A registered install shows the stored registration key; otherwise checkRegistration
            // runs with true.
            if (VersionUtil.isRegisteredWithKey(getActivity())) {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
                dlgAlert.setTitle("Registered");
                dlgAlert.setMessage("Application registered to: " + PropertiesRepository.getInstance(getActivity()).getRegistrationKey(getActivity()));
                dlgAlert.setIcon(R.drawable.ic_gc_launcher);
                dlgAlert.setPositiveButton(android.R.string.ok, null);
                dlgAlert.show();
            } else {
                VersionUtil.checkRegistration(getActivity(), true);
            }
        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // handle a forceCalibration setting
        if (PropertiesRepository.getInstance(getActivity()).getForceManualCalibration()) {
            // While getForceManualCalibration stays true, the calibration dialog opens on every
            // resume.
            CalibrationManager.showCalibrationDialog(getActivity(), true, null);
        }

        // Redraws the rows each time the fragment resumes.
        adapter.notifyDataSetChanged();
    }
}
