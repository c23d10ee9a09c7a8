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

	public static List<StringMessage> from(List<String> messages) {
		List<StringMessage> result = new ArrayList<StringMessage>();
		for (String message : messages) {
			result.add(new StringMessage(message));
		}
		return result;
	}
}
