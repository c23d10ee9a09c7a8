package com.ralvaria.gc.launchpad;

import static com.ralvaria.gc.Device.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The launchpad's long-press menu: an item's removal from its folder (stored), and the launchpad
 * settings, which close the launchpad.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLaunchpadViewTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final Launch launchpad = new Launch(LaunchTypeEnum.LAUNCHPAD);

	private MainLaunchpadView view;

	@Before
	public void setUp() {
		Folder folder = FolderManager.add(app, 3L, "Work");
		for (String title : new String[] { "Mail", "Maps" }) {
			Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
			launch.setApplication(title, "com.example." + title.toLowerCase());
			folder.getItems().add(launch);
		}
		FolderManager.save(app);

		launchpad.setProperty(LaunchPropertyKey.FOLDERS_KEY, new HashSet<Long>(Arrays.asList(3L)));
		launchpad.setProperty(LaunchPropertyKey.LP_RECENT_COUNT, 0);
		LaunchpadService.setLaunchPropertiesListener(new LaunchPropertiesListener() {
			@Override
			public Launch getLaunch() {
				return launchpad;
			}

			@Override
			public void onChange(Launch launch) {
			}
		});
		Robolectric.buildService(LaunchpadService.class).create().startCommand(0, 1);
		ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		view = (MainLaunchpadView) windowManager.getViews().get(0);
	}

	private View item(String title) {
		ViewGroup items = (ViewGroup) view.findViewById(com.ralvaria.gclib.R.id.itemLayout);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i) instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) items.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					TextView label = (TextView) row.getChildAt(j).findViewById(com.ralvaria.gclib.R.id.textView1);
					if (label.getText().toString().equals(title)) {
						return row.getChildAt(j);
					}
				}
			}
		}
		return null;
	}

	private static void choose(String title) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < menu.getMenu().size(); i++) {
			if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
				shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
			}
		}
	}

	@Test
	public void longPressRemovesAnItemFromItsFolder() throws Exception {
		item("Mail").performLongClick();
		choose(app.getString(com.ralvaria.gclib.R.string.launchpad_menu_remove));

		assertNull(item("Mail"));
		setStatic(FolderManager.class, "folders", null);
		List<Launch> items = FolderManager.getFolder(app, 3L).getItems();
		assertEquals(1, items.size());
		assertEquals("Maps", items.get(0).getTitle(app).toString());
	}

	@Test
	public void longPressOpensTheSettingsAndClosesTheLaunchpad() {
		item("Maps").performLongClick();
		choose(app.getString(com.ralvaria.gclib.R.string.launchpad_menu_settings));

		assertEquals(LaunchpadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LaunchpadSettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
