/*
 * Adapts a list of ResolveInfo entries into rows showing each app's label, icon and a marker for
 * its stored per-app gesture mode. getApplicationList gathers launcher and home activities and
 * sorts them case-insensitively by label. Entries whose resolvePackageName is "local" are built by
 * the caller and carry resource ids for label and icon instead of loadable app data. The marker is
 * read from PerAppSettingsManager on every getView, so notifyDataSetChanged is enough to show
 * changed settings.
 */
package com.ralvaria.gc.blacklist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PerAppArrayAdapter extends ArrayAdapter<ResolveInfo> {
	private Context context;
	
	public PerAppArrayAdapter(Context context, List<ResolveInfo> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		this.context = context;
	}

	
	public static List<ResolveInfo> getApplicationList(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// Home activities are appended to the launcher list, so an activity matching both queries
		// appears twice.
		result.addAll(context.getPackageManager().queryIntentActivities(home, 0));
		
		return sort(result, context);
	}
	
	private static List<ResolveInfo> sort(List<ResolveInfo> data,final Context context) {
		Collections.sort(data, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo first, ResolveInfo second) {
				// Labels are loaded from the PackageManager on every comparison, not cached.
				return getLabel(first, context).toString().compareToIgnoreCase(getLabel(second, context).toString());
			}
		});
		return data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses a recycled row when one is offered and inflates only when there is none.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.perapp_row, parent , false);
		}			
		ResolveInfo appResolveInfo = getItem(position);		
		TextView listItem = (TextView) row.findViewById(R.id.label);
		ImageView image = (ImageView) row.findViewById(R.id.icon);
		// Rows marked "local" use resource ids directly, since they have no package to load a
		// label or icon from.
		if (appResolveInfo.resolvePackageName != null
				&& appResolveInfo.resolvePackageName.equals("local")) {
			listItem.setText(appResolveInfo.labelRes);
			image.setImageResource(appResolveInfo.icon);
		} else {
			listItem.setText(getLabel(appResolveInfo, context));
			image.setImageDrawable(appResolveInfo.loadIcon(context.getPackageManager()));
		}
	
		ImageView settingIcon = (ImageView) row.findViewById(R.id.icon2);
		String packageName = appResolveInfo.activityInfo.packageName;
		// INACTIVE shows the suspend icon, ACTIVE the gesture icon; any other stored mode or no
		// setting hides the marker. INVISIBLE rather than GONE keeps the space, so rows stay
		// aligned.
		if (PerAppSettingsManager.getInstance(context).hasAppSetting(packageName)) {
			settingIcon.setVisibility(View.VISIBLE);
			BlacklistModeEnum appSettings = PerAppSettingsManager.getInstance(context).getAppSettings(packageName);			
			switch (appSettings) {
			case INACTIVE:
				settingIcon.setImageResource(R.drawable.ic_suspend_gesture_grey600_48dp);
				break;
			case ACTIVE:
				settingIcon.setImageResource(R.drawable.ic_gesture_grey600_48dp);
				break;
			default:
				settingIcon.setVisibility(View.INVISIBLE);
				break;
			}
		} else {
			settingIcon.setVisibility(View.INVISIBLE);
		}

		return row;
	}
	 
	/**
	 * Returns "<empty>" for a null entry and falls back to the activity class name when no label
	 * loads.
	 */
	private static CharSequence getLabel(ResolveInfo info, Context context) {
		if (info == null)
			return "<empty>";
		CharSequence label = info.loadLabel(context.getPackageManager());
		if (label == null)
			label = info.activityInfo.name;
		return label;
	}
	 
}
