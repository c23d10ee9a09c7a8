/*
 * Binds gestures to rows of gesture_row for a list that supports drag reordering and swipe
 * dismissal with undo. getView styles group entries as bold header rows on the divider colour with
 * the other widgets hidden. Other entries show their launch title and icon, a square gesture
 * thumbnail and a description. Rows are recycled between both styles, so each branch resets the
 * visibility, colours, typeface and strike-through that the other may have changed. Reordering
 * goes to the GestureRepository singleton before the list is refreshed, and the undo methods
 * supply the row shown after a dismissal.
 */
package com.ralvaria.gc.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.List;

public class GestureAdapter extends ArrayAdapter<Gesture> implements Swappable, UndoAdapter {
	private IconResizer resizer;
	/**
	 * Default text colours of the name view, taken from the first row inflated; non-group rows
	 * restore them after a recycled group row has given the name the header colour.
	 */
	private ColorStateList nameColors;
	private Context context;

	public GestureAdapter(Context context, @Nullable List<Gesture> objects) {
		super(context, R.layout.gesture_row, R.id.label, objects);
		this.context = context;
		resizer = new IconResizer(context);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the gesture's hashCode widened to long, which is what hasStableIds promises the
		// list, so an item keeps its id only while its hash stays the same.
		Gesture data = getItem(position);
		return data.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.gesture_row, parent, false);
			row.setMinimumHeight(80);
			if (nameColors == null) {
				nameColors = ((TextView) row.findViewById(R.id.textViewGestureName)).getTextColors();
			}
		}
		Gesture data = getItem(position);
		TextView launchTV = (TextView) row.findViewById(R.id.textViewLaunch);
		ImageView image = (ImageView) row.findViewById(R.id.icon);
		TextView gname = (TextView) row.findViewById(R.id.textViewGestureName);
		TextView gen = (TextView) row.findViewById(R.id.textViewGestureDetails);
		CheckBox enabled = (CheckBox) row.findViewById(R.id.checkBoxGesture);
		if (data.getType() == GestureType.GROUP) {
			enabled.setVisibility(View.GONE);
			launchTV.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			gen.setVisibility(View.GONE);
			row.setBackgroundColor(context.getResources().getColor(R.color.divider_panel));
			gname.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
			gname.setTypeface(null, Typeface.BOLD);
		} else {
			enabled.setVisibility(View.VISIBLE);
			row.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			gname.setTypeface(null, Typeface.NORMAL);
			gname.setTextColor(nameColors);
			gen.setVisibility(View.VISIBLE);
			launchTV.setVisibility(View.VISIBLE);
			Launch tmpLaunch = null;
			if (data.getLaunch() != null) {
				tmpLaunch = data.getLaunch();
			} else {
				// Gestures without a launch get a Launch built from null, so the title and icon
				// lookups below still have an object to call.
				tmpLaunch = new Launch(null);
			}

			// Cleared first so that, if getTitle or getIcon throws below, a recycled row does not
			// keep the previous gesture's launch title or icon.
			launchTV.setText(null);
			launchTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			try {
				launchTV.setText(tmpLaunch.getTitle(context, false));
				launchTV.setCompoundDrawablesWithIntrinsicBounds(null, resizer.createIconThumbnail(tmpLaunch.getIcon(context)), null, null);
			} catch (Exception e) {
				// launch title or icon unavailable; row is shown without them
			}
			image.setVisibility(View.VISIBLE);
			// Reuses the GestureDrawable left in a recycled row's ImageView and builds a new 144
			// by 144 one only for a fresh row.
			GestureDrawable geng = (GestureDrawable) image.getDrawable();
			if (geng == null) {
				geng = new GestureDrawable(context, 144, 144);
			}
			geng.setSquare(true);
			geng.setDrawBorder(true);
			geng.setGestureEnabled(data.isEnabled());
			if (data.isEnabled()) {
				// Clears or sets only the strike-through bit and keeps the other paint flags, so a
				// disabled gesture's name is shown struck out.
				gname.setPaintFlags(gname.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				gname.setPaintFlags(gname.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			if (data.getType() == GestureType.GRAPHICAL) {
				geng.setGesture(((CustomGesture) data).getGraphicalGestureTemplate());
			} else if (data.getType() == GestureType.PATH) {
				geng.setGesture(((CustomGesture) data).getGesturePath(), ((CustomGesture) data).getPointCount());
			}
			// Every non-group item is cast to CustomGesture here, so each such entry in the list
			// must be one.
			geng.setTriggers(((CustomGesture) data).getStartingZones());
			image.setImageDrawable(geng);

			gen.setText(data.getDescription());
		}
		gname.setText(data.getActionName(context));

		return row;
	}

	@Override
	public void swapItems(int position, int newPosition) {
		// The items are moved in the repository, and notifyDataSetChanged then makes the list
		// re-read the adapter.
		GestureRepository.getInstance(context).swapItems(position, newPosition);
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public View getUndoView(int i, View view, @NonNull ViewGroup viewGroup) {
		View undoView;
		// A recycled undo view is returned as is; otherwise undo_row is inflated without attaching
		// it to the parent.
		if (view != null) {
			undoView = view;
		} else {
			undoView = LayoutInflater.from(context).inflate(R.layout.undo_row, viewGroup, false);
		}
		return undoView;
	}

	@NonNull
	@Override
	public View getUndoClickView(@NonNull View view) {
		// Returns the undo button inside the view built by getUndoView, which is the view the
		// library watches for undo clicks.
		return view.findViewById(R.id.undo_row_undobutton);
	}

}
