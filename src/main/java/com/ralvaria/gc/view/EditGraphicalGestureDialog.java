/*
 * Lets the user draw a gesture path, try it out, and set its trigger, action and options before
 * storing it as a custom gesture. The dialog swaps between a details form and a drawing area
 * according to Mode. Entering RECORD or TEST registers the dialog as the touch parser's path
 * listener, so moveTo, drawTo and finishRecording receive pen points; the save-recording and
 * cancel buttons and onStop detach it again. A finished stroke becomes gestureTemplate, and only
 * the save-recording button copies it into savedGestureTemplate, which prepare loads and
 * saveGesture writes. prepare needs onCreate to have run first, since it uses the views found
 * there.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.gesture.GraphicalGesturePathStack;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.List;

public class EditGraphicalGestureDialog extends Dialog
		implements GraphicalGesturePathListener {

	/**
	 * RECORD clears the drawing and waits for a new path, TEST keeps the drawn path and matches
	 * further strokes against it, and DETAILS shows the form.
	 */
	private enum Mode {
		RECORD, TEST, DETAILS
	};

	private GestureImageView imageViewGestureRecord;

	/**
	 * Collects the pen points of the stroke in progress; it is reset after each finished stroke
	 * and whenever recording restarts.
	 */
	private GraphicalGesturePathStack path;

	/**
	 * gestureTemplate is the path drawn in this session; savedGestureTemplate is the one kept for
	 * the gesture and changes only through prepare, the path button or the save-recording button.
	 */
	private ContinuousGestureRecognizer.Template gestureTemplate;
	private ContinuousGestureRecognizer.Template savedGestureTemplate;

	private Activity activity;

	/**
	 * Starts as null, which setMode treats like DETAILS, so the first switch to RECORD or TEST
	 * still swaps the layouts.
	 */
	private Mode mode;

	/**
	 * The stored gesture being edited, or null when prepare got a negative index and a new gesture
	 * is being created.
	 */
	private CustomGesture editGesture;

	/**
	 * Launch picked in this session through the add-launch dialog; null means saveGesture leaves
	 * the gesture's launch as it is.
	 */
	protected Launch launch;

	private Context context;

	private IconResizer resizer;

	public EditGraphicalGestureDialog(Activity activity) {
		super(activity);
		// The point stack is built with the graphical gesture delta from the stored properties.
		this.path = new GraphicalGesturePathStack(
				PropertiesRepository.getInstance(activity).getGraphicalGestureDelta(activity)
				);
		this.activity = activity;
		this.context = activity;
		this.resizer = new IconResizer(activity);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_graphical_gesture_dialog);
		setTitle("Create Gesture");

		// Button select gesture path
		Button gesturePathButton = (Button) findViewById(R.id.buttonGesturePath);
		gesturePathButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Drops any unsaved drawing by going back to the saved path; with no saved path
				// the view is cleared and recording starts, otherwise the saved path is shown and
				// can be tested.
				gestureTemplate = savedGestureTemplate;
				imageViewGestureRecord.setGesture(
						savedGestureTemplate
						);
				imageViewGestureRecord.postInvalidate();
				setMode( savedGestureTemplate == null ? Mode.RECORD : Mode.TEST );
			}
		});

		// Button select gesture action
		final Button addAction = (Button) findViewById(R.id.buttonAction);
		addAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chosen launch comes back to this dialog; saveGesture stores it.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					@Override
					public void onAddLaunchResult(Launch launch) {
						EditGraphicalGestureDialog.this.launch = launch;
						addAction.setText(launch.getTitle(activity));
						addAction.setCompoundDrawablesWithIntrinsicBounds(
								resizer.createIconThumbnail(launch.getIcon(activity)), null,
								null, null);
					}
				});
				// The activity shows the add-launch dialog by its DialogEnum ordinal; its choice
				// comes back through the listener registered just above.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});

		// cancel button
		Button cancel = (Button) findViewById(R.id.buttonCancelCustomGesture);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});

		// save button
		Button save = (Button) findViewById(R.id.buttonSaveCustomGesture);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// saveGesture shows its own error toast when it fails, so the dialog stays open
				// for correction.
				boolean saved = saveGesture();
				if (saved) {
					CustomGesturesFragment.notifyDataSetChanged();
					dismiss();
				}
			}
		});

		// Spinner Definitions
		////////////////////////////////////////////////////////////////////////

		int padding = 10;

		// trigger spinner
		Spinner spinner = (Spinner) findViewById(R.id.triggerSpinner);
		// Positions in this list are used as TriggerEnum ordinals: prepare selects by ordinal and
		// saveGesture indexes TriggerEnum.values() by the selected position.
		ArrayAdapter<MessageContainer<TriggerEnum>> adapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(
				activity, android.R.layout.simple_spinner_dropdown_item,
				MessageContainer.asArray(activity, TriggerEnum.values())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TextView t = (TextView) row.findViewById(android.R.id.text1);
				t.setCompoundDrawablePadding(padding);
				return row;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Dropdown rows reuse getView so they get the same drawable padding as the closed
				// spinner.
				return getView(position, convertView, parent);
			}
		};
		spinner.setAdapter(adapter);


		////////////////////////////////////////////////////////////////////////
		// Record Gesture page

		// Gesture Record Image View
		imageViewGestureRecord = (GestureImageView) findViewById(R.id.imageViewGestureRecord);

		// start recording button
		Button buttonStartRecording = (Button) findViewById(R.id.buttonStartRecording);
		buttonStartRecording.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setMode(Mode.RECORD);
			}
		});

		// save button
		Button buttonSaveRecording = (Button) findViewById(R.id.buttonSaveRecording);
		buttonSaveRecording.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Pressing save while still in RECORD means no complete stroke was drawn, so the
				// saved path becomes null and saveGesture will refuse the gesture; in TEST the
				// drawn path is kept.
				savedGestureTemplate = mode == Mode.RECORD? null : gestureTemplate;
				setMode(Mode.DETAILS);
				if (TouchParserContext.getParser() != null)
					TouchParserContext.getParser().recordGesture(null);

				// update previously displayed gesture path
				GestureImageView imageViewGesturePreview = (GestureImageView) findViewById(R.id.imageViewGesturePreview);
				imageViewGesturePreview.setGesture(savedGestureTemplate);
			}
		});

		// cancel button
		Button buttonCancelRecording = (Button) findViewById(R.id.buttonCancelRecording);
		buttonCancelRecording.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Return to the form, keeping the saved path, and detach from the parser, so no
				// further points arrive.
				setMode(Mode.DETAILS);
				if (TouchParserContext.getParser() != null)
					TouchParserContext.getParser().recordGesture(null);
			}
		});

		// disable on keyboard
		Spinner disableOnKeyboardSpinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
		// Positions here are TriStateEnum ordinals, passed through opposite() both when prepare
		// loads them and when saveGesture stores them.
		ArrayAdapter<MessageContainer<TriStateEnum>> disableOnKeyboardAdapter = new ArrayAdapter<MessageContainer<TriStateEnum>>(
				activity, android.R.layout.simple_spinner_dropdown_item,
				MessageContainer.asArray(activity, TriStateEnum.values()));
			disableOnKeyboardSpinner.setAdapter(disableOnKeyboardAdapter);


		if ( VersionUtil.isSpenMode(activity) ) {
			// Hide disable on keyboard in SPen mode
			findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
		}
	}

	/**
	 * Entering RECORD clears both the drawing and the point stack, while TEST keeps the drawn
	 * path. The parser registration repeats on every RECORD or TEST call, but the layouts are
	 * swapped only when coming from another mode. The DETAILS branch does not detach the parser.
	 */
	private void setMode(Mode mode) {
		if (mode == Mode.RECORD || mode == Mode.TEST) {
			if (this.mode != Mode.RECORD && this.mode != Mode.TEST) {
				// hide details, show record
				findViewById(R.id.detailLayout).setVisibility(View.GONE);
				findViewById(R.id.recordLayout).setVisibility(View.VISIBLE);
			}
			if (mode == Mode.RECORD) {
				imageViewGestureRecord.resetGesture();
				path.reset();
			}
			if (TouchParserContext.getParser() != null)
				TouchParserContext.getParser().recordGesture(this);
			updateInfoText(mode );
		} else {
			findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.recordLayout).setVisibility(View.GONE);
		}

		this.mode = mode;
	}

	/**
	 * Posted through runOnUiThread so the info text can be changed whichever thread calls setMode.
	 */
	private void updateInfoText(final Mode mode) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TextView info = (TextView) findViewById(R.id.textViewInfo);
				if ( mode == Mode.RECORD) {
					info.setText(R.string.info_gesture_recording);
					info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_recording, 0, 0, 0);
				} else {
					info.setText(R.string.info_gesture_testing);
					info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_testing, 0, 0, 0);
				}
			}
		});
	}

	/**
	 * Fills the form for the custom gesture at gestureIndex in the repository list, or for a new
	 * gesture when the index is negative, which starts straight in RECORD. A new gesture defaults
	 * to enabled, ignore-pause unchecked, keyboard option DEFAULT, the first trigger and no
	 * action.
	 */
	public void prepare( int gestureIndex ) {
		Display display = PropertiesRepository.getInstance(context).getDisplay();
		// The drawing area is made at least as large as the display.
		imageViewGestureRecord.setMinimumWidth( DisplayUtil.getWidth(display) );
		imageViewGestureRecord.setMinimumHeight( DisplayUtil.getHeight(display) );
		editGesture = (gestureIndex >= 0)
				? (CustomGesture) GestureRepository.getInstance(activity).getCustomGestures(getContext()).get(gestureIndex)
						: null;
				boolean newGesture = (editGesture == null );
				if ( newGesture ) {
					setMode(Mode.RECORD);
				} else {
					setMode(Mode.DETAILS);
				}

				((ScrollView)findViewById(R.id.detailLayout)).scrollTo(0, 0);

				// enable
				CheckBox enabled = ((CheckBox) findViewById(R.id.checkBoxGestureEnabled));
				enabled.setChecked( newGesture ||
						editGesture.isEnabled() );

				// ignore pause
				CheckBox ignorePause = ((CheckBox) findViewById(R.id.checkBoxIgnorePause));
				ignorePause.setChecked( !newGesture && editGesture.isActiveOnSuspension() );

				// disable on keyboard; the gesture stores whether it stays active, so On and Off swap
				Spinner spinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
				TriStateEnum activeOnKeyboard = newGesture ? TriStateEnum.DEFAULT : editGesture.getActiveOnKeyboard();
				spinner.setSelection(activeOnKeyboard.opposite().ordinal());

				savedGestureTemplate = newGesture ? null : editGesture.getGraphicalGestureTemplate();
				// Any path drawn in an earlier session is dropped.
				gestureTemplate = null;
				imageViewGestureRecord.setGesture( savedGestureTemplate );

				// updated previously displayed gesture path
				GestureImageView imageViewGesturePreview = (GestureImageView) findViewById(R.id.imageViewGesturePreview);
				imageViewGesturePreview.setGesture(savedGestureTemplate);


				// trigger
				spinner = (Spinner) findViewById(R.id.triggerSpinner);
				spinner.setSelection(
						newGesture ?
								0 :
									editGesture.getStartingZones()[0].ordinal());

				// action; the field only holds a newly selected launch
				Button addAction = (Button) findViewById(R.id.buttonAction);
				this.launch = null;
				Launch launch = newGesture ? null : editGesture.getLaunch();
				if (launch != null) {
					addAction.setText(launch.getTitle(activity));
					addAction.setCompoundDrawablesWithIntrinsicBounds(
							resizer.createIconThumbnail(launch.getIcon(activity)), null,
							null, null);
				} else {
					addAction.setText(R.string.select_action);
					addAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
				}

	}


	/**
	 * Returns the activities that answer a main intent in the launcher category, queried with no
	 * flags.
	 */
	public List<ResolveInfo> getApplicationList(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		return context.getPackageManager().queryIntentActivities(mainIntent, 0);
	}

	/**
	 * Returns true once the gesture is stored. The saved path must have at least one point. The
	 * trigger is first applied to a scratch gesture, so the edited gesture is untouched if that
	 * lookup fails. Any Throwable is logged, shown as a toast and turns the result to false.
	 */
	private boolean saveGesture() {
		boolean result = true;
		try {
			CustomGesture validateGesture = new CustomGesture();
			boolean valid = (savedGestureTemplate != null && savedGestureTemplate.pts.size() > 0);

			if (!valid) {
				result = false;
				UIHandler.showLongToast(activity, "Invalid gesture path");
			} else {
				// validate fields
				Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);
				validateGesture.setStartingZones(TriggerEnum.values()[triggerSpinner.getSelectedItemPosition()]);
			}

			if (result) {
				CustomGesture gesture = (editGesture == null)? new CustomGesture(): editGesture;

				CheckBox enabled = ((CheckBox) findViewById(R.id.checkBoxGestureEnabled));
				gesture.setEnabled( enabled.isChecked() );

				CheckBox box = (CheckBox) findViewById(R.id.checkBoxIgnorePause);
				gesture.setActiveOnSuspension(TriStateEnum.valueOf(box.isChecked()));
				gesture.setMetastate(1);

				gesture.setGraphicalGestureTemplate(savedGestureTemplate);
				gesture.setStartingZones(validateGesture.getStartingZones());
				// Only a launch picked in this session replaces the gesture's launch.
				if (launch != null)
					gesture.setLaunch(launch);

				Spinner spinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
				gesture.setActiveOnKeyboard(TriStateEnum.values()[spinner.getSelectedItemPosition()].opposite());

				GestureRepository.getInstance(activity).saveCustomGesture( getContext(),gesture);
			}
		} catch (Throwable e) {
			result = false;
			UIHandler.showLongToast(activity, "Invalid gesture.");
			SLF.e("EditGestureDialog.saveGesture", e);
		}
		return result;
	}

	/**
	 * Pen points reach the stack only while the dialog is registered with the parser.
	 */
	@Override
	public void moveTo(int penId, int x, int y) {
		path.moveTo(penId, x,y );
	}

	@Override
	public void drawTo(int penId, int x, int y) {
		path.drawTo(penId, x,y );
	}

	/**
	 * The finished path is read before the stack is reset for the next stroke. In RECORD a stroke
	 * of two or more points becomes the template and switches to TEST; shorter strokes are
	 * ignored. In TEST a stroke of two or more points is matched against the template on a
	 * separate thread.
	 */
	@Override
	public void finishRecording() {
		path.finishRecording();
		List<ContinuousGestureRecognizer.Pt> resultPath = path.getLastGesturePath();
		path.reset();

		if ( mode == Mode.RECORD ) {
			if ( resultPath != null && resultPath.size() >= 2 ) {
				gestureTemplate = new ContinuousGestureRecognizer.Template("", resultPath );
				imageViewGestureRecord.setGesture( gestureTemplate );
				setMode( Mode.TEST );
			}
		} else if (mode == Mode.TEST) {
			if ( gestureTemplate != null && gestureTemplate.pts.size() >= 2 &&
					resultPath != null && resultPath.size() >= 2 ) {
				Thread t = new Thread() {
					public void run() {
						try {
							// The template field can be replaced by the path button while this
							// thread runs, so it is checked again here.
							if ( gestureTemplate == null || gestureTemplate.pts.size() < 2 ) {
								UIHandler.showLongToast( context, "NO MATCH");
							} else {
								List<ContinuousGestureRecognizer.Pattern> gestures = new ArrayList<ContinuousGestureRecognizer.Pattern>();
								gestures.add( new ContinuousGestureRecognizer.Pattern(gestureTemplate,null) );
								// The drawn template is the only pattern; if the result list comes
								// back empty, get(0) throws and the catch below reports no match.
								ContinuousGestureRecognizer recognizer = new ContinuousGestureRecognizer(gestures);

								ContinuousGestureRecognizer.Result result = recognizer.recognize(resultPath).get(0);
								// Developer mode shows the raw probability measured against
								// THRESHOLD; otherwise the percentage is shown, and 100 or more
								// counts as a match.
								if (PropertiesRepository.getInstance(context).isDeveloperMode())
									UIHandler.showLongToast( context, result.getProbability() >= ContinuousGestureRecognizer.THRESHOLD
									? "MATCH: "+result.getProbability()
									: "NO MATCH: "+result.getProbability()
									);
								else
									UIHandler.showLongToast( context, result.getProbabilityPercent() >= 100
									? "Gesture match: "+result.getProbabilityPercent()+"%"
									: "Gesture missed: "+result.getProbabilityPercent()+"%"
									);

							}
						} catch ( Exception e) {
							SLF.e( "test gesture", e);
							UIHandler.showLongToast( context, "NO MATCH");
						}
					}
				};
				t.start();
			}
		}
	}

	@Override
	protected void onStop() {
		// Detaches the listener so a closed dialog no longer receives pen points.
		super.onStop();
		if (TouchParserContext.getParser() != null)
			TouchParserContext.getParser().recordGesture(null);
	}

}
