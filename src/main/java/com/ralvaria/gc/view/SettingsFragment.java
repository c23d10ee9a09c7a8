/*
 * Shows the user-facing settings screen and keeps its controls in sync with stored preferences
 * held by the shared PropertiesRepository. The layout is inflated in onCreateView, and
 * onActivityCreated then seeds each control from storage and attaches a listener that writes every
 * change straight back. The service and status bar toggles are special: their checked state
 * follows the outcome of starting or stopping the service or showing or hiding the bar, not just
 * the user's tap. onStart re-reads those two toggles each time the fragment becomes visible,
 * because the service and the system bar can change while this screen is away.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.regex.Pattern;

public class SettingsFragment extends Fragment {
	/**
	 * Log initiator
	 */
	static final String TAG = "GestureControl";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All views below are looked up through the activity rather than the fragment view, so
		// this must run after the fragment layout has been attached to the activity's hierarchy,
		// which is why this work sits in onActivityCreated and not onCreateView.
		final Activity activity = getActivity();

		final Context context = activity;
		// The unlock banner disappears only for a full version that is not the Spen trial; every
		// other combination keeps it and turns its text into a store link.
		if (VersionUtil.isFullVersion(getActivity()) &&
			!VersionUtil.isSpenTrialVersion(getActivity())) {
			((FrameLayout)activity.findViewById(R.id.frameUnlock)).setVisibility(View.GONE);
		} else {
			TextView textViewDonate = (TextView) activity.findViewById(R.id.textViewDonate);
			// regex matching to make whole link of type 'full version' clickable
			Linkify.addLinks(textViewDonate, Pattern.compile("full version"), VersionUtil.getBuyMarketUri(context).toString());
		}

		// One repository instance serves every listener below; each setter takes a context so the
		// repository can persist the value.
		final PropertiesRepository prop = PropertiesRepository.getInstance(context);

		// Each preference toggle follows the same pattern: set the checked state from storage
		// first, then attach the click listener, so seeding the initial state never triggers a
		// write.
		final ToggleButton toggleAppCycleIcons = (ToggleButton) activity.findViewById(R.id.toggleAppCycleIcons);
		toggleAppCycleIcons.setChecked(prop.getDisplayAppCycleIcons());
		toggleAppCycleIcons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				prop.setDisplayAppCycleIcons(context, toggleAppCycleIcons.isChecked());
			}
		});

		final ToggleButton toggleAppCycleRound = (ToggleButton) activity.findViewById(R.id.toggleAppCycleRound);
		toggleAppCycleRound.setChecked(prop.getAppCycleRoundRobin());
		toggleAppCycleRound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				prop.setAppCycleRoundRobin(context, toggleAppCycleRound.isChecked());
			}
		});

		final ToggleButton toggleNextPrevAnimation = (ToggleButton) activity.findViewById(R.id.toggleNextPrevAnimation);
		toggleNextPrevAnimation.setChecked(prop.getAppCycleAnimation());
		toggleNextPrevAnimation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prop.setAppCycleAnimation(context, toggleNextPrevAnimation.isChecked());
			}
		});

		final ToggleButton toggleInvertAnimationDirection = (ToggleButton) activity.findViewById(R.id.toggleInvertAnimationDirection);
		toggleInvertAnimationDirection.setChecked(prop.getAppCycleInvertGestureDirection());
		toggleInvertAnimationDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the activity instead of context here, but both variables hold the same
				// object.
				prop.setAppCycleInvertGestureDirection(activity, toggleInvertAnimationDirection.isChecked());
			}
		});

		final ToggleButton toggleInvertIconDirection = (ToggleButton) activity.findViewById(R.id.toggleInvertIconDirection);
		toggleInvertIconDirection.setChecked(prop.getAppCycleInvertIconsOrder());
		toggleInvertIconDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prop.setAppCycleInvertIconsOrder(activity, toggleInvertIconDirection.isChecked());
			}
		});

		final Spinner spinnerGestureToastType = (Spinner) activity.findViewById(R.id.spinnerGestureToastType);
		// The adapter is built from values(), so list position i holds the constant with ordinal
		// i; this is what lets setSelection below use the stored ordinal directly as a position.
		final ArrayAdapter<GestureToastTypeEnum> adapter = new ArrayAdapter<GestureToastTypeEnum>(activity,
				android.R.layout.simple_spinner_item, GestureToastTypeEnum.values());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGestureToastType.setAdapter(adapter);
		spinnerGestureToastType.setSelection(prop.getGestureToastType().ordinal());
		spinnerGestureToastType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> a, View v, int pos, long id) {
				// Stores the enum constant at the chosen position, so picking the third row stores
				// the constant with ordinal 2.
				prop.setGestureToastType(context, adapter.getItem(pos));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		final ToggleButton toggleService = (ToggleButton) activity.findViewById(R.id.toggleService);
		toggleService.setChecked(prop.getService());
		toggleService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When switching on, the toggle is reset to whatever start reports, so a failed
				// start leaves it unchecked; the value saved on the next line is read back from
				// the toggle, so storage records false in that case, not the user's tap.
				if(toggleService.isChecked()) {
					boolean result = BackgroundService.start(context);
					toggleService.setChecked(result);
				} else {
					BackgroundService.stop(context);
				}
				prop.setService(context, toggleService.isChecked());
			}
		});

		final ToggleButton toggleStatusBar = (ToggleButton) activity.findViewById(R.id.toggleStatusBar);
		// The initial state comes from the live system bar, not from stored preferences, so no
		// setter is involved for this toggle.
		toggleStatusBar.setChecked(SystemBarUtil.isSystemBarVisible(context));
		toggleStatusBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean statusBarVisible;
				if(toggleStatusBar.isChecked()) {
					statusBarVisible = SystemBarUtil.showSystemBar(context, true);
				} else {
					statusBarVisible = SystemBarUtil.hideSystemBar(context, true);
				}
				// Both show and hide return the resulting visibility, so if hiding fails the
				// toggle snaps back to checked instead of showing a state the bar is not in.
				toggleStatusBar.setChecked(statusBarVisible);
			}
		});
		final ToggleButton toggleScreenLock = (ToggleButton) activity.findViewById(R.id.toggleScreenLock);
		toggleScreenLock.setChecked(prop.getShowBarOnScreenLock());
		toggleScreenLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prop.setShowBarOnScreenLock(context, toggleScreenLock.isChecked());
			}
		});
		final ToggleButton toggleScreenUnlock = (ToggleButton) activity.findViewById(R.id.toggleScreenUnlock);
		toggleScreenUnlock.setChecked(prop.getHideBarOnScreenUnlock());
		toggleScreenUnlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prop.setHideBarOnScreenUnlock(context, toggleScreenUnlock.isChecked());
			}
		});

		final CheckBox busyBox = (CheckBox) activity.findViewById(R.id.checkBusyBox);
		busyBox.setChecked(PropertiesRepository.getInstance(context).isUseBusyBox());
		// Unlike the toggles, this uses a checked-change listener, which also fires on
		// programmatic setChecked calls; the initial setChecked above runs before it is attached,
		// so it causes no write.
		busyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PropertiesRepository.getInstance(context).setUseBusyBox(context, isChecked);
			}
		});

		// In Spen mode the whole status bar group is hidden; its listeners stay attached but
		// cannot be reached.
		if (VersionUtil.isSpenMode(context)) {
			activity.findViewById(R.id.layoutStatusBarGroup).setVisibility(View.GONE);
		}

	}

	/**
	 * Refreshes the two controls whose state can change outside this screen, the system bar and
	 * the background service, each time the fragment becomes visible again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		final Activity activity = getActivity();

		final ToggleButton toggleStatusBar = (ToggleButton) activity.findViewById(R.id.toggleStatusBar);
		toggleStatusBar.setChecked(SystemBarUtil.isSystemBarVisible(activity));

		final ToggleButton toggleService = (ToggleButton) activity.findViewById(R.id.toggleService);
		toggleService.setChecked(PropertiesRepository.getInstance(activity).getService());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		SLF.v("GestureControlSettingsActivity onStop");

		super.onStop();
	}

}
