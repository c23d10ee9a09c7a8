/*
 * Keeps an in-memory list of launch actions for each list type, loaded lazily from
 * PropertiesRepository, sorted by title when the type allows it, and written back after every
 * change. Each list is stored as a set of URI strings that carry a position number, and loading
 * restores the order from that number. A cached package-name set and a last-changed timestamp are
 * kept beside each list, and save drops the cached set so it is rebuilt on the next request. The
 * lists returned are the live stored lists, so direct changes to them persist only after save is
 * called.
 */
package com.dalvodex.gesturecontrol.launch;

import android.content.Context;

import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This singleton class helps retrieve the list of launch actions.
 * 
 */
public class LaunchListRepository {
    private static LaunchListRepository instance = null;
    /**
     * Live list for each type; once a key is present, even with an empty list, the type counts as
     * loaded and load is not run again.
     */
    private Map<LaunchListType, List<Launch>> launchListMap = new HashMap<LaunchListType, List<Launch>>();
    /**
     * Package names derived from each list, filled by getPackageSet and cleared by save.
     */
    private Map<LaunchListType, Set<String>> launchListPackageMap = new HashMap<LaunchListType, Set<String>>();
    /**
     * Time of the last load or save for each type, in milliseconds since the epoch.
     */
    private Map<LaunchListType, Long> timestampMap = new HashMap<LaunchListType, Long>();

    /**
     * Private constructor to prevent instantiation
     */
    private LaunchListRepository() {
    }

    /**
     * Sorts in place only for types whose isSortable is true, comparing titles with
     * String.compareTo, which orders by character code, so "Zoo" comes before "apple".
     */
    private void sort(final Context context, LaunchListType launchListType, List<Launch> launchList) {
        if (launchListType.isSortable()) {
            Collections.sort(launchList, new Comparator<Launch>() {
                @Override
                public int compare(Launch launch1, Launch launch2) {
                    return launch1.getTitle(context).toString().compareTo(launch2.getTitle(context).toString());
                }
            });
        }
    }

    /**
     * The single instance is created on the first call.
     */
    public static synchronized LaunchListRepository getInstance() {
        if (instance == null) {
            instance = new LaunchListRepository();
        }
        return instance;
    }

    private void load(Context context, LaunchListType launchListType) {
        if (launchListMap == null) {
            launchListMap = new HashMap<LaunchListType, List<Launch>>();
        }
        List<Launch> launchList = launchListMap.get(launchListType);
        if (launchList == null) {
            launchList = new ArrayList<Launch>();
            launchListMap.put(launchListType, launchList);
        }

        // Each stored string is a launch URI; fromURI fills the new Launch and returns its saved
        // position.
        Set<String> launchSet = PropertiesRepository.getInstance(context).loadLaunchList(context, launchListType);
        if (launchSet != null) {
            // Keyed by saved position so the values come out ascending: positions 2, 0, 1 read
            // from the unordered set become the list 0, 1, 2. If two entries share a position, the
            // one read last replaces the other, and entries whose parsing throws are left out.
            TreeMap<Integer, Launch> launchActionMap = new TreeMap<Integer, Launch>();
            for (String uri : launchSet) {
                try {
                    Launch launchAction = new Launch(null);
                    int sequence = launchAction.fromURI(uri);
                    launchActionMap.put(sequence, launchAction);
                } catch (Exception e) {

                }
            }

            // Appends to the list already in the map, which is empty when the type had not been
            // loaded before.
            launchList.addAll(launchActionMap.values());
        }

        sort(context, launchListType, launchList);

        updateTimestamp(launchListType);
    }

    public List<Launch> getLaunchList(Context context, LaunchListType launchListType) {
        // Returned as is for a null type; Collections.emptyList cannot be modified.
        List<Launch> launchList = Collections.emptyList();
        if (launchListType == null) {
            // return empty list
        } else {
            if (!this.launchListMap.containsKey(launchListType)) {
                load(context, launchListType);
            }

            launchList = this.launchListMap.get(launchListType);
        }
        return launchList;
    }

    /**
     * Built once from each launch's application package and cached until the next save for that
     * type, with duplicate packages collapsing into one entry.
     */
    public Set<String> getPackageSet(Context context, LaunchListType launchListType) {
        Set<String> packageSet = launchListPackageMap.get(launchListType);
        if (packageSet == null) {
            packageSet = new HashSet<String>();
            List<Launch> launchList = getLaunchList(context, launchListType);
            for (Launch launch : launchList) {
                packageSet.add(launch.getApplicationPackage());
            }
            launchListPackageMap.put(launchListType, packageSet);
        }
        return packageSet;
    }

    public void addLaunch(Context context, LaunchListType launchListType, Launch launchAction) {
        getLaunchList(context, launchListType).add(launchAction);
        // Re-sorts so that a sortable list is in title order before save assigns positions.
        sort(context, launchListType, getLaunchList(context, launchListType));

        save(context, launchListType);
    }

    /**
     * Positions are numbered from 0 in the current list order, so the list A, B, C is stored as A
     * at 0, B at 1 and C at 2 and reloads in that order.
     */
    public void save(Context context, LaunchListType launchListType) {
        // The list may have changed, so the derived package set is dropped.
        launchListPackageMap.remove(launchListType);

        Set<String> launchSet = new HashSet<String>();
        int seq = 0;
        for (Launch launchAction : getLaunchList(context, launchListType)) {
            launchSet.add(launchAction.toURI(seq));
            seq++;
        }
        PropertiesRepository.getInstance(context).saveLaunchList(context, launchListType, launchSet);

        updateTimestamp(launchListType);
    }

    /**
     * List.remove matches by equals, and the list is saved even when nothing matched.
     */
    public void remove(Context context, LaunchListType launchListType, Launch oldLaunchAction) {
        getLaunchList(context, launchListType).remove(oldLaunchAction);

        save(context, launchListType);
    }

    /**
     * Returns -1 when the type has never been loaded or saved.
     */
    public long getTimestamp(LaunchListType launchListType) {
        Long timestamp = timestampMap.get(launchListType);
        return timestamp != null ? timestamp : -1;
    }

    public void updateTimestamp(LaunchListType launchListType) {
        timestampMap.put(launchListType, System.currentTimeMillis());
    }

}
