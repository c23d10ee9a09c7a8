/*
 * Shows and edits blacklists of launches, with one list for each BlacklistTypeEnum value.
 * onActivityCreated builds one adapter per type from LaunchListRepository, and a spinner chooses
 * which adapter the list view shows. It also wires an add button, a context menu and a
 * notification toggle. Adds and removes go to the repository under the type selected in the
 * spinner at that moment, and then the adapter being shown is told its data changed. An add works
 * by registering a result listener on AddLaunchDialog before the activity's add-application dialog
 * is shown.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.gc.blacklist.BlacklistTypeEnum;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;

import java.util.HashMap;
import java.util.Map;

public class BlacklistFragment extends Fragment {

    /**
     * Keyed by blacklist type and filled once in onActivityCreated; a spinner change swaps
     * adapters and does not reload from the repository.
     */
    private Map<BlacklistTypeEnum, LaunchArrayAdapter> adapterMap;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_blacklist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        final PropertiesRepository prop = PropertiesRepository.getInstance(activity);

        final ListView blacklistView = (ListView) activity
                .findViewById(R.id.blacklistView);

        registerForContextMenu(blacklistView);

        adapterMap = new HashMap<BlacklistTypeEnum, LaunchArrayAdapter>();

        // An adapter is made for every value of BlacklistTypeEnum, whether or not the spinner
        // lists that value.
        for (BlacklistTypeEnum type : BlacklistTypeEnum.values()) {

            LaunchArrayAdapter adapter = new LaunchArrayAdapter(activity,
                    R.layout.launch_list_row,
                    LaunchListRepository.getInstance().getLaunchList(activity,
                            type));

            adapterMap.put(type, adapter);
        }

        final Spinner spinnerBlacklistType = (Spinner) activity
                .findViewById(R.id.spinnerBlacklistType);

        // Each spinner entry wraps a type with its display text; getValue on the selected entry
        // gives back the type used as the adapterMap key.
        ArrayAdapter<MessageContainer<BlacklistTypeEnum>> adapter = new ArrayAdapter<MessageContainer<BlacklistTypeEnum>>(
                activity, android.R.layout.simple_spinner_item,
                MessageContainer.asArrayVisibleOnly(getActivity(), BlacklistTypeEnum.values()));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerBlacklistType.setAdapter(adapter);

        spinnerBlacklistType
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        MessageContainer<BlacklistTypeEnum> listType = (MessageContainer<BlacklistTypeEnum>) spinnerBlacklistType
                                .getSelectedItem();

                        // The selected entry's type selects the adapter, so the list view shows
                        // that type's launches.
                        blacklistView.setAdapter(BlacklistFragment.this.adapterMap.get(listType
                                .getValue()));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing.
                    }
                });

        // Shows the first type's list until the spinner reports a selection.
        blacklistView.setAdapter(adapterMap.get(BlacklistTypeEnum.values()[0]));

        Button addButton = (Button) activity
                .findViewById(R.id.buttonAddBlacklistItem);

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // AddLaunchDialog keeps this listener and calls it with the chosen launch, so it
                // must be set before the dialog is shown below.
                AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {

                    @Override
                    public void onAddLaunchResult(Launch launch) {

                        try {

                            // The type is read from the spinner when the result arrives, not when
                            // the button was pressed, so the launch goes to whichever list is
                            // selected then.
                            Spinner spinnerBlacklistType = (Spinner) getActivity()
                                    .findViewById(R.id.spinnerBlacklistType);

                            MessageContainer<BlacklistTypeEnum> listType = (MessageContainer<BlacklistTypeEnum>) spinnerBlacklistType
                                    .getSelectedItem();

                            LaunchListRepository.getInstance().addLaunch(
                                    getActivity(), listType.getValue(), launch);

                            ((LaunchArrayAdapter) blacklistView.getAdapter())
                                    .notifyDataSetChanged();

                        } catch (Exception e) {
                            // Any failure while adding, for example no selected spinner entry, is
                            // logged and not rethrown.
                            SLF.e("onResult", e);
                        }
                    }
                });

                // The dialog id is the enum ordinal, handed to the hosting activity's managed
                // dialogs.
                getActivity().showDialog(
                        DialogEnum.ADD_APPLICATION_DIALOG.ordinal());
            }
        });

        final ToggleButton toggle = (ToggleButton) activity.findViewById(
                R.id.toggleBlacklistNotification);

        // The toggle starts from the stored preference, and each click writes the new checked
        // state back.
        toggle.setChecked(prop.getShowBlacklistNotification());

        toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                prop.setShowBlacklistNotification(activity, toggle.isChecked());
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        try {

            final ListView blacklistView = (ListView) getActivity()
                    .findViewById(R.id.blacklistView);

            // Items are added only for a long press on the blacklist view that carries position
            // info; other views go straight to super.
            if (v == blacklistView && blacklistView != null && blacklistView.getAdapter() != null
                    && menuInfo != null) {

                // Item ids 0 and 1 are the values onContextItemSelected checks, and the list view
                // is attached as the action view so that handler can tell these items from those
                // of other menus.
                menu.add(0, 0, 0, "Add").setActionView(blacklistView);
                menu.add(0, 1, 0, "Remove").setActionView(blacklistView);

                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

                // The header shows the pressed launch's title, and falls back to a fixed label
                // when the adapter has no item there.
                Launch menuLaunch = (Launch) blacklistView.getAdapter().getItem(
                        info.position);

                if (menuLaunch != null) {
                    menu.setHeaderTitle(menuLaunch.getTitle(getActivity()));
                } else {
                    menu.setHeaderTitle("Blacklist");
                }
            }

        } catch (Exception e) {
            // Errors are logged, and super still runs below.
            SLF.e("BlacklistFragment.onCreateContextMenu", e);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final ListView blacklistView = (ListView) getActivity().findViewById(R.id.blacklistView);

        // An identity check against the list view, so items from menus built for other views are
        // passed to super unhandled.
        if (item.getActionView() == blacklistView) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();

            // Resolved before branching; only the remove branch uses it.
            Launch menuLaunch = (Launch) blacklistView.getAdapter().getItem(
                    info.position);

            // Same flow as the add button, but without the try/catch around the repository call.
            if (item.getItemId() == 0) {

                AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {

                    @Override
                    public void onAddLaunchResult(Launch launch) {

                        Spinner spinnerBlacklistType = (Spinner) getActivity()
                                .findViewById(R.id.spinnerBlacklistType);

                        MessageContainer<BlacklistTypeEnum> listType = (MessageContainer<BlacklistTypeEnum>) spinnerBlacklistType
                                .getSelectedItem();

                        LaunchListRepository.getInstance().addLaunch(
                                getActivity(), listType.getValue(), launch);

                        ((LaunchArrayAdapter) blacklistView.getAdapter()).notifyDataSetChanged();
                    }
                });

                getActivity().showDialog(
                        DialogEnum.ADD_APPLICATION_DIALOG.ordinal());

            } else if (item.getItemId() == 1) {

                Spinner spinnerBlacklistType = (Spinner) getActivity().findViewById(
                        R.id.spinnerBlacklistType);

                MessageContainer<BlacklistTypeEnum> listType = (MessageContainer<BlacklistTypeEnum>) spinnerBlacklistType
                        .getSelectedItem();

                // Removes the pressed launch from the list of the type selected now, then redraws
                // the adapter being shown.
                LaunchListRepository.getInstance().remove(getActivity(),
                        listType.getValue(), menuLaunch);

                ((LaunchArrayAdapter) blacklistView.getAdapter()).notifyDataSetChanged();
            }
        }

        return super.onContextItemSelected(item);
    }
}
