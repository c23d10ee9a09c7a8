/*
 * Shows the advanced settings screen and ties each control to a value in PropertiesRepository:
 * border width and gesture size sliders, reset and calibrate buttons, device and event-parser
 * override spinners, a rotation offset, a service restart, and developer toggles.
 * onActivityCreated reads the stored values into the widgets and installs listeners that write
 * changes back. The static StatusChangeHandler is created there and cleared in onDestroy. Other
 * code calls the static updateCalibration() or updateParser() to ask the screen to refresh. Those
 * calls only post a message, so the widget updates run on the main looper, and nothing happens
 * while no fragment is alive.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.calibration.CalibrationManager;
import com.ralvaria.gc.parser.EventParser;
import com.ralvaria.gc.parser.EventParser.ParserEnum;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvancedFragment extends Fragment {

    static final String TAG = "GestureControl";
	
	/**
	 * Runs refresh requests on the main looper and reads the fragment's activity and widgets each
	 * time a message arrives, so it always reflects the current stored values.
	 */
	class StatusChangeHandler extends Handler {
			
		public static final int BORDER_CALIBRATION = 0;
		public static final int UPDATE_PARSER = 1;

		public StatusChangeHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			
			// Re-reads the calibration size and both slider ranges and positions, mirroring the
			// setup done in onActivityCreated, because calibration can change the stored defaults
			// and deltas.
			if(msg.what == BORDER_CALIBRATION) {
		
				final Activity activity = getActivity();

				if (activity != null) {
					PropertiesRepository prop = PropertiesRepository
							.getInstance(AdvancedFragment.this
									.getActivity());

					prop.getRotation(AdvancedFragment.this
							.getActivity());

					// Shows the calibrated raw size as width by height, e.g. "1080x1920".
					TextView c = (TextView) AdvancedFragment.this
							.getActivity().findViewById(R.id.textCalibration);
					if (c != null)
						c.setText(prop.getCalibratedWidthRaw() +"x"+prop.getCalibratedHeightRaw());

					SeekBar b = (SeekBar) activity
							.findViewById(R.id.seekBarBorderWidth);
					
					if(b != null) {
					
						final TextView tb = (TextView) activity
								.findViewById(R.id.textViewBorderWidth);
						
						// The slider range is four times the default, e.g. a default of 20 gives a
						// maximum of 80.
						b.setMax(prop.getDefaultDelta() * 4);
						b.setProgress(prop.getBorderDeltaX());
						tb.setText(String.valueOf(prop.getBorderDeltaX()));
					}

					b = (SeekBar) activity
							.findViewById(R.id.seekBarGestureSize);
					if(b != null) {
						
						final TextView tb = (TextView) activity
								.findViewById(R.id.textViewGestureSize);
						
						b.setMax(prop.getDefaultGestureDelta() * 4);
						b.setProgress(prop.getGestureDelta());
						tb.setText(String.valueOf(prop.getGestureDelta()));
					}
				}
			} else if (msg.what == UPDATE_PARSER) {
				
				// The adapters are backed by the TouchParserContext device list and the parser
				// list, so notifying them picks up any change in those lists before the selection
				// is restored.
				adapterMultitouchDevice.notifyDataSetChanged();
				adapterMultitouchParser.notifyDataSetChanged();
				
				// With no detected device or parser, the first entry is selected.
				if (TouchParserContext.getDetectedMultitouchDevice() != null)
					spinnerMultitouchDevice.setSelection(TouchParserContext
							.getDetectedDevices().indexOf(TouchParserContext.getDetectedMultitouchDevice()));
				else
					spinnerMultitouchDevice.setSelection(0);
				
				if (TouchParserContext.getParserName() != null)
					spinnerMultitouchParser.setSelection(multitouchParserList.indexOf(TouchParserContext.getParserName()));
				else
					spinnerMultitouchParser.setSelection(0);
			}
		}
	};
	
	/**
	 * Static so the static update methods can reach the live fragment; it is null before
	 * onActivityCreated and after onDestroy.
	 */
	private static AdvancedFragment.StatusChangeHandler statusChangeHandler;
	
	private Spinner spinnerMultitouchDevice;
	private ArrayAdapter<String> adapterMultitouchDevice;
	
	private Spinner spinnerMultitouchParser;
	private ArrayAdapter<ParserEnum> adapterMultitouchParser;
	/**
	 * Backs the parser spinner; selections and indexOf lookups run against this list, which holds
	 * only SPEN in S Pen mode.
	 */
	private List<ParserEnum> multitouchParserList;

    public AdvancedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advanced, container, false);
    }
    
    /**
     * The handler is created before the widgets are wired. The updateCalibration() call below
     * therefore finds it and queues a refresh that runs after this method returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        final Activity activity = getActivity();
        final Context context= activity;
        
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);
        
        statusChangeHandler = new AdvancedFragment.StatusChangeHandler(activity.getMainLooper());
        
		updateCalibration();
		
        SeekBar b = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
        
		final TextView tb = (TextView) activity
				.findViewById(R.id.textViewBorderWidth);
		
		// Same range rule as the handler: from the minimum of 5 forced by onProgressChanged up to
		// four times the default.
		b.setMax(prop.getDefaultDelta() * 4);
		b.setProgress(prop.getBorderDeltaX());
		tb.setText(String.valueOf(prop.getBorderDeltaX()));
		
		b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The one slider value is stored as both the X and Y border delta for the detected
				// device, and only when the drag ends, not on every step.
				int progress = seekBar.getProgress();
				
				prop.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), progress);
				prop.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Holds the border at 5 or more; setting the progress calls this listener again
				// with 5, which then just updates the label.
				if(progress < 5) {
					seekBar.setProgress(progress = 5);
				}
				
				tb.setText(String.valueOf(progress));
			}
		});
		
		b = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
        
		final TextView tgb = (TextView) activity
				.findViewById(R.id.textViewGestureSize);
		
		b.setMax(prop.getDefaultGestureDelta() * 4);
		b.setProgress(prop.getGestureDelta());
		tgb.setText(String.valueOf(prop.getGestureDelta()));
		
		b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Stored as the nearest step of the setup screen's gesture-size adjustment, the
				// inverse of getGestureDelta().
				int size = seekBar.getProgress();
				// Example with a default of 40: size 60 gives round(20*10/40)=5, size 40 gives 0,
				// and size 20 gives 10-round(400/20)=-10, so sizes below the default become
				// negative adjustments.
				int delta = prop.getDefaultGestureDelta();
				prop.setGestureSizeAdjustment(context, size >= delta ? Math.round((size - delta) * 10f / delta) : 10 - Math.round(delta * 10f / size));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// The minimum of 10 keeps the size divisor in onStopTrackingTouch at 10 or more.
				if(progress < 10) {
					seekBar.setProgress(progress = 10);
				}
				
				tgb.setText(String.valueOf(progress));
			}
		});
		
		Button defaultButton = (Button) activity.findViewById(R.id.buttonResetBorderDefault);
		defaultButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				int defaultBorderSize = prop.getDefaultDelta();
				
				SeekBar b = (SeekBar) activity.findViewById(R.id.seekBarBorderWidth);
				// Moving the slider updates its label through the onProgressChanged listener; the
				// value is then stored as both X and Y deltas.
				b.setProgress(defaultBorderSize);
				
				prop.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), defaultBorderSize);
				prop.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), defaultBorderSize);
			}
		});

		defaultButton = (Button) activity.findViewById(R.id.resetGestureDefaultButton);
		defaultButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				int defaultGestureSize = prop.getDefaultGestureDelta();
				
				SeekBar b = (SeekBar) activity.findViewById(R.id.seekBarGestureSize);
				// The label follows through the onProgressChanged() clamp listener; the default size
				// is adjustment 0.
				b.setProgress(defaultGestureSize);
				prop.setGestureSizeAdjustment(context, 0);
			}
		});
		
		defaultButton = (Button) activity.findViewById(R.id.buttonDefaultCalibration);
		defaultButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				
				String device = TouchParserContext.getDetectedMultitouchDevice();
				
				// Resets calibration for the currently detected device, passing that device's
				// properties from TouchParserContext.
				prop.resetCalibrationToDefault(context, device, false, TouchParserContext.getDeviceProperties(device));
			}
		});
		
        defaultButton = (Button) activity.findViewById(R.id.buttonCalibrate);
        defaultButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	// Starts calibration from this screen; the dialog is run by CalibrationManager.
            	CalibrationManager.showCalibrationDialog(activity, false, null);
            }
        });

		spinnerMultitouchDevice = (Spinner) activity.findViewById(R.id.spinnerMultitouchDevice);
		// The adapter wraps the list returned by getDetectedDevices(), which is why updateParser()
		// only needs notifyDataSetChanged() to show new devices.
		adapterMultitouchDevice = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, TouchParserContext.getDetectedDevices()); 
		adapterMultitouchDevice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinnerMultitouchDevice.setAdapter(adapterMultitouchDevice); 
		
		if (TouchParserContext.getDetectedMultitouchDevice() != null)
			spinnerMultitouchDevice.setSelection(TouchParserContext
					.getDetectedDevices().indexOf(TouchParserContext.getDetectedMultitouchDevice()));

		spinnerMultitouchDevice.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position is checked against the adapter size before the chosen name is stored as
				// the device override.
				if (adapterMultitouchDevice.getCount() > position)
					prop.setOverrideMultitouchDeviceName(context, adapterMultitouchDevice.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		spinnerMultitouchParser = (Spinner) activity.findViewById(R.id.spinnerEventParser);
		
		// In S Pen mode, SPEN is the only parser offered; otherwise every ParserEnum value is
		// listed in declaration order.
		if(VersionUtil.isSpenMode(context)) {
			multitouchParserList = new ArrayList<EventParser.ParserEnum>();
			multitouchParserList.add(ParserEnum.SPEN);
		} else {
			// Arrays.asList returns a fixed-size list, so this list cannot grow or shrink; only
			// the S Pen branch's ArrayList can.
			multitouchParserList = Arrays.asList(ParserEnum.values());
		}
		
		adapterMultitouchParser = new ArrayAdapter<ParserEnum>(activity, android.R.layout.simple_spinner_item, multitouchParserList);
		adapterMultitouchParser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMultitouchParser.setAdapter(adapterMultitouchParser);
		
		if (TouchParserContext.getParserName() != null)
			spinnerMultitouchParser.setSelection(multitouchParserList.indexOf(TouchParserContext.getParserName()));

		spinnerMultitouchParser.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The same bounds check as the device spinner, storing the chosen parser as the
				// override.
				if (adapterMultitouchParser.getCount() > position)
					prop.setOverrideEventParserName(context, adapterMultitouchParser.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		final ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleOverrideMultitouchDevice);
		toggle.setChecked(prop.getOverrideMultitouchDevice());
		toggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the override flag, then enables both spinners only while the override is
				// on.
				prop.setOverrideMultitouchDevice(context, toggle.isChecked());
				
				adapterMultitouchDevice.notifyDataSetChanged();
				spinnerMultitouchDevice.setEnabled(toggle.isChecked());
				spinnerMultitouchParser.setEnabled(toggle.isChecked());
				
	        	//want to override device - remove warning about unsupported device
	        	if(toggle.isChecked()) {
	        		FrameLayout frameLayoutUnsupportedDevice = (FrameLayout) getActivity().findViewById(R.id.frameLayoutUnsupportedDevice);
	        		frameLayoutUnsupportedDevice.setVisibility(View.GONE);
	        	}
			}
		});
		
		// Matches the spinners' enabled state to the stored flag on first display.
		spinnerMultitouchDevice.setEnabled(toggle.isChecked());
		spinnerMultitouchParser.setEnabled(toggle.isChecked());
			
		// The spinner position is the stored offset, so index 2 means "+180 degree ccw" and 0
		// means no offset.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new String [] {"0 - default", "+90 degree ccw", "+180 degree ccw", "+270 degree ccw"});
		final Spinner spinnerRotation = (Spinner) activity.findViewById(R.id.spinnerRotationOffset);
		spinnerRotation.setAdapter(adapter);
		
		final ToggleButton toggle1 = (ToggleButton) activity.findViewById(R.id.toggleRotationOffset);
		// The toggle shows on whenever a nonzero offset is stored.
		toggle1.setChecked(prop.getRotationOffset(context) != 0);
		
		toggle1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning on stores the spinner's current position; turning off stores 0 and moves
				// the spinner back to "0 - default".
				if(toggle1.isChecked())
					prop.setRotationOffset(context, spinnerRotation.getSelectedItemPosition());
				else {
					prop.setRotationOffset(context, 0);
					spinnerRotation.setSelection(prop.getRotationOffset(context));
				}
				spinnerRotation.setEnabled(toggle1.isChecked());
			}
		});
		
		spinnerRotation.setEnabled(toggle1.isChecked());
		
		spinnerRotation.setSelection(prop.getRotationOffset(context));
		
		spinnerRotation.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Each spinner selection is stored directly as the offset index, even while the
				// toggle is off and the spinner is disabled.
				prop.setRotationOffset(context, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		defaultButton = (Button) activity.findViewById(R.id.buttonRestartService);
		defaultButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the background service through BackgroundService.
				BackgroundService.restart(context);
			}
		});
		
		final ToggleButton toggle2 = (ToggleButton) activity.findViewById(R.id.toggleEvaluateGestureOnlyOnRelease);
		toggle2.setChecked(prop.getEvaluateGestureOnlyOnRelease(context));
		toggle2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prop.setEvaluateGestureOnlyOnRelease(context, toggle2.isChecked());
			}
		});
		
		// Without developer mode, the debug section is hidden and its toggles never get listeners.
		if(!PropertiesRepository.getInstance(activity).isDeveloperMode()) {
			final View view = activity.findViewById(R.id.developerLayout);
			view.setVisibility(View.GONE);
		} else {		
			final ToggleButton toggle3 = (ToggleButton) activity.findViewById(R.id.toggleDebugToast);
			toggle3.setChecked(prop.getDebugDisplayToast());
			toggle3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					prop.setDebugDisplayToast(context, toggle3.isChecked());
				}
			});
			
			final ToggleButton toggle4 = (ToggleButton) activity.findViewById(R.id.toggleLog);
			toggle4.setChecked(prop.getDebugVerboseLog());
			toggle4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					prop.setDebugVerboseLog(context, toggle4.isChecked());
				}
			});
		}
		
		// The evaluate-on-release group is hidden in S Pen mode; its toggle is still wired above.
		if(VersionUtil.isSpenMode(context)) {
			activity.findViewById(R.id.linearLayoutOnReleaseGroup).setVisibility(View.GONE);
		}
    } 
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Clearing the static handler makes later updateCalibration() and updateParser() calls do
    	// nothing until a new fragment is created.
    	statusChangeHandler = null;
    }
    
    /**
     * Posts a BORDER_CALIBRATION message, so callers on any thread get the widget refresh run on
     * the main looper.
     */
    public static void updateCalibration() {
    	if(statusChangeHandler != null) {
	    	Message msg = statusChangeHandler
					.obtainMessage(StatusChangeHandler.BORDER_CALIBRATION);
			statusChangeHandler.sendMessage(msg);
    	}
    }
    
	/**
	 * Posts UPDATE_PARSER to refresh both spinners from TouchParserContext, and does nothing when
	 * no fragment is alive.
	 */
	public static void updateParser() {
		if (statusChangeHandler != null) {
			Message msg = statusChangeHandler
					.obtainMessage(StatusChangeHandler.UPDATE_PARSER);
			statusChangeHandler.sendMessage(msg);
		}
    }
}
