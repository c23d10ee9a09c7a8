/*
 * Lists installed apps for the add-launch dialog. It queries the package manager for launcher
 * activities, can add home-screen activities, and sorts everything by label, ignoring case. Each
 * row shows the label and the icon loaded from the package manager. A click builds an APPLICATION
 * launch from the chosen entry, hands it to the dialog fragment and dismisses the fragment. Back
 * sets the manager's launch type to null.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddApplicationArrayAdapter extends ArrayAdapter<ResolveInfo>
        implements ClickableAdapter {

    private AddLaunchDialogFragment dialog;
    private boolean includeHomeApp;
    private Activity activity;

    public AddApplicationArrayAdapter(AddLaunchDialogFragment dialog,
                                      boolean includeHomeApp) {
        super(dialog.getActivity(), android.R.layout.simple_spinner_item,
                getApplicationList(dialog.getActivity(), includeHomeApp));
        this.activity = dialog.getActivity();
        this.dialog = dialog;
        this.includeHomeApp = includeHomeApp;
    }

    private static List<ResolveInfo> getApplicationList(final Context context, boolean includeHomeApp) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // With flags 0 no extra query options are applied, and each ResolveInfo describes one
        // activity that answers the launcher intent.
        List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        if (includeHomeApp) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // Home results are appended as they are, so an activity that matches both intents is
            // listed twice.
            result.addAll(context.getPackageManager().queryIntentActivities(homeIntent, 0));
        }

        return sort(result, context);
    }

    private static List<ResolveInfo> sort(List<ResolveInfo> data, final Context context) {
        Collections.sort(data, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo arg0, ResolveInfo arg1) {
                // Labels are loaded inside every comparison rather than cached, so sorting n apps
                // calls getLabel on the order of n log n times. Case is ignored, so "camera" sorts
                // before "Clock".
                return getLabel(arg0, context).toString().compareToIgnoreCase(getLabel(arg1, context).toString());
            }
        });
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.add_launch_row, parent, false);
        }
        ResolveInfo appResolveInfo = getItem(position);

        TextView listItem = (TextView) row.findViewById(R.id.label);
        listItem.setText(getLabel(appResolveInfo, activity));

        IconResizer resizer = new IconResizer(activity);
        ImageView image = (ImageView) row.findViewById(R.id.icon);
        // A null entry gets a built-in frame drawable instead of an icon, to match the placeholder
        // text that getLabel gives it.
        if (appResolveInfo != null) {
            image.setImageDrawable(resizer.createIconThumbnail(appResolveInfo.loadIcon(activity.getPackageManager())));
        } else {
            image.setImageResource(android.R.drawable.alert_dark_frame);
        }

        return row;
    }

    private static CharSequence getLabel(ResolveInfo info, Context context) {
        CharSequence label;
        if (info == null) {
            // A null entry gets a fixed placeholder label, so both the row and the sort comparator
            // still have text to show and compare.
            label = "<\u7a7a>";
        } else {
            label = info.loadLabel(context.getPackageManager());
            // If the package manager gives no label, the activity's class name is used instead.
            if (label == null) {
                label = info.activityInfo.name;
            }
        }
        return label;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ResolveInfo rowData = getItem(position);

        Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
        launch.setApplication(activity, rowData);
        // The launch is handed to the fragment before it is dismissed, so the result is delivered
        // while the fragment is still showing.
        dialog.onAddLaunchResult(launch);
        dialog.dismiss();
    }

    @Override
    public void onBack(DialogFragment dialog, AdapterManager manager) {
        manager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.title_add_application);
    }
}
