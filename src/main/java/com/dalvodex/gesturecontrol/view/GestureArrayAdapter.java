/*
 * Binds Gesture items to gesture_list_item rows for a list or a dropdown. GROUP entries show as
 * bold header bars on the divider colour, with the other widgets hidden. Other entries show a
 * checkbox, the grabber icon, the launch title and icon, and a description. They also show either
 * the recorded path drawing (GRAPHICAL) or a presence dot for the enabled state (PATH). Rows are
 * recycled through convertView, so both branches set every visibility, colour and typeface they
 * depend on.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.Gesture;
import com.dalvodex.gesturecontrol.gesture.Gesture.GestureType;
import com.dalvodex.gesturecontrol.launch.Launch;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GestureArrayAdapter extends ArrayAdapter<Gesture> {
	private Activity activity;
	private IconResizer resizer;
	
	public GestureArrayAdapter(Activity activity, int textViewResourceId,
			List<Gesture> data) {
		super(activity, textViewResourceId, data);
		
		this.activity = activity;
		
		resizer = new IconResizer(activity);
	}
	
	private static List<CustomGesture> sort(List<CustomGesture> data, final Activity activity) {		
		Collections.sort(data, new Comparator<CustomGesture>() {
			@Override
			public int compare(CustomGesture lhs, CustomGesture rhs) {
				return lhs.getDisplayName(activity).compareTo(rhs.getDisplayName(activity));
			}
		});
		return data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        if(row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.gesture_list_item, parent, false);
            // Applied only when a row is inflated; recycled rows keep it.
            row.setMinimumHeight(80);
        }
        
        Gesture gesture = getItem(position);
        
        TextView launchText = (TextView)row.findViewById(R.id.textViewLaunch);
        GestureImageView image = (GestureImageView)row.findViewById(R.id.image_gesture_icon);
        TextView name = (TextView)row.findViewById(R.id.textViewGestureName);
        TextView details = (TextView)row.findViewById(R.id.textViewGestureDetails);
        ImageView grabber = (ImageView)row.findViewById(R.id.icon);
        CheckBox checkBox = (CheckBox)row.findViewById(R.id.checkBoxGesture);
        
        if(gesture.getType() == GestureType.GROUP) {
        	checkBox.setVisibility(View.GONE);
        	launchText.setVisibility(View.GONE);
        	image.setVisibility(View.GONE);
        	details.setVisibility(View.GONE);
            grabber.setVisibility(View.INVISIBLE);
        	row.setBackgroundColor(activity.getResources().getColor(R.color.divider_panel));
        	name.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
        	name.setTypeface(null, Typeface.BOLD);
        } else {
        	checkBox.setVisibility(View.VISIBLE);
        	row.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        	name.setTextColor(activity.getResources().getColor(android.R.color.primary_text_light));
        	name.setTypeface(null, Typeface.NORMAL);

            grabber.setVisibility(View.VISIBLE);
            details.setVisibility(View.VISIBLE);
            launchText.setVisibility(View.VISIBLE);
            // A missing launch is replaced by Launch(null) so the title and icon calls still run.
            Launch launch = gesture.getLaunch() != null ? gesture.getLaunch() : new Launch(null);
            
            // Cleared first so that if the lookup below throws, a recycled row shows no title or
            // icon instead of the previous gesture's.
            launchText.setText("");
            launchText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            try {
                launchText.setText(launch.getTitle(activity));
                launchText.setCompoundDrawablesWithIntrinsicBounds(null, resizer.createIconThumbnail(launch.getIcon(activity)), null, null);
            } catch (Exception e) {
            }
            
            image.setVisibility(View.VISIBLE);
            if(gesture.getType() == GestureType.GRAPHICAL) {
            	// The enabled state is drawn by the path view for GRAPHICAL gestures, while PATH
            	// gestures show it with a presence dot.
            	image.setGestureEnabled(gesture.isEnabled());
                image.setGesture(((CustomGesture)gesture).getGraphicalGestureTemplate());
                // Resource 0 removes a presence dot left by a recycled PATH row.
                image.setImageResource(0);
            } else if(gesture.getType() == GestureType.PATH) {
                // Drops a path drawing left by a recycled GRAPHICAL row.
                image.setGesture(null);
                image.setImageResource(gesture.isEnabled() ? android.R.drawable.presence_online : android.R.drawable.presence_offline);
            }
            details.setText(gesture.getDescription());
        }
        name.setText(gesture.getDisplayName(activity));
        
        return row;
    }
	
	/**
	 * Dropdown entries use the same row layout and binding as the list.
	 */
	@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
