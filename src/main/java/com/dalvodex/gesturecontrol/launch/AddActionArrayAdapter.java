/*
 * Fills a dialog list with the actions of one action group, each row showing a title and a resized
 * icon. The list passed in is cleared and refilled in place, and that same object backs the
 * adapter, so the caller's list and the rows stay in step. Actions that need a newer SDK than the
 * device reports are flagged and disabled. A click on a row hands an ACTION launch to the dialog
 * and closes it, and back returns to the action level.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.view.IconResizer;

import java.util.List;

public class AddActionArrayAdapter extends ArrayAdapter<ActionEnum> implements
        ClickableAdapter {

    private AddLaunchDialog dialog;
    private List<ActionEnum> items;
    private ActionGroupEnum actionGroup;
    private Activity activity;

    /**
     * The static getItems runs before super, so the list already holds the group's actions when it
     * becomes the adapter's data.
     */
    public AddActionArrayAdapter(Activity activity, AddLaunchDialog dialog, ActionGroupEnum actionGroup, List<ActionEnum> items) {
        super(activity, android.R.layout.simple_spinner_item, getItems(activity, items, actionGroup));
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
        this.actionGroup = actionGroup;
    }

    private static List<ActionEnum> getItems(Context context, List<ActionEnum> items, ActionGroupEnum actionGroup) {
        items.clear();
        items.addAll(actionGroup.getActions(context));
        return items;
    }

    /**
     * Replaces the contents of the shared list rather than the list itself, so the adapter keeps
     * the same backing object.
     */
    public void setActionGoup(ActionGroupEnum actionGroup) {
        getItems(activity, this.items, actionGroup);
        this.actionGroup = actionGroup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.add_launch_row, parent, false);
        }
        ActionEnum rowData = getItem(position);

        IconResizer resizer = new IconResizer(activity);
        TextView text = (TextView) row.findViewById(R.id.label);
        text.setText(rowData.getTitle());
        // Disabled rows get a warning icon at the right end, and enabled rows clear it because a
        // recycled row may still carry one.
        if (!isEnabled(position)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    android.R.drawable.ic_dialog_alert, 0);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        icon.setImageDrawable(resizer.createIconThumbnail(activity.getResources().getDrawable(rowData.getIcon())));

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        ActionEnum rowData = getItem(position);
        // An action with min SDK 16 on a device reporting 14 gives 16 <= 14, which is false, so
        // the row is disabled.
        return rowData.getMinSdk() <= VersionUtil.getSdk();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ActionEnum rowData = getItem(position);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(rowData);
        dialog.setResult(launch);
        dialog.dismiss();
    }

    @Override
    public void onBack(Dialog dialog, AdapterManager manager) {
        manager.setLaunchType(LaunchTypeEnum.ACTION);
    }

    @Override
    public CharSequence getTitle(Context context) {
        // The count comes from the shared list, so a group with 5 actions gives its title followed
        // by " (5)".
        return context.getText(actionGroup.getTitle()) + " (" + items.size() + ")";
    }
}
