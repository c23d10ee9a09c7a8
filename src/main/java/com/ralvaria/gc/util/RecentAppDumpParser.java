package com.ralvaria.gc.util;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the recent tasks from the lines of "dumpsys activity r", fed one at a time:
 *
 * <pre>
 *   * Recent #0: TaskRecord{41d5a6c8 #5 A=com.android.launcher U=0 sz=1}
 *     intent={act=android.intent.action.MAIN cat=[android.intent.category.HOME] flg=0x10000000 cmp=com.android.launcher/com.android.launcher2.Launcher}
 *     realActivity=com.android.launcher/com.android.launcher2.Launcher
 * </pre>
 *
 * A task is complete when the next one starts or when null is passed. With originalData the base
 * intent is the one that the dump shows (action, categories, data, flags, component); otherwise it
 * is a plain start intent for the task's activity (action MAIN, the categories, the component).
 */
public class RecentAppDumpParser {

	private static final Pattern TASK = Pattern.compile("^\\* Recent #\\d+: \\w+\\{\\S+ #(\\d+)");

	private final boolean originalData;
	private final List<RecentTaskInfo> recentTasks = new ArrayList<RecentTaskInfo>();
	private RecentTaskInfo current;

	public RecentAppDumpParser(boolean originalData) {
		this.originalData = originalData;
	}

	public void parseLine(String line) {
		if (line == null) {
			flush();
			return;
		}
		String text = line.trim();
		Matcher m = TASK.matcher(text);
		if (m.find()) {
			flush();
			current = new RecentTaskInfo();
			current.id = Integer.parseInt(m.group(1));
			current.persistentId = current.id;
		} else if (current != null) {
			if (text.startsWith("intent={") && current.baseIntent == null) {
				current.baseIntent = parseIntent(text.substring("intent={".length(), text.lastIndexOf('}')));
			} else if (text.startsWith("realActivity=")) {
				current.realActivity = ComponentName.unflattenFromString(text.substring("realActivity=".length()).trim());
			} else if (text.startsWith("origActivity=")) {
				current.origActivity = ComponentName.unflattenFromString(text.substring("origActivity=".length()).trim());
			}
		}
	}

	/** The tasks complete so far, in the dump's order (most recent first). */
	public List<RecentTaskInfo> getRecentTasks() {
		return recentTasks;
	}

	private void flush() {
		if (current != null) {
			if (current.baseIntent == null && current.realActivity != null) {
				current.baseIntent = new Intent(Intent.ACTION_MAIN);
			}
			if (current.baseIntent != null) {
				if (current.baseIntent.getComponent() == null && current.realActivity != null) {
					current.baseIntent.setComponent(current.realActivity);
				}
				if (current.baseIntent.getComponent() != null) {
					recentTasks.add(current);
				}
			}
			current = null;
		}
	}

	/** The fields of Intent.toShortString: act=, cat=[a,b], dat=, typ=, flg=0x, pkg=, cmp=. */
	private Intent parseIntent(String fields) {
		Intent original = new Intent();
		Intent plain = new Intent(Intent.ACTION_MAIN);
		for (String field : fields.split(" ")) {
			int eq = field.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = field.substring(0, eq);
			String value = field.substring(eq + 1);
			if (name.equals("act")) {
				original.setAction(value);
			} else if (name.equals("cat") && value.startsWith("[") && value.endsWith("]")) {
				for (String category : value.substring(1, value.length() - 1).split(",")) {
					original.addCategory(category);
					plain.addCategory(category);
				}
			} else if (name.equals("dat")) {
				original.setData(Uri.parse(value));
			} else if (name.equals("typ")) {
				original.setDataAndType(original.getData(), value);
			} else if (name.equals("flg") && value.startsWith("0x")) {
				original.setFlags((int) Long.parseLong(value.substring(2), 16));
			} else if (name.equals("pkg")) {
				original.setPackage(value);
			} else if (name.equals("cmp")) {
				ComponentName component = ComponentName.unflattenFromString(value);
				original.setComponent(component);
				plain.setComponent(component);
			}
		}
		return originalData ? original : plain;
	}
}
