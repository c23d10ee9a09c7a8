/*
 * Builds the device setup preference screen: touch device and event parser selection, border
 * calibration, border and gesture size sliders and device orientation, with a reduced layout and
 * help set in Spen mode. onCreate loads the matching XML, seeds each preference from
 * PropertiesRepository and installs listeners that write changes back at once. Most preferences
 * are looked up by key and skipped when the loaded XML lacks them. The calibration and slider
 * preferences are used without that check, so both XML resources must define them. Stored changes
 * take effect only when the apply menu action restarts the background service, which then leaves
 * the screen by popping the back stack.
 */
package com.ralvaria.gc.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SeekBar;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.calibration.CalibrationManager;
import com.ralvaria.gc.parser.EventParser;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.MessageKeyPreference;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.StringMessage;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.preference.SeekBarPreference;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetupPreferencesFragment extends AbstractPreferenceFragmentWithHelp {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Add 'general' preferences, defined in the XML file
		 */
		int listId = VersionUtil.isSpenMode(getActivity()) ? R.xml.spen_setup_preferences : R.xml.setup_preferences;
		// The Spen XML is a reduced set; the null checks below let the same code serve both
		// layouts.
		addPreferencesFromResource(listId);

		// Needed so onCreateOptionsMenu is called and the apply action appears.
		setHasOptionsMenu(true);

		final PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());

		// When this switch exists, the device and parser preferences are assumed to exist too,
		// since they are enabled and disabled here without null checks.
		final SwitchPreference overrideDevicePref = (SwitchPreference)findPreference("keyOverrideDeviceDetection");
		if (overrideDevicePref != null) {
			overrideDevicePref.setChecked(prop.getOverrideMultitouchDevice());

			// set state depending on checkbox
			findPreference("keyTouchDevice").setEnabled(overrideDevicePref.isChecked());
			findPreference("keyTouchEventParser").setEnabled(overrideDevicePref.isChecked());

			overrideDevicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean enabled = (Boolean) newValue;

					// set state depending on checkbox
					findPreference("keyTouchDevice").setEnabled(enabled);
					findPreference("keyTouchEventParser").setEnabled(enabled);

					// Only writes when the value actually differs from what is stored; returning
					// true lets the preference accept and show the new state.
					if (enabled != prop.getOverrideMultitouchDevice()) {
						prop.setOverrideMultitouchDevice(getActivity(), enabled);
					}

					return true;
				}
			});
		}

		MessageKeyPreference touchDevicePref  = (MessageKeyPreference) findPreference("keyTouchDevice");
		if (touchDevicePref != null) {
			// The choices are the devices found by detection; the current value is set only when a
			// multitouch device was detected, otherwise the preference keeps its default display.
			touchDevicePref.setValues(StringMessage.from(TouchParserContext.getDetectedDevices()));

			if (TouchParserContext.getDetectedMultitouchDevice() != null) {
				touchDevicePref.setCurrentValue(TouchParserContext.getDetectedMultitouchDevice());
			}
			touchDevicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					prop.setOverrideMultitouchDeviceName(getActivity(), newValue.toString());
					return true;
				}
			});
		}
		MessageKeyPreference parserPref  = (MessageKeyPreference) findPreference("keyTouchEventParser");
		if (parserPref != null) {
			List<EventParser.ParserEnum> multitouchParserList;
			// Spen mode offers the SPEN parser alone; every other mode offers every parser except
			// SPEN, so the two lists never overlap.
			if (VersionUtil.isSpenMode(getActivity())) {
				multitouchParserList = new ArrayList<>();
				multitouchParserList.add(EventParser.ParserEnum.SPEN);
			} else {
				multitouchParserList = new ArrayList<>(Arrays.asList(EventParser.ParserEnum.values()));
				multitouchParserList.remove(EventParser.ParserEnum.SPEN);
			}

			parserPref.setValues(multitouchParserList);

			if (TouchParserContext.getParserName() != null) {
				parserPref.setCurrentValue(TouchParserContext.getParserName());
			}
			parserPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					prop.setOverrideEventParserName(getActivity(), (EventParser.ParserEnum)newValue);
					return true;
				}
			});
		}

		final MessageKeyPreference calibrationPref = (MessageKeyPreference) findPreference("keyBorderCalibration");
		// The summary shows the raw calibrated size as width, an "x", then height; for example a
		// raw width of 1080 and height of 1920 display as "1080x1920". The listed values are the
		// two calibration actions, not sizes.
		calibrationPref.setCurrentValue(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
		calibrationPref.setValues(CalibrationActionEnum.values());
		calibrationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue == CalibrationActionEnum.MANUAL) {
					// Calibration
					CalibrationManager.showCalibrationDialog(getActivity(), false, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							calibrationPref.setCurrentValue(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
						}
					});
					// This runs right after the dialog opens, before the user has calibrated, so
					// it shows the values stored at that moment; the dismiss callback above
					// produces the final label.
					calibrationPref.setCurrentValue(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
				} else if (newValue == CalibrationActionEnum.DEFAULT){
					// Default Values
					String device = TouchParserContext.getDetectedMultitouchDevice();
					prop.resetCalibrationToDefault(getActivity(), device, false, TouchParserContext.getDeviceProperties(device));
					calibrationPref.setCurrentValue(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
				}
				// Both actions return true so the choice is accepted; the displayed value is then
				// set explicitly above, not taken from the chosen action.
				return true;
			}
		});

		final SeekBarPreference borderSizePref = (SeekBarPreference) findPreference("keyBorderSize");
		// Seeds the slider from storage without persisting through the preference itself.
		borderSizePref.onSetInitialValue(false, prop.getBorderDeltaMM(getActivity()));
		borderSizePref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Writes on every progress step, reading the value from the preference rather than
				// the raw progress argument, and tagged with the detected device so the border
				// size is stored for that device.
				prop.setBorderDeltaMM(getActivity(), TouchParserContext.getDetectedMultitouchDevice(), borderSizePref.getValue());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		final SeekBarPreference gestureSizePref = (SeekBarPreference) findPreference("keyGestureSizeAdjustment");
		gestureSizePref.onSetInitialValue(false, prop.getGestureSizeAdjustment());
		gestureSizePref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				prop.setGestureSizeAdjustment(getActivity(), gestureSizePref.getValue());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		final MessageKeyPreference orientationPref = (MessageKeyPreference) findPreference("keyDeviceOrientation");
		if ( orientationPref != null ) {
			// The stored rotation offset is used as an index into the enum, so it must lie between
			// 0 and 3; for example an offset of 2 selects DELTA_180. A value outside that range
			// throws.
			orientationPref.setCurrentValue(OrientationDeltaEnum.values()[prop.getRotationOffset(getActivity())]);
			orientationPref.setValues(OrientationDeltaEnum.values());
			orientationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Storing the ordinal keeps the round trip with the line above: choosing
					// DELTA_270 writes 3, which reads back as DELTA_270.
					prop.setRotationOffset(getActivity(), ((OrientationDeltaEnum)newValue).ordinal());
					return true;
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set on each start so the action bar shows the up arrow and this screen's title,
		// including after returning from another fragment.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_setup_preferences);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.setup_device_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stored settings only take effect through a service restart, after which a toast confirms
		// and this screen is popped off the back stack. The call still falls through to the
		// superclass, and its result is returned for every item.
		if (item.getItemId() == R.id.action_apply) {
			BackgroundService.restart(getActivity());
			UIHandler.showToast(getActivity(), R.string.toast_applying_device_settings);

			getFragmentManager().popBackStack();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initHelp() {
		// Spen mode shows only help steps 4 and 5; other modes show steps 1 to 6 in order.
		if (VersionUtil.isSpenMode(getActivity())) {
			addHelp(R.string.help_setup_title4,
					R.string.help_setup_message4);
			addHelp(R.string.help_setup_title5,
					R.string.help_setup_message5);
		} else {
			addHelp(R.string.help_setup_title1,
					R.string.help_setup_message1);
			addHelp(R.string.help_setup_title2,
					R.string.help_setup_message2);
			// The target point is given in pixels converted from dp: x is minus 48 dp and y is 16
			// dp.
			PointTarget target = new PointTarget(-IconResizer.convertDp2Px(getActivity(), 48), IconResizer.convertDp2Px(getActivity(), 16));
			addHelp(R.string.help_setup_title3,
					R.string.help_setup_message3,
					target);
			addHelp(R.string.help_setup_title4,
					R.string.help_setup_message4);
			addHelp(R.string.help_setup_title5,
					R.string.help_setup_message5);
			addHelp(R.string.help_setup_title6,
					R.string.help_setup_message6);
		}
	}

	/**
	 * Declaration order matters: the ordinal of each constant is the value stored as the rotation
	 * offset, so reordering or inserting constants changes the meaning of stored values.
	 */
	private enum OrientationDeltaEnum implements MessageContainer.MessageKey {
		DELTA_0(R.string.OrientationDeltaEnum_DELTA_0),
		DELTA_90(R.string.OrientationDeltaEnum_DELTA_90),
		DELTA_180(R.string.OrientationDeltaEnum_DELTA_180),
		DELTA_270(R.string.OrientationDeltaEnum_DELTA_270);
		private int messageKey;

		OrientationDeltaEnum(int messageKey) {
			this.messageKey = messageKey;
		}

		@Override
		public int getMessageKey() {
			return messageKey;
		}
	}

	/**
	 * The two actions offered by the calibration preference; each constant carries the string
	 * resource shown for it.
	 */
	private enum CalibrationActionEnum implements MessageContainer.MessageKey {
		MANUAL(R.string.pref_manual_calibration),
		DEFAULT(R.string.pref_default_calibration);
		private int messageKey;
		CalibrationActionEnum(int messageKey) {
			this.messageKey = messageKey;
		}

		@Override
		public int getMessageKey() {
			return messageKey;
		}
	}
}
