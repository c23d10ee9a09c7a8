/*
 * Builds the clickable icon views of a launchpad. Subclasses supply the layout resource and decide
 * where the items for recent tasks and for folders go. Each subclass reuses createLaunchView,
 * which turns one Launch into an inflated item view or null. The maps they return pair each view
 * that was added with its Launch.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.ApplicationThemeEnum;
import com.ralvaria.gclib.R;

import java.util.List;
import java.util.Map;

/**
 * Launchpad layout implementation.
 */
public abstract class AbstractLaunchpadLayout {

	/**
	 * local context.
	 */
	private Context context;

	/**
	 * @param context
	 *            the context to set
	 */
	public AbstractLaunchpadLayout(final Context context) {
		// Kept for inflation, resource lookups, preference reads and the click handler that runs
		// the launch.
		this.context = context;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Resource id of the launchpad root layout; the centred subclass returns
	 * R.layout.launchpad_view.
	 */
	protected abstract int getLayoutResource();

	/**
	 * Implementations add one view per usable recent task and return a map from each added view to
	 * its launch.
	 */
	protected abstract Map<View, Launch> initRecentApps(final MainLaunchpadView launchpadView,
			final List<ActivityManager.RecentTaskInfo> recentTaskList, int iconWidth, int iconHeight);

	/**
	 * The trigger launch carries the launchpad settings, such as size and label visibility, that
	 * implementations read.
	 */
	protected abstract Map<View, Launch> initItems(final MainLaunchpadView launchpadView,
			final List<Folder> folders, int iconWidth, int iconHeight, Launch trigger);

	/**
	 * Returns null for EMPTY launches, for a null or empty title, or when no icon can be found, so
	 * callers must skip null results.
	 */
	protected View createLaunchView(final MainLaunchpadView launchpadView, final Launch launch,
			final LayoutInflater inflater, int iconWidth, int iconHeight, final boolean showLabel) {

		View itemLayout = null;

		if (launch.getType() == LaunchTypeEnum.EMPTY) {
			itemLayout = null;
		}
		else {
			itemLayout = inflater.inflate(R.layout.launch_pad_item, launchpadView, false);
			TextView itemTextView = (TextView) itemLayout.findViewById(R.id.textView1);
			// GONE rather than INVISIBLE, so a hidden label takes no space under the icon.
			itemTextView.setVisibility(showLabel ? View.VISIBLE : View.GONE);

			CharSequence title = launch.getTitle(getContext());
			if (title == null || title.length() == 0) {
				itemLayout = null;
			}
			else {
				if (PropertiesRepository.getInstance(getContext()).getApplicationTheme() == ApplicationThemeEnum.DARK) {
					itemTextView.setTextColor(Color.LTGRAY);
				}

				itemTextView.setText(title);
				// The label is a fifth of the icon height in pixels, e.g. a 100px icon gives 20px
				// text.
				itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconHeight / 5f);
				ImageView imageView = (ImageView) itemLayout.findViewById(R.id.imageView1);

				// The launch's own icon; the grey Android icon stands in where it has none.
				Drawable icon = launch.getIcon(getContext());
				Resources res = getContext().getResources();
				if (icon == null)
					icon = res.getDrawable(R.drawable.ic_android_grey600_48dp);

				if (icon == null) {
					itemLayout = null;
				}
				else {

					imageView.setImageDrawable(icon);
					// Changes the inflated view's layout params in place so the icon fills exactly
					// iconWidth by iconHeight.
					imageView.getLayoutParams().width = iconWidth;
					imageView.getLayoutParams().height = iconHeight;

					itemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The launchpad is hidden before the launch runs, and the launch is
							// tagged with the LAUNCH_PAD context.
							launchpadView.hide(context);
							LaunchExecutor.execute(context, launch, LaunchContextEnum.LAUNCH_PAD, null);
						}
					});

					itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							launchpadView.showPopupMenu(v);
							// Returning true consumes the long press, so the click listener does
							// not also fire.
							return true;
						}
					});
				}
			}
		}
		return itemLayout;
	}
}
