package com.ralvaria.gc.launch;

/** Where a launch comes from: a gesture or a launchpad item. */
public enum LaunchContextEnum {
	GESTURE, LAUNCH_PAD
}
