/*
 * Dialog for creating a custom gesture or editing an existing one. It covers the typed path, point
 * count, starting zone, keyboard and pause behaviour, a Spen button flag and the action to launch.
 * onCreate wires the views and listeners, and prepare(index) then fills them from the gesture at
 * that repository index, or resets them for a new gesture. saveGesture first validates the path on
 * a scratch CustomGesture, then copies the form onto the edited or new gesture and stores it
 * through GestureRepository. The launch field is shared: the add-launch result listener sets it,
 * prepare clears it, and save applies it only when non-null.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.List;

public class EditGestureDialog extends Dialog
{
	private Activity activity;
	/**
	 * Action picked during the current showing; null means the gesture keeps whatever launch it
	 * already has.
	 */
	protected Launch launch;
	private IconResizer resizer;
	/**
	 * Gesture being edited, set by prepare; null while creating a new one.
	 */
	private CustomGesture editGesture;
	
	/**
	 * The resizer is built once and reused for every action icon thumbnail.
	 */
	public EditGestureDialog(Activity activity)
	{
		super(activity);
		this.activity = activity;
		this.resizer = new IconResizer(activity);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// prepare looks up the views inflated here, so this must have run before prepare is
		// called.
		setContentView(R.layout.edit_gesture);
		setTitle("Create Gesture");
		Spinner spinner = (Spinner)findViewById(R.id.spinnerPoints);
		ArrayAdapter<CharSequence> adapter =
				ArrayAdapter.createFromResource(getContext(), R.array.gesture_points, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Position i means i+1 points: saveGesture adds 1 and prepare subtracts 1.
		spinner.setSelection(0);

		final Button addAction = (Button)findViewById(R.id.buttonAction);
		addAction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The chosen launch comes back to this dialog; saveGesture stores it.
				AddLaunchDialog.setResultListener(new OnAddLaunchResultListener()
				{
					@Override
					public void onAddLaunchResult(Launch launch)
					{
						EditGestureDialog.this.launch = launch;
						addAction.setText(launch.getTitle(activity));
						addAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
					}
				});
				// The result listener is registered before the dialog is requested, so the picked
				// launch reaches this instance and updates the button.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});

		Button cancel = (Button)findViewById(R.id.buttonCancelCustomGesture);
		cancel.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				EditGestureDialog.this.dismiss();
			}
		});
		
		Button save = (Button)findViewById(R.id.buttonSaveCustomGesture);
		save.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// On failure saveGesture has already shown a toast, and the dialog stays open so
				// the user can correct the input.
				boolean saved = saveGesture();
				if (saved)
				{
					// The custom gesture list is refreshed only after the repository write has
					// succeeded.
					CustomGesturesFragment.notifyDataSetChanged();
					EditGestureDialog.this.dismiss();
				}
			}
		});
		
		ImageButton help = (ImageButton)findViewById(R.id.buttonEditGestureHelp);
		help.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Custom Gesture Help");
				// Spen mode gets its own help text, matching the different set of visible
				// controls.
				if (VersionUtil.isSpenMode(activity))
				{
					builder.setMessage(activity.getString(R.string.custom_gesture_spen_help));
				}
				else
				{
					builder.setMessage(activity.getString(R.string.custom_gesture_help));
				}
				builder.setPositiveButton("Ok", null);
				builder.show();
			}
		});

		ImageButton touchPointsHelp = (ImageButton)findViewById(R.id.buttonTouchPointsHelp);
		touchPointsHelp.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Custom Gesture Help");
				builder.setMessage(activity.getString(R.string.custom_gesture_points_help)).setPositiveButton("Ok", null);
				builder.show();
			}
		});
		
		Spinner triggerSpinner = (Spinner)findViewById(R.id.triggerSpinner);
		// Items follow TriggerEnum.values() order, so a spinner position equals the enum ordinal;
		// prepare and saveGesture both rely on this.
		ArrayAdapter<MessageContainer<TriggerEnum>> triggerAdapter =
			new ArrayAdapter<MessageContainer<TriggerEnum>>(activity,
					android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity,TriggerEnum.values())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = (View) super.getView(position, convertView, parent);
				TextView gestureMaker = (TextView) row.findViewById(android.R.id.text1);
				gestureMaker.setCompoundDrawablePadding(10);
				return row;
			}
			@Override
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				// Dropdown rows reuse getView, so they get the same drawable padding as the closed
				// spinner.
				return getView(position, convertView, parent);
			}
		};
		triggerSpinner.setAdapter(triggerAdapter);
		
		Spinner disableOnKeyboardSpinner = (Spinner)findViewById(R.id.spinnerDisableOnKeyboard);
		// The position equals the TriStateEnum ordinal, which prepare and saveGesture depend on
		// when converting through opposite().
		ArrayAdapter<MessageContainer<TriStateEnum>> disableOnKeyboardAdapter =
				new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, MessageContainer.asArray(activity,TriStateEnum.values()));
		disableOnKeyboardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		disableOnKeyboardSpinner.setAdapter(disableOnKeyboardAdapter);
		// Hidden views still hold the values prepare sets, and saveGesture reads the points
		// spinner in either mode.
		if (VersionUtil.isSpenMode(activity))
		{
			findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutTouchPoints).setVisibility(View.GONE);
			findViewById(R.id.spinnerPoints).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.checkBoxSpenButton).setVisibility(View.GONE);
		}
	}

	/**
	 * A negative index starts a new gesture; any other index is passed to List.get on the
	 * repository list, so an out-of-range index throws.
	 */
	public void prepare(int gestureIndex)
	{
		this.editGesture = gestureIndex >= 0 ? (CustomGesture) GestureRepository.getInstance(activity).getCustomGestures(getContext()).get(gestureIndex) : null;
		boolean newGesture = (this.editGesture == null);
		((ScrollView)findViewById(R.id.root)).scrollTo(0, 0);
		CheckBox enabled = (CheckBox)findViewById(R.id.checkBoxGestureEnabled);
		// New gestures default to enabled; the short-circuit keeps editGesture from being
		// dereferenced when it is null.
		enabled.setChecked(newGesture || this.editGesture.isEnabled());
		CheckBox ignorePause = (CheckBox)findViewById(R.id.checkBoxIgnorePause);
		if (newGesture)
		{
			ignorePause.setChecked(false);
		}
		else
		{
			ignorePause.setChecked(this.editGesture.isActiveOnSuspension());
		}
		CheckBox spenButton = (CheckBox)findViewById(R.id.checkBoxSpenButton);
		if (newGesture)
		{
			spenButton.setChecked(true);
		}
		else
		{
			// Metastate 1 ticks the box, mirroring saveGesture, which writes 1 or 0.
			spenButton.setChecked(this.editGesture.getMetastate() == 1);
		}
		// The spinner asks whether to disable the gesture while the keyboard shows; the gesture
		// stores whether it stays active, so On and Off swap.
		TriStateEnum activeOnKeyboard = newGesture ? TriStateEnum.DEFAULT : this.editGesture.getActiveOnKeyboard();
		((Spinner)findViewById(R.id.spinnerDisableOnKeyboard)).setSelection(activeOnKeyboard.opposite().ordinal());
		EditText gesturePath = (EditText)findViewById(R.id.editTextGesturePath);
		gesturePath.setText(newGesture ? "" : this.editGesture.getPathString());
		Spinner triggerSpinner = (Spinner)findViewById(R.id.triggerSpinner);
		// Only the first starting zone is shown, selected by its ordinal.
		triggerSpinner.setSelection(newGesture ? 0 : this.editGesture.getStartingZones()[0].ordinal());
		Spinner points = (Spinner)findViewById(R.id.spinnerPoints);
		// A stored pointCount of 3 selects position 2.
		points.setSelection(newGesture ? 0 : this.editGesture.getPointCount() - 1);
		Button addAction = (Button)findViewById(R.id.buttonAction);
		// Clears any launch picked in an earlier showing so it is not applied to this gesture.
		this.launch = null;
		Launch launch = newGesture ? null : this.editGesture.getLaunch();
		if (launch != null)
		{
			addAction.setText(launch.getTitle(activity));
			addAction.setCompoundDrawablesWithIntrinsicBounds(this.resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
		}
		else
		{
			addAction.setText(R.string.select_action);
			addAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Queries activities that handle ACTION_MAIN with CATEGORY_LAUNCHER, using no extra flags.
	 */
	public List<ResolveInfo> getApplicationList(Context context)
	{
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = context.getPackageManager();
		return pm.queryIntentActivities(mainIntent, 0);
	}
	
	/**
	 * Returns true only after the repository save; every rejection shows a toast and returns
	 * false.
	 */
	private boolean saveGesture()
	{
		try
		{
			EditText gesturePathEdit = (EditText)findViewById(R.id.editTextGesturePath);
			String path = gesturePathEdit.getText().toString();
			// Validation runs on a scratch object so a bad path never alters the gesture being
			// edited.
			CustomGesture validateGesture = new CustomGesture();
			boolean result = validateGesture.parse(path, VersionUtil.isSpenMode(activity));
			if (!result)
			{
				UIHandler.showLongToast(activity, "Invalid gesture path");
				return false;
			}
			else
			{
				Spinner points = (Spinner)findViewById(R.id.spinnerPoints);
				validateGesture.setPointCount(points.getSelectedItemPosition()+1);
				Spinner triggerSpinner = (Spinner)findViewById(R.id.triggerSpinner);
				validateGesture.setStartingZones(TriggerEnum.values()[triggerSpinner.getSelectedItemPosition()]);
				// For example, a path parsed as one tap with size 1, points at position 0 (count
				// 1) and no border requirement is rejected here.
				if (validateGesture.isTapGesture() && validateGesture.getPointCount() == 1 && validateGesture.getGestureSize() == 1 && !validateGesture.getRequiresBorder())
				{
					UIHandler.showLongToast(activity, "1 tap 1 point gestures 'Anywhere' are prohibited.\n" +
							"Select starting zone or set more points or more taps.");
					return false;
				}
				if (validateGesture.isRotateGesture() && validateGesture.getPointCount() == 1)
				{
					UIHandler.showLongToast(activity, "2 or more points are required for rotate gesture. Use graphical gesture for single point.");
					return false;
				}
				// Editing modifies the repository's own object in place; a new gesture gets a
				// fresh instance.
				CustomGesture gesture = editGesture == null ? new CustomGesture() : editGesture;
				CheckBox enabled = (CheckBox)findViewById(R.id.checkBoxGestureEnabled);
				gesture.setEnabled(enabled.isChecked());
				CheckBox ignorePause = (CheckBox)findViewById(R.id.checkBoxIgnorePause);
				gesture.setActiveOnSuspension(TriStateEnum.valueOf(ignorePause.isChecked()));
				Spinner spinner = (Spinner)findViewById(R.id.spinnerDisableOnKeyboard);
				// Reverses prepare's mapping: the spinner stores "disable", while the gesture
				// stores "active".
				gesture.setActiveOnKeyboard(TriStateEnum.values()[spinner.getSelectedItemPosition()].opposite());
				if (VersionUtil.isSpenMode(activity))
				{
					CheckBox spenButton = (CheckBox)findViewById(R.id.checkBoxSpenButton);
					gesture.setMetastate(spenButton.isChecked() ? 1 : 0);
				}
				else
				{
					// Outside Spen mode the metastate is always cleared, whatever the hidden
					// checkbox shows.
					gesture.setMetastate(0);
				}
				// The path was already validated above, so the result is ignored; zones and count
				// are set after parse so the validated values are the ones stored.
				gesture.parse(path, VersionUtil.isSpenMode(activity));
				gesture.setStartingZones(validateGesture.getStartingZones());
				gesture.setPointCount(validateGesture.getPointCount());
				// With no new pick, an edited gesture keeps its existing launch, and a new gesture
				// gets none.
				if (launch != null)
				{
					gesture.setLaunch(launch);
				}
				GestureRepository.getInstance(activity).saveCustomGesture(getContext(), gesture);
				return true;
			}
		}
		catch (Throwable t)
		{
			UIHandler.showLongToast(activity, "Invalid gesture.");
			SLF.e("EditGestureDialog.saveGesture", t);
		}
		return false;
	}
}
