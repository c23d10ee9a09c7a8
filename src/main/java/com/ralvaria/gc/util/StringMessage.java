package com.ralvaria.gc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain text value for lists that show their values' labels: the label is the text itself.
 */
public class StringMessage {

	private final String message;

	public StringMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}

	/**
	 * Equal to a StringMessage or a String of the same text, so a list of them finds its current
	 * value when that is given as the plain text.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof StringMessage || o instanceof String) {
			return message.equals(o.toString());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return message.hashCode();
	}

	public static List<StringMessage> from(List<String> messages) {
		List<StringMessage> result = new ArrayList<StringMessage>();
		for (String message : messages) {
			result.add(new StringMessage(message));
		}
		return result;
	}
}
