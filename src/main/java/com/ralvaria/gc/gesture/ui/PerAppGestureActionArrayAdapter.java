/*
 * Shows apps in a list where each row carries an app's label and icon plus a second icon for the
 * action a CustomGesture assigns to that app. getApplicationList gathers launcher and home
 * activities and sorts them by label. getView draws each row, taking label and icon from resources
 * for entries marked "local" and from the PackageManager otherwise. The action icon comes from the
 * gesture's general launch for the "_default" package and from its per-app map for every other
 * package.
 */
package com.ralvaria.gc.gesture.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PerAppGestureActionArrayAdapter extends ArrayAdapter<ResolveInfo> {

    private Context context;

    private CustomGesture gesture;

    public PerAppGestureActionArrayAdapter(Context context,
                                           List<ResolveInfo> values, CustomGesture gesture) {
        super(context, android.R.layout.simple_spinner_item, values);
        this.context = context;
        this.gesture = gesture;
    }

    /**
     * Launcher activities come first and home activities are appended, then the combined list is
     * sorted; nothing removes an activity returned by both queries, so such an activity would
     * appear twice.
     */
    public static List<ResolveInfo> getApplicationList(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(mainIntent, 0);


        // add home applications
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        result.addAll(context.getPackageManager().queryIntentActivities(homeIntent, 0));

        return sort(result, context);
    }

    /**
     * Sorts the given list in place and returns that same list; each comparison loads both labels
     * through the PackageManager, and an entry without a label sorts by its activity class name.
     */
    private static List<ResolveInfo> sort(List<ResolveInfo> data, final Context context) {
        Collections.sort(data, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo o1, ResolveInfo o2) {
                return getLabel(o1, context).toString().compareToIgnoreCase(getLabel(o2, context).toString());
            }
        });
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // A recycled row may arrive here, so every view set below is set on every path, or a
        // previous row's text, icon or visibility would remain.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.perapp_row, parent, false);
        }

        ResolveInfo appResolveInfo = getItem(position);

        TextView listItem = (TextView) row.findViewById(R.id.label);
        ImageView image = (ImageView) row.findViewById(R.id.icon);

        // special section
        if (appResolveInfo.resolvePackageName != null && appResolveInfo.resolvePackageName.equals("local")) {

            // For "local" entries, labelRes holds a string resource id and icon holds a drawable
            // id, set by whoever builds the entry, so no package lookup happens.
            listItem.setText(appResolveInfo.labelRes);

            image.setImageResource(appResolveInfo.icon);
        } else {
            listItem.setText(getLabel(appResolveInfo, context));
            image.setImageDrawable(appResolveInfo.loadIcon(context.getPackageManager()));
        }


        ImageView actionImage = (ImageView) row.findViewById(R.id.icon2);
        String packageName = appResolveInfo.activityInfo.packageName;

        Launch launch;
        // Only "_default" reads the gesture's general launch; other pseudo packages such as
        // "_lockscreen" are keys in the per-app map like real package names.
        if (packageName.equals("_default")) {
            launch = gesture.getLaunch();
        }
        else {
            launch = gesture.getPerAppActionMap().get(packageName);
        }

        if (launch != null) {
            actionImage.setVisibility(View.VISIBLE);

            // An EMPTY launch is still a stored entry, so it shows the remove icon instead of
            // being hidden like a missing one.
            if (launch.getType() == LaunchTypeEnum.EMPTY) {
                actionImage.setImageResource(R.drawable.ic_remove_action);
            }
            else {
                actionImage.setImageDrawable(launch.getIcon(context));
            }
        }
        else {
            // INVISIBLE rather than GONE, so the icon keeps its layout space and rows line up with
            // or without an action.
            actionImage.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    /**
     * Returns "<empty>" for a null entry, and the activity class name when the label loads as
     * null.
     */
    private static CharSequence getLabel(ResolveInfo info, Context context) {

        CharSequence label;
        if (info == null) {
            label = "<empty>";
        } else {
            label = info.loadLabel(context.getPackageManager());
            if (label == null) {
                label = info.activityInfo.name;
            }
        }
        return label;
    }
}
