/*
 * Lets the user create or edit one custom gesture: its path text, touch-point count, starting
 * zone, keyboard behaviour, pause handling, pen-button flag and the action it launches. onCreate
 * builds the widgets and listeners once. prepare(index) must run before each showing, to fill the
 * same widgets from the stored gesture at that index, or with defaults when the index is negative.
 * The action button opens the add-launch dialog through the activity and gets the chosen Launch
 * back through a static result listener, which stores it in the launch field. Saving first checks
 * the typed path on a scratch CustomGesture, then copies the form into the edited or a new gesture
 * and hands it to GestureRepository.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.List;

public class EditGestureDialog extends Dialog {

    private Activity activity;
    /**
     * Shrinks launch icons into thumbnails for the action button's left drawable, both in prepare
     * and after a new action is picked.
     */
    private IconResizer resizer;

    public EditGestureDialog(final Activity activity) {

        super(activity);
        this.activity = activity;
        resizer = new IconResizer(this.activity);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_gesture);
        setTitle("创建手势");

        // Spinner position p stands for p + 1 touch points; prepare writes count - 1 and
        // saveGesture reads position + 1.
        final Spinner pointsSpinner = (Spinner) findViewById(R.id.spinnerPoints);
        ArrayAdapter<CharSequence> pointsAdapter = ArrayAdapter.createFromResource(getContext(), R.array.gesture_points, android.R.layout.simple_spinner_item);
        pointsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pointsSpinner.setAdapter(pointsAdapter);
        pointsSpinner.setSelection(0);

        final Button addAction = (Button) findViewById(R.id.buttonAction);
        addAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is set again on every click, just before the launch dialog opens.
                // Because the setter is static, the last dialog to register is the one that
                // receives the result.
                AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
                    @Override
                    public void onResult(Launch launch) {

                        // Kept in the field so saveGesture can apply it later; prepare clears it,
                        // so a pick made in an earlier showing is not carried over.
                        EditGestureDialog.this.launch = launch;

                        addAction.setText(launch.getTitle(activity));
                        addAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
                    }
                });

                activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
            }
        });

        final Button cancel = (Button) findViewById(R.id.buttonCancelCustomGesture);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        final Button save = (Button) findViewById(R.id.buttonSaveCustomGesture);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a successful save refreshes the list fragment and closes the dialog. On
                // failure a toast has already been shown, and the dialog stays open with the
                // user's input intact.
                boolean saved = saveGesture();
                if (saved) {
                    CustomGesturesFragment.notifyDataSetChanged();
                    dismiss();
                }
            }
        });

        final ImageButton helpGesture = (ImageButton) findViewById(R.id.buttonEditGestureHelp);
        helpGesture.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Custom Gesture Help");
                // Pen mode gets its own help text, matching the controls it hides further down.
                if (VersionUtil.isSpenMode(activity)) {
                    builder.setMessage(activity.getString(R.string.custom_gesture_spen_help));
                } else {
                    builder.setMessage(activity.getString(R.string.custom_gesture_help));
                }
                builder.setPositiveButton("Ok", null);
                builder.show();
            }
        });

        final ImageButton helpBorders = (ImageButton) findViewById(R.id.buttonBordersHelp);
        helpBorders.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Custom Gesture Help");
                builder.setMessage(activity.getString(R.string.custom_gesture_borders_help)).setPositiveButton("Ok", null);
                builder.show();
            }
        });

        final ImageButton helpTouchPoints = (ImageButton) findViewById(R.id.buttonTouchPointsHelp);
        helpTouchPoints.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Custom Gesture Help");
                builder.setMessage(activity.getString(R.string.custom_gesture_points_help)).setPositiveButton("Ok", null);
                builder.show();
            }
        });

        final Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);
        // The items wrap TriggerEnum.values() in enum order, so a spinner position equals the
        // ordinal. prepare selects by ordinal and saveGesture indexes values() by position, and
        // both rely on this.
        ArrayAdapter<MessageContainer<TriggerEnum>> triggerAdapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(activity, android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriggerEnum.values())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View row = super.getView(position, convertView, parent);

                TextView text = (TextView) row.findViewById(android.R.id.text1);
                // The padding is in pixels and separates each trigger's icon from its label.
                text.setCompoundDrawablePadding(10);

                TriggerEnum value = getItem(position).getValue();
                text.setCompoundDrawablesWithIntrinsicBounds(value.getIcon(), 0, 0, 0);

                return row;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // Reusing getView puts the icons on the drop-down rows as well as on the closed
                // spinner.
                return getView(position, convertView, parent);
            }
        };
        triggerSpinner.setAdapter(triggerAdapter);

        Spinner keyboardSpinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
        // As with triggers, a position here is the TriStateEnum ordinal, which prepare and
        // saveGesture use directly.
        ArrayAdapter<MessageContainer<TriStateEnum>> keyboardAdapter = new ArrayAdapter<MessageContainer<TriStateEnum>>(activity, android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriStateEnum.values()));
        keyboardSpinner.setAdapter(keyboardAdapter);

        // Pen mode hides the keyboard and touch-point controls, and other modes hide the
        // pen-button checkbox. A hidden spinner keeps its selection, so a new gesture in pen mode
        // is saved with position 0, which is one point.
        if (VersionUtil.isSpenMode(activity)) {
            findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutTouchPoints).setVisibility(View.GONE);
            findViewById(R.id.spinnerPoints).setVisibility(View.GONE);
        } else {
            findViewById(R.id.checkBoxSpenButton).setVisibility(View.GONE);
        }
    }

    /**
     * Null while a new gesture is being created; otherwise the repository's gesture that
     * saveGesture writes into.
     */
    private CustomGesture editGesture;
    /**
     * The action picked during the current showing, or null if none was picked.
     */
    protected Launch launch;

    public void prepare(int gestureIndex) {

        // A negative index means a new gesture. Any other index goes to List.get on the
        // repository's list, which throws if the index is out of range.
        editGesture = ((gestureIndex >= 0) ? (CustomGesture) GestureRepository.getInstance(activity).getCustomGestures(getContext()).get(gestureIndex) : null);
        // The dialog instance is reused between showings, so the scroll position is reset to the
        // top.
        boolean newGesture = (editGesture == null);
        ((ScrollView) findViewById(R.id.root)).scrollTo(0, 0);

        CheckBox enabled = (CheckBox) findViewById(R.id.checkBoxGestureEnabled);
        // New gestures start enabled; existing ones show their stored flag.
        enabled.setChecked(newGesture || editGesture.isEnabled());

        CheckBox ignorePause = (CheckBox) findViewById(R.id.checkBoxIgnorePause);
        if (newGesture) {
            ignorePause.setChecked(false);
        } else {
            ignorePause.setChecked(editGesture.isIgnorePause());
        }

        Spinner keyboardSpinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
        // Selects by ordinal, so a new gesture gets the first TriStateEnum value.
        keyboardSpinner.setSelection((newGesture) ? 0 : editGesture.getDisableOnKeyboard().ordinal());

        CheckBox spenButton = (CheckBox) findViewById(R.id.checkBoxSpenButton);
        if (newGesture) {
            spenButton.setChecked(true);
        } else {
            // The box is checked only when the metastate is exactly 1, the value saveGesture
            // writes for a checked box. New gestures default to checked.
            spenButton.setChecked(editGesture.getMetastate() == 1);
        }

        EditText gesturePath = (EditText) findViewById(R.id.editTextGesturePath);
        gesturePath.setText((newGesture) ? "" : editGesture.getPathString());

        Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);
        // Only the first starting zone is shown. For example, a zone whose ordinal is 2 selects
        // the third trigger row.
        triggerSpinner.setSelection((newGesture) ? 0 : editGesture.getStartingZones()[0].ordinal());

        Spinner points = (Spinner) findViewById(R.id.spinnerPoints);
        // For example, a gesture with 3 points selects position 2.
        points.setSelection((newGesture) ? 0 : editGesture.getPointCount() - 1);

        Button addAction = (Button) findViewById(R.id.buttonAction);
        // only a newly selected action is stored; the existing one is just displayed
        this.launch = null;
        // This local shadows the field. The stored action is only displayed here, and it stays on
        // the gesture unless a new one is picked.
        Launch launch = newGesture ? null : editGesture.getLaunch();
        if (launch != null) {
            addAction.setText(launch.getTitle(activity));
            addAction.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIcon(activity)), null, null, null);
        } else {
            addAction.setText(R.string.select_action);
            addAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public List<ResolveInfo> getApplicationList(Context context) {

        // Matches activities that handle MAIN with the LAUNCHER category, that is, the entries an
        // app launcher lists. Flags 0 applies no extra filtering.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        return pkgAppsList;

    }

    private boolean saveGesture() {

        try {

            EditText gesturePathEdit = (EditText) findViewById(R.id.editTextGesturePath);
            final String path = gesturePathEdit.getText().toString();
            // The path is parsed into a throwaway gesture first, so an invalid path leaves
            // editGesture untouched.
            CustomGesture validateGesture = new CustomGesture();
            boolean result = validateGesture.parse(path, VersionUtil.isSpenMode(activity));

            if (result) {
                Spinner points = (Spinner) findViewById(R.id.spinnerPoints);
                // Position 0 becomes 1 point, position 1 becomes 2 points, and so on.
                validateGesture.setPointCount(points.getSelectedItemPosition() + 1);
                Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);
                validateGesture.setStartingZones(TriggerEnum.values()[triggerSpinner.getSelectedItemPosition()]);

                // Rejects a gesture that is a tap, with one point, a gesture size of 1 and no
                // border requirement. Returning false keeps the dialog open so the user can change
                // the zone, points or taps.
                if (validateGesture.isTapGesture() && validateGesture.getPointCount() == 1 && validateGesture.getGestureSize() == 1 && !validateGesture.getRequiresBorder()) {
                    UIHandler.showLongToast(activity, "1 tap 1 point gestures 'Anywhere' are prohibited.\nSelect starting zone or set more points or more taps.");
                    return false;
                }

                // When editing, the form is written into the existing gesture object; otherwise a
                // fresh one is built.
                CustomGesture gesture = (editGesture == null ? new CustomGesture() : editGesture);

                CheckBox enabled = (CheckBox) findViewById(R.id.checkBoxGestureEnabled);
                gesture.setEnabled(enabled.isChecked());
                
                CheckBox ignorePause = (CheckBox) findViewById(R.id.checkBoxIgnorePause);
                gesture.setIgnorePause(ignorePause.isChecked());

                Spinner keyboardSpinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
                gesture.setDisableOnKeyboard(TriStateEnum.values()[keyboardSpinner.getSelectedItemPosition()]);

                if (VersionUtil.isSpenMode(activity)) {
                    CheckBox spenButton = (CheckBox) findViewById(R.id.checkBoxSpenButton);
                    // Writes 1 when the pen-button box is checked and 0 otherwise. Outside pen
                    // mode it always writes 0, so prepare reads those gestures back as unchecked.
                    gesture.setMetastate(spenButton.isChecked() ? 1 : 0);
                } else {
                    gesture.setMetastate(0);
                }

                // The path is parsed a second time onto the target gesture. The zone and point
                // count are set only after this call, so the spinner values are what end up
                // stored.
                gesture.parse(path, VersionUtil.isSpenMode(activity));

                gesture.setStartingZones(validateGesture.getStartingZones());
                gesture.setPointCount(validateGesture.getPointCount());

                // An existing gesture keeps its previous action unless a new one was picked in
                // this showing. A new gesture saved without a pick gets no launch here.
                if (launch != null) {
                    gesture.setLaunch(launch);
                }
                GestureRepository.getInstance(activity).saveCustomGesture(getContext(), gesture);
                return true;

            } else {
                UIHandler.showLongToast(activity, "Invalid gesture path");
            }
        } catch (Throwable e) {
            UIHandler.showLongToast(activity, "Invalid gesture.");
            SLF.e("EditGestureDialog.saveGesture", e);
        }

        // Reached when the path fails to parse or an exception was caught; both cases keep the
        // dialog open.
        return false;

    }
}
