/*
 * Lists resolved activities, each as a row with a label and an icon thumbnail. The constructor
 * sorts the given list in place by label before handing it to ArrayAdapter, so the caller's list
 * is reordered too. Labels come from the package manager and fall back to the activity class name.
 * The same row layout is used for the drop-down.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> {

	private Activity activity;

	public ApplicationArrayAdapter(Activity activity, int resourceId,
			List<ResolveInfo> objects) {

		super(activity, resourceId, sort(objects, activity));

		this.activity = activity;
	}

	private static List<ResolveInfo> sort(List<ResolveInfo> data,
			final Activity activity) {
		Collections.sort(data, new Comparator<ResolveInfo>() {

			public int compare(ResolveInfo e1, ResolveInfo e2) {
				// String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
				return getLabel(e1, activity).toString().compareTo(
						getLabel(e2, activity).toString());
			}
		});

		return data;
	}

	private static CharSequence getLabel(ResolveInfo info, Activity activity) {
		CharSequence label;

		// A null entry shows as "<empty>" with the dark alert frame as its icon.
		if (info == null) {
			label = "<empty>";
		} else {
			//first try "normal label".
			label = info.loadLabel(activity.getPackageManager());
			
			if (label == null) {
				label = info.activityInfo.name;
			}
		}

		return label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// A recycled row is reused and only new rows are inflated; label and icon are set every
		// time, so no old values remain.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.application_list, parent, false);
		}

		ResolveInfo appResolveInfo = getItem(position);

		TextView listItem = (TextView) row.findViewById(R.id.text_app_name);
		listItem.setText(getLabel(appResolveInfo, activity));

		// Each call scales the package icon to a thumbnail with IconResizer.
		IconResizer resizer = new IconResizer(activity);

		ImageView image = (ImageView) row.findViewById(R.id.image_app_icon);
		if (appResolveInfo != null) {
			image.setImageDrawable(resizer.createIconThumbnail(appResolveInfo
					.loadIcon(activity.getPackageManager())));
		} else {
			image.setImageResource(android.R.drawable.alert_dark_frame);
		}

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
