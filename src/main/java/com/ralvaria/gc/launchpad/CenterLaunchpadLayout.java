/*
 * Lays out launchpad items as stacked horizontal rows. Recent tasks go into one strip, and each
 * folder gets a title followed by rows of at most columnCount items. The trigger's properties give
 * the requested columns, the row limit and label visibility. Columns are capped by 95% of the
 * display width. Afterwards the root view's width is set from the column count, and its height is
 * bounded when there are more rows than allowed.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CenterLaunchpadLayout extends AbstractLaunchpadLayout {

	public CenterLaunchpadLayout(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.launchpad_view;
	}

	@Override
	protected Map<View, Launch> initRecentApps(final MainLaunchpadView launchpadView,
			final List<ActivityManager.RecentTaskInfo> recentTaskList, int iconWidth, int iconHeight) {

		LinearLayout recentLayout = (LinearLayout) launchpadView.findViewById(R.id.recentLayout);
		// Keeps the strip one icon high even when no recent task yields a view.
		recentLayout.setMinimumHeight(iconHeight);

		Map<View, Launch> itemMap = new HashMap<View, Launch>();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Each recent task is wrapped as an APPLICATION launch, and tasks whose view comes back
		// null are neither shown nor mapped.
		for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTaskList) {

			Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
			launch.setApplication(getContext(), recentTaskInfo);

			View itemLayout = createLaunchView(launchpadView, launch, inflater, iconWidth, iconHeight, true);

			if (itemLayout != null) {
				recentLayout.addView(itemLayout);
				itemMap.put(itemLayout, launch);
			}
		}
		return itemMap;
	}

	@Override
	protected Map<View, Launch> initItems(final MainLaunchpadView launchpadView, final List<Folder> folders,
			int iconWidth, int iconHeight, Launch trigger) {

		// LP_WIDTH is the requested column count, and LP_HEIGHT is the number of rows shown before
		// the height is limited.
		int columnCount = trigger.getProperty(LaunchPropertyKey.LP_WIDTH).intValue();
		int maxRowCount = trigger.getProperty(LaunchPropertyKey.LP_HEIGHT).intValue();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout itemLayout = (LinearLayout) launchpadView.findViewById(R.id.itemLayout);

		Map<View, Launch> itemMap = new HashMap<View, Launch>();

		TextView textView;
		LinearLayout rowLayout;
		int index = 0;
		Resources res = getContext().getResources();

		// Ninety-five percent of each display dimension, e.g. a width of 1080px gives 1026px.
		int maxWidth = DisplayUtil.getWidth(PropertiesRepository.getInstance(getContext()).getDisplay()) * 95 / 100;
		int maxHeight = DisplayUtil.getHeight(PropertiesRepository.getInstance(getContext()).getDisplay()) * 95 / 100;
		// computing max screen columns
		int maxColumnCount = maxWidth / (iconWidth + IconResizer.convertDp2Px(getContext(), 10));
		columnCount = Math.min(columnCount, maxColumnCount);

		SLF.d("Column count: " + maxColumnCount);

		// Counts every row added across all folders, including the placeholder rows for empty
		// folders, and decides whether the height is limited.
		int row = 0;
		boolean showLabel = trigger.getProperty(LaunchPropertyKey.LP_SHOW_LABELS).booleanValue();
		View rootView = launchpadView.findViewById(R.id.root);

		for (Folder folder : folders) {

			textView = new TextView(getContext());
			textView.setText(folder.getName());
			textView.setBackgroundResource(R.drawable.launchpad_title);
			textView.setTextColor(res.getColor(android.R.color.darker_gray));

			itemLayout.addView(textView);
			// Resets per folder, so each folder's items start on a new row under its own title.
			index = 0;
			rowLayout = null;

			// An empty folder still gets one icon-high row, which counts toward the row limit.
			if (folder.getItems().isEmpty()) {
				rowLayout = new LinearLayout(getContext());
				rowLayout.setMinimumHeight(iconHeight);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.addView(rowLayout);
				row++;
			}

			for (Launch launch : folder.getItems()) {
				// An EMPTY item adds no view but ends the current row, so the next real item opens
				// a new row.
				if (launch.getType() == LaunchTypeEnum.EMPTY) {
					index = 0;
					continue;
				}

				View itemView = createLaunchView(launchpadView, launch, inflater, iconWidth, iconHeight, showLabel);
				// A new row opens only when the item yields a view, so skipped items never leave
				// blank rows.
				if (index == 0 && itemView != null) {
					rowLayout = new LinearLayout(getContext());
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					rowLayout.setMinimumHeight(iconHeight);
					itemLayout.addView(rowLayout);
					row++;
				}

				if (itemView != null) {
					rowLayout.addView(itemView);
					itemMap.put(itemView, launch);
					// Wraps at columnCount, e.g. with 4 columns the fifth visible item finds index
					// 0 and opens a new row.
					index = (index + 1) % columnCount;
				}
			}
		}

		// With no folders, a single titled section with one empty row is shown; it does not add to
		// the row count.
		if (folders.isEmpty()) {

			textView = new TextView(getContext());
			textView.setText(LaunchTypeEnum.LAUNCHPAD.getTitle());
			textView.setBackgroundResource(R.drawable.launchpad_title);
			textView.setTextColor(res.getColor(android.R.color.darker_gray));

			itemLayout.addView(textView);

			rowLayout = new LinearLayout(getContext());
			rowLayout.setMinimumHeight(iconHeight);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.addView(rowLayout);

		}

		// E.g. 4 columns of 96px icons plus 45dp (135px at density 3) gives 519px.
		int width = (iconWidth * columnCount) + IconResizer.convertDp2Px(getContext(), 5 + 10 * columnCount);
		if (row > maxRowCount) {
			// Allows 1.5 icon heights plus 10dp per row, plus 5dp, e.g. 3 rows of 96px icons give
			// 432px plus 105px at density 3, which is then capped at maxHeight.
			int height = (int) (maxRowCount * iconHeight * 1.5 + IconResizer.convertDp2Px(getContext(),
					5 + 10 * maxRowCount));
			if (height >= maxHeight) {
				height = maxHeight;
			}

			// The height is only set when rows exceed the limit; otherwise the layout keeps its
			// own height.
			rootView.getLayoutParams().height = height;
		}
		rootView.getLayoutParams().width = width;

		return itemMap;
	}
}
