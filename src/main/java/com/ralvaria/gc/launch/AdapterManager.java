package com.ralvaria.gc.launch;

/** Switches the add-launch dialog's list to the adapter of a launch type. */
public interface AdapterManager {
	void setLaunchType(LaunchTypeEnum type);

	void setLaunchType(LaunchTypeEnum type, ActionGroupEnum group);
}
