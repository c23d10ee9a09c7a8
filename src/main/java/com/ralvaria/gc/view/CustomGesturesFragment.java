/*
 * Lists custom gestures in a draggable TouchListView whose header holds buttons to add a gesture,
 * record a graphical gesture or create a named group. onActivityCreated builds the adapter from
 * GestureRepository's custom gestures. A drag reorders the adapter and calls the repository's
 * move, and onPause then saves the order through saveReorder. Tapping a gesture, or picking the
 * first context item, opens an edit dialog chosen by gesture type, with the gesture's repository
 * index in the bundle; the second context item removes the gesture. A static reference to the
 * fragment lets other code refresh the list through notifyDataSetChanged.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureGroup;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gclib.R;

import java.util.List;

public class CustomGesturesFragment extends Fragment
{

    /**
     * Set in onCreateView, which runs before onActivityCreated uses it.
     */
    private TouchListView tlv;

    private ArrayAdapter<Gesture> adapter;

    /**
     * Moves the dragged gesture in the adapter and in the repository so that both keep the same
     * order.
     */
    private TouchListView.DropListener onDrop = new TouchListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Dropping an item on its own position changes nothing.
            if (from != to)
            {

                Gesture item = adapter.getItem(from);

                adapter.remove(item);

                // Removing first shifts later items up, so the target is clamped to the shortened
                // count. For example, with 4 items and a drop from 1 to 3, the count after removal
                // is 3, newPosition = min(3, 3) = 3, and the gesture becomes last.
                int newPosition = Math.min(to, adapter.getCount());

                adapter.insert(item, newPosition);

                // The repository gets the same new position; the order is written out in onPause
                // through saveReorder.
                GestureRepository.getInstance(getActivity()).move(getActivity(), item, newPosition);

            }
        }
    };

    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        View rootView =
                inflater.inflate(R.layout.touch_list_view,
                        container, false);

        tlv = ((TouchListView) rootView
                .findViewById(R.id.tlv));

        return rootView;
    }

    /**
     * Holds the fragment that last ran onActivityCreated, so the static notifyDataSetChanged can
     * reach its adapter.
     */
    private static CustomGesturesFragment instance = null;

    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

        instance = this;

        final Activity activity = getActivity();

        LayoutInflater inflater = activity
                .getLayoutInflater();

        // Inflated with no parent and added as a list header, so the buttons scroll with the
        // gestures and take up a row in list positions.
        View header = inflater.inflate(
                R.layout.fragment_custom_gestures, null);

        tlv.addHeaderView(header);

        Button addGesture =
                (Button) header
                        .findViewById(R.id.buttonAddGesture);

        addGesture
                .setOnClickListener(new Button.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        activity.showDialog(DialogEnum.ADD_GESTURE_DIALOG
                                .ordinal());
                    }
                });

        Button recordGesture =
                (Button) header
                        .findViewById(R.id.buttonRecordGesture);

        recordGesture
                .setOnClickListener(new Button.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        activity.showDialog(DialogEnum.ADD_GRAPHICAL_GESTURE_DIALOG.ordinal());
                    }
                });

        Button button =
                (Button) header
                        .findViewById(R.id.buttonAddGroup);

        button
                .setOnClickListener(new Button.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The text typed in becomes the name of a new GestureGroup, stored with
                        // the custom gestures; an empty name is saved as it is. Cancel only
                        // dismisses the dialog.
                        AlertDialog.Builder alert =
                                new AlertDialog.Builder(activity);

                        alert
                                .setTitle(R.string.title_gestures_group);
                        alert
                                .setMessage(R.string.label_group_name);

                        // Set an EditText view to get user input
                        final EditText input =
                                new EditText(activity);
                        alert
                                .setView(input);

                        alert
                                .setPositiveButton(
                                        R.string.label_ok,
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton)
                                            {
                                                Editable value =
                                                        input
                                                                .getText();

                                                GestureGroup group =
                                                        new GestureGroup();

                                                group.setName(value
                                                        .toString());

                                                GestureRepository.getInstance(activity)
                                                        .saveCustomGesture(activity, group);

                                                // Goes through the static reference, which points to
                                                // this fragment once onActivityCreated has run.
                                                CustomGesturesFragment.notifyDataSetChanged();
                                            }
                                        });

                        alert
                                .setNegativeButton(
                                        R.string.label_cancel,
                                        null);

                        alert
                                .show();
                    }
                });

        tlv.setDropListener(onDrop);

        tlv
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id)
                    {
                        Gesture gesture =
                                (Gesture) tlv
                                        .getAdapter()
                                        .getItem(
                                                position);

                        // A null item, such as the header row, ends the click.
                        if (gesture == null)
                        {
                            return;
                        }

                        Bundle bundle = new Bundle();

                        // The repository index, not the list position, is what the edit dialogs
                        // receive to find the gesture.
                        bundle.putInt("gestureIndex", GestureRepository.getInstance(activity)
                                .getIndex(gesture));

                        // Only GRAPHICAL and PATH gestures open an editor; tapping a GROUP does
                        // nothing.
                        if (gesture.getType() == Gesture.GestureType.GRAPHICAL)
                        {
                            getActivity().showDialog(
                                    DialogEnum.EDIT_GRAPHICAL_GESTURE_DIALOG
                                            .ordinal(),
                                    bundle);
                        }
                        else if (gesture
                                .getType() == Gesture.GestureType.PATH)
                        {
                            getActivity()
                                    .showDialog(
                                            DialogEnum.EDIT_GESTURE_DIALOG
                                                    .ordinal(),
                                            bundle);
                        }
                    }
                });

        // The adapter is built on this list, which the drop listener and notifyDataSetChanged then
        // work on.
        List<Gesture> gestures = GestureRepository.getInstance(activity).getCustomGestures(activity);
        
        adapter =
                new GestureArrayAdapter(activity,
                        R.layout.gesture_list_item,
                        gestures);

        adapter
                .setDropDownViewResource(R.layout.gesture_list_item);

        tlv
                .setAdapter(adapter);

        // Long presses on the list produce the menu built in onCreateContextMenu.
        registerForContextMenu(tlv);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(
                menu,
                v,
                menuInfo);

        // Only menus for the gesture list get items here.
        if (v.getId() == R.id.tlv)
        {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) menuInfo;

            // The position counts the header row, so a long press on the header gives a null item
            // and no items are added.
            Gesture gesture =
                    (Gesture) tlv
                            .getAdapter()
                            .getItem(info.position);

            if (gesture == null)
            {
                return;
            }

            menu
                    .setHeaderTitle(gesture
                            .getActionName(getActivity()));

            String[] menuItems;

            int i;

            // Groups get the group menu and other gestures get the general one. Each item id
            // equals its index in the array, so ids 0 and 1 in onContextItemSelected mean the
            // first and second entry of whichever array was used.
            if (gesture.getType() == Gesture.GestureType.GROUP)
            {

                menuItems =
                        getResources()
                                .getStringArray(
                                        R.array.gestureListGroupMenu);

                for (i = 0; i < menuItems.length; i++)
                {
                    menu.add(
                            0,
                            i,
                            i,
                            menuItems[i])
                            .setActionView(tlv);
                }
            }
            else
            {
                menuItems =
                        getResources()
                                .getStringArray(
                                        R.array.gestureListMenu);

                for (i = 0; i < menuItems.length; i++)
                {
                    menu.add(
                            0,
                            i,
                            i,
                            menuItems[i])
                            .setActionView(tlv);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Compares against the list to skip items from menus built for other views.
        if (item.getActionView() == tlv)
        {
            // For a GROUP gesture, id 0 matches neither GRAPHICAL nor PATH below, so no dialog
            // opens.
            if (item.getItemId() == 0)
            {

                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                Gesture gesture =
                        (Gesture) tlv
                                .getAdapter()
                                .getItem(info.position);

                Bundle bundle =
                        new Bundle();

                bundle.putInt("gestureIndex", GestureRepository.getInstance(getActivity()).getIndex(gesture));

                if (gesture.getType() == Gesture.GestureType.GRAPHICAL)
                {
                    getActivity()
                            .showDialog(
                                    DialogEnum.EDIT_GRAPHICAL_GESTURE_DIALOG
                                            .ordinal(),
                                    bundle);
                }
                else if (gesture
                        .getType() == Gesture.GestureType.PATH)
                {
                    getActivity()
                            .showDialog(
                                    DialogEnum.EDIT_GESTURE_DIALOG
                                            .ordinal(),
                                    bundle);
                }
            }
            else if (item.getItemId() == 1)
            {

                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                Gesture gesture =
                        (Gesture) tlv
                                .getAdapter()
                                .getItem(info.position);

                // Removes the gesture from the repository, then redraws the adapter.
                GestureRepository.getInstance(getActivity())
                        .remove(getActivity(), gesture);

                adapter
                        .notifyDataSetChanged();
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Persists the order produced by drags while the fragment was showing.
        GestureRepository.getInstance(getActivity()).saveReorder(getActivity());
    }

    /**
     * Refreshes the adapter of the fragment in the static reference, and does nothing before any
     * fragment has run onActivityCreated.
     */
    public static void notifyDataSetChanged()
    {
        if (instance != null)
        {
            instance.adapter.notifyDataSetChanged();
        }
    }
}
