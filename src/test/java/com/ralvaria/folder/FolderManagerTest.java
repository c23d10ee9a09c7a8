package com.ralvaria.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvaria.gc.launchpad.FolderImportManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The S Pen app imports the folders of an external provider (the other app's) while it has none of
 * its own stored: once they come, they are saved and the provider is not asked again.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		FolderManager.setProvider(new FolderImportManager());
	}

	@Test
	public void providerFoldersAreImportedOnceTheyCome() {
		final List<Folder> external = new ArrayList<Folder>();
		final int[] asked = new int[1];
		FolderManager.setProvider(new ExternalFolderProvider() {
			@Override
			public List<Folder> getFolders(Context context) {
				asked[0]++;
				return new ArrayList<Folder>(external);
			}
		});

		assertTrue(FolderManager.getFolders(app).isEmpty());

		Folder folder = new Folder(-1000L, "CENTER");
		folder.setImported(true);
		external.add(folder);
		assertEquals(1, FolderManager.getFolders(app).size());
		assertEquals(2, asked[0]);
		assertTrue(app.getSharedPreferences("folders", Context.MODE_PRIVATE).getString("folders", "").contains("CENTER"));

		external.add(new Folder(-999L, "LEFT"));
		assertEquals(1, FolderManager.getFolders(app).size());
		assertEquals(2, asked[0]);
	}
}
