/*
 * Keeps a cursor in a filtered snapshot of the system's recent-task list so that gestures can step
 * through recently used apps. altTab, nextApp and prevApp each ask for up to MAX recent tasks and
 * record the foreground task in currentTask. They filter the list through cleanUp, then either
 * rebuild the shared snapshot actualList or move position within it. lastRecent holds the list
 * that the last rebuild used: isListChanged compares against it, and refresh and update patch it.
 * All state is static, so every caller shares one cursor, and getPrevApp and getNextApp need a
 * stepping method to have run first because actualList starts as null.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.dalvodex.gesturecontrol.blacklist.BlacklistTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationCycleManager {

    /**
     * Upper bound on the tasks asked for in every getRecentTasks call.
     */
    public static final int MAX = 20;

    /**
     * Cleaned snapshot that position indexes into, most recent first; null until altTab, nextApp
     * or prevApp first builds it.
     */
    private static List<ActivityManager.RecentTaskInfo> actualList = null;
    /**
     * Cleaned list from the last rebuild; null makes the next non-enforced nextApp or prevApp
     * rebuild, and altTab resets it to null.
     */
    private static List<ActivityManager.RecentTaskInfo> lastRecent = null;

    private static ActivityManager.RecentTaskInfo currentTask = null;

    private static int position = 0;

    public static boolean isSameAsCurrent(ActivityManager.RecentTaskInfo r) {
        return equalTasks(currentTask, r);
    }

    /**
     * Shifts an index that lies one step outside [0, size) back into range, but only when the
     * round-robin preference is on; with 5 tasks, -1 becomes 4 and 5 becomes 0. With the
     * preference off, pos comes back unchanged, so callers still bounds-check.
     */
    private static int roundRobin(Context context, int pos) {
        if (PropertiesRepository.getInstance(context).getAppCycleRoundRobin()) {
            if (pos < 0) {
                pos += actualList.size();
            } else if (pos >= actualList.size()) {
                pos -= actualList.size();
            }
        }
        return pos;
    }

    /**
     * Peeks at the entry one step older (position + 1) without moving the cursor, and returns null
     * when that index is still out of range after wrapping.
     */
    public static ActivityManager.RecentTaskInfo getPrevApp(Context context, ActivityManager.RecentTaskInfo currentTask) {
        ActivityManager.RecentTaskInfo info = null;
        if (position < actualList.size()) {
            int prevPos = position + 1;
            prevPos = roundRobin(context, prevPos);
            if (prevPos < actualList.size()) info = actualList.get(prevPos);
        }
        return info;
    }


    /**
     * Peeks one step more recent (position - 1) without moving. It returns null when out of range,
     * or when wrapping lands back on position: with a single entry at position 0, -1 wraps to 0.
     */
    public static ActivityManager.RecentTaskInfo getNextApp(Context context) {
        int next = roundRobin(context, position - 1);
        return next >= 0 && next < actualList.size() && next != position
                ? actualList.get(next) : null;
    }

    public static ActivityManager.RecentTaskInfo getCurrentApp() {
        return currentTask;
    }

    /**
     * Removes entries from the given list in place: components whose short name contains
     * "LaunchPad" or "AlertActivity", base intents in the home category, and packages on the
     * app-cycle blacklist. A null list becomes an empty one so callers can always iterate and copy
     * it.
     */
    private static List<ActivityManager.RecentTaskInfo> cleanUp(Context context, List<ActivityManager.RecentTaskInfo> list) {
        if (list == null) {
            list = new ArrayList<ActivityManager.RecentTaskInfo>();
        } else {
            for (Iterator<ActivityManager.RecentTaskInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                ActivityManager.RecentTaskInfo info = iterator.next();
                String taskComponent = info.baseIntent.getComponent().flattenToShortString();
                if (taskComponent.contains("LaunchPad") || taskComponent.contains("AlertActivity")) {
                    iterator.remove();
                } else if ((info.baseIntent.getCategories() != null) && (info.baseIntent.getCategories().contains(Intent.CATEGORY_HOME))) {
                    iterator.remove();
                } else {
                    String packageComponent = info.baseIntent.getComponent().getPackageName();
                    if (LaunchListRepository.getInstance().getPackageSet(context, BlacklistTypeEnum.BLACKLIST_APP_CYCLE).contains(packageComponent)) {
                        iterator.remove();
                    }
                }
            }
        }
        return list;
    }

    /**
     * One-shot filtered query that reads and changes none of the cycling state.
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentList(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentList = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        return cleanUp(context, recentList);
    }

    /**
     * Rebuilds the snapshot and returns the entry that switches away from the foreground app.
     * currentTask skips a top task that cleanUp would drop, so it can match the head of the
     * cleaned list, and position is then 1. Example: cleaned [A, B, C] with A in front gives
     * position 1 and returns B; with only [A], 1 is clamped to 0 and the result is null.
     */
    public static ActivityManager.RecentTaskInfo altTab(Context context, boolean enforce) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentList = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        currentTask = recentList != null && recentList.size() > 0 ? recentList.get(0) : null;
        String taskComponent = currentTask != null ? currentTask.baseIntent.getComponent().flattenToShortString() : "";
        if (taskComponent.contains("LaunchPad") || taskComponent.contains("AlertActivity")) {
            currentTask = recentList != null && recentList.size() > 1 ? recentList.get(1) : null;
        }

        recentList = cleanUp(context, recentList);

        actualList = new ArrayList<ActivityManager.RecentTaskInfo>(recentList);
        position = actualList.isEmpty() || !equalTasks(currentTask, actualList.get(0)) ? 0 : 1;

        ActivityManager.RecentTaskInfo result = null;
        if (position < 0) {
            position = 0;
        } else if (position >= actualList.size()) {
            position = actualList.size() - 1;
        } else {
            result = actualList.get(position);
        }
        // Clearing lastRecent makes the next non-enforced nextApp or prevApp rebuild the snapshot.
        lastRecent = null;
        return result;
    }

    /**
     * A non-enforced call with no snapshot, or with a changed recent list, only rebuilds at
     * position 0 and returns null. Otherwise the cursor moves one step more recent, wrapping if
     * that is enabled. Without wrapping, stepping below 0 yields null and position is clamped back
     * to 0. A found entry is swapped for its fresh copy from this query.
     */
    public static ActivityManager.RecentTaskInfo nextApp(final Context context, boolean enforce) {
        ActivityManager.RecentTaskInfo info = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentList = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        currentTask = recentList != null && recentList.size() > 0 ? recentList.get(0) : null;
        recentList = cleanUp(context, recentList);
        if (!enforce && (lastRecent == null || isListChanged(recentList))) {
            actualList = new ArrayList<ActivityManager.RecentTaskInfo>(recentList);
            lastRecent = recentList;
            position = 0;
        } else {
            position = roundRobin(context, position - 1);

            info = position >= 0 && position < actualList.size() ? actualList.get(position) : null;
            position = Math.max(0, position);
            info = refresh(info, recentList);
        }
        return info;
    }

    /**
     * Uses the same rebuild rule; after a rebuild, position starts at 1 when the foreground task
     * heads the list and at 0 otherwise, and that entry is returned. Otherwise the cursor moves
     * one step older only when enforce is set or the entry at position is now in front, so a
     * switch that never took effect returns the same entry again.
     */
    public static ActivityManager.RecentTaskInfo prevApp(Context context, boolean enforce) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentList = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        currentTask = recentList != null && recentList.size() > 0 ? recentList.get(0) : null;
        String taskComponent = currentTask != null ? currentTask.baseIntent.getComponent().flattenToShortString() : "";
        if (taskComponent.contains("LaunchPad") || taskComponent.contains("AlertActivity")) {
            currentTask = recentList != null && recentList.size() > 1 ? recentList.get(1) : null;
        }
        recentList = cleanUp(context, recentList);
        if (!enforce && (lastRecent == null || isListChanged(recentList))) {
            actualList = new ArrayList<ActivityManager.RecentTaskInfo>(recentList);
            lastRecent = recentList;
            position = actualList.isEmpty() || !equalTasks(currentTask, actualList.get(0)) ? 0 : 1;
        } else if (enforce || (position < actualList.size() && equalTasks(currentTask, actualList.get(position)))) {
            position = roundRobin(context, position + 1);
        }
        ActivityManager.RecentTaskInfo result = null;
        if (position < 0) {
            position = 0;
        } else if (position >= actualList.size()) {
            position = actualList.size() - 1;
        } else {

            result = actualList.get(position);
        }
        return refresh(result, recentList);
    }

    /**
     * Finds the task in the latest query by component and returns that newer object, also storing
     * it in lastRecent at the same index when it exists. A task no longer listed comes back as the
     * old object, and null stays null.
     */
    private static ActivityManager.RecentTaskInfo refresh(ActivityManager.RecentTaskInfo result, List<ActivityManager.RecentTaskInfo> recentList) {
        if (result != null) {
            for (int i = 0; i < recentList.size(); i++) {
                if (equalTasks(recentList.get(i), result)) {
                    if (lastRecent != null && i < lastRecent.size()) lastRecent.set(i, recentList.get(i));
                    return recentList.get(i);
                }
            }
        } else {
            return null;
        }

        return result;
    }

    /**
     * Compares in order by component; a size difference or any mismatch at one index counts as
     * changed. lastRecent must be non-null, which callers ensure by checking it first.
     */
    private static boolean isListChanged(List<ActivityManager.RecentTaskInfo> recentList) {
        if (recentList.size() == lastRecent.size()) {
            for (int i = 0; i < recentList.size(); i++) {
                if (!equalTasks(recentList.get(i), lastRecent.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares by full flattened component name; two nulls are equal, and null against non-null is
     * not.
     */
    public static boolean equalTasks(ActivityManager.RecentTaskInfo r1, ActivityManager.RecentTaskInfo r2) {
        String p1 = null;
        String p2 = null;
        if (r1 != null) {
            p1 = r1.baseIntent.getComponent().flattenToString();
        }
        if (r2 != null) {
            p2 = r2.baseIntent.getComponent().flattenToString();
        }

        if (p1 != p2 && (p1 == null || p2 == null || !p1.equals(p2))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves info to the front of lastRecent so the next isListChanged compares against the order
     * after a switch; before the first rebuild, or after altTab, it does nothing.
     */
    public static void update(Context context, ActivityManager.RecentTaskInfo info) {
        if (lastRecent != null) {
            lastRecent.remove(info);
            lastRecent.add(0, info);
        }
    }

}
