/*
 * Hosts the gesture settings screens in one fragment container and checks for root access when it
 * starts. onCreate applies the stored theme, compares the stored version name with the installed
 * one, and on a fresh start adds the main gesture fragment, then the setup or settings fragment if
 * an intent extra asks for it. Each navigation method replaces the container and pushes the change
 * on the back stack, which the home button pops. onStart repeats the root check and setup until a
 * setup has finished in this process and root is known; after that it only starts the background
 * service when enabled.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.blacklist.PerAppSettingsFragment;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.ui.PerAppGestureActionFragment;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.util.concurrent.Callable;

/**
 * Activity hosting the gesture fragments.
 * It also starts the {@link BackgroundService} if the root option is available.
 *
 */
public class GestureActivity extends Activity {

	static final String TAG = "GestureControl";

	/**
	 * Static, so it is shared by every instance in the process; it is cleared only when a
	 * SetupTask completes.
	 */
	private static boolean firstTime = true;
	/**
	 * True when the version name stored in preferences differs from the installed one; passed on
	 * to SetupTask.
	 */
	private boolean versionUpdate;
	private String previousVersion;
	
	protected void onCreate(Bundle savedInstanceState) {

		SLF.init(this);

		SLF.v("GestureControlSettingsActivity onCreate");

		// The theme is set before setContentView so the layout is inflated with it; the launchpad
		// settings screen is given the matching theme.
		if (PropertiesRepository.getInstance(this).getApplicationTheme() == ApplicationThemeEnum.DARK) {
			// Theme Dark
			super.setTheme(R.style.Theme_Dark);
			LaunchpadSettingsActivity.setApplicationTheme(R.style.Theme_Dark);
		} else {
			LaunchpadSettingsActivity.setApplicationTheme(R.style.Theme_Light);
		}

		SharedPreferences prefs = getSharedPreferences(TAG, 0);
		// With no stored value, the fixed default is compared with the installed version name
		// instead.
		previousVersion = prefs.getString("previousVersion", "1.0.1");
		versionUpdate = ! previousVersion.equals(VersionUtil.getVersionName(this));
		
		setContentView(R.layout.activity_gesture);
		setContentView(R.layout.activity_gesture);
		// After recreation the fragment manager restores its fragments itself, so adding again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new GestureFragment(), GestureFragment.class.getName())
					.commit();
		}
		// Setup or settings replace the main fragment on the back stack, so back or home returns
		// to it.
		if (savedInstanceState == null && getIntent() != null) {
			if (getIntent().getBooleanExtra("DEVICE_SETUP", false)) {
				FragmentTransaction fragmentTx = getFragmentManager()
						.beginTransaction();
				SetupPreferencesFragment fragment = new SetupPreferencesFragment();
				fragmentTx.replace(R.id.container, fragment,
						SetupPreferencesFragment.class.getName());
				fragmentTx.addToBackStack(null);
				fragmentTx.commit();
			} else if (getIntent().getBooleanExtra("SETTINGS", false)) {
				FragmentTransaction fragmentTx = getFragmentManager()
						.beginTransaction();
				SettingPreferencesFragment fragment = new SettingPreferencesFragment();
				fragmentTx.replace(R.id.container, fragment,
						SettingPreferencesFragment.class.getName());
				fragmentTx.addToBackStack(null);
				fragmentTx.commit();
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes back one fragment while any remain on the back stack and closes the
			// activity otherwise.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void editGesture(CustomGesture gesture) {
		FragmentTransaction fragmentTx = getFragmentManager()
				.beginTransaction();
		// The fragment receives the gesture to work on through its constructor.
		EditGestureFragment editGestureFragment = new EditGestureFragment(
				gesture);
		fragmentTx.replace(R.id.container, editGestureFragment,
				EditGestureFragment.class.getName());
		fragmentTx.addToBackStack(null);
		fragmentTx.commit();
	}

	public void recordGesture(CustomGesture gesture) {
		FragmentTransaction fragmentTx = getFragmentManager()
				.beginTransaction();
		RecordGestureFragment recordGestureFragment = new RecordGestureFragment(
				gesture);
		fragmentTx.replace(R.id.container, recordGestureFragment,
				RecordGestureFragment.class.getName());
		fragmentTx.addToBackStack(null);
		fragmentTx.commit();
	}

	public void pathGesture(CustomGesture gesture) {
		FragmentTransaction fragmentTx = getFragmentManager()
				.beginTransaction();
		PathGestureFragment pathGestureFragment = new PathGestureFragment(
				gesture);
		fragmentTx.replace(R.id.container, pathGestureFragment,
				PathGestureFragment.class.getName());
		fragmentTx.addToBackStack(null);
		fragmentTx.commit();
	}

	public void gestureAdvancedOptions(CustomGesture gesture) {
		FragmentTransaction fragmentTx = getFragmentManager()
				.beginTransaction();
		GestureAdvancedPreferencesFragment fragment = new GestureAdvancedPreferencesFragment(
				gesture);
		fragmentTx.replace(R.id.container, fragment,
				GestureAdvancedPreferencesFragment.class.getName());
		fragmentTx.addToBackStack(null);
		fragmentTx.commit();
	}

	public void perAppSettings() {
		FragmentTransaction fragmentTx = getFragmentManager()
				.beginTransaction();
		PerAppSettingsFragment fragment = new PerAppSettingsFragment();
		fragmentTx.replace(R.id.container, fragment,
				PerAppSettingsFragment.class.getName());
		fragmentTx.addToBackStack(null);
		fragmentTx.commit();
	}
	
	public void perAppGestureAction(CustomGesture gesture) {
		FragmentTransaction fragmentTx = getFragmentManager()
				.beginTransaction();
		PerAppGestureActionFragment fragment = new PerAppGestureActionFragment(gesture);
		fragmentTx.replace(R.id.container, fragment,
				PerAppGestureActionFragment.class.getName());
		fragmentTx.addToBackStack(null);
		fragmentTx.commit();
	}	
	
	@Override
	protected void onStart() {

		SLF.v("GestureControlSettingsActivity onStart");

		super.onStart();
		// The check runs while root is not known to be available or no setup has finished yet in
		// this process.
		if (RootAvailableTask.isSuAvailable() == false
				|| firstTime == true) {
			new RootAvailableTask(this, true, new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// Root is read again here; with root, setup runs with the version-change flag
					// and then starts the service if it is enabled and root is still available.
					if (RootAvailableTask.isSuAvailable() == true) {
						new SetupTask(GestureActivity.this, versionUpdate, new Runnable() {
							@Override
							public void run() {
								firstTime = false;
								PropertiesRepository prop = PropertiesRepository.getInstance(GestureActivity.this);
								if (prop.getService() == true) {
									if (RootAvailableTask.isSuAvailable() == true) {
										BackgroundService
												.start(GestureActivity.this);
									}
								}
							}
						}).execute();

					} else {
						// Without root an alert is shown, with its title chosen by SPen mode.
						int alertTitle = VersionUtil.isSpenMode(GestureActivity.this) ?
								R.string.alert_title_gmd_spen :
									R.string.alert_title_gmd_gc;
						UIHandler
								.showAlert(GestureActivity.this, alertTitle, R.string.alert_message_no_root);
					}
					return null;
				}
			}).execute();

		} else {
			// Root is known and setup has finished, so only the service setting decides whether
			// the service starts.
			PropertiesRepository prop = PropertiesRepository.getInstance(this);
			if (prop.getService() == true) {
				BackgroundService.start(GestureActivity.this);
			}
		}

		SLF.v("GestureControlSettingsActivity onStart done.");

	}

}
