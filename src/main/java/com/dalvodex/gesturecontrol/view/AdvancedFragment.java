/*
 * Settings screen for touch tuning: onActivityCreated reads each value from the
 * PropertiesRepository singleton into seek bars, spinners and toggle buttons. It then wires
 * listeners that write user changes straight back to that repository, many of them keyed by the
 * detected multitouch device. A static StatusChangeHandler on the main looper lets any caller run
 * updateCalibration, which posts a message that refreshes the calibration text and both seek bars
 * from stored values. The handler exists only between onActivityCreated and onDestroy, and outside
 * that window updateCalibration does nothing. Some sections are hidden depending on developer mode
 * and VersionUtil.isSpenMode.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.calibration.CalibrationManager;
import com.dalvodex.gesturecontrol.parser.EventParser;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvancedFragment extends Fragment {

	static final String TAG = "GestureControl";

	/**
	 * Static so updateCalibration needs no fragment reference; it is set in onActivityCreated and
	 * cleared in onDestroy, and as an inner-class instance it also holds this fragment.
	 */
	private static StatusChangeHandler statusChangeHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_advanced, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();
		final Context context = activity;
		final PropertiesRepository prop = PropertiesRepository.getInstance(context);

		// The handler must exist before updateCalibration, or that call is a no-op; the posted
		// message runs on a later main-loop pass, after the rest of this method has set up the
		// views.
		statusChangeHandler = new StatusChangeHandler(activity.getMainLooper());
		updateCalibration();

		SeekBar borderWidth = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
		final TextView textViewBorderWidth = (TextView) activity.findViewById(R.id.textViewBorderWidth);
		// The range is four times the default, so a default of 20 gives 0..80; the shown value
		// comes from the X delta only, though saves write X and Y alike.
		borderWidth.setMax(prop.getDefaultDelta() * 4);
		borderWidth.setProgress(prop.getBorderDeltaX());
		textViewBorderWidth.setText(String.valueOf(prop.getBorderDeltaX()));
		borderWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Persisted only when the drag ends, not on every progress step, and the same
				// value goes to both the X and Y border deltas.
				int position = seekBar.getProgress();
				prop.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), position);
				prop.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int position = progress;
				// Floor of 5: going below it snaps the bar back, and that setProgress call
				// re-enters this method with 5, so the label never shows less than 5; dragging to
				// 3 shows 5 and stores 5 on release.
				if (progress < 5) {
					position = 5;
					seekBar.setProgress(position);
				}
				textViewBorderWidth.setText(String.valueOf(position));
			}
		});

		SeekBar gestureSize = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
		final TextView textViewGestureSize = (TextView) activity.findViewById(R.id.textViewGestureSize);
		gestureSize.setMax(prop.getDefaultGestureDelta() * 4);
		gestureSize.setProgress(prop.getGestureDelta());
		textViewGestureSize.setText(String.valueOf(prop.getGestureDelta()));
		gestureSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved on release, as with the border width.
				int position = seekBar.getProgress();
				prop.setGestureDelta(context, TouchParserContext.getDetectedMultitouchDevice(), position);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int position = progress;
				// Same clamping as the border bar, but with a floor of 10.
				if (progress < 10) {
					position = 10;
					seekBar.setProgress(position);
				}
				textViewGestureSize.setText(String.valueOf(position));
			}
		});

		Button button = (Button) activity.findViewById(R.id.buttonResetBorderDefault);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				int defaultBorderSize = prop.getDefaultDelta();

				// Setting progress in code updates the label through onProgressChanged but does
				// not fire onStopTrackingTouch, so the default is persisted explicitly below.
				SeekBar borderWidth = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
				borderWidth.setProgress(defaultBorderSize);

				prop.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), defaultBorderSize);
				prop.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), defaultBorderSize);
			}
		});

		Button resetGestureDefaultButton = (Button) activity.findViewById(R.id.resetGestureDefaultButton);
		resetGestureDefaultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				int defaultGestureSize = prop.getDefaultGestureDelta();

				// As with the border reset, the bar only updates the label, so the value is saved
				// explicitly after it.
				SeekBar gestureSize = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
				gestureSize.setProgress(defaultGestureSize);

				prop.setGestureDelta(context, TouchParserContext.getDetectedMultitouchDevice(), defaultGestureSize);
			}
		});

		Button buttonDefaultCalibration = (Button) activity.findViewById(R.id.buttonDefaultCalibration);
		buttonDefaultCalibration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				// This handler does not refresh any widgets itself; the calibration text and bars
				// change only when updateCalibration runs.
				prop.resetCalibrationToDefault(context, TouchParserContext.getDetectedMultitouchDevice(), false);
			}
		});

		final Button buttonCalibrate = (Button) activity.findViewById(R.id.buttonCalibrate);
		buttonCalibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CalibrationManager.showCalibrationDialog(activity, false);
			}
		});

		final Spinner spinnerMultitouchDevice = (Spinner) activity.findViewById(R.id.spinnerMultitouchDevice);
		// Items are the detected device names; the chosen name is written as the override whether
		// or not the override toggle is on, since the toggle only controls whether the spinner is
		// enabled.
		final ArrayAdapter<String> adapterMultitouchDevice = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				TouchParserContext.getDetectedDevices());
		adapterMultitouchDevice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMultitouchDevice.setAdapter(adapterMultitouchDevice);

		if (TouchParserContext.getDetectedMultitouchDevice() != null) {
			// Preselects the detected device by its position in the same list the adapter shows.
			spinnerMultitouchDevice.setSelection(TouchParserContext.getDetectedDevices().indexOf(TouchParserContext.getDetectedMultitouchDevice()));
		}

		spinnerMultitouchDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A spinner also reports its initial selection once laid out, so the displayed
				// name is stored even without user input.
				prop.setOverrideMultitouchDeviceName(context, adapterMultitouchDevice.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		final ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleOverrideMultitouchDevice);
		toggle.setChecked(prop.getOverrideMultitouchDevice());
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prop.setOverrideMultitouchDevice(context, toggle.isChecked());
				adapterMultitouchDevice.notifyDataSetChanged();
				// The device spinner is editable only while the override is on.
				spinnerMultitouchDevice.setEnabled(toggle.isChecked());

				// Turning the override on hides the unsupported-device notice; turning it off does
				// not show it again here.
				if (toggle.isChecked()) {
					FrameLayout layout = (FrameLayout)getActivity().findViewById(R.id.frameLayoutUnsupportedDevice);
					layout.setVisibility(View.GONE);
				}
			}
		});

		spinnerMultitouchDevice.setEnabled(toggle.isChecked());

		final Spinner spinnerEventParser = (Spinner) activity.findViewById(R.id.spinnerEventParser);
		List<EventParser.ParserEnum> values;
		// In SPEN mode the only parser offered is SPEN; otherwise every enum constant is listed in
		// declaration order.
		if (VersionUtil.isSpenMode(context)) {
			values = new ArrayList<EventParser.ParserEnum>();
			values.add(EventParser.ParserEnum.SPEN);
		} else {
			values = Arrays.asList(EventParser.ParserEnum.values());
		}
		final ArrayAdapter<EventParser.ParserEnum> adapter = new ArrayAdapter<EventParser.ParserEnum>(activity, android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEventParser.setAdapter(adapter);

		if (TouchParserContext.getParserName() != null) {
			// Preselects the current parser by its index in the same list the adapter holds.
			spinnerEventParser.setSelection(values.indexOf(TouchParserContext.getParserName()));
		}

		spinnerEventParser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen enum constant as the override parser, including the initial
				// selection reported after layout.
				prop.setOverrideEventParserName(context, adapter.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		final ToggleButton toggle1 = (ToggleButton) activity.findViewById(R.id.toggleOverrideEventParser);
		toggle1.setChecked(prop.getOverrideEventParser());
		toggle1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prop.setOverrideEventParser(context, toggle1.isChecked());
				spinnerEventParser.setEnabled(toggle1.isChecked());
			}
		});

		spinnerEventParser.setEnabled(toggle1.isChecked());

		// Spinner positions 0..3 are the stored rotation offsets themselves: "+180 degree ccw" is
		// position 2 and is stored as 2.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new String[] { "0 - default",
				"+90 degree ccw", "+180 degree ccw", "+270 degree ccw" });

		final Spinner spinnerRotation = (Spinner) activity.findViewById(R.id.spinnerRotationOffset);
		spinnerRotation.setAdapter(adapter1);

		final ToggleButton toggle2 = (ToggleButton) activity.findViewById(R.id.toggleRotationOffset);
		// The toggle reflects whether a nonzero offset is stored, so switching it on while the
		// spinner is at 0 stores 0 and it loads as off next time.
		toggle2.setChecked(prop.getRotationOffset(context) != 0);
		toggle2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (toggle2.isChecked()) {
					prop.setRotationOffset(context, spinnerRotation.getSelectedItemPosition());
				} else {
					// Switching off stores 0 and moves the spinner back to the first item, which
					// the selection listener then writes as 0 again.
					prop.setRotationOffset(context, 0);
					spinnerRotation.setSelection(prop.getRotationOffset(context));
				}
				spinnerRotation.setEnabled(toggle2.isChecked());
			}
		});

		spinnerRotation.setEnabled(toggle2.isChecked());

		// The spinner starts at the stored offset; every later selection writes its position back
		// directly.
		spinnerRotation.setSelection(prop.getRotationOffset(context));
		spinnerRotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prop.setRotationOffset(context, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		Button button3 = (Button) activity.findViewById(R.id.buttonRestartService);
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackgroundService.restart(context);
			}
		});

		final ToggleButton toggle3 = (ToggleButton) activity.findViewById(R.id.toggleEvaluateGestureOnlyOnRelease);
		toggle3.setChecked(prop.getEvaluateGestureOnlyOnRelease(context));
		toggle3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prop.setEvaluateGestureOnlyOnRelease(context, toggle3.isChecked());
			}
		});

		// Outside developer mode the debug section is hidden and its toggles get no listeners.
		if (!PropertiesRepository.getInstance(activity).isDeveloperMode()) {
			View view = activity.findViewById(R.id.developerLayout);
			view.setVisibility(View.GONE);
		} else {
			final ToggleButton toggle4 = (ToggleButton) activity.findViewById(R.id.toggleDebugToast);
			toggle4.setChecked(prop.getDebugDisplayToast());
			toggle4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					prop.setDebugDisplayToast(context, toggle4.isChecked());
				}
			});

			final ToggleButton toggle5 = (ToggleButton) activity.findViewById(R.id.toggleLog);
			toggle5.setChecked(prop.getDebugVerboseLog());
			toggle5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					prop.setDebugVerboseLog(context, toggle5.isChecked());
				}
			});
		}

		// In SPEN mode the release-only gesture group is hidden, though its toggle was already
		// wired above.
		if (VersionUtil.isSpenMode(context)) {
			View linearLayoutOnReleaseGroup = activity.findViewById(R.id.linearLayoutOnReleaseGroup);
			linearLayoutOnReleaseGroup.setVisibility(View.GONE);
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference makes later updateCalibration calls no-ops and drops the
		// handler's hold on this fragment.
		statusChangeHandler = null;
	}

	/**
	 * Posts BORDER_CALIBRATION to the handler so the widget refresh runs on the main looper; with
	 * no live fragment the message is not sent.
	 */
	public static void updateCalibration() {
		if (statusChangeHandler != null) {
			Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.BORDER_CALIBRATION);
			statusChangeHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads every value fresh from PropertiesRepository on each message rather than caching
	 * anything.
	 */
	class StatusChangeHandler extends Handler {
		public static final int BORDER_CALIBRATION = 0;

		public StatusChangeHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BORDER_CALIBRATION:
				Activity activity = getActivity();
				// The fragment may be detached when the message arrives; getActivity is then null
				// and nothing is updated.
				if (activity != null) {
					PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());
					prop.getRotation(getActivity());

					// Views are looked up in the activity and may be absent, so each block is
					// skipped when its view is missing.
					TextView calibration = (TextView) getActivity().findViewById(R.id.textCalibration);
					if (calibration != null) {
						// Shows the raw calibrated size as width x height, so 1080 and 1920
						// display as 1080x1920.
						calibration.setText(new StringBuilder(String.valueOf(prop.getCalibratedWidthRaw())).append("x").append(prop.getCalibratedHeightRaw()).toString());
					}

					SeekBar borderWidth = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
					if (borderWidth != null) {
						TextView textViewBorderWidth = (TextView) activity.findViewById(R.id.textViewBorderWidth);
						// Same range rule as in onActivityCreated; setProgress here also passes
						// through the clamping listener when one is attached.
						borderWidth.setMax(prop.getDefaultDelta() * 4);
						borderWidth.setProgress(prop.getBorderDeltaX());
						textViewBorderWidth.setText(String.valueOf(prop.getBorderDeltaX()));
					}

					SeekBar gestureSize = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
					if (gestureSize != null) {
						TextView textViewGestureSize = (TextView) activity.findViewById(R.id.textViewGestureSize);
						gestureSize.setMax(prop.getDefaultGestureDelta() * 4);
						gestureSize.setProgress(prop.getGestureDelta());
						textViewGestureSize.setText(String.valueOf(prop.getGestureDelta()));
					}
				}
				break;
			}
		}
	}

}
