/*
 * Binds gestures to rows of gesture_list_item for an Activity-backed list or spinner, using a
 * GestureImageView to draw each gesture. getView styles group entries as bold header rows with the
 * other widgets hidden and the grabber icon kept invisible. Other entries become full rows with
 * launch title and icon, gesture picture and description. The drop-down list is built by the same
 * code, and each branch resets what the other style changes because rows are recycled.
 */
package com.ralvaria.gc.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.Gesture.GestureType;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Custom adapter to handle displaying grouped Gestures.
 */
public class GestureArrayAdapter extends ArrayAdapter<Gesture> {
	private Activity activity;
	private IconResizer resizer;
	/**
	 * Default name colours from the first inflated row, restored on non-group rows after a
	 * recycled group row has overridden them.
	 */
	private ColorStateList nameColors;

	public GestureArrayAdapter(Activity context, int textViewResourceId, List<Gesture> objects) {
		super(context, textViewResourceId, objects);
		this.activity = context;
		resizer = new IconResizer(context);
	}

	@SuppressWarnings("unused")
	private static List<CustomGesture> sort(List<CustomGesture> objects, final Activity context) {
		Collections.sort(objects, new Comparator<CustomGesture>() {

			@Override
			public int compare(CustomGesture lhs, CustomGesture rhs) {
				return lhs.getActionName(context).compareTo(rhs.getActionName(context));
			}
		});
		return objects;
	}



	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate the view
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.gesture_list_item, parent, false);
			// Set a hard minimum height in pixels
			row.setMinimumHeight(80);
			if (nameColors == null) {
				nameColors = ((TextView) row.findViewById(R.id.textViewGestureName)).getTextColors();
			}
		}

		Gesture data = getItem(position);

		TextView launchTV = (TextView) row.findViewById(R.id.textViewLaunch);

		GestureImageView image = (GestureImageView) row.findViewById(R.id.image_gesture_icon);
		TextView gname = (TextView) row.findViewById(R.id.textViewGestureName);
		TextView gen = (TextView) row.findViewById(R.id.textViewGestureDetails);
		CheckBox enabled = (CheckBox) row.findViewById(R.id.checkBoxGesture);
		ImageView grabber = (ImageView) row.findViewById(R.id.icon);

		if (data.getType() == GestureType.GROUP) {
			enabled.setVisibility(View.GONE);
			launchTV.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			gen.setVisibility(View.GONE);
			// INVISIBLE keeps the grabber's space in the layout, while the other hidden widgets
			// give theirs up.
			grabber.setVisibility(View.INVISIBLE);
			row.setBackgroundColor(activity.getResources().getColor(R.color.divider_panel));
			gname.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
			gname.setTypeface(null, Typeface.BOLD);
		} else {
			enabled.setVisibility(View.VISIBLE);
			row.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
			gname.setTypeface(null, Typeface.NORMAL);
			gname.setTextColor(nameColors);
			grabber.setVisibility(View.VISIBLE);
			gen.setVisibility(View.VISIBLE);
			launchTV.setVisibility(View.VISIBLE);
			// Gestures without a launch get a Launch built from null, so the title and icon calls
			// below still have an object.
			Launch tmpLaunch = null;
			if (data.getLaunch() != null) {
				tmpLaunch = data.getLaunch();
			} else {
				tmpLaunch = new Launch(null);
			}

			// If either call throws, the catch clears both the title and the icon, even when the
			// title had already been set.
			try {
				launchTV.setText(tmpLaunch.getTitle(activity));
				launchTV.setCompoundDrawablesWithIntrinsicBounds(null, resizer.createIconThumbnail(tmpLaunch.getIcon(activity)), null, null);
			} catch (Exception e) {
				// launch title or icon unavailable; row is shown without them
				launchTV.setText("");
				launchTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			image.setVisibility(View.VISIBLE);
			// Removes any drawable left from a recycled row before the gesture is set.
			image.setImageResource(0);
			image.setGestureEnabled(data.isEnabled());
			// Only graphical and path gestures are drawn, each cast to CustomGesture; any other
			// non-group type keeps the cleared image.
			if (data.getType() == GestureType.GRAPHICAL) {
				image.setGesture(((CustomGesture) data).getGraphicalGestureTemplate());
			} else if (data.getType() == GestureType.PATH) {
				image.setGesture(((CustomGesture) data).getGesturePath(), ((CustomGesture) data).getPointCount());
			}
			
			gen.setText(data.getDescription());
		}
		// The name is set for both header and normal rows.
		gname.setText(data.getActionName(activity));

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows reuse getView, so a spinner shows the same header and gesture rows as the
		// list.
		return getView(position, convertView, parent);
	}

}
