/*
 * Lists the activities that handle ACTION_CREATE_SHORTCUT, sorted by label, in the add-launch
 * dialog, and turns the chosen one into a shortcut Launch. Clicking a row starts that activity for
 * a result through the dialog fragment. onActivityResult then reads the returned shortcut intent,
 * name and icon extras, builds a SHORTCUT Launch, passes it to the dialog and dismisses it.
 * selectedShortcut carries the clicked entry between those two calls and serves as the last
 * fallback for the icon.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.OnResultEnum;
import com.ralvaria.gc.util.ActivityResultReceiver;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddShortcutArrayAdapter extends ArrayAdapter<ResolveInfo> implements ClickableAdapter, ActivityResultReceiver {

    private Activity activity;
    private AddLaunchDialogFragment dialog;

    /**
     * Set in onItemClick and read in onActivityResult, where setShorcut uses its icon when the
     * result carries none.
     */
    private ResolveInfo selectedShortcut;

    public AddShortcutArrayAdapter(AddLaunchDialogFragment _dialog) {
        // The list comes from a static helper because the super call must come first and cannot
        // use instance state.
        super(_dialog.getActivity(), android.R.layout.simple_spinner_item, getApplicationList(_dialog.getActivity()));
        activity = _dialog.getActivity();
        dialog = _dialog;
    }

    /**
     * Sorts case-insensitively by label; each comparison loads both labels again from
     * PackageManager.
     */
    private static List<ResolveInfo> getApplicationList(final Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        Collections.sort(list, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String label1 = getLabel(lhs, context).toString();
                String label2 = getLabel(rhs, context).toString();
                return label1.compareToIgnoreCase(label2);
            }
        });
        return list;
    }

    /**
     * Reuses convertView when given; a null item shows a platform frame in place of an app icon.
     */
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
        if (appResolveInfo != null) {
            image.setImageDrawable(resizer.createIconThumbnail(appResolveInfo.loadIcon(activity.getPackageManager())));
        } else {
            image.setImageResource(android.R.drawable.alert_dark_frame);
        }

        return row;
    }


    /**
     * A null info gets a fixed placeholder, and a null label falls back to the activity class
     * name.
     */
    private static CharSequence getLabel(ResolveInfo info, Context context) {
        CharSequence label;
        if (info == null) {
            label = "<空>";
        } else {
            label = info.loadLabel(context.getPackageManager());
            if (label == null) {
                label = info.activityInfo.name;
            }
        }
        return label;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo rowData = getItem(position);
        // Kept so that onActivityResult can use this activity's icon as the fallback.
        selectedShortcut = rowData;

        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        shortcutIntent.setClassName(rowData.activityInfo.packageName, rowData.activityInfo.name);

        // The request code is the ordinal of CREATE_SHORTCUT. Started from the dialog fragment,
        // so the activity hands the result to AddLaunchDialogFragment.onActivityResult.
        dialog.startActivityForResult(shortcutIntent, getActivityResultId());
    }

    @Override
    public int getActivityResultId() {
        return OnResultEnum.CREATE_SHORTCUT.ordinal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the dialog open and adds nothing; requestCode is not
        // checked.
        if (resultCode == Activity.RESULT_OK) {
            Intent shortcut = data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
            Intent.ShortcutIconResource icon = (Intent.ShortcutIconResource) data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            Bitmap iconBitmap = null;
            // The bitmap extra is read only when there is no icon resource, the same order
            // setShorcut applies.
            if (icon == null) {
                iconBitmap = (Bitmap) data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON);
            }
            String title = data.getExtras().getString(Intent.EXTRA_SHORTCUT_NAME);

            Launch launch = new Launch(LaunchTypeEnum.SHORTCUT);
            launch.setShorcut(activity, selectedShortcut, title, shortcut, icon, iconBitmap);

            dialog.onAddLaunchResult(launch);
            dialog.dismiss();
        }

    }

    @Override
    public void onBack(DialogFragment dialog, AdapterManager adapterManager) {
        // The dialog argument is not used; only the manager's launch type is reset.
        adapterManager.setLaunchType(null);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getText(R.string.title_add_shortcut);
    }

}
