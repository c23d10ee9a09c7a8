/*
 * Runs a two-step calibration flow through dialogs. showCalibrationDialog shows an intro, and
 * pressing Start does four things: it pauses gestures, marks calibration as started, zeroes the
 * stored values and opens a second dialog that is kept in a static field. Pressing Done saves the
 * calibration for the detected multitouch device and retitles that dialog through
 * updateCalibration. Pressing Cancel only clears the started and paused flags. Both buttons then
 * call the caller's dismiss listener if one was given.
 */
package com.ralvaria.gc.calibration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

public class CalibrationManager {

	/**
	 * Most recent calibration dialog, read by updateCalibration; null until Start is first
	 * pressed.
	 */
	private static AlertDialog dialog;

	public static void showCalibrationDialog(final Context context, boolean firstTime, final DialogInterface.OnDismissListener listener) {

		final PropertiesRepository prop = PropertiesRepository.getInstance(context);
		// Clears the forced-calibration flag as soon as the intro is shown, whether or not the
		// user starts.
		prop.setForceManualCalibration(context, false);

		AlertDialog.Builder infoBuilder = new AlertDialog.Builder(context);
		infoBuilder.setTitle("Calibrate");
		infoBuilder.setMessage(context.getString(R.string.calibration_help_first_time));
		// Cancelling here does not reach the caller's listener, which is only handed to the second
		// dialog.
		infoBuilder.setNegativeButton("Cancel", null);
		infoBuilder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prop.setPauseGestures(context, true);
				prop.setManualCalibrationStarted(context, true);
				prop.resetManualCalibrationToZero(context);
				startManualCalibration(context, listener);
			}
		});
		infoBuilder.show();
	}

	private static void startManualCalibration(final Context context, final DialogInterface.OnDismissListener listener) {
		final PropertiesRepository prop = PropertiesRepository.getInstance(context);

		AlertDialog.Builder calibrateBuilder = new AlertDialog.Builder(context);
		calibrateBuilder.setTitle("Calibration");
		calibrateBuilder.setMessage(context.getString(R.string.calibration_help));
		calibrateBuilder.setPositiveButton("Done", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prop.setManualCalibrationStarted(context, false);
				prop.saveManualCalibration(context, TouchParserContext.getDetectedMultitouchDevice());
				prop.setPauseGestures(context, false);
				updateCalibration(context);

				if (listener != null) {
					listener.onDismiss(dialog);
				}
			}
		});
		calibrateBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prop.setManualCalibrationStarted(context, false);
				prop.setPauseGestures(context, false);

				if (listener != null) {
					listener.onDismiss(dialog);
				}
			}
		});
		calibrateBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null && listener != null) {
					listener.onDismiss(dialog);
				}
			}
		});

		// The Back key and outside touches cannot dismiss this dialog, so only Done or Cancel
		// clear the paused flag.
		calibrateBuilder.setCancelable(false);

		dialog = calibrateBuilder.show();
	}

	public static void updateCalibration(final Context context) {
		if (dialog != null) {
			PropertiesRepository prop = PropertiesRepository.getInstance(context);
			// For a calibrated width of 1080 and height of 1920 the title reads "Calibration:
			// 1080x1920".
			dialog.setTitle("Calibration: " + prop.getManualCalibratedWidth() + "x" + prop.getManualCalibratedHeight());
		}
	}
}
