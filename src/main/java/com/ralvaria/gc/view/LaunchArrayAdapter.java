/*
 * Adapter that shows each Launch as a row with its title and a resized icon, using the same row
 * both in place and in drop-down lists.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.List;

public class LaunchArrayAdapter extends ArrayAdapter<Launch> {

	private Activity activity;

	private int rowLayoutId;

	private IconResizer resizer;

	public LaunchArrayAdapter(Activity activity, int resourceId, List<Launch> data) {
		super(activity, resourceId, data);
		this.activity = activity;
		rowLayoutId = resourceId;
		resizer = new IconResizer(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// Reuses the recycled row when one is given; inflates the layout passed to the constructor
		// only when there is none.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(rowLayoutId, parent, false);
		}

		Launch rowData = getItem(position);
		TextView textApp = (TextView) row.findViewById(R.id.label);
		ImageView actionIcon = (ImageView) row.findViewById(R.id.actionIcon);

		// Title and icon are set in separate try blocks, so a failure loading one is logged and
		// the other still shows.
		try {
			textApp.setText(rowData.getTitle(activity));
		} catch (Exception e) {
			SLF.e("LaunchPad setText", e);
		}

		try {
			// The icon passes through IconResizer's thumbnail step before display.
			actionIcon.setImageDrawable(resizer.createIconThumbnail(rowData.getIcon(activity)));
		} catch (Exception e) {
			SLF.e("LaunchPad setIcon", e);
		}

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
