package com.ralvaria.gc.launch;

/** A kind of stored launch list; its toString() is part of the list's preference key. */
public interface LaunchListType {
	boolean isSortable();
}
