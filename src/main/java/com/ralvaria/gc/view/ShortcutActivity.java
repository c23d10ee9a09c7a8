/*
 * Lets the user pick an action-type launch and turns it into a home screen shortcut. onCreate
 * shows AddLaunchDialogFragment restricted to the ACTION type, and its listener builds a shortcut
 * intent that opens ActionActivity with the launch serialized as JSON. It adds the launch's title
 * and icon resource, returns the result when started with ACTION_CREATE_SHORTCUT, and then
 * finishes.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gclib.R;

import org.json.JSONException;

public class ShortcutActivity extends Activity {
	private AddLaunchDialogFragment addLaunchDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shortcut);

		if (addLaunchDialogFragment == null) {
			addLaunchDialogFragment = new AddLaunchDialogFragment();
			// Hides every other launch type and preselects ACTION, so the dialog can only yield
			// actions.
			addLaunchDialogFragment.hideLaunchType(LaunchTypeEnum.LAUNCHPAD, LaunchTypeEnum.SHORTCUT,
					LaunchTypeEnum.APPLICATION, LaunchTypeEnum.EMPTY);
			addLaunchDialogFragment.setLaunchType(LaunchTypeEnum.ACTION);
		}

		addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
			@Override
			public void onAddLaunchResult(Launch launch) {
				Context context = ShortcutActivity.this;
				Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);

				Intent shortcutIntent = new Intent(ShortcutActivity.this,
						ActionActivity.class);
				// The shortcut starts ActionActivity in a fresh task, clearing any existing one.
				shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

				try {
					shortcutIntent.putExtra("launch", launch.toJson().toString());
				} catch (JSONException ex) {
					// TODO: send log message
				}

				Intent.ShortcutIconResource iconResource = new Intent.ShortcutIconResource();
				iconResource.packageName = context.getPackageName();
				// The icon is passed as a resource name in this package, so launch.getIconId()
				// must be a valid resource id.
				iconResource.resourceName = context.getResources().getResourceName(launch.getIconId());

				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, launch.getTitle(context));
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

				// The shortcut is returned as the result only when this activity was started to
				// create a shortcut; otherwise it just finishes without a result.
				if (Intent.ACTION_CREATE_SHORTCUT.equals(
						getIntent().getAction())) {
					setResult(RESULT_OK, intent);
				}

				finish();
			}
		});

		addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
	}

}
