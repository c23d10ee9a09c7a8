/*
 * Holds one in-memory list of launches per list type, loaded lazily from PropertiesRepository and
 * written back after each change. Loading decodes each stored string with Launch.fromURI, orders
 * entries by stored order, then re-sorts sortable types by title. Saving writes each launch as
 * JSON with its current position. A package set per type is cached until the next save, and each
 * type's timestamp records its last load or save.
 */
package com.ralvaria.gc.launch;

import android.content.Context;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class LaunchListRepository {

	private static LaunchListRepository singleton = null;

	private Map<LaunchListType, List<Launch>> launchListMap = new HashMap<LaunchListType, List<Launch>>();
	private Map<LaunchListType, Set<String>> launchListPackageMap = new HashMap<LaunchListType, Set<String>>();

	private Map<LaunchListType, Long> timestampMap = new HashMap<LaunchListType, Long>();

	private LaunchListRepository() {

	}

	/**
	 * Sortable lists are ordered by getTitle, launchpad prefix included, using case-sensitive
	 * String comparison; other lists keep their stored order.
	 */
	private void sort(final Context context, LaunchListType launchListType, List<Launch> list) {
		if (launchListType.isSortable()) {
			Collections.sort(list, new Comparator<Launch>() {

				@Override
				public int compare(Launch arg0, Launch arg1) {
					return arg0.getTitle(context).toString().compareTo(arg1.getTitle(context).toString());
				}
			});
		}
	}

	public static synchronized LaunchListRepository getInstance() {
		if (singleton == null)
			singleton = new LaunchListRepository();
		return singleton;
	}

	public boolean convertToFolderManager(Context context) {
		// Folder ids are startId plus the launchpad ordinal: ordinal 2 gives -998, or -1998 when
		// isSpenMode is true.
		long startId = VersionUtil.isSpenMode(context) ? -2000L : -1000L;
		boolean converted = false;
		for (LaunchpadTypeEnum lpe : LaunchpadTypeEnum.values()) {
			List<Launch> launchList = getLaunchList(context, lpe);

			if (launchList != null && !launchList.isEmpty()) {
				SLF.d("converting launchpad: " + lpe);
				Folder folder = FolderManager.add(context, startId + lpe.ordinal(), lpe.name());
				folder.getItems().addAll(launchList);
				FolderManager.save(context);

				SLF.d("converted launchpad:" + lpe + " items:" + launchList.size());

				// The stored list is emptied so the same launchpad is not converted again. (An empty
				// set, not null: without the key, CENTER falls back to the legacy "launchPad" set.)
				PropertiesRepository.getInstance(context).saveLaunchList(context, lpe, new HashSet<String>());
				converted = true;
			}
		}

		// Both caches are cleared so the next read reloads from storage.
		launchListMap.clear();
		launchListPackageMap.clear();

		return converted;
	}

	private void load(Context ctx, LaunchListType launchListType) {
		if (launchListMap == null)
			launchListMap = new HashMap<LaunchListType, List<Launch>>();

		List<Launch> list = launchListMap.get(launchListType);
		if (list == null) {
			list = new ArrayList<Launch>();
			launchListMap.put(launchListType, list);
		}

		Set<String> set = PropertiesRepository.getInstance(ctx).loadLaunchList(ctx, launchListType);

		if (set != null) {
			// Keyed by stored order, so entries come out in ascending order: the pipe form's order,
			// or the "order" that save writes into the JSON form (fromURI returns either).
			TreeMap<Integer, Launch> launchList = new TreeMap<Integer, Launch>();
			
			for (String uri : set) {
				try {
					Launch launch = new Launch(null);
					// Two entries with the same order, including unreadable ones that fall back to
					// order 0, keep only the one read last.
					int order = launch.fromURI(uri);
					launchList.put(order, launch);
				} catch (Exception e) {
				}
			}
			
			list.addAll(launchList.values());
		}

		sort(ctx, launchListType, list);

		updateTimestamp(launchListType);
	}

	/**
	 * Returns the cached list itself, so callers' changes go straight into the cache and save
	 * persists them. A null type gets an immutable empty list.
	 */
	public List<Launch> getLaunchList(Context ctx, LaunchListType launchListType) {
		if (launchListType == null)
			return Collections.emptyList();

		if (!launchListMap.containsKey(launchListType))
			load(ctx, launchListType);

		return launchListMap.get(launchListType);
	}

	/**
	 * Built from each launch's application package on first request and kept until save or
	 * convertToFolderManager discards it.
	 */
	public Set<String> getPackageSet(Context ctx, LaunchListType launchListType) {
		Set<String> packageSet = launchListPackageMap.get(launchListType);

		if (packageSet == null) {
			packageSet = new HashSet<String>();
			for (Launch launch : getLaunchList(ctx, launchListType)) {
				packageSet.add(launch.getApplicationPackage());
			}

			launchListPackageMap.put(launchListType, packageSet);
		}

		return packageSet;
	}

	public void addLaunch(Context ctx, LaunchListType launchListType, Launch launch) {
		getLaunchList(ctx, launchListType).add(launch);
		sort(ctx, launchListType, getLaunchList(ctx, launchListType));
		save(ctx, launchListType);
	}

	public void save(Context ctx, LaunchListType launchListType) {
		launchListPackageMap.remove(launchListType);

		// Each launch is stored as JSON with its position in the list as "order", which load reads
		// back.
		Set<String> set = new HashSet<String>();
		// The counter advances even when an entry fails to serialise, so stored orders match list
		// positions in the unordered set.
		int i = 0;
		for (Launch launch : getLaunchList(ctx, launchListType)) {
			try {
				set.add(launch.toJson().put("order", i).toString());
			} catch (JSONException e) {
				SLF.e("LaunchListRepository.save", e);
			}
			i++;
		}
		PropertiesRepository.getInstance(ctx).saveLaunchList(ctx, launchListType, set);

		updateTimestamp(launchListType);
	}

	public void remove(Context ctx, LaunchListType launchListType, Launch launch) {
		// Launch does not override equals, so only this very instance is removed.
		getLaunchList(ctx, launchListType).remove(launch);
		save(ctx, launchListType);
	}

	public long getTimestamp(LaunchListType launchListType) {
		Long val = timestampMap.get(launchListType);
		// -1 means the list has been neither loaded nor saved since this repository was created.
		return val != null ? val : -1;
	}

	public void updateTimestamp(LaunchListType launchListType) {
		timestampMap.put(launchListType, System.currentTimeMillis());
	}

}
