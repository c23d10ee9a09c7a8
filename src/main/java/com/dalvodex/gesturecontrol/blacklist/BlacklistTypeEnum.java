/*
 * Lists the four blacklist kinds, each carrying the string resource of its title. All are
 * sortable, and the hide-bar and trigger lists are hidden in S Pen mode.
 */
package com.dalvodex.gesturecontrol.blacklist;

import android.content.Context;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.LaunchListType;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.VersionUtil;

public enum BlacklistTypeEnum implements MessageContainer.MessageKey, LaunchListType, MessageContainer.Hideable {
	BLACKLIST_PAUSE(R.string.blacklist_pause_gestures),
	BLACKLIST_TRIGGER(R.string.blacklist_trigger),
	BLACKLIST_HIDE_BAR(R.string.blacklist_hide_bar),
	BLACKLIST_APP_CYCLE(R.string.blacklist_app_cycle);
	
	/**
	 * String resource id returned by getMessageKey.
	 */
	private int messageKey;
	
	private BlacklistTypeEnum(int messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}

	@Override
	public boolean isSortable() {
		return true;
	}

	/**
	 * Only BLACKLIST_HIDE_BAR and BLACKLIST_TRIGGER can be hidden, and only in S Pen mode.
	 */
	@Override
	public boolean isHidden(Context context) {
		return (this == BLACKLIST_HIDE_BAR || this == BLACKLIST_TRIGGER) 
				&& VersionUtil.isSpenMode(context);
	}
}
