package com.ralvaria.gc.launch;

/** Hands a launch to an editor of its properties and takes the edited launch back. */
public interface LaunchPropertiesListener {
	Launch getLaunch();

	void onChange(Launch launch);
}
