package com.ralvaria.gc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ToggleButton;

import com.ralvaria.gc.launch.AddLaunchDialog;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.ActionTabListener;
import com.ralvaria.gc.view.AdvancedFragment;
import com.ralvaria.gc.view.BlacklistFragment;
import com.ralvaria.gc.view.CustomGesturesFragment;
import com.ralvaria.gc.view.EditGestureDialog;
import com.ralvaria.gc.view.EditGraphicalGestureDialog;
import com.ralvaria.gc.view.HelpFragment;
import com.ralvaria.gc.view.SettingsFragment;
import com.ralvaria.gc.view.TriggerFragment;
import com.ralvaria.gclib.R;

/**
 * Settings screen: a pager of the settings, custom gestures, triggers, advanced, blacklist and help
 * pages, kept in step with action bar tabs, with pause and exit actions. It builds the dialogs that
 * its pages ask for by DialogEnum ordinal.
 */
public class GestureControlSettingsActivity extends FragmentActivity {

	/**
	 * The running screen, so the static update methods can reach it; null while none is open.
	 */
	private static GestureControlSettingsActivity instance;

	private static final int[] PAGE_TITLES = { R.string.tab_settings,
			R.string.tab_custom_gestures, R.string.tab_triggers,
			R.string.tab_advanced, R.string.tab_blacklist, R.string.tab_help };

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		instance = this;

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return PAGE_TITLES.length;
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new SettingsFragment();
				case 1:
					return new CustomGesturesFragment();
				case 2:
					return new TriggerFragment();
				case 3:
					return new AdvancedFragment();
				case 4:
					return new BlacklistFragment();
				default:
					return new HelpFragment();
				}
			}
		});

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int title : PAGE_TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title)
					.setTabListener(new ActionTabListener() {
						@Override
						public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
							pager.setCurrentItem(tab.getPosition());
						}
					}));
		}
		// A swipe selects the matching tab.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The pause item offers the opposite of the current pause state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem pause = menu.findItem(R.id.menu_pause);
		if (PropertiesRepository.getInstance(this).getPauseGestures()) {
			pause.setTitle(R.string.unpause_gestures_button);
			pause.setIcon(R.drawable.silver_ic_unpause);
		} else {
			pause.setTitle(R.string.pause_gestures_button);
			pause.setIcon(R.drawable.silver_ic_pause);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_pause) {
			// Flips the pause state the way the pause action does; that refreshes this menu.
			LaunchExecutor.pauseGestures(this);
			return true;
		} else if (item.getItemId() == R.id.menu_exit) {
			BackgroundService.stop(this);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (DialogEnum.values()[id]) {
		case ADD_GESTURE_DIALOG:
		case EDIT_GESTURE_DIALOG:
			return new EditGestureDialog(this);
		case ADD_GRAPHICAL_GESTURE_DIALOG:
		case EDIT_GRAPHICAL_GESTURE_DIALOG:
			return new EditGraphicalGestureDialog(this);
		case ADD_LAUNCH_DIALOG:
			return new AddLaunchDialog(this);
		case ADD_APPLICATION_DIALOG:
			return new AddLaunchDialog(this, LaunchTypeEnum.APPLICATION);
		case CAPTURE_EVENT_DIALOG:
			// Gestures stay paused until the capture ends here; "Send" mails what it captured.
			DialogInterface.OnClickListener stop = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HelpFragment.captureEventStopper(GestureControlSettingsActivity.this,
							which == DialogInterface.BUTTON_POSITIVE);
				}
			};
			return new AlertDialog.Builder(this).setTitle("Capture Events")
					.setMessage(R.string.capture_event_help).setCancelable(false)
					.setPositiveButton("Send", stop).setNegativeButton("Cancel", stop).create();
		default:
			return super.onCreateDialog(id, args);
		}
	}

	/**
	 * The edit dialogs are reused: each showing loads the gesture at args' "gestureIndex", or a new
	 * gesture when there are no args.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		int gestureIndex = args != null ? args.getInt("gestureIndex") : -1;
		if (dialog instanceof EditGestureDialog) {
			((EditGestureDialog) dialog).prepare(gestureIndex);
		} else if (dialog instanceof EditGraphicalGestureDialog) {
			((EditGraphicalGestureDialog) dialog).prepare(gestureIndex);
		}
	}

	/**
	 * Refreshes the pause action. Callable from any thread; does nothing while no screen is open.
	 */
	public static void updatePause() {
		final GestureControlSettingsActivity activity = instance;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.invalidateOptionsMenu();
				}
			});
		}
	}

	/**
	 * Shows the system bar state on the settings page. Called from worker threads, so the change
	 * is posted to the main looper; does nothing while no screen is open.
	 */
	public static void updateStatus(final boolean barVisible) {
		final GestureControlSettingsActivity activity = instance;
		if (activity != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ToggleButton toggleStatusBar = (ToggleButton) activity.findViewById(R.id.toggleStatusBar);
					// Absent while the settings page is not created.
					if (toggleStatusBar != null) {
						toggleStatusBar.setChecked(barVisible);
					}
				}
			});
		}
	}
}
