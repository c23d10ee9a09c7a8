package com.ralvaria.gc.view;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/** The screens' theme. */
public enum ApplicationThemeEnum implements MessageContainer.MessageKey {
	LIGHT(R.string.theme_light),
	DARK(R.string.theme_dark);

	private final int messageKey;

	private ApplicationThemeEnum(int messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}
}
