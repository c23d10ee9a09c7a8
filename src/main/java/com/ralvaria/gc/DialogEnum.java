package com.ralvaria.gc;

/** The dialogs that an activity shows by id; the ordinal is the id. */
public enum DialogEnum {
	ADD_GESTURE_DIALOG,
	ADD_GRAPHICAL_GESTURE_DIALOG,
	EDIT_GESTURE_DIALOG,
	EDIT_GRAPHICAL_GESTURE_DIALOG,
	ADD_LAUNCH_DIALOG,
	ADD_APPLICATION_DIALOG,
	CAPTURE_EVENT_DIALOG
}
