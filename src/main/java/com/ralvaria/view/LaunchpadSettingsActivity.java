package com.ralvaria.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launchpad.LaunchpadService;
import com.ralvaria.launchpad.R;

/**
 * The settings of the launchpad that LaunchpadService shows (its popup menu opens them): a
 * LaunchpadPreferencesFragment editing the launch of the service's listener.
 */
public class LaunchpadSettingsActivity extends Activity {

	/**
	 * The theme of the application (set by GestureActivity); 0 keeps the manifest's.
	 */
	private static int applicationTheme;

	public static void setApplicationTheme(int theme) {
		applicationTheme = theme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (applicationTheme != 0) {
			setTheme(applicationTheme);
		}
		super.onCreate(savedInstanceState);

		if (LaunchpadService.getLaunchPropertiesListener() == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_gesture);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new LaunchpadPreferencesFragment(), LaunchpadPreferencesFragment.class.getName())
					.commit();
		}
	}

	/**
	 * Hands the listener to the fragments, also to those restored after a restart.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		LaunchPropertiesListener listener = LaunchpadService.getLaunchPropertiesListener();
		if (fragment instanceof LaunchpadPreferencesFragment) {
			((LaunchpadPreferencesFragment) fragment).setLaunchPropertiesListener(listener);
		} else if (fragment instanceof FolderManagerFragment) {
			((FolderManagerFragment) fragment).setLaunchPropertiesListener(listener);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
