package com.ralvaria.gc;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewConfiguration;

import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.calibration.CalibrationManager;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.ActionGroupEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.FolderImportManager;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

/**
 * Class used to keep the status of the application. It also holds a static handler
 * for android messages so other app classes can dispatch events using it.
 */
public class MainApplication extends Application {
	
	/**
	 * Set only in onCreate. Until then calibrate and updateCalibration drop their events without
	 * error.
	 */
	private static StatusChangeHandler statusChangeHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		// Starts the S Pen trial on a fresh install, before anything stores settings or gestures.
		VersionUtil.initSpenKey(this);
		
		// Avoid android displaying hw menu button
		try {
			// This reflects on a private framework field. Any failure, such as a missing field or
			// denied access, is swallowed so startup goes on with the default menu-key flag.
			ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
		} catch (Exception ignored) {
		}
		
		// Each branch makes exactly one setHiddenGroups call, naming every group to hide in that
		// mode.
		if (!VersionUtil.isSpenMode(this.getApplicationContext())) {
			// disable LITE group if full version installed.
			if (VersionUtil.isFullVersion(this.getApplicationContext())){
			    ActionGroupEnum.setHiddenGroups(ActionGroupEnum.SAMSUNG, ActionGroupEnum.LITE);
			} else {
				ActionGroupEnum.setHiddenGroups(ActionGroupEnum.SAMSUNG);
			}
		}
		else {
			// disable LITE group if SPEN mode.
			ActionGroupEnum.setHiddenGroups(ActionGroupEnum.LITE);
			// A folder provider is installed here only in SPEN mode.
			FolderManager.setProvider(new FolderImportManager());
		}
		// The handler is bound to the main looper, so calibration work runs on the UI thread
		// whichever thread calls calibrate or updateCalibration.
		statusChangeHandler = new StatusChangeHandler (this.getMainLooper());
		
		// This runs after the handler is assigned, so any exception in the import, which is caught
		// and logged, cannot leave the handler unset.
		importLegacyLaunchpads();
	}

	/**
	 * It add folder id to legacy (launchpad) launches.
	 */
	private void importLegacyLaunchpads() {
		try {
			boolean converted = LaunchListRepository.getInstance().convertToFolderManager(getApplicationContext());
			SLF.d("Folders converted: " + converted);
			if (converted) {
				List<Gesture> customGestures = GestureRepository.getInstance(this.getApplicationContext()).getCustomGestures(this.getApplicationContext());
				// Legacy launchpad folder ids are offset plus the POSITION ordinal. For example,
				// ordinal 2 gives -998, or -1998 in SPEN mode.
				long offset = VersionUtil.isSpenMode(this)?-2000:-1000;
				for (Gesture customGesture : customGestures) {
					Launch l = customGesture.getLaunch();
					// Each matching gesture is saved on its own. If an exception stops the loop,
					// earlier gestures stay converted.
					if (l!=null && l.getType()==LaunchTypeEnum.LAUNCHPAD) {
						LaunchpadTypeEnum lunchpadEnum = l.getProperty(LaunchPropertyKey.POSITION);
						Set<Long> folderList = l.getProperty(LaunchPropertyKey.FOLDERS_KEY);
						folderList.add(offset + lunchpadEnum.ordinal());
						customGesture.getLaunch().setProperty(LaunchPropertyKey.FOLDERS_KEY, folderList);
						GestureRepository.getInstance(this.getApplicationContext()).saveCustomGesture(this.getApplicationContext(), customGesture);
					}
				}
			}
		}
		catch (Exception e) {
			SLF.e("importLegacyLaunchpads", e);
		}
	}

	/**
	 * It dispatch an event to check if calibration is needed.
	 * If it is needed, it shows the Calibrate window.
	 */
	public static void calibrate() {
		if (statusChangeHandler != null) {
			// The enum ordinal is the message code. handleMessage compares against the same
			// ordinals, so both sides follow any reordering of StatusMessageEnum.
			Message msg = statusChangeHandler.obtainMessage(StatusMessageEnum.CALIBRATE.ordinal());
			statusChangeHandler.sendMessage(msg);
		}
	}

	/**
	 * It dispatch an event to update the calibration.
	 */
	public static void updateCalibration() {
		if (statusChangeHandler != null) {
			Message msg = statusChangeHandler.obtainMessage(StatusMessageEnum.UPDATE_CALIBRATION.ordinal());
			statusChangeHandler.sendMessage(msg);
		}
	}
	
	private enum StatusMessageEnum {
		CALIBRATE, UPDATE_CALIBRATION
	}
	
	/**
	 * This is an inner, not static, class because it reads the context through
	 * MainApplication.this.
	 */
	class StatusChangeHandler extends Handler {
		
		public StatusChangeHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg) {
			try {
				if (msg.what == StatusMessageEnum.CALIBRATE.ordinal()) {
					// CALIBRATE shows the dialog only when forced manual calibration is set.
					// Otherwise the message does nothing.
					if (PropertiesRepository.getInstance(MainApplication.this.getApplicationContext()).getForceManualCalibration())
					    CalibrationManager.showCalibrationDialog(MainApplication.this.getApplicationContext(), true, null);
				}
				else if (msg.what == StatusMessageEnum.UPDATE_CALIBRATION.ordinal()) {
					CalibrationManager.updateCalibration(MainApplication.this.getApplicationContext());
				}
			}
			catch (Exception e) {
				// Errors are logged and swallowed so one failing message does not escape the main
				// looper.
				SLF.e("StatusChangeHandler", e);
			}
        }
	}
	
}
