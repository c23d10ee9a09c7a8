package com.ralvaria.gc.service;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/** The service notification: shown, shown with minimal priority, or not shown. */
public enum NotificationPriorityEnum implements MessageContainer.MessageKey {
	DEFAULT(R.string.notification_priority_default),
	MIN(R.string.notification_priority_min),
	OFF(R.string.notification_priority_off);

	private final int messageKey;

	private NotificationPriorityEnum(int messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}
}
