package com.ralvaria.gc.blacklist;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/** How an app's own setting treats gestures: as the global setting, on, or off. */
public enum BlacklistModeEnum implements MessageContainer.MessageKey {
	DEFAULT(R.string.blacklist_mode_default),
	ACTIVE(R.string.blacklist_mode_active),
	INACTIVE(R.string.blacklist_mode_inactive);

	private final int messageKey;

	private BlacklistModeEnum(int messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}
}
