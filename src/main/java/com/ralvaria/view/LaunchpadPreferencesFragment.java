/*
 * Shows a preference screen for a Launch object that it gets from the listener. Each preference
 * starts from the matching Launch property. When the user changes it, the new value is written
 * back into that same Launch instance and the listener's onChange is called.
 * setLaunchPropertiesListener must be called before onCreate, because onCreate reads the Launch
 * through the listener at once. The items entry opens FolderManagerFragment with the same
 * listener. The background entry opens a colour picker dialog, and it changes the Launch only when
 * the user confirms.
 */
package com.ralvaria.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.MessageKeyPreference;
import com.ralvaria.launchpad.R;
import com.ralvaria.preference.SeekBarPreference;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;
import com.ralvaria.slf.SLF;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

/**
 * Fragment to reads or modify launchpad preferences.
 * 
 * @see Launch
 */
public class LaunchpadPreferencesFragment extends AbstractPreferenceFragmentWithHelp {
	
	/**
	 * Callback for changes.
	 */
	private LaunchPropertiesListener launchPropertiesListener;
	
	/**
	 * Set listener method.
	 * 
	 * @param launchPropertiesListener the launch properties listener
	 */
	public void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
		// Must be set before onCreate runs, because onCreate reads the Launch through it.
		this.launchPropertiesListener = launchPropertiesListener;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is not called and the help menu is not
		// shown.
		setHasOptionsMenu(true);

		// The one instance that every listener below captures and mutates; each change goes to the
		// listener as this same object.
		final Launch launch = launchPropertiesListener.getLaunch();

		// Must come before the findPreference lookups, which return only preferences loaded from
		// this resource.
		addPreferencesFromResource(R.xml.launchpad_preferences);

		final SeekBarPreference recentTaskCountPref = (SeekBarPreference) findPreference("keyRecentTaskCount");
		// Seeds the bar with the launch's current count rather than a persisted value.
		recentTaskCountPref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_RECENT_COUNT));
		recentTaskCountPref.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reads the preference's value rather than the progress argument, and notifies on
				// every progress step, so dragging calls onChange many times.
				launch.setProperty(LaunchPropertyKey.LP_RECENT_COUNT, recentTaskCountPref.getValue());
				launchPropertiesListener.onChange(launch);
			}
		});

		final Preference itemsPref = (Preference) findPreference("keyItems");
		itemsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// show folder manager
				FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();
				FolderManagerFragment fragment = new FolderManagerFragment();
				// Shares the listener, so folder edits act on the same Launch.
				fragment.setLaunchPropertiesListener(launchPropertiesListener);
				fragmentTx.replace(R.id.container, fragment, FolderManagerFragment.class.getName());
				fragmentTx.addToBackStack(null);
				fragmentTx.commit();
				return true;
			}
		});

		final SwitchPreference showLabelPref = (SwitchPreference) findPreference("keyShowLabel");
		showLabelPref.setChecked(launch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS));
		showLabelPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = (Boolean) newValue;
				// Notifies only on a real change; returning true lets the switch keep its new
				// state either way.
				if (checked != launch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS)) {
					launch.setProperty(LaunchPropertyKey.LP_SHOW_LABELS, checked);
					launchPropertiesListener.onChange(launch);
				}
				return true;
			}
		});

		final MessageKeyPreference positionPref = (MessageKeyPreference) findPreference("keyPosition");
		// The choices are the enum constants, which is why the change handler casts newValue to
		// LaunchpadTypeEnum.
		positionPref.setValues(LaunchpadTypeEnum.values());
		positionPref.setCurrentValue(launch.getProperty(LaunchPropertyKey.POSITION));
		positionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				launch.setProperty(LaunchPropertyKey.POSITION, (LaunchpadTypeEnum) newValue);
				launchPropertiesListener.onChange(launch);
				return true;
			}
		});
		
		final SeekBarPreference launchpadWidthPref = (SeekBarPreference) findPreference("keyLaunchpadWidth");
		// Same pattern as the recent-count bar, for the launchpad width.
		launchpadWidthPref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_WIDTH));
		launchpadWidthPref.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				launch.setProperty(LaunchPropertyKey.LP_WIDTH, launchpadWidthPref.getValue());
				launchPropertiesListener.onChange(launch);
			}
		});		
		
		final SeekBarPreference launchpadHeightPref = (SeekBarPreference) findPreference("keyLaunchpadHeight");
		// Same pattern, for the launchpad height.
		launchpadHeightPref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_HEIGHT));
		launchpadHeightPref.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				launch.setProperty(LaunchPropertyKey.LP_HEIGHT, launchpadHeightPref.getValue());
				launchPropertiesListener.onChange(launch);
			}
		});

		final SeekBarPreference iconSizePref = (SeekBarPreference) findPreference("keyIconSize");
		// Same pattern, for the icon size.
		iconSizePref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.ICON_SIZE));
		iconSizePref.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				launch.setProperty(LaunchPropertyKey.ICON_SIZE, iconSizePref.getValue());
				launchPropertiesListener.onChange(launch);
			}
		});

		final Preference backgroundPref = (Preference) findPreference("keyBackground");
		backgroundPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Passes the shared Launch so the dialog's OK button writes into it.
				showColorPickerDialog(launch);
				return true;
			}
		});
	}


	@Override
	public void onStart() {
		super.onStart();
		// Shows the up arrow and this screen's title each time the fragment starts.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_launchpad_preferences);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the help menu items before the base class adds its own.
		inflater.inflate(R.menu.fragment_help_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initHelp() {
		// Registers the single help page of this screen, as a title and message pair.
		addHelp(R.string.help_launchpad_preferences_title1, R.string.help_launchpad_preferences_message1);
	}

	/**
	 * Create color picker dialog.
	 * 
	 * @param launch
	 *            the current launch
	 */
	private void showColorPickerDialog(final Launch launch) {

		AlertDialog.Builder colorDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogview = inflater.inflate(R.layout.color_dialog_layout, null);

		final ColorPicker picker = (ColorPicker) dialogview.findViewById(R.id.picker);
		final OpacityBar opacityBar = (OpacityBar) dialogview.findViewById(R.id.opacitybar);
		final SaturationBar saturationBar = (SaturationBar) dialogview.findViewById(R.id.saturationbar);
		final ValueBar valueBar = (ValueBar) dialogview.findViewById(R.id.valuebar);

		// Linking the bars makes them adjust the picker's colour.
		picker.addValueBar(valueBar);
		picker.addSaturationBar(saturationBar);
		picker.addOpacityBar(opacityBar);

		// Null when no background is set yet; white is then used as the starting colour.
		Integer background = launch.getProperty(LaunchPropertyKey.LP_BACKGROUND);

		if (background == null) {
			background = Color.WHITE;
		}

		if (background != null) {
			// Old and new centre both start at the current colour, so the user can compare against
			// it.
			picker.setOldCenterColor(background);
			picker.setNewCenterColor(background);
			picker.setColor(background);
		}

		// Does nothing, so nothing is previewed; the Launch changes only when OK is pressed.
		picker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
			}
		});

		colorDialogBuilder.setTitle(getString(R.string.launchpad_select_background));

		colorDialogBuilder.setView(dialogview);

		colorDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SLF.d("Color :" + picker.getColor());

				// Marks the confirmed colour as the old one, then stores it and notifies the
				// listener.
				picker.setOldCenterColor(picker.getColor());
				launch.setProperty(LaunchPropertyKey.LP_BACKGROUND, picker.getColor());
				launchPropertiesListener.onChange(launch);
			}
		});

		colorDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closes the dialog and leaves the Launch unchanged.
				dialog.cancel();
			}
		});

		AlertDialog colorPickerDialog = colorDialogBuilder.create();
		colorPickerDialog.show();

	}
}
