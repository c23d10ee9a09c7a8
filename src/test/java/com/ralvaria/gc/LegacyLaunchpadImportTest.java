package com.ralvaria.gc;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launch lists of the older version (one a launchpad, "<type>@LAUNCHLIST", and the first
 * one's "launchPad") become folders at the start of the S Pen app, once, and the launchpad
 * gestures show them.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyLaunchpadImportTest {

	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	/** A new start of the process: no singleton or loaded folder is left. */
	private void restart() throws Exception {
		setStatic(PropertiesRepository.class, "instance", null);
		setStatic(GestureRepository.class, "instance", null);
		setStatic(LaunchListRepository.class, "singleton", null);
		setStatic(FolderManager.class, "folders", null);
		app.onCreate();
	}

	private static String titles(Context context, Folder folder) {
		StringBuilder sb = new StringBuilder();
		for (Launch launch : folder.getItems()) {
			sb.append(launch.getTitle(context)).append(';');
		}
		return sb.toString();
	}

	@Test
	public void legacyListsBecomeFoldersOnce() throws Exception {
		app.getSharedPreferences("GestureControl", Context.MODE_PRIVATE).edit()
				.putStringSet("LEFT@LAUNCHLIST", new HashSet<String>(Arrays.asList(
						"1|APPLICATION|Maps||com.example.maps", "0|APPLICATION|Mail||com.example.mail")))
				.putStringSet("launchPad", new HashSet<String>(Arrays.asList("0|APPLICATION|Notes||com.example.notes")))
				.commit();

		for (int start = 0; start < 2; start++) {
			restart();

			Folder center = FolderManager.getFolder(app, -2000L + LaunchpadTypeEnum.CENTER.ordinal());
			Folder left = FolderManager.getFolder(app, -2000L + LaunchpadTypeEnum.LEFT.ordinal());
			assertEquals("CENTER", center.getName());
			assertEquals("Notes;", titles(app, center));
			assertEquals("LEFT", left.getName());
			assertEquals("Mail;Maps;", titles(app, left));
			assertNull(FolderManager.getFolder(app, -2000L + LaunchpadTypeEnum.RIGHT.ordinal()));
			assertEquals(2, FolderManager.getFolders(app).size());

			// the S Pen launchpad gesture (CENTER) shows the CENTER folder
			boolean found = false;
			for (Gesture gesture : GestureRepository.getInstance(app).getCustomGestures(app)) {
				Launch launch = gesture.getLaunch();
				if (launch != null && launch.getType() == LaunchTypeEnum.LAUNCHPAD
						&& launch.getProperty(LaunchPropertyKey.POSITION) == LaunchpadTypeEnum.CENTER) {
					assertEquals(new HashSet<Long>(Arrays.asList(center.getId())),
							launch.getProperty(LaunchPropertyKey.FOLDERS_KEY));
					found = true;
				}
			}
			assertTrue(found);
		}
	}
}
