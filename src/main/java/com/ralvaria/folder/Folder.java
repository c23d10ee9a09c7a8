package com.ralvaria.folder;

import android.content.Context;

import com.ralvaria.gc.launch.Launch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named, ordered list of launches. A launchpad shows the folders whose ids its launch holds
 * (LaunchPropertyKey.FOLDERS_KEY).
 */
public class Folder {

	private long id;

	private String name;

	/**
	 * True for a folder taken over from an ExternalFolderProvider.
	 */
	private boolean imported;

	private List<Launch> items = new ArrayList<Launch>();

	public Folder(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The mutable item list; FolderManager.save stores changes made to it.
	 */
	public List<Launch> getItems() {
		return items;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("id", id);
		result.put("name", name);
		result.put("imported", imported);

		JSONArray itemsArray = new JSONArray();
		for (Launch launch : items) {
			itemsArray.put(launch.toJson());
		}
		result.put("items", itemsArray);
		return result;
	}

	/**
	 * Replaces id, name and items with the object's values.
	 */
	public void fromJson(Context context, JSONObject object) throws JSONException {
		id = object.getLong("id");
		name = object.optString("name", null);
		imported = object.optBoolean("imported", false);

		items.clear();
		JSONArray itemsArray = object.optJSONArray("items");
		if (itemsArray != null) {
			for (int i = 0; i < itemsArray.length(); i++) {
				Launch launch = new Launch(null);
				launch.fromJson(itemsArray.getJSONObject(i));
				items.add(launch);
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
