/*
 * List adapter for installed activities given as ResolveInfo, with each row showing a label and a
 * resized icon. The constructor sorts the passed list in place by label before the base adapter
 * receives it, and the drop-down reuses the normal row view.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> {
	private Activity activity;

	public ApplicationArrayAdapter(Activity activity, int textViewResourceId, List<ResolveInfo> appList) {
		// sort reorders and returns the caller's own list, so the caller sees the new order too.
		super(activity, textViewResourceId, sort(appList, activity));
		this.activity = activity;
	}

	private static List<ResolveInfo> sort(List<ResolveInfo> appList, final Activity activity) {
		Collections.sort(appList, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo arg0, ResolveInfo arg1) {
				// String.compareTo is case-sensitive and compares char codes, so "Zoo" sorts
				// before "apple" because uppercase letters have lower codes.
				return getLabel(arg0, activity).toString().compareTo(getLabel(arg1, activity).toString());
			}
		});

		return appList;
	}

	private static CharSequence getLabel(ResolveInfo app, Activity activity) {
		final CharSequence name;
		// A null entry gets "<empty>", and a null label falls back to the activity class name from
		// activityInfo.
		if (app == null) {
			name = "<empty>";
		} else {
			name = app.loadLabel(activity.getPackageManager());

			if (name == null) {
				return app.activityInfo.name;
			}
		}
		return name;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses the recycled row when given and inflates application_list only for new rows.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.application_list, parent, false);
		}
		ResolveInfo appResolveInfo = getItem(position);

		TextView listItem = (TextView) row.findViewById(R.id.text_app_name);
		listItem.setText(getLabel(appResolveInfo, activity));

		final IconResizer iconResizer = new IconResizer(activity);
		ImageView img = ((ImageView) row.findViewById(R.id.image_app_icon));
		// A null entry shows a framework alert frame drawable instead of a scaled app icon.
		if (appResolveInfo != null) {
			img.setImageDrawable(iconResizer.createIconThumbnail(appResolveInfo.loadIcon(activity.getPackageManager())));
		} else {
			img.setImageResource(android.R.drawable.alert_dark_frame);
		}
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
