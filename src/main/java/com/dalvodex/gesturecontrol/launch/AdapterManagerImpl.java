/*
 * Switches the add-launch dialog's list among adapters chosen by LaunchTypeEnum, building each
 * adapter lazily on its first request and reusing it afterwards. setListAdapter installs the
 * chosen adapter on the list and titles the dialog from it. The launch and action-group adapters
 * receive this manager, and the two-argument setLaunchType shows one group's actions through a
 * single reused AddActionArrayAdapter.
 */
package com.dalvodex.gesturecontrol.launch;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class AdapterManagerImpl implements AdapterManager {

    private AdapterView<ListAdapter> list;
    private AddLaunchDialog dialog;
    /**
     * Handed only to the application adapter, when it is created.
     */
    private boolean includeHomeApp;

    private AddLaunchPadArrayAdapter launchpadAdapter;
    private AddActionGroupArrayAdapter actionGroupAdapter;
    private AddActionArrayAdapter actionAdapter;
    private AddShortcutArrayAdapter shortcutAdapter;
    private AddApplicationArrayAdapter applicationAdapter;
    private AddLaunchArrayAdapter launchAdapter;

    /**
     * Read only when the launch adapter is first built, so it must be set before then to take
     * effect.
     */
    private boolean hideApplications;

    public AdapterManagerImpl(AddLaunchDialog dialog, AdapterView<ListAdapter> list, boolean includeHomeApp) {
        this.list = list;
        this.dialog = dialog;
        this.includeHomeApp = includeHomeApp;
    }

    /**
     * Null and every type without its own case both yield the same launch adapter; repeated calls
     * for one type return the same instance.
     */
    public ListAdapter getAdapter(LaunchTypeEnum launchType) {
        ListAdapter adapter;
        if (launchType == null) {
            if (launchAdapter == null) {
                launchAdapter = new AddLaunchArrayAdapter(dialog.getOwnerActivity(), dialog, this,
                        hideApplications);
            }
            adapter = launchAdapter;

        } else {
            switch (launchType) {
                case LAUNCHPAD:
                    if (launchpadAdapter == null) {
                        launchpadAdapter = new AddLaunchPadArrayAdapter(dialog.getOwnerActivity(), dialog);
                    }
                    adapter = launchpadAdapter;
                    break;

                case ACTION:
                    if (actionGroupAdapter == null) {
                        actionGroupAdapter = new AddActionGroupArrayAdapter(dialog.getOwnerActivity(), this);
                    }
                    adapter = actionGroupAdapter;
                    break;

                case SHORTCUT:
                    if (shortcutAdapter == null) {
                        shortcutAdapter = new AddShortcutArrayAdapter(dialog.getOwnerActivity(), dialog);
                    }
                    adapter = shortcutAdapter;
                    break;

                case APPLICATION:
                    if (applicationAdapter == null) {
                        applicationAdapter = new AddApplicationArrayAdapter(dialog.getOwnerActivity(), dialog,
                                includeHomeApp);
                    }
                    adapter = applicationAdapter;
                    break;

                default:
                    if (launchAdapter == null) {
                        launchAdapter = new AddLaunchArrayAdapter(dialog.getOwnerActivity(), dialog, this,
                                hideApplications);
                    }
                    adapter = launchAdapter;
            }
        }

        return adapter;
    }

    @Override
    public void setLaunchType(LaunchTypeEnum launchType) {
        setListAdapter(getAdapter(launchType));
    }

    @Override
    public void setLaunchType(LaunchTypeEnum action, ActionGroupEnum actionGroup) {
        if (actionAdapter == null) {
            actionAdapter = new AddActionArrayAdapter(dialog.getOwnerActivity(), dialog, actionGroup,
                    new ArrayList<>());
        } else {
            actionAdapter.setActionGoup(actionGroup);
        }
        setListAdapter(actionAdapter);
    }

    public void setListAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
        // Every adapter must implement ClickableAdapter, otherwise this cast throws
        // ClassCastException; the title comes from the adapter just installed.
        dialog.setTitle(((ClickableAdapter) adapter).getTitle(dialog.getContext()));
    }

    /**
     * Has no effect on a launch adapter that getAdapter has already built.
     */
    public void setHideApplications(boolean hideApplications) {
        this.hideApplications = hideApplications;
    }

}
