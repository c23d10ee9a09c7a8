package com.ralvaria.gc.util;

import com.ralvaria.gclib.R;

/**
 * DEFAULT follows the global setting. Spinners use the ordinals, so the order stays.
 */
public enum TriStateEnum implements MessageContainer.MessageKey {
	DEFAULT(R.string.tristate_default),
	TRUE(R.string.tristate_true),
	FALSE(R.string.tristate_false);

	private final int messageKey;

	private TriStateEnum(int messageKey) {
		this.messageKey = messageKey;
	}

	public static TriStateEnum valueOf(boolean value) {
		return value ? TRUE : FALSE;
	}

	/**
	 * TRUE and FALSE swap, DEFAULT stays: a setting asked the other way round.
	 */
	public TriStateEnum opposite() {
		return this == DEFAULT ? DEFAULT : valueOf(this == FALSE);
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}
}
