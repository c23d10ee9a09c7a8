/*
 * Lists the available action groups as dialog rows. Each row shows the group's title, the number
 * of actions it holds and a resized icon. A click passes the ACTION type together with the chosen
 * group to the AdapterManager. Back sets the manager's launch type to null.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

public class AddActionGroupArrayAdapter extends ArrayAdapter<ActionGroupEnum> implements
        ClickableAdapter {

    private AdapterManager manager;
    private Activity activity;

    public AddActionGroupArrayAdapter(AddLaunchDialogFragment dialog, AdapterManager manager) {
        // getGroups leaves out the groups that MainApplication hides for this version.
        super(dialog.getActivity(), android.R.layout.simple_spinner_item, ActionGroupEnum.getGroups());
        // The activity is kept for inflating rows, reading strings and loading drawables while
        // rows are bound.
        this.activity = dialog.getActivity();
        this.manager = manager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.add_launch_row, parent, false);
        }
        ActionGroupEnum rowData = getItem(position);

        IconResizer resizer = new IconResizer(activity);
        TextView text = (TextView) row.findViewById(R.id.label);
        // The count is recomputed from getActions each time a row is bound, so a group with 3
        // actions shows its title followed by " (3)".
        text.setText(activity.getString(rowData.getTitle()) + " (" + rowData.getActions(activity).size() + ")");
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Unlike the other lists, the click passes the selected group as well as the type.
        manager.setLaunchType(LaunchTypeEnum.ACTION, getItem(position));
    }

    @Override
    public void onBack(DialogFragment dialog, AdapterManager manager) {
        // Null leaves this group level, so the dialog stays open without a result.
        manager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.title_add_action_group);
    }
}
