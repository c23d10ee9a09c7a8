/*
 * Keeps static state for cycling through recently used apps. That state is a snapshot list
 * (actualList), the previous fetch (lastRecent), the foreground task (currentTask) and a cursor
 * into the snapshot (position). altTab, nextApp and prevApp each fetch up to MAX filtered recent
 * tasks and take the first one as the current task. Each then either resets the snapshot or moves
 * the cursor with wraparound, and returns the task at the cursor. Tasks are compared only by their
 * full component name. roundRobin, getPrevApp and getNextApp read actualList, so one of those
 * three must run first.
 */
package com.ralvaria.gc.launch;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;

import com.ralvaria.gc.blacklist.BlacklistTypeEnum;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationCycleManager
{
	public static final int				MAX			= 10;

	private static List<RecentTaskInfo>	actualList	= null;
	private static List<RecentTaskInfo>	lastRecent	= null;
	private static RecentTaskInfo		currentTask	= null;
	private static int					position	= 0;

	public static boolean isSameAsCurrent(RecentTaskInfo r)
	{
		return equalTasks(currentTask, r);
	}

	/**
	 * Wraps by only one list length, which is correct for pos from -size to 2*size-1. For example,
	 * with 5 entries, -1 becomes 4 and 5 becomes 0.
	 */
	private static int roundRobin(Context context, int pos)
	{
		if (pos < 0)
			pos += actualList.size();
		else if (pos >= actualList.size())
			pos -= actualList.size();
		return pos;
	}

	/**
	 * Looks one step further back in history (position + 1, wrapped around). It returns null when
	 * the cursor is outside the snapshot.
	 */
	public static RecentTaskInfo getPrevApp(Context context, RecentTaskInfo currentTask)
	{
		RecentTaskInfo info = null;

		if (position < actualList.size())
		{
			int prevPos = position + 1;
			prevPos = roundRobin(context, prevPos);

			if (prevPos < actualList.size())
				info = actualList.get(prevPos);
		}
		return info;
	}

	public static RecentTaskInfo getNextApp(Context context)
	{
		// Looks one step toward the more recent end. With a single entry the wrap lands back on
		// position, so the result is null.
		int next = roundRobin(context, position - 1);

		return (next >= 0 && next < actualList.size()
				&& next != position) ? actualList.get(next) : null;
	}

	public static RecentTaskInfo getCurrentApp()
	{
		return currentTask;
	}

	/**
	 * Removes entries from the given list in place and returns either that list or a subList view
	 * of it. It drops LaunchPad and AlertActivity components, home-category tasks unless
	 * includeHome is set, and packages on the app-cycle blacklist. A null list yields a new empty
	 * list.
	 */
	private static List<RecentTaskInfo> cleanUp(Context context, List<RecentTaskInfo> list, boolean includeHome, int count)
	{
		List<RecentTaskInfo> filtered;

		if (list == null)
		{
			filtered = new ArrayList<RecentTaskInfo>();
		}
		else
		{
			Iterator<RecentTaskInfo> it = list.iterator();

			while (it.hasNext())
			{
				RecentTaskInfo info = it.next();

				String taskComponent = info.baseIntent.getComponent().flattenToShortString();
				if (taskComponent.contains("LaunchPad") || taskComponent.contains("AlertActivity"))
				{
					it.remove();
				}
				else
				{
					if (!includeHome)
					{
						if (info.baseIntent.getCategories() != null && info.baseIntent.getCategories().contains(Intent.CATEGORY_HOME))
						{
							it.remove();
							continue;
						}
					}

					String packageComponent = info.baseIntent.getComponent().getPackageName();
					if (LaunchListRepository.getInstance().getPackageSet(context, BlacklistTypeEnum.BLACKLIST_APP_CYCLE).contains(packageComponent))
					{
						it.remove();
					}
				}
			}

			// Example: 15 tasks fetched, 12 left after filtering, count 10 gives the first 10.
			if (list.size() > count)
			{
				filtered = list.subList(0, count);
			}
			else
			{
				filtered = list;
			}
		}

		return filtered;
	}

	public static List<RecentTaskInfo> getRecentList(Context context, boolean includeHome, int count)
	{
		// fetch a few extra tasks to make up for the ones removed by cleanUp
		int countParam = count + 5;

		List<RecentTaskInfo> recentList;

		if (VersionUtil.isLollipop())
		{
			// On Lollipop the list comes from a root command. Each output line is split at its
			// first ':' into a task id and an intent URI.
			List<String> output = RootAppUtil.getRootContext(context).runCommandWithOutput("getrecenttasks " + countParam + " 2 0");

			recentList = new ArrayList<RecentTaskInfo>(output.size());
			RecentTaskInfo info;
			for (String recentStr : output)
			{
				try
				{
					info = new RecentTaskInfo();
					int pos = recentStr.indexOf(':');
					info.id = Integer.parseInt(recentStr.substring(0, pos));
					info.baseIntent = Intent.parseUri(recentStr.substring(pos + 1), 0);
					recentList.add(info);
				}
				catch (Exception e)
				{
					SLF.e("getRecentList: " + recentStr, e);
				}
			}

			recentList = cleanUp(context, recentList, includeHome, count);
		}
		else
		{
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			recentList = am.getRecentTasks(countParam, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			recentList = cleanUp(context, recentList, includeHome, count);
		}

		return recentList;
	}

	public static RecentTaskInfo altTab(Context context, boolean enforce)
	{
		// Fetched with home tasks included so that a home screen in front still counts as the
		// current task. The second cleanUp then strips home tasks from recentList in place; its
		// return value is not needed.
		List<RecentTaskInfo> recentList = getRecentList(context, true, MAX);
		currentTask = recentList != null && recentList.size() > 0 ? recentList.get(0) : null;
		cleanUp(context, recentList, false, MAX);
		if (currentTask != null && currentTask.baseIntent.getComponent().flattenToShortString().contains("AlertActivity"))
		{
			currentTask = recentList != null && recentList.size() > 1 ? recentList.get(1) : null;
		}
		// A copy, so later changes to the fetched list do not shift the cursor's entries.
		actualList = new ArrayList<RecentTaskInfo>(recentList);

		// When the foreground app heads the list, the cursor starts at 1. For example, with [A, B,
		// C] and A in front, alt-tab returns B.
		position = !actualList.isEmpty() && equalTasks(currentTask, actualList.get(0)) ? 1 : 0;

		RecentTaskInfo result = null;
		// With an empty snapshot the clamp leaves position at -1 and the result null.
		if (position < 0)
			position = 0;
		else if (position >= actualList.size())
			position = actualList.size() - 1;
		else
			result = actualList.get(position);

		// Clearing lastRecent makes the next non-enforced nextApp or prevApp rebuild the snapshot.
		lastRecent = null;

		return result;
	}

	public static RecentTaskInfo nextApp(Context context, boolean enforce)
	{
		RecentTaskInfo info = null;
		List<RecentTaskInfo> recentList = getRecentList(context, true, MAX);
		currentTask = recentList != null && recentList.size() > 0 ? recentList.get(0) : null;
		cleanUp(context, recentList, false, MAX);

		// A rebuild only resets the cursor to 0 and returns null. Only a repeat call on an
		// unchanged list, or an enforced call, moves to another app.
		if (!enforce && (lastRecent == null || isListChanged(recentList)))
		{
			actualList = new ArrayList<RecentTaskInfo>(recentList);
			lastRecent = recentList;
			position = 0;
		}
		else
		{
			// Steps toward the more recent end with wraparound. For example, with 4 entries,
			// position 0 becomes 3.
			position = roundRobin(context, position - 1);

			RecentTaskInfo info1 = position >= 0 && position < actualList.size() ? actualList.get(position) : null;

			// Keeps the cursor non-negative when the snapshot is empty and roundRobin left it at
			// -1.
			position = Math.max(0, position);

			info = refresh(info1, recentList);
		}

		return info;
	}

	public static RecentTaskInfo prevApp(Context context, boolean enforce)
	{
		List<RecentTaskInfo> recentList = getRecentList(context, true, MAX);
		currentTask = recentList != null && recentList.size() > 0 ? recentList.get(0) : null;
		cleanUp(context, recentList, false, MAX);

		if (currentTask != null)
		{
			String taskComponent = currentTask.baseIntent.getComponent().flattenToShortString();
			if (taskComponent.contains("LaunchPad") || taskComponent.contains("AlertActivity"))
			{
				currentTask = recentList != null && recentList.size() > 1 ? recentList.get(1) : null;
			}
		}

		if (!enforce && (lastRecent == null || isListChanged(recentList)))
		{
			actualList = new ArrayList<RecentTaskInfo>(recentList);
			lastRecent = recentList;
			position = !actualList.isEmpty() && equalTasks(currentTask, actualList.get(0)) ? 1 : 0;
		}
		else
		{
			// The cursor advances only when enforced, or when the app at the cursor is now in
			// front, meaning the previous switch took effect. Otherwise the same entry is returned
			// again.
			if (enforce || (position < actualList.size() && equalTasks(currentTask, actualList.get(position))))
			{
				position = roundRobin(context, position + 1);
			}
		}

		RecentTaskInfo result = null;
		if (position < 0)
			position = 0;
		else if (position >= actualList.size())
			position = actualList.size() - 1;
		else
			result = actualList.get(position);

		return refresh(result, recentList);
	}

	/**
	 * Returns the matching entry from the fresh list and stores it in lastRecent at the same
	 * index, when lastRecent exists and has an entry at that index.
	 */
	private static RecentTaskInfo refresh(RecentTaskInfo result, List<RecentTaskInfo> recentList)
	{
		if (result != null)
		{
			for (int i = 0; i < recentList.size(); i++)
			{
				if (equalTasks(recentList.get(i), result))
				{
					if (lastRecent != null && i < lastRecent.size())
						lastRecent.set(i, recentList.get(i));
					return recentList.get(i);
				}
			}
		}
		else
		{
			return null;
		}
		// A result with no equal in the fresh list is returned unchanged.
		return result;
	}

	/**
	 * The comparison is order-sensitive, so the same apps in a new order count as a change. It
	 * requires lastRecent to be non-null, which the callers check first.
	 */
	private static boolean isListChanged(List<RecentTaskInfo> recentList)
	{
		if (recentList.size() == lastRecent.size())
		{
			for (int i = 0; i < recentList.size(); i++)
			{
				if (!equalTasks(recentList.get(i), lastRecent.get(i)))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	public static boolean equalTasks(RecentTaskInfo r1, RecentTaskInfo r2)
	{
		String component1 = null;
		String component2 = null;

		if (r1 != null)
			component1 = r1.baseIntent.getComponent().flattenToString();
		if (r2 != null)
			component2 = r2.baseIntent.getComponent().flattenToString();

		// The reference check covers two nulls, which are treated as equal. A null and a non-null
		// task are never equal.
		return (component1 == component2 || (component1 != null && component2 != null && component1.equals(component2)));
	}

	public static void update(Context context, RecentTaskInfo info)
	{
		// Moves info to the front of the remembered list, or only inserts it there if it is
		// absent. Nothing happens before a snapshot exists.
		if (lastRecent != null)
		{
			lastRecent.remove(info);
			lastRecent.add(0, info);
		}
	}
}
