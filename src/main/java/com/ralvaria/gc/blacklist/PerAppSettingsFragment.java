/*
 * Shows a list where the user sets a gesture mode per app, with a default row and a lock-screen
 * row placed ahead of the installed apps. Tapping a row opens a dialog of BlacklistModeEnum values
 * and stores the choice through PerAppSettingsManager; a swipe ending in an item click removes
 * that app's setting instead. SwipeDetector is the list's touch listener and classifies the
 * gesture before the click handler runs, which then reads its result. Each change calls
 * notifyDataSetChanged so the adapter redraws the mode markers. onCreateView creates the adapter
 * that onStart and the click handler rely on.
 */
package com.ralvaria.gc.blacklist;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvaria.gc.util.MessageKeyDialog;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractListFragmentWithHelp;

import java.util.ArrayList;
import java.util.List;

public class PerAppSettingsFragment extends AbstractListFragmentWithHelp {
	@Override
	public void onStart() {
		super.onStart();
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_per_app_settings);
		// Redraws markers on return, since settings may have changed while the screen was away.
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_per_app_settings_layout, container, 
				false);

		List<ResolveInfo> pkgAppsList = PerAppArrayAdapter.getApplicationList(getActivity());
		List<ResolveInfo> values = new ArrayList<ResolveInfo>(pkgAppsList.size() + 1);
		ResolveInfo defaultItem = new ResolveInfo();

		// "local" makes the adapter use labelRes and icon as resource ids; the _default key is the
		// fallback entry BlacklistManager reads when an app has no own mode.
		defaultItem.resolvePackageName = "local";
		defaultItem.activityInfo = new ActivityInfo();
		defaultItem.activityInfo.packageName = PerAppSettingsManager.DEFAULT_APP;
		defaultItem.icon = R.drawable.ic_remove_circle_outline_grey600_48dp;
		defaultItem.labelRes = BlacklistModeEnum.DEFAULT.getMessageKey();

		values.add(defaultItem);
		
		ResolveInfo lockScreenItem = new ResolveInfo();

		lockScreenItem.resolvePackageName = "local";
		lockScreenItem.activityInfo = new ActivityInfo();
		// LOCKSCREEN_APP is the key getCurrentApp reports while the screen is locked, so this row
		// controls gestures on the lock screen.
		lockScreenItem.activityInfo.packageName = PerAppSettingsManager.LOCKSCREEN_APP;
		lockScreenItem.icon = R.drawable.ic_screen_lock_portrait_grey600_48dp;
		lockScreenItem.labelRes = R.string.label_lock_screen;

		values.add(lockScreenItem);
		
		values.addAll(pkgAppsList);
		
		adapter = new PerAppArrayAdapter(getActivity(), values);
		setListAdapter(adapter);

		return view;
	}

	private ArrayAdapter<ResolveInfo> adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		final ListView lv = getListView();
		final SwipeDetector swipeDetector = new SwipeDetector();
		// The touch listener sees each motion event before the ListView handles it, so the swipe
		// state is set by the time onItemClick fires.
		lv.setOnTouchListener(swipeDetector);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				final String app = adapter.getItem(pos).activityInfo.packageName;
				// Any detected direction counts, vertical ones included; removing the entry makes
				// BlacklistManager fall back to the _default setting for this app.
				if(swipeDetector.swipeDetected()) {
					PerAppSettingsManager.getInstance(getActivity()).removeAppSettings(app);
					adapter.notifyDataSetChanged();
				} else {
					MessageKeyDialog dialog = new MessageKeyDialog(
							getActivity(), BlacklistModeEnum.values());
					dialog.setOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// The dialog is built from BlacklistModeEnum.values(), so the clicked
							// index is looked up in that same array.
							BlacklistModeEnum value = BlacklistModeEnum.values()[item];
							PerAppSettingsManager.getInstance(getActivity()).setAppSettings(app, value);
							adapter.notifyDataSetChanged();
						}
					});
					dialog.show();
				}
			}});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_help_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void initHelp() {
		addHelp(R.string.help_per_app_settings_title1, R.string.help_per_app_settings_message1);
	}
	
	/**
	 * Classifies one touch gesture from ACTION_DOWN through the following moves and keeps the last
	 * result for swipeDetected and getAction to read.
	 */
	public static class SwipeDetector implements View.OnTouchListener {
		private static final String logTag = "SwipeDetector";
		public enum Action {
			LR, // Left to Right
			RL, // Right to Left
			TB, // Top to bottom
			BT, // Bottom to Top
			None // when no action was detected
		}

		/**
		 * Distances are in pixels as returned by MotionEvent; a horizontal swipe needs over 40 px
		 * sideways while staying under 80 px vertically.
		 */
		private static final int HORIZONTAL_MIN_DISTANCE = 40;
		private static final int VERTICAL_MIN_DISTANCE = 80;
		private float downX, downY, upX, upY;
		private Action mSwipeDetected = Action.None;
		private boolean startHorizontalDetection = false;

		public boolean swipeDetected() {
			return mSwipeDetected != Action.None;
		}

		public Action getAction() {
			return mSwipeDetected;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumeEvent = false;
			switch (event.getAction()) {
			// Each new gesture resets the result, so a swipe never carries over into the next tap.
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				mSwipeDetected = Action.None;
				startHorizontalDetection = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				upX = event.getX();
				upY = event.getY();
				// Deltas are positive when the finger moved left or up; down at x=100 and now at
				// x=150 gives deltaX=-50, over 40, so LR.
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE
						&& Math.abs(deltaY) < VERTICAL_MIN_DISTANCE && startHorizontalDetection) {
					if (deltaX < 0) {
						Log.i(logTag, "Swipe Left to Right");
						mSwipeDetected = Action.LR;
						// Only a left-to-right move consumes the event; every other case returns
						// false and the list still handles it.
						consumeEvent = true;
					} else if (deltaX > 0) {
						Log.i(logTag, "Swipe Right to Left");
						mSwipeDetected = Action.RL;
					}
				} else if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
					if (deltaY < 0) {
						Log.i(logTag, "Swipe Top to Bottom");
						mSwipeDetected = Action.TB;
						startHorizontalDetection = false;
					} else if (deltaY > 0) {
						Log.i(logTag, "Swipe Bottom to Top");
						mSwipeDetected = Action.BT;
						startHorizontalDetection = false;
					}
				}
				break;
			}
			default:
				break;
			}
			return consumeEvent;
		}
	}
}
