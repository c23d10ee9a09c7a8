/*
 * Runs manual screen calibration from the settings screen. showCalibrationDialog asks the user
 * first and, on confirm, pauses gestures, resets the stored calibration to zero and opens the
 * calibration dialog. updateCalibration then shows the measured width and height in that dialog's
 * title once setCalibrateDialog has registered it, or refreshes the advanced settings page when
 * none is registered.
 */
package com.dalvodex.gesturecontrol.calibration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.view.AdvancedFragment;

public class CalibrationManager {
	/**
	 * Shared across calls; null means updateCalibration refreshes AdvancedFragment instead.
	 */
	private static AlertDialog calibrateDialog;
	
	public static void showCalibrationDialog(final Activity activity, boolean isFirstTime) {
		if (activity == null) {
			return;
		}
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		// Cleared as soon as the prompt shows, before the user confirms or cancels.
		PropertiesRepository.getInstance(activity).setForceManualCalibration(activity, false);

		AlertDialog.Builder infoBuilder = new AlertDialog.Builder(activity);
		infoBuilder.setTitle("校准");
		infoBuilder.setMessage(activity.getString(R.string.calibration_help_first_time));
		infoBuilder.setNegativeButton("取消", null);
		infoBuilder.setPositiveButton("开始", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Gestures stay paused while calibrating so touches are measured rather than acted
				// on.
				prop.setPauseGestures(activity, true);
				prop.setManualCalibrationStarted(activity, true);
				prop.resetManualCalibrationToZero(activity);
				activity.showDialog(DialogEnum.CALIBRATE_DIALOG.ordinal());
				 
				GestureControlSettingsActivity.updateCalibration();
			}
		}); 
		infoBuilder.show();
	}
	
	public static void updateCalibration(Context context) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		
		// Example: stored 1080 and 1920 give the title "校准：1080x1920".
		if (calibrateDialog != null) {
			calibrateDialog.setTitle("校准：" + prop.getManualCalibratedWidth() + 
					"x" + prop.getManualCalibratedHeight());
		} else {
			AdvancedFragment.updateCalibration();
		}
	}
	
	
	public static void setCalibrateDialog(AlertDialog dialog) {
		calibrateDialog = dialog;
	}
}
