package com.ralvaria.gc;

/** Request codes of the activities started for a result; the ordinal is the code. */
public enum OnResultEnum {
	CREATE_SHORTCUT,
	SELECT_SPEN_DETACH_RINGTONE,
	SELECT_SPEN_ATTACH_RINGTONE,
	SELECT_SPEN_DETACH_SOUND,
	SELECT_SPEN_ATTACH_SOUND
}
