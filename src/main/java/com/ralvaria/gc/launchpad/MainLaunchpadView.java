package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launchpad that LaunchpadService shows over the screen: the recent apps and the items of the
 * folders of the trigger launch (LaunchPropertyKey.FOLDERS_KEY), laid out by CenterLaunchpadLayout
 * at the launch's POSITION. A touch beside it or Back hides it.
 */
public class MainLaunchpadView extends FrameLayout {

	/**
	 * The views of the folder items and their launches.
	 */
	private Map<View, Launch> itemMap = new HashMap<View, Launch>();

	public MainLaunchpadView(Context context, LaunchPropertiesListener launchPropertiesListener) {
		super(context);

		Launch trigger = launchPropertiesListener.getLaunch();
		AbstractLaunchpadLayout layout = new CenterLaunchpadLayout(context);
		LayoutInflater.from(context).inflate(layout.getLayoutResource(), this, true);

		View rootView = findViewById(R.id.root);
		rootView.setBackgroundColor(trigger.getProperty(LaunchPropertyKey.LP_BACKGROUND));
		((FrameLayout.LayoutParams) rootView.getLayoutParams()).gravity = getGravity(trigger.getProperty(LaunchPropertyKey.POSITION));

		int iconSize = IconResizer.convertDp2Px(context, trigger.getProperty(LaunchPropertyKey.ICON_SIZE));

		List<ActivityManager.RecentTaskInfo> recentTasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		int recentCount = trigger.getProperty(LaunchPropertyKey.LP_RECENT_COUNT);
		if (recentCount > 0) {
			try {
				recentTasks = ApplicationCycleManager.getRecentList(context, false, recentCount);
			} catch (Exception e) {
				SLF.e("MainLaunchpadView.recentTasks", e);
			}
		}
		layout.initRecentApps(this, recentTasks, iconSize, iconSize);

		List<Folder> folders = FolderManager.getFolders(context, trigger.getProperty(LaunchPropertyKey.FOLDERS_KEY));
		itemMap.putAll(layout.initItems(this, folders, iconSize, iconSize, trigger));
	}

	private static int getGravity(LaunchpadTypeEnum position) {
		switch (position) {
		case LEFT:
			return Gravity.LEFT | Gravity.CENTER_VERTICAL;
		case RIGHT:
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		case TOP:
			return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		case BOTTOM:
			return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		default:
			return Gravity.CENTER;
		}
	}

	/**
	 * Closes the launchpad (stops LaunchpadService, which removes this view).
	 */
	public void hide(Context context) {
		context.stopService(new Intent(context, LaunchpadService.class));
	}

	/**
	 * The long-press menu of an item: the launchpad settings and, for a folder item, its removal.
	 */
	public void showPopupMenu(final View view) {
		PopupMenu popupMenu = new PopupMenu(getContext(), view);
		popupMenu.getMenu().add(0, 0, 0, R.string.launchpad_menu_settings);
		if (itemMap.containsKey(view)) {
			popupMenu.getMenu().add(0, 1, 0, R.string.launchpad_menu_remove);
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Context context = getContext();
				if (item.getItemId() == 0) {
					hide(context);
					Intent intent = new Intent(context, LaunchpadSettingsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Launch launch = itemMap.remove(view);
					for (Folder folder : FolderManager.getFolders(context)) {
						if (folder.getItems().remove(launch)) {
							break;
						}
					}
					FolderManager.save(context);
					((ViewGroup) view.getParent()).removeView(view);
				}
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * A touch that no item takes, i.e. beside the launchpad, hides it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hide(getContext());
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				hide(getContext());
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
