package com.ralvaria.view;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadService;
import com.ralvaria.launchpad.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launchpad settings opened from the launchpad: its items (folders and their launches) and its
 * background change the launch of LaunchpadService's listener, are saved and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchpadSettingsActivityTest {

	private final Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);

	private int changes;

	private LaunchpadSettingsActivity activity;

	@Before
	public void setUp() {
		LaunchpadService.setLaunchPropertiesListener(new LaunchPropertiesListener() {
			@Override
			public Launch getLaunch() {
				return launch;
			}

			@Override
			public void onChange(Launch changed) {
				changes++;
			}
		});
		activity = Robolectric.buildActivity(LaunchpadSettingsActivity.class).setup().get();
	}

	private LaunchpadPreferencesFragment preferences() {
		return (LaunchpadPreferencesFragment) activity.getFragmentManager()
				.findFragmentByTag(LaunchpadPreferencesFragment.class.getName());
	}

	private void click(String key) {
		Preference preference = preferences().findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		activity.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void itemsAddedInTheSettingsAreSavedAndReloaded() throws Exception {
		click("keyItems");
		FolderManagerFragment folders = (FolderManagerFragment) activity.getFragmentManager()
				.findFragmentByTag(FolderManagerFragment.class.getName());
		assertNotNull(folders);

		// a new folder, put on the launchpad at once
		folders.getView().findViewById(R.id.buttonAddFolder).performClick();
		AlertDialog nameDialog = latestDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("Work");
		press(nameDialog, DialogInterface.BUTTON_POSITIVE);

		ListView list = (ListView) folders.getView().findViewById(R.id.folderList);
		assertEquals(1, list.getCount());
		assertTrue(list.isItemChecked(0));
		long folderId = ((Folder) list.getItemAtPosition(0)).getId();
		assertTrue(launch.getProperty(LaunchPropertyKey.FOLDERS_KEY).contains(folderId));
		assertEquals(1, changes);

		// an item added to it through the add-launch dialog
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		activity.getFragmentManager().executePendingTransactions();
		AddLaunchDialogFragment addLaunch = (AddLaunchDialogFragment) activity.getFragmentManager()
				.findFragmentByTag(AddLaunchDialogFragment.class.getName());
		Launch mail = new Launch(LaunchTypeEnum.APPLICATION);
		mail.setApplication("Mail", "com.example.mail");
		addLaunch.onAddLaunchResult(mail);
		assertEquals(2, changes);

		// a tap on the folder takes it off the launchpad
		shadowOf(list).performItemClick(0);
		assertTrue(launch.getProperty(LaunchPropertyKey.FOLDERS_KEY).isEmpty());
		assertEquals(3, changes);

		// after a restart the folder and its item are loaded from storage
		setStatic(FolderManager.class, "folders", null);
		List<Folder> reloaded = FolderManager.getFolders(RuntimeEnvironment.getApplication());
		assertEquals(1, reloaded.size());
		assertEquals(folderId, reloaded.get(0).getId());
		assertEquals("Work", reloaded.get(0).getName());
		assertEquals(1, reloaded.get(0).getItems().size());
		assertEquals("Mail", reloaded.get(0).getItems().get(0).getTitle(activity).toString());
	}

	@Test
	public void backgroundColourIsSetOnOk() {
		click("keyBackground");
		AlertDialog colorDialog = latestDialog();
		ColorPicker picker = (ColorPicker) colorDialog.findViewById(R.id.picker);
		picker.setColor(0xff336699);
		int picked = picker.getColor();

		press(colorDialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, changes);

		click("keyBackground");
		colorDialog = latestDialog();
		((ColorPicker) colorDialog.findViewById(R.id.picker)).setColor(0xff336699);
		press(colorDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(picked, (int) launch.getProperty(LaunchPropertyKey.LP_BACKGROUND));
		assertEquals(1, changes);
	}
}
