/*
 * Lists the blacklist list types, each carrying the string resource used as its label. Every type
 * reports itself sortable, and the hide-bar and trigger types are hidden whenever
 * VersionUtil.isSpenMode holds.
 */
package com.ralvaria.gc.blacklist;

import android.content.Context;

import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

public enum BlacklistTypeEnum implements MessageContainer.MessageKey, LaunchListType, MessageContainer.Hideable {

	BLACKLIST_PAUSE(R.string.blacklist_pause_gestures),
	BLACKLIST_TRIGGER(R.string.blacklist_trigger),
	BLACKLIST_HIDE_BAR(R.string.blacklist_hide_bar),
	BLACKLIST_APP_CYCLE(R.string.blacklist_app_cycle);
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

	@Override
	public boolean isHidden(Context context) {
		// Both conditions are needed: BLACKLIST_PAUSE and BLACKLIST_APP_CYCLE stay visible in
		// every mode.
		return (this == BLACKLIST_HIDE_BAR || this == BLACKLIST_TRIGGER) &&
				VersionUtil.isSpenMode(context);
	}
}
