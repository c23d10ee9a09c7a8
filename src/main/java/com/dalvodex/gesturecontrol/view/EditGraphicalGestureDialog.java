/*
 * Drives a dialog that records a touch stroke, lets the user test it, and stores it as a
 * CustomGesture with a trigger zone, an action and some flags. setMode switches between a
 * record/test panel and a details panel. Entering RECORD or TEST hands the dialog to the current
 * touch parser as a GraphicalGesturePathListener, so moveTo, drawTo and finishRecording feed
 * points into the shared path stack. finishRecording turns a stroke into gestureTemplate while
 * recording, or scores a stroke against that template while testing. prepare reads views that
 * onCreate inflates, so it must run after onCreate, and it loads the state for the chosen index;
 * the save button then writes through GestureRepository.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Pt;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Result;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Template;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathStack;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog to edit (and create) custom gestures. Allows user to record a gesture
 * and assign an action to it.
 */
public class EditGraphicalGestureDialog extends Dialog implements GraphicalGesturePathListener {
	/**
	 * RECORD captures a new stroke, TEST scores strokes against the recorded one, and DETAILS
	 * shows the form. mode starts null, which setMode treats like DETAILS when it decides whether
	 * to swap panels.
	 */
	private enum Mode {RECORD, TEST, DETAILS};
	private Mode mode;
	private Context context;
	private CustomGesture editGesture;
	/**
	 * Action picked during this session; null means saveGesture keeps whatever launch the gesture
	 * already has.
	 */
	protected Launch launch;
	private GraphicalGesturePathStack path;
	/**
	 * Stroke being recorded or tested; it becomes savedGestureTemplate only when the
	 * save-recording button confirms it, so cancelling leaves the confirmed template untouched.
	 */
	private Template gestureTemplate;
	private Activity activity;
	private GestureImageView imageViewGestureRecord;
	private Template savedGestureTemplate;
	private IconResizer resizer;

	public EditGraphicalGestureDialog(Activity activity) {
		super(activity);
		
		this.path = new GraphicalGesturePathStack(PropertiesRepository.getInstance(activity).getGraphicalGestureDelta(activity));
		this.activity = activity;
		this.context = activity;

		resizer = new IconResizer(activity);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.edit_graphical_gesture_dialog);
		this.setTitle("创建手势");
		
		Button record = (Button)findViewById(R.id.buttonRecordGesture);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-entering the record panel starts from the confirmed template: with one, it
				// goes straight to TEST so it can be tried again; without one, a fresh recording
				// starts.
				gestureTemplate = savedGestureTemplate;
				imageViewGestureRecord.setGesture(savedGestureTemplate);
				imageViewGestureRecord.postInvalidate();
				setMode(savedGestureTemplate != null ? Mode.TEST : Mode.RECORD);
			}
		});

		final Button addAction = (Button)findViewById(R.id.buttonAction);
		addAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set statically before the activity shows its own add-launch
				// dialog, so the picked Launch comes back here; it is stored on the gesture only
				// when the user saves.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
					@Override public void onResult(Launch launch) {
						EditGraphicalGestureDialog.this.launch = launch;
						addAction.setText(launch.getTitle(activity));
						addAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
					}
				});
				
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});
		
		Button cancel = (Button)findViewById(R.id.buttonCancelCustomGesture);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditGraphicalGestureDialog.this.dismiss();
			}
		});
		
		Button save = (Button)findViewById(R.id.buttonSaveCustomGesture);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list fragment is refreshed and the dialog closed only when saveGesture
				// reports success; on failure the dialog stays open behind its toast.
				boolean saved = saveGesture();
				if(saved) {
					CustomGesturesFragment.notifyDataSetChanged();
					EditGraphicalGestureDialog.this.dismiss();
				}
			}
		});

		ImageButton help = (ImageButton)findViewById(R.id.buttonBordersHelp);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Custom Gesture Help");			
				builder.setMessage(activity.getString(R.string.custom_gesture_borders_help)).setPositiveButton("Ok", null);
				
				builder.show();
			}
		});

		Spinner spinner = (Spinner)findViewById(R.id.triggerSpinner);
		// Items follow TriggerEnum.values() order, so a spinner position equals an enum ordinal;
		// prepare and saveGesture both depend on that mapping.
		ArrayAdapter<MessageContainer<TriggerEnum>> adapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(activity, 
				android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriggerEnum.values())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);

				TextView text = (TextView)row.findViewById(android.R.id.text1);
				text.setCompoundDrawablePadding(10);
				text.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getValue().getIcon(), 0, 0, 0);

				return row;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Dropdown rows reuse getView so they show the trigger icon too.
				return getView(position, convertView, parent);
			}
		};
		spinner.setAdapter(adapter);

		imageViewGestureRecord = (GestureImageView)findViewById(R.id.imageViewGestureRecord);

		Button buttonStartRecording = (Button)findViewById(R.id.buttonStartRecording);
		buttonStartRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(Mode.RECORD);
			}
		});

		Button buttonSaveRecording = (Button)findViewById(R.id.buttonSaveRecording);
		buttonSaveRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a stroke that reached TEST is kept. If the dialog is still in RECORD,
				// nothing valid was captured, so the confirmed template becomes null and
				// saveGesture will then refuse with "Invalid gesture path".
				savedGestureTemplate = mode != Mode.RECORD ? gestureTemplate : null;
				setMode(Mode.DETAILS);
	 	        if(TouchParserContext.getParser() != null) {
	 	        	// Clears the listener that setMode handed to the parser.
	 	        	TouchParserContext.getParser().recordGesture(null);
	 	        }
				GestureImageView imageViewGesturePreview = (GestureImageView)findViewById(R.id.imageViewGesturePreview);
				imageViewGesturePreview.setGesture(savedGestureTemplate);
			}
		});

		Button buttonCancelRecording = (Button)findViewById(R.id.buttonCancelRecording);
		buttonCancelRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling keeps savedGestureTemplate as it was and just returns to the form.
				setMode(Mode.DETAILS);
	 	        if(TouchParserContext.getParser() != null) {
	 	        	TouchParserContext.getParser().recordGesture(null);
	 	        }
			}
		});
		
	    Spinner spinner1 = (Spinner)findViewById(R.id.spinnerDisableOnKeyboard);
	    // Positions map to TriStateEnum ordinals, which saveGesture uses to read the choice back.
	    ArrayAdapter<MessageContainer<TriStateEnum>> adapter1 = new ArrayAdapter<MessageContainer<TriStateEnum>>(
	    		activity, android.R.layout.simple_spinner_dropdown_item, 
	    		MessageContainer.asArray(activity, TriStateEnum.values()));
	    spinner1.setAdapter(adapter1);
	    
	    // The row is hidden, but its spinner still supplies a value to saveGesture.
	    if(VersionUtil.isSpenMode(activity)) {
	    	findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
	    }
	}

	/**
	 * Panels are swapped only when coming from DETAILS or the initial null, so moving between
	 * RECORD and TEST leaves the record panel as it is. RECORD clears the drawn stroke and the
	 * path stack, while TEST keeps them. Both re-register the dialog with the parser; DETAILS only
	 * swaps panels back.
	 */
	private void setMode(Mode mode) {
		if(mode == Mode.RECORD || mode == Mode.TEST) {
			if(this.mode != Mode.RECORD && this.mode != Mode.TEST) {
				View details = findViewById(R.id.detailLayout);
				details.setVisibility(View.GONE);
				View recordLayout = findViewById(R.id.recordLayout);
				recordLayout.setVisibility(View.VISIBLE);
			}
			
			if(mode == Mode.RECORD) {
				imageViewGestureRecord.setGesture(null);
				path.reset();
			}
	        if(TouchParserContext.getParser() != null) {
	        	TouchParserContext.getParser().recordGesture(this);
	        }

			updateInfoText(mode);
		} else {
			View details = findViewById(R.id.detailLayout);
			details.setVisibility(View.VISIBLE);
			View recordLayout = findViewById(R.id.recordLayout);
			recordLayout.setVisibility(View.GONE);
		}
		this.mode = mode;
	}

	private void updateInfoText(Mode mode) {
		// Posted through runOnUiThread so the text changes on the UI thread, whichever thread
		// called setMode.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView info = (TextView)findViewById(R.id.textViewInfo);
				if(mode == Mode.RECORD) {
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
	 * A negative index starts a new gesture in RECORD mode. Any other index loads that entry of
	 * the repository's custom gesture list and opens DETAILS. The form fields are then filled from
	 * the gesture, or with defaults for a new one.
	 */
	public void prepare(int gestureIndex) {
		Display display = PropertiesRepository.getInstance(context).getDisplay();

		imageViewGestureRecord.setMinimumWidth(DisplayUtil.getWidth(display));
		imageViewGestureRecord.setMinimumHeight(DisplayUtil.getHeight(display));
		
		editGesture = gestureIndex >= 0 ? (CustomGesture) GestureRepository.getInstance(activity).getCustomGestures(this.getContext()).get(gestureIndex) : null;
		
		boolean newGesture = editGesture == null;
		if(newGesture) {
			setMode(Mode.RECORD);
		} else {
			setMode(Mode.DETAILS);
		}

		ScrollView details = (ScrollView)findViewById(R.id.detailLayout);
		details.scrollTo(0, 0);
		
		CheckBox enabled = (CheckBox)findViewById(R.id.checkBoxGestureEnabled);
		// New gestures start enabled.
		enabled.setChecked(newGesture || editGesture.isEnabled());

		CheckBox ignorePause = (CheckBox)findViewById(R.id.checkBoxIgnorePause);
		if(newGesture) {
			ignorePause.setChecked(false);
		} else {
			ignorePause.setChecked(editGesture.isIgnorePause());
		}
		
	    Spinner keyboardSpinner = (Spinner)findViewById(R.id.spinnerDisableOnKeyboard);
		if(!newGesture) {
	    	keyboardSpinner.setSelection(editGesture.getDisableOnKeyboard().ordinal());
		}
		
		// gestureTemplate is cleared so a test stroke from an earlier use of the dialog is not
		// reused.
		savedGestureTemplate = newGesture ? null : editGesture.getGraphicalGestureTemplate();
		gestureTemplate = null;
		imageViewGestureRecord.setGesture(savedGestureTemplate);
		GestureImageView imageViewGesturePreview = (GestureImageView)findViewById(R.id.imageViewGesturePreview);
		imageViewGesturePreview.setGesture(savedGestureTemplate);

		Spinner triggerSpinner = (Spinner)findViewById(R.id.triggerSpinner);
		// Only the first starting zone is shown; new gestures default to the first trigger.
		triggerSpinner.setSelection(newGesture ? 0 : editGesture.getStartingZones()[0].ordinal());
		
		Button addAction = (Button)findViewById(R.id.buttonAction);
		// The field is reset so that saving keeps the stored launch unless a new one is picked;
		// the local variable below shadows it.
		this.launch = null;
		Launch launch = newGesture ? null : editGesture.getLaunch();
		if(launch != null) {
			addAction.setText(launch.getTitle(activity));
			addAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
		} else {
			addAction.setText(R.string.select_action);
			addAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Returns every activity that answers a MAIN intent with the LAUNCHER category.
	 */
	public List<ResolveInfo> getApplicationList(Context context) {
		Intent i=new Intent(Intent.ACTION_MAIN,null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> allApps = context.getPackageManager().queryIntentActivities(i, 0);
		return allApps;
	}

	/**
	 * Checks that the confirmed template has at least one point, copies the form onto the edited
	 * gesture or a new one, and stores it through the repository. Returns true only after the
	 * repository call returns; any Throwable is logged and shown as a toast, and the method
	 * returns false.
	 */
	private boolean saveGesture() {
		boolean success = false;
		try {
			CustomGesture validateGesture = new CustomGesture();

			boolean validPath = savedGestureTemplate != null && savedGestureTemplate.pts.size() > 0;
			if(!validPath) {
				UIHandler.showLongToast(activity, "Invalid gesture path");
			} else {
				Spinner triggerSpinner = (Spinner)findViewById(R.id.triggerSpinner);
				// The trigger goes onto a scratch gesture and is read back through
				// getStartingZones, so the saved gesture gets the array form that setStartingZones
				// builds; prepare later reads element 0 of that array.
				validateGesture.setStartingZones(TriggerEnum.values()[triggerSpinner.getSelectedItemPosition()]);
				
				// When editing, the existing object from the repository list is changed in place
				// before it is saved.
				CustomGesture gesture = editGesture == null ? new CustomGesture() : editGesture;
				CheckBox enabled = (CheckBox)findViewById(R.id.checkBoxGestureEnabled);
				gesture.setEnabled(enabled.isChecked());
				
				CheckBox ignorePause = (CheckBox)findViewById(R.id.checkBoxIgnorePause);
				gesture.setIgnorePause(ignorePause.isChecked());

				gesture.setMetastate(1);
				gesture.setGraphicalGestureTemplate(savedGestureTemplate);
				gesture.setStartingZones(validateGesture.getStartingZones());
				if(launch != null) {
					gesture.setLaunch(launch);
				}
		    
			    Spinner keyboardSpinner = (Spinner)findViewById(R.id.spinnerDisableOnKeyboard);
		    	gesture.setDisableOnKeyboard(TriStateEnum.values()[keyboardSpinner.getSelectedItemPosition()]);

				GestureRepository.getInstance(activity).saveCustomGesture(getContext(), gesture);
				
				success = true;
			}
		} catch (Throwable e) {
			UIHandler.showLongToast(activity, "Invalid gesture.");
			SLF.e("EditGestureDialog.saveGesture", e);
		}
		
		return success;
	}

	@Override
	public void moveTo(int penId, int x, int y) {
		// Points are forwarded per penId to the stack, which builds the stroke.
		path.moveTo(penId, x, y);
	}

	@Override
	public void drawTo(int penId, int x, int y) {
		path.drawTo(penId, x, y);
	}

	@Override
	public void finishRecording() {
		// The stack is reset after reading so the next stroke starts empty. In RECORD, a stroke of
		// at least 2 points becomes the template and moves the dialog to TEST, while shorter
		// strokes are ignored. In TEST, the stroke is scored on a worker thread.
		path.finishRecording();
		List<Pt> resultPath = path.getLastGesturePath();
		path.reset();

		if(mode == Mode.RECORD) {
			if(resultPath != null && resultPath.size() >= 2) {
				gestureTemplate = new Template("", resultPath);
				imageViewGestureRecord.setGesture(gestureTemplate);
				setMode(Mode.TEST);
			}
		} else if(mode == Mode.TEST) {
			if(gestureTemplate != null && gestureTemplate.pts.size() >= 2 && resultPath != null && resultPath.size() >= 2) {
				// match the test stroke against the recorded template off the UI thread
				Thread worker = new Thread() {
					@Override public void run() {
						try {
							// Checked again because the field can change, for example after a
							// re-record, before the worker runs.
							if(gestureTemplate == null || gestureTemplate.pts.size() < 2) {
								UIHandler.showLongToast(context, "NO MATCH");
							} else {
								List<Template> gestures = new ArrayList<ContinuousGestureRecognizer.Template>();
								gestures.add(gestureTemplate);
								
								ContinuousGestureRecognizer recognizer = new ContinuousGestureRecognizer(gestures);
								// With a single template, the first result is the score against
								// it.
								Result result = (Result) recognizer.recognize(resultPath).get(0);

								// Developer mode shows the raw prob against THRESHOLD. Otherwise
								// only 100 percent counts, so a score of 87 shows "Gesture missed:
								// 87%".
								if(PropertiesRepository.getInstance(context).isDeveloperMode()) {
									UIHandler.showLongToast(context, result.prob >= ContinuousGestureRecognizer.THRESHOLD 
											? "MATCH: " + result.prob : "NO MATCH: " + result.prob);
								} else {
									UIHandler.showLongToast(context, 
											result.percent >= 100 ? "Gesture match: " + result.percent + "%" : "Gesture missed: " + result.percent + "%");
								}
							}
						} catch(IllegalArgumentException e) {
						} catch (Exception e) {
							SLF.e("test gesture", e);
							UIHandler.showLongToast(context, "NO MATCH");
						}
					}
				};
				worker.start();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the parser from delivering strokes to the dialog once it is no longer shown.
		if(TouchParserContext.getParser() != null) {
			TouchParserContext.getParser().recordGesture(null);
		}
	}
}
