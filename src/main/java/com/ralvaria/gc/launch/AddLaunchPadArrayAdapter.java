/*
 * Shows one row per LaunchpadTypeEnum value in the add-launch dialog and turns a pick into a
 * launch. getView fills a reused or newly inflated add_launch_row with the type's label and a
 * shared icon. onItemClick builds a LAUNCHPAD Launch holding the chosen type, hands it to the
 * owning AddLaunchDialogFragment and closes the dialog. onBack goes through the AdapterManager
 * back to the top-level launch type list.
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

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

/**
 * One row per LaunchpadTypeEnum value. Picking one returns a LAUNCHPAD launch and closes the
 * dialog.
 */
public class AddLaunchPadArrayAdapter extends ArrayAdapter<LaunchpadTypeEnum>
        implements ClickableAdapter {

    private Activity activity;
    private AddLaunchDialogFragment dialog;

    public AddLaunchPadArrayAdapter(AddLaunchDialogFragment dialog) {
        // values() returns the constants in declaration order, so a row's position equals the
        // constant's ordinal; the list is fixed when the adapter is built.
        super(dialog.getActivity(), android.R.layout.simple_spinner_item, LaunchpadTypeEnum.values());
        this.activity = dialog.getActivity();
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is only rebound, so every view it holds must be set below on each call,
        // including clearing the right-hand drawable.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.add_launch_row, parent, false);
        }
        LaunchpadTypeEnum rowData = getItem(position);

        // A new IconResizer is created on every bind, so the thumbnail is rescaled each time a row
        // scrolls into view.
        IconResizer resizer = new IconResizer(activity);

        TextView text = (TextView) row.findViewById(R.id.label);

        // The label comes from the string resource named by getMessageKey.
        text.setText(activity.getString(rowData.getMessageKey()));

        if (!isEnabled(position)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_launchpad, 0);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // Every row shows the same ic_launchpad icon, scaled by IconResizer.
        icon.setImageDrawable(resizer.createIconThumbnail(activity.getResources().getDrawable(R.drawable.ic_launchpad)));

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every launchpad type is selectable, whatever the SDK level.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LaunchpadTypeEnum rowData = getItem(position);

        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        // The chosen enum constant itself is stored, not the row position.
        launch.setLaunchpadPosition(rowData);
        // The result reaches the fragment before dismiss closes it, so the pick is reported before
        // the list goes away.
        dialog.onAddLaunchResult(launch);
        dialog.dismiss();
    }

    @Override
    public void onBack(DialogFragment dialog, AdapterManager manager) {
        // Back returns to the top-level launch type list.
        manager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.title_add_launchpad);
    }
}
