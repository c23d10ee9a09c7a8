/*
 * Acts as a shortcut picker. It registers a result listener on AddLaunchDialog and then opens the
 * add-launch dialog with applications hidden. When a Launch is chosen, it builds a shortcut intent
 * that opens ActionActivity with that launch, adds its title and icon, returns this as the result
 * only when started with ACTION_CREATE_SHORTCUT, and finishes. The listener is registered through
 * a static AddLaunchDialog call before the dialog is shown. onActivityResult passes
 * shortcut-creation results to the open dialog.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Bundle;

import com.dalvodex.gesturecontrol.DialogEnum;
import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.OnAddLaunchResultListener;

public class ShortcutActivity extends Activity {

	private AddLaunchDialog addLaunchDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut);

		setTitle(getString(R.string.select_action));

		AddLaunchDialog.setResultListener(new OnAddLaunchResultListener() {
			@Override
			public void onResult(Launch launch) {
				final Context context = ShortcutActivity.this;
				Intent pickIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				Intent launchIntent = new Intent(ShortcutActivity.this, ActionActivity.class);
				// The shortcut starts ActionActivity in a fresh task that replaces any existing
				// one.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The chosen launch travels as its URI string under the "launch" extra.
				launchIntent.putExtra("launch", launch.toURI(0));
				ShortcutIconResource iconResource = new ShortcutIconResource();
				iconResource.packageName = context.getPackageName();
				// The icon is passed as a package plus resource name, not a bitmap;
				// getResourceName throws Resources.NotFoundException if the launch's icon id is
				// not a valid resource.
				iconResource.resourceName = context.getResources().getResourceName(launch.getIconId());
				pickIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
				pickIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, launch.getTitle(context));
				pickIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
				// The result is set only when the activity was started to create a shortcut;
				// otherwise it finishes without a result.
				if (getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
					setResult(RESULT_OK, pickIntent);
				}
				finish();
			}
		});
		// The enum ordinal is the dialog id, which onCreateDialog maps back through
		// DialogEnum.values().
		showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final DialogEnum dialogEnum = DialogEnum.values()[id];
		Dialog dialog = null;
		switch (dialogEnum) {
			case ADD_LAUNCH_DIALOG:
				addLaunchDialog = new AddLaunchDialog(ShortcutActivity.this);
				addLaunchDialog.setHideApplications(true);
				dialog = addLaunchDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only shortcut-creation results that carry data are passed on, and only if the dialog has
		// been created; the launch pad list is refreshed afterwards.
		if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal() && data != null) {
			if (addLaunchDialog != null) {
				addLaunchDialog.onActivityResult(requestCode, resultCode, data);
				LaunchPadFragment.updateLaunchList();
			}
		}
	}
}
