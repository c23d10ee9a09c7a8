package com.ralvaria.gc.util;

import android.content.Context;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a value for a list or spinner: toString() is the value's label, the string that its
 * MessageKey names, or the value's own toString() for other values.
 */
public class MessageContainer<T> {

	/** A value with a label in the string resources. */
	public interface MessageKey {
		int getMessageKey();
	}

	/** A value that some contexts don't offer. */
	public interface Hideable {
		boolean isHidden(Context context);
	}

	private final Context context;
	private final T value;

	public MessageContainer(Context context, T value) {
		this.context = context;
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		if (value instanceof MessageKey) {
			return context.getString(((MessageKey) value).getMessageKey());
		}
		return String.valueOf(value);
	}

	/** All values, in their order. */
	public static <E> MessageContainer<E>[] asArray(Context context, E[] values) {
		List<E> list = new ArrayList<E>();
		for (E value : values) {
			list.add(value);
		}
		return toArray(context, list);
	}

	/** The values that aren't hidden in this context, in their order. */
	public static <E> MessageContainer<E>[] asArrayVisibleOnly(Context context, E[] values) {
		List<E> list = new ArrayList<E>();
		for (E value : values) {
			if (!(value instanceof Hideable) || !((Hideable) value).isHidden(context)) {
				list.add(value);
			}
		}
		return toArray(context, list);
	}

	@SuppressWarnings("unchecked")
	private static <E> MessageContainer<E>[] toArray(Context context, List<E> values) {
		MessageContainer<E>[] array = (MessageContainer<E>[]) Array.newInstance(MessageContainer.class, values.size());
		for (int i = 0; i < array.length; i++) {
			array[i] = new MessageContainer<E>(context, values.get(i));
		}
		return array;
	}
}
