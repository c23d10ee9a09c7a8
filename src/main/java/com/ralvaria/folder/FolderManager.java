package com.ralvaria.folder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the launchpad folders of the application. They are stored as one JSON array string in the
 * shared preferences file "folders" (shared_prefs/folders.xml), the file that FolderImportManager
 * reads from the other app.
 */
public class FolderManager {

	private static final String PREFS_NAME = "folders";

	private static final String FOLDERS_KEY = "folders";

	private static ExternalFolderProvider provider;

	/**
	 * The loaded folders, the application they belong to and the stored string they were loaded
	 * from or saved as: when the stored string differs, the folders are loaded again.
	 */
	private static List<Folder> folders;

	private static Context loadedContext;

	private static String storedJson;

	/**
	 * The provider's folders are imported while no folders of this application are stored yet.
	 */
	public static synchronized void setProvider(ExternalFolderProvider externalFolderProvider) {
		provider = externalFolderProvider;
	}

	public static synchronized List<Folder> getFolders(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString(FOLDERS_KEY, null);

		if (folders == null || loadedContext != context.getApplicationContext() || !TextUtils.equals(stored, storedJson)) {
			folders = new ArrayList<Folder>();
			loadedContext = context.getApplicationContext();
			storedJson = stored;

			if (stored != null) {
				try {
					JSONArray foldersArray = new JSONArray(stored);
					for (int i = 0; i < foldersArray.length(); i++) {
						Folder folder = new Folder(0L, null);
						folder.fromJson(context, foldersArray.getJSONObject(i));
						folders.add(folder);
					}
				} catch (JSONException e) {
					SLF.e("FolderManager.load", e);
				}
			}
		}

		// While nothing is stored or added yet, the provider is asked (again: FolderImportManager
		// reads through the root shell, which may only be open later).
		if (stored == null && provider != null && folders.isEmpty()) {
			folders.addAll(provider.getFolders(context));
			SLF.d("Folders imported: " + folders.size());
			if (!folders.isEmpty()) {
				save(context);
			}
		}
		return folders;
	}

	/**
	 * The folders whose ids are in the set, in the stored order.
	 */
	public static synchronized List<Folder> getFolders(Context context, Set<Long> ids) {
		List<Folder> result = new ArrayList<Folder>();
		for (Folder folder : getFolders(context)) {
			if (ids.contains(folder.getId())) {
				result.add(folder);
			}
		}
		return result;
	}

	public static synchronized Folder getFolder(Context context, long id) {
		for (Folder folder : getFolders(context)) {
			if (folder.getId() == id) {
				return folder;
			}
		}
		return null;
	}

	/**
	 * Adds an empty folder, or returns the folder that already has this id. Not saved until save.
	 */
	public static synchronized Folder add(Context context, long id, String name) {
		Folder folder = getFolder(context, id);
		if (folder == null) {
			folder = new Folder(id, name);
			getFolders(context).add(folder);
		}
		return folder;
	}

	/**
	 * Not saved until save.
	 */
	public static synchronized void remove(Context context, Folder folder) {
		getFolders(context).remove(folder);
	}

	public static synchronized void save(Context context) {
		JSONArray foldersArray = new JSONArray();
		try {
			// The folders in memory are stored, even when the stored string changed meanwhile.
			for (Folder folder : folders != null ? folders : getFolders(context)) {
				foldersArray.put(folder.toJson());
			}
		} catch (JSONException e) {
			SLF.e("FolderManager.save", e);
			return;
		}

		storedJson = foldersArray.toString();
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(FOLDERS_KEY, storedJson).commit();
	}
}
