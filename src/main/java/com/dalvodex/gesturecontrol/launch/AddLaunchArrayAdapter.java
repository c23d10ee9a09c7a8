/*
 * Builds the top level of the add-launch dialog, with one row per launch type showing its title
 * and a fixed icon. Choosing EMPTY finishes at once with an empty launch. Any other type is passed
 * to the AdapterManager, and the dialog stays open. Back closes the dialog because there is no
 * level above this one. The SHORTCUT and APPLICATION rows can be left out when the adapter is
 * built.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddLaunchArrayAdapter extends ArrayAdapter<LaunchTypeEnum>
        implements ClickableAdapter {

    private Activity activity;
    private AdapterManager manager;
    private AddLaunchDialog dialog;

    public AddLaunchArrayAdapter(Activity activity, AddLaunchDialog dialog,
                                 AdapterManager manager, boolean hideApplications) {
        super(activity, android.R.layout.simple_spinner_item, getItems(hideApplications));
        this.activity = activity;
        this.manager = manager;
        this.dialog = dialog;
    }

    private static List<LaunchTypeEnum> getItems(boolean hideApplications) {
        // The values are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and remove on it would throw UnsupportedOperationException. Row order follows the
        // enum's declaration order.
        List<LaunchTypeEnum> items = new ArrayList<LaunchTypeEnum>(Arrays.asList(LaunchTypeEnum.values()));
        if (hideApplications) {
            items.remove(LaunchTypeEnum.SHORTCUT);
            items.remove(LaunchTypeEnum.APPLICATION);
        }
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.add_launch_row, parent, false);
        }
        LaunchTypeEnum rowData = getItem(position);

        TextView text = (TextView) row.findViewById(R.id.label);
        text.setText(rowData.getTitle());

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // Each type with a case gets its own drawable, and other types set no image here.
        switch (rowData) {
            case LAUNCHPAD:
                icon.setImageResource(R.drawable.ic_launchpad);
                break;
            case ACTION:
                icon.setImageResource(R.drawable.ic_actions);
                break;
            case SHORTCUT:
                icon.setImageResource(R.drawable.ic_shortcuts);
                break;
            case APPLICATION:
                icon.setImageResource(R.drawable.ic_applications);
                break;
            default:
                break;
        }

        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LaunchTypeEnum rowData = getItem(position);
        // EMPTY needs no further choice, so it becomes the result directly and ends the dialog.
        if (rowData == LaunchTypeEnum.EMPTY) {
            Launch launch = new Launch(LaunchTypeEnum.EMPTY);
            dialog.setResult(launch);
            dialog.dismiss();
        } else {
            // Every other type goes to the manager instead of producing a result, so no launch is
            // returned yet.
            manager.setLaunchType(rowData);
        }
    }

    @Override
    public void onBack(Dialog dialog, AdapterManager manager) {
        // This is the first level, so back closes the dialog instead of asking the manager for a
        // previous level.
        dialog.dismiss();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.title_add_launch);
    }
}
