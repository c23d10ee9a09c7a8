/*
 * Builds the settings screen from XML and binds each preference to PropertiesRepository. Each
 * widget is first loaded with the stored value, and its listener writes changes back through the
 * repository. Every change listener returns true, so the framework accepts the new value. Two
 * changes have side effects beyond storage: a notification priority change refreshes the
 * background service icon, and a theme change relaunches GestureActivity in a new task. Vibration
 * strengths are saved on each seek bar step rather than when the drag ends.
 */
package com.ralvaria.gc.view;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.gesture.ConsumeEventPointsEnum;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.service.NotificationPriorityEnum;
import com.ralvaria.gc.util.MessageKeyPreference;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.preference.SeekBarPreference;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;

public class SettingPreferencesFragment extends AbstractPreferenceFragmentWithHelp {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findPreference calls, which look up keys defined in this resource;
		// a missing key gives null, and the next call on it throws.
		addPreferencesFromResource(R.xml.setting_preferences);
		
		// One repository instance, final so that all the anonymous listeners below can capture it.
		final PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());
		
		MessageKeyPreference serviceNotificationPriority = (MessageKeyPreference) findPreference("keyServiceNotification");
		// The choices are the enum's constants, and the picked constant arrives as newValue, hence
		// the cast in the listener.
		serviceNotificationPriority.setValues(NotificationPriorityEnum.values());
		serviceNotificationPriority.setCurrentValue(prop.getServiceNotificationPriority());
		serviceNotificationPriority.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				prop.setServiceNotificationPriority(getActivity(), (NotificationPriorityEnum)newValue);
				// Runs after the new priority is stored, so the refreshed icon reflects it.
				BackgroundService.updateIcon(getActivity());
				return true;
			}
			
		});
		
		MessageKeyPreference applicationThemeName = (MessageKeyPreference) findPreference("keyApplicationTheme");
		applicationThemeName.setValues(ApplicationThemeEnum.values());
		applicationThemeName.setCurrentValue(prop.getApplicationTheme());
		applicationThemeName.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Enum constants can be compared by reference. Picking the current theme again
				// stores nothing and avoids a restart.
				if (newValue != prop.getApplicationTheme()) {
					prop.setApplicationTheme(getActivity(), (ApplicationThemeEnum)newValue);
					// restart the activity in a fresh task so the new theme is applied
					Intent i = new Intent(getActivity(), GestureActivity.class);
					// NEW_TASK together with CLEAR_TASK ends the activities of the current task
					// and starts GestureActivity fresh, so the screens are created again under the
					// stored theme.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.putExtra("SETTINGS", true);
					getActivity().startActivity(i);
				}
				return true;
			}
			
		});

		SwitchPreference startOnBoot = (SwitchPreference) findPreference("keyStartOnBoot");
		startOnBoot.setChecked(prop.getStartOnBoot());
		startOnBoot.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The Boolean is unboxed, and the value is written only when it differs from the
				// stored one.
				boolean ch = (boolean) newValue;
				if (ch != prop.getStartOnBoot()) {
					prop.setStartOnBoot(getActivity(), ch);
				}
				return true;
			}
		});

		Preference perAppSettings = (Preference) findPreference("keyPerAppSettings");
		// The click is handed to the host activity; the cast expects that activity to be a
		// GestureActivity.
		perAppSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				((GestureActivity)getActivity()).perAppSettings();
				return true;
			}
		});


		MessageKeyPreference gestureToastType = (MessageKeyPreference) findPreference("keyGestureToast");
		gestureToastType.setValues(GestureToastTypeEnum.values());
		gestureToastType.setCurrentValue(prop.getGestureToastType());
		gestureToastType.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				prop.setGestureToastType(getActivity(), (GestureToastTypeEnum)newValue);
				return true;
			}
			
		});

		SeekBarPreference gestureVibrateStrengthPreference = (SeekBarPreference) findPreference("keyGestureVibrate");
		// Loads the stored strength into the seek bar, instead of the value it would hold on its
		// own.
		gestureVibrateStrengthPreference.onSetInitialValue(false, prop.getGestureVibrationStrength());
		gestureVibrateStrengthPreference.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so every progress step, whether set by the user or by
				// code, is written to the repository.
				prop.setGestureVibrationStrength(getActivity(), progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		SeekBarPreference borderVibrateStrengthPreference = (SeekBarPreference) findPreference("keyBorderVibrate");
		borderVibrateStrengthPreference.onSetInitialValue(false, prop.getBorderVibrationStrength());
		borderVibrateStrengthPreference.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				prop.setBorderVibrationStrength(getActivity(), progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		SwitchPreference consumeTrigger = (SwitchPreference) findPreference("keyConsumeTrigger");
		// Unlike the multitouch switch below, this getter needs a context.
		consumeTrigger.setChecked(prop.getConsumeTriggerTouchEvents(getActivity()));
		consumeTrigger.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean ch = (boolean) newValue;
				if (ch != prop.getConsumeTriggerTouchEvents(getActivity())) {
					prop.setConsumeTriggerTouchEvents(getActivity(), ch);
				}
				return true;
			}
		});

		SwitchPreference consumeMultitouch = (SwitchPreference) findPreference("keyConsumeMultitouch");
		consumeMultitouch.setChecked(prop.getConsumeTouchEvents());
		consumeMultitouch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean ch = (boolean) newValue;
				if (ch != prop.getConsumeTouchEvents()) {
					prop.setConsumeTouchEvents(getActivity(), ch);
				}
				return true;
			}
		});

		// Same pattern as the other list preferences, with ConsumeEventPointsEnum constants as the
		// choices.
		MessageKeyPreference maximalTouchPoints = (MessageKeyPreference) findPreference("keyConsumeMultitouchPoints");
		maximalTouchPoints.setValues(ConsumeEventPointsEnum.values());
		maximalTouchPoints.setCurrentValue(prop.getConsumeEventsPoints());
		maximalTouchPoints.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				prop.setConsumeEventsPoints(getActivity(), (ConsumeEventPointsEnum)newValue);
				return true;
			}
			
		});
	}

	@Override
    public void onStart() {
        super.onStart();
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_setting_preferences);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the help menu is added to the action bar here.
        inflater.inflate(R.menu.fragment_help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	protected void initHelp() {
		// Five help pages with no view target, shown in the order they are added.
		addHelp(R.string.help_settings_title1, R.string.help_settings_message1);
		addHelp(R.string.help_settings_title2, R.string.help_settings_message2);
		addHelp(R.string.help_settings_title3, R.string.help_settings_message3);
		addHelp(R.string.help_settings_title4, R.string.help_settings_message4);
		addHelp(R.string.help_settings_title5, R.string.help_settings_message5);
	}
}
