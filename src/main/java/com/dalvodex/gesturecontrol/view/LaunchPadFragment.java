/*
 * A settings screen for the launch pads. It edits each pad's launch list and display options. A
 * pad spinner chooses which pad (`type`) the other controls act on. An item-type spinner switches
 * the list between the pad's own launches and a recent-apps list. The size, width, position and
 * theme spinners write their choice to `PropertiesRepository` for the selected pad. The list
 * supports drag to reorder, remove, and a context menu for add, edit and remove, and each change
 * is saved through `LaunchListRepository` under the current `type`. List adapters are built lazily
 * and cached per pad in `adapterMap`. A static handler, alive only between `onStart` and `onStop`,
 * lets outside code ask the visible list to redraw.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadHorizontalPositionEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadVerticalPositionEnum;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.HashMap;
import java.util.Map;

public class LaunchPadFragment extends Fragment {

    /**
     * Set in `onCreateView` and used from `onActivityCreated` onwards, so that callback depends on
     * the view having been inflated first.
     */
    private TouchListView tlv;
    /**
     * Whether the list shows the pad's own launches or recent apps; `getAdapter` reads it to
     * choose the cache key, so it must be set before any `getAdapter` call.
     */
    private LaunchpadItemTypeEnum itemType;

    /**
     * One adapter per key, reused for the life of the fragment so switching pads back and forth
     * does not rebuild lists; `HashMap` accepts the null key that `getAdapter` uses.
     */
    private Map<LaunchpadTypeEnum, LaunchArrayAdapter> adapterMap =
            new HashMap<LaunchpadTypeEnum, LaunchArrayAdapter>();

    /**
     * The pad currently being edited; it starts as `CENTER` and every spinner, list and save call
     * reads it, so changing it retargets all controls.
     */
    private LaunchpadTypeEnum type = LaunchpadTypeEnum.CENTER;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Picks the cache key and builds the adapter on first use from the repository's list for that
     * key. For example, pad `LEFT` with `USER_ITEMS` uses key `LEFT`, while `LEFT` or `TOP` with
     * `RECENT_APPS` both resolve to the same null-keyed adapter.
     */
    private LaunchArrayAdapter getAdapter() {
        // the recent apps list is shared by all pads and kept under a null key
        LaunchpadTypeEnum type = null;
        if (itemType == LaunchpadItemTypeEnum.USER_ITEMS) {
            type = this.type;
        }
        if (!adapterMap.containsKey(type)) {
            adapterMap.put(type, new LaunchArrayAdapter(getActivity(),
                    R.layout.launch_pad_settings_row,
                    LaunchListRepository.getInstance().getLaunchList(getActivity(), type)));
        }
        return adapterMap.get(type);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.touch_list_view, container, false);
        tlv = (TouchListView) view.findViewById(R.id.tlv);
        return view;

    }

    /**
     * Moves a dragged launch and saves the pad's list; the adapter is looked up on each drop so it
     * acts on whichever list is currently shown.
     */
    private TouchListView.DropListener onDrop =
            new TouchListView.DropListener() {
                @Override
                public void drop(final int from,
                                 final int to) {
                    // A drop back onto the start position changes nothing, so the save is skipped.
                    if (from != to) {
                        LaunchArrayAdapter adapter = getAdapter();
                        Launch item = adapter.getItem(from);
                        adapter.remove(item);
                        // After the removal the list is one shorter, so the target is clamped. For
                        // example, with 3 items dragged from 0 to 3, the count is 2 after the
                        // removal and the item is inserted at 2, the end.
                        adapter.insert(item, Math.min(to, adapter.getCount()));
                        LaunchListRepository.getInstance().
                                save(getActivity(), LaunchPadFragment.this.type);
                    }
                }
            };

    /**
     * Deletes the launch at the given position from the shown adapter, then persists the pad's
     * list.
     */
    private TouchListView.RemoveListener onRemove =
            new TouchListView.RemoveListener() {
                public void remove(final int which) {
                    LaunchArrayAdapter adapter = getAdapter();
                    adapter.remove(adapter.getItem(which));
                    LaunchListRepository.getInstance().
                            save(getActivity(), LaunchPadFragment.this.type);
                }
            };

    /**
     * Wires the header controls; runs after `onCreateView`, so `tlv` exists. The header's spinners
     * and buttons are found through the activity once the fragment's view is part of it.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        final PropertiesRepository prop = PropertiesRepository.getInstance(activity);



        LayoutInflater inflater = activity.getLayoutInflater();
        View header = inflater.inflate(R.layout.fragment_launchpad_settings, null);

        // The settings header is added before the adapter is attached, so it scrolls as the first
        // row of the list.
        tlv.addHeaderView(header);
        // The recent-apps flag is stored per pad, so the item type is read for the initial `type`
        // before the first adapter lookup.
        itemType = prop.getRecentAppsPad(activity,type)?LaunchpadItemTypeEnum.RECENT_APPS:LaunchpadItemTypeEnum.USER_ITEMS;
        tlv.setAdapter(getAdapter());
        tlv.setDropListener(onDrop);
        tlv.setRemoveListener(onRemove);


        // Long-presses on the list open the menu built in `onCreateContextMenu`.
        registerForContextMenu(tlv);
        final Spinner launchPadSpinner
                = (Spinner) activity.findViewById(R.id.spinnerLaunchPad) ;
        // Entries are built from `LaunchpadTypeEnum.values()`, so a spinner position equals the
        // enum ordinal; the other spinners rely on the same rule when they call `setSelection`
        // with `ordinal()`.
        final ArrayAdapter<MessageContainer<LaunchpadTypeEnum>> typeAdapter =
                new ArrayAdapter<MessageContainer<LaunchpadTypeEnum>>
                        (activity, android.R.layout.simple_spinner_dropdown_item,
                        MessageContainer.asArray(activity, LaunchpadTypeEnum.values()));
        launchPadSpinner.setAdapter(typeAdapter);
        launchPadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching pad retargets every control; the rest of this callback reloads each
                // spinner from the stored values of the new pad.
                type = typeAdapter.getItem(position).getValue();

                final Spinner itemTypeSpinner =
                        (Spinner) activity.findViewById(R.id.spinnerLaunchpadType);
                itemType = prop.getRecentAppsPad(activity,type)?LaunchpadItemTypeEnum.RECENT_APPS:LaunchpadItemTypeEnum.USER_ITEMS;
                // Moving the other spinners may fire their own listeners, which store the value
                // just read back for the new pad, so the refresh writes nothing new.
                itemTypeSpinner.setSelection(itemType.ordinal());

                final Spinner iconSizeSpinner = (Spinner) activity.findViewById(R.id.spinnerIconSize);
                iconSizeSpinner.setSelection(prop.getLaunchpadItemSize(activity, type).ordinal());
                final Spinner labelSizeSpinner = (Spinner) activity.findViewById(R.id.spinnerLabelSize);
                labelSizeSpinner.setSelection(prop.getLaunchpadLabelSize(activity, type).ordinal());
                final Spinner widthSpinner = (Spinner) activity.findViewById(R.id.spinnerWidth);

                widthSpinner.setSelection(prop.getLaunchpadWidth(activity,type).ordinal());

                final Spinner themeSpinner = (Spinner) activity.findViewById(R.id.spinnerLaunchpadTheme);
                themeSpinner.setSelection(prop.getLaunchpadTheme(activity,type).ordinal());

                // Which position rows apply depends on the pad. `CENTER` shows both rows, `TOP`
                // and `BOTTOM` only the horizontal one, and `LEFT` and `RIGHT` only the vertical
                // one.
                boolean horizontalPosition = false;
                if (type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.TOP || type == LaunchpadTypeEnum.BOTTOM) {
                    horizontalPosition = true;
                }
                boolean verticalPosition = false;
                if (type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.LEFT || type == LaunchpadTypeEnum.RIGHT) {
                    verticalPosition = true;
                }
                activity.findViewById(R.id.layoutHorizontalPosition).setVisibility(
                        horizontalPosition ? View.VISIBLE :View.GONE);
                activity.findViewById(R.id.layoutVerticalPosition).setVisibility(
                        verticalPosition ? View.VISIBLE :View.GONE);
                final Spinner horizontalPositionSpinner =
                        (Spinner) activity.findViewById(R.id.spinnerHorizontalPosition);
                horizontalPositionSpinner.setSelection(
                        prop.getLaunchpadHorizontalPosition(activity, type).ordinal());
                final Spinner verticalPositionSpinner =
                        (Spinner) activity.findViewById(R.id.spinnerVerticalPosition);
                verticalPositionSpinner.setSelection(
                        prop.getLaunchpadVerticalPosition(activity, type).ordinal());


                // The adapter is swapped after `type` and `itemType` are updated, so `getAdapter`
                // returns the new pad's list, or the shared recent list.
                tlv.setAdapter(getAdapter());
                Button add = (Button) activity.findViewById(R.id.buttonAddLaunch);
                // `INVISIBLE` rather than `GONE`, so the button keeps its space in the header when
                // recent apps are shown and cannot be added to.
                add.setVisibility(
                        itemType == LaunchpadItemTypeEnum.USER_ITEMS ?
                                View.VISIBLE :
                                View.INVISIBLE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final Spinner itemTypeSpinner =
                (Spinner) activity.findViewById(R.id.spinnerLaunchpadType);
        final ArrayAdapter<MessageContainer<LaunchpadItemTypeEnum>> itemTypeAdapter =
                new ArrayAdapter<MessageContainer<LaunchpadItemTypeEnum>>
                        (activity, android.R.layout.simple_spinner_dropdown_item,
                                MessageContainer.asArray(activity, LaunchpadItemTypeEnum.values()));
        itemTypeSpinner.setAdapter(itemTypeAdapter);
        itemType = prop.getRecentAppsPad(activity,type)?LaunchpadItemTypeEnum.RECENT_APPS:LaunchpadItemTypeEnum.USER_ITEMS;
        itemTypeSpinner.setSelection(itemType.ordinal());
        itemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent,
                                       final View view,
                                       final int position,
                                       final long id) {
                // Persists the recent-apps choice for the current pad only, then swaps the list
                // between that pad's adapter and the null-keyed recent adapter.
                itemType = itemTypeAdapter.getItem(position).getValue();
                prop.setRecentAppsPad(activity, type,(itemType == LaunchpadItemTypeEnum.RECENT_APPS));
                tlv.setAdapter(getAdapter());
                Button add = (Button) activity.findViewById(R.id.buttonAddLaunch);
                add.setVisibility(
                            itemType == LaunchpadItemTypeEnum.USER_ITEMS ?
                                    View.VISIBLE :
                                    View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        final Spinner iconSizeSpinner = (Spinner) activity.findViewById(R.id.spinnerIconSize);
        // The enum constants themselves are the entries, so their `toString` is what the spinner
        // shows and `getItemAtPosition` can be cast straight back.
        final ArrayAdapter<LaunchpadItemSizeEnum> iconSizeAdapter = new
                ArrayAdapter<LaunchpadItemSizeEnum>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                LaunchpadItemSizeEnum.values());
        iconSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        iconSizeSpinner.setAdapter(iconSizeAdapter);
        iconSizeSpinner.setSelection(prop.getLaunchpadItemSize(activity, type).ordinal());
        iconSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen icon size for the currently selected pad; later pad switches
                // read it back through `getLaunchpadItemSize`.
                prop.setLaunchpadItemSize(activity, (LaunchpadItemSizeEnum) parent.getItemAtPosition(position),type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner labelSizeSpinner = (Spinner) activity.findViewById(R.id.spinnerLabelSize);
        final ArrayAdapter<LaunchpadLabelSizeEnum> labelSizeAdapter = new
                ArrayAdapter<LaunchpadLabelSizeEnum>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                LaunchpadLabelSizeEnum.values());
        labelSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        labelSizeSpinner.setAdapter(labelSizeAdapter);
        labelSizeSpinner.setSelection(prop.getLaunchpadLabelSize(activity, type).ordinal());
        labelSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Label size is stored per pad in the same way as icon size.
                prop.setLaunchpadLabelSize(activity, (LaunchpadLabelSizeEnum)parent.getItemAtPosition(position),type);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final Spinner widthSpinner = (Spinner) activity.findViewById(R.id.spinnerWidth);
        final ArrayAdapter<LaunchpadWidthEnum> widthAdapter = new
                ArrayAdapter<LaunchpadWidthEnum>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                LaunchpadWidthEnum.values());
        widthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        widthSpinner.setAdapter(widthAdapter);

        widthSpinner.setSelection(prop.getLaunchpadWidth(activity,type).ordinal());
        widthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Besides storing the width, this also calls `updateTimestamp` on the launch
                // repository for this pad, which the size, label and theme handlers do not do.
                prop.setLaunchpadWidth(activity, (LaunchpadWidthEnum)parent.getItemAtPosition(position),type);
                LaunchListRepository.getInstance().updateTimestamp(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The same visibility rule as in the pad spinner, applied once for the initial `CENTER`
        // pad, where both rows show.
        boolean horizontalPosition = false;
        if (type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.TOP || type == LaunchpadTypeEnum.BOTTOM) {
            horizontalPosition = true;
        }
        boolean verticalPosition = false;
        if (type == LaunchpadTypeEnum.CENTER || type == LaunchpadTypeEnum.LEFT || type == LaunchpadTypeEnum.RIGHT) {
            verticalPosition = true;
        }
        activity.findViewById(R.id.layoutHorizontalPosition).setVisibility(
                horizontalPosition ? View.VISIBLE :View.GONE);
        activity.findViewById(R.id.layoutVerticalPosition).setVisibility(
                verticalPosition ? View.VISIBLE :View.GONE);
        final Spinner horizontalPositionSpinner =
                (Spinner) activity.findViewById(R.id.spinnerHorizontalPosition);
        // `MessageContainer` wraps each enum value for display; `getValue()` in the listener
        // unwraps the chosen constant.
        final ArrayAdapter<MessageContainer<LaunchpadHorizontalPositionEnum>> horizontalPositionAdapter =
                new ArrayAdapter<MessageContainer<LaunchpadHorizontalPositionEnum>>
                        (activity, android.R.layout.simple_spinner_dropdown_item,
                                MessageContainer.asArray(activity, LaunchpadHorizontalPositionEnum.values()));
        horizontalPositionSpinner.setAdapter(horizontalPositionAdapter);
        horizontalPositionSpinner.setSelection(
                prop.getLaunchpadHorizontalPosition(activity, type).ordinal());
        horizontalPositionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the horizontal position for this pad and, like the width handler, calls
                // `updateTimestamp` for it.
                prop.setLaunchpadHorizontalPosition(activity,
                        horizontalPositionAdapter.getItem(position).getValue(),type);
                LaunchListRepository.getInstance().updateTimestamp(type);



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final Spinner verticalPositionSpinner = (Spinner) activity.findViewById(R.id.spinnerVerticalPosition);
        final ArrayAdapter<MessageContainer<LaunchpadVerticalPositionEnum>> verticalPositionAdapter =
                new ArrayAdapter<MessageContainer<LaunchpadVerticalPositionEnum>>
                        (activity, android.R.layout.simple_spinner_dropdown_item,
                                MessageContainer.asArray(activity, LaunchpadVerticalPositionEnum.values()));
        verticalPositionSpinner.setAdapter(verticalPositionAdapter);
        verticalPositionSpinner.setSelection(
                prop.getLaunchpadVerticalPosition(activity, type).ordinal());
        verticalPositionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the vertical position for this pad and, like the horizontal handler,
                // calls `updateTimestamp` for it.
                prop.setLaunchpadVerticalPosition(activity,
                        verticalPositionAdapter.getItem(position).getValue(),type);
                LaunchListRepository.getInstance().updateTimestamp(type);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleLaunchpadAnimation);
        // Animation is one setting for all pads: neither the getter nor the setter takes `type`,
        // so switching pads leaves the toggle untouched.
        toggle.setChecked(prop.getLaunchpadAnimated());
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A click listener reads the toggle after it has flipped, so `isChecked()` is
                // already the new state.
                prop.setLaunchpadAnimated(activity, toggle.isChecked());
            }
        });
        final Spinner themeSpinner = (Spinner) activity.findViewById(R.id.spinnerLaunchpadTheme);
        final ArrayAdapter<MessageContainer<LaunchpadThemeEnum>> themeAdapter = new
                ArrayAdapter<MessageContainer<LaunchpadThemeEnum>>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                MessageContainer.asArray(activity, LaunchpadThemeEnum.values()));
        themeSpinner.setAdapter(themeAdapter);
        // Theme is per pad and its spinner positions follow `LaunchpadThemeEnum` order.
        themeSpinner.setSelection(prop.getLaunchpadTheme(activity,type).ordinal());
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LaunchpadThemeEnum item = themeAdapter.getItem(position).getValue();
                prop.setLaunchpadTheme(activity, item,type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final Button add = (Button) activity.findViewById(R.id.buttonAddLaunch);
        add.setVisibility(
             itemType == LaunchpadItemTypeEnum.USER_ITEMS ?
                   View.VISIBLE :
                   View.INVISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result listener is registered on `AddLaunchDialog` before the dialog is
                // shown, so the dialog's result goes to this callback; it captures the fragment,
                // so it reads `type` at result time, not at click time.
                AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                    @Override
                    public void onResult(final Launch launch) {
                        // The new launch goes into the repository rather than the adapter; the
                        // adapter is then only told to redraw.
                        LaunchListRepository.getInstance().addLaunch(activity, type, launch);
                        LaunchArrayAdapter adapter = getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                // The dialog id passed to the activity is the enum's ordinal, so the activity must
                // map that same ordinal back to the add dialog.
                activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            }
        });
    }
    /**
     * Every item is tagged with `tlv` as its action view; `onContextItemSelected` uses that tag to
     * know the item came from this menu. Ids 0, 1 and 2 mean add, edit and remove.
     */
    @Override
    public void onCreateContextMenu(
            final ContextMenu menu,
            final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        if (v == tlv) {
            menu.add(0, 0, 0, "Add").setActionView(tlv);
            menu.add(0, 1, 0, "Edit").setActionView(tlv);
            menu.add(0, 2, 0, "Remove").setActionView(tlv);
            AdapterView.AdapterContextMenuInfo adapterMenuInfo
                    = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The position is looked up on the list's own adapter. When no launch is found there,
            // the header falls back to a generic title.
            final Launch menuLaunch = (Launch) tlv.getAdapter().getItem(adapterMenuInfo.position);
            if (menuLaunch != null) {
                menu.setHeaderTitle(menuLaunch.getTitle(getActivity()));
            } else {
                menu.setHeaderTitle("Launch Pad");
            }

        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Items not tagged with `tlv` fall through to the default handling untouched.
        if (item.getActionView() == tlv) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo
                    = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final Launch menuLaunch = (Launch) tlv.getAdapter().getItem(adapterMenuInfo.position);
            if (item.getItemId() == 0) {
                // Add: same flow as the header's add button; the dialog's result is stored for the
                // current pad.
                AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                    @Override
                    public void onResult(final Launch launch) {
                        LaunchListRepository.getInstance().
                                addLaunch(getActivity(), type, launch);
                        LaunchArrayAdapter adapter = getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            } else if (item.getItemId() == 1) {
                // Edit reuses the add dialog. When the pressed row has no launch, or the launch
                // has no type, the result is added as new. Otherwise its fields are copied into
                // the existing launch, which is then saved in place.
                AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                    @Override
                    public void onResult(final Launch launch) {
                        if (menuLaunch == null || menuLaunch.getType() == null) {
                            LaunchListRepository.getInstance().
                                    addLaunch(getActivity(), type, launch);
                        } else {
                            menuLaunch.copy(launch);
                            LaunchListRepository.getInstance().save(getActivity(), type);
                        }
                        LaunchArrayAdapter adapter = getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                getActivity().showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            } else if (item.getItemId() == 2) {
                // Remove goes through the repository with the launch found for the pressed row,
                // then the list redraws.
                LaunchListRepository.getInstance().remove(getActivity(), type, menuLaunch);
                LaunchArrayAdapter adapter = getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
        // The superclass result is returned even when one of these items was handled here.
        return super.onContextItemSelected(item);
    }

    /**
     * Static so that `updateLaunchList` can reach the started fragment without a reference to it;
     * it is null whenever no instance is between `onStart` and `onStop`.
     */
    private static StatusChangeHandler statusChangeHandler;

    @Override
    public void onStart() {
        super.onStart();
        final Activity activity = getActivity();
        // Bound to the main looper, so a refresh requested from any thread runs its adapter update
        // on the UI thread.
        statusChangeHandler = new StatusChangeHandler(activity.getMainLooper());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing it turns later `updateLaunchList` calls into no-ops while the fragment is
        // stopped.
        statusChangeHandler = null;
    }

    /**
     * An inner class, so each handler keeps its fragment and refreshes that fragment's current
     * adapter.
     */
    class StatusChangeHandler extends Handler {
        public static final int LAUNCH_LIST = 0;
        public StatusChangeHandler(final Looper looper) { super(looper); }
        public void handleMessage(final Message msg) {
            if (msg.what == LAUNCH_LIST) {
                // `getAdapter` resolves the list for the current `type` and `itemType`, so the
                // redraw targets whatever is on screen; it may also create and cache that adapter.
                LaunchArrayAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Posts a `LAUNCH_LIST` message instead of touching the adapter directly, so callers off the
     * main thread are queued onto it; it does nothing when the fragment is not started.
     */
    public static void updateLaunchList() {
        if (statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.LAUNCH_LIST);
            statusChangeHandler.sendMessage(msg);
        }
    }
    /**
     * Constant order matters: `USER_ITEMS` is position 0 and `RECENT_APPS` is position 1 in the
     * item-type spinner, and `setSelection(itemType.ordinal())` depends on that.
     */
    public enum LaunchpadItemTypeEnum implements MessageContainer.MessageKey {
        USER_ITEMS(R.string.launchpad_user_items_type),
        RECENT_APPS(R.string.launchpad_recent_apps_type);
        private int messageKey;

        private LaunchpadItemTypeEnum(final int messageKey) {
            this.messageKey = messageKey;
        }

        public int getMessageKey() {
            return messageKey;
        }
    }

    /**
     * Each constant carries its item count, 1 to 8; the spinner shows the values in that order, so
     * ordinal `n` means width `n + 1`.
     */
    public enum LaunchpadWidthEnum {
        ITEM_1(1), ITEM_2(2), ITEM_3(3), ITEM_4(4), ITEM_5(5)
        , ITEM_6(6), ITEM_7(7), ITEM_8(8);

        private int width;
        LaunchpadWidthEnum(final int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            // This text is what the width spinner displays, because its adapter holds the enum
            // constants directly: the count followed by a fixed label.
            return width + " 个条目";
        }

        public int getWidth() {
            return width;
        }

        /**
         * Linear search over the eight constants. For example, `getByWidth(3)` returns `ITEM_3`,
         * while 0 or 9 match none and give null, which callers must handle.
         */
        public static LaunchpadWidthEnum getByWidth(final int w) {
            for (LaunchpadWidthEnum lwe : LaunchpadWidthEnum.values()) {
                if (lwe.getWidth() == w) {
                    return lwe;
                }
            }
            return null;
        }
    }
    /**
     * Spinner positions follow this declaration order, so reordering the constants changes which
     * stored theme each position selects.
     */
    public enum LaunchpadThemeEnum implements MessageContainer.MessageKey {
        DEFAULT(R.string.launchpad_theme_default),
        TRANSPARENT(R.string.launchpad_theme_transparent),
        HOLO_DARK(R.string.launchpad_theme_holo_dark),
        HOLO_LIGHT(R.string.launchpad_theme_holo_light);
        private int messageKey;

        private LaunchpadThemeEnum(final int messageKey) {
            this.messageKey = messageKey;
        }

        public int getMessageKey() {
            return messageKey;
        }
    }


}
