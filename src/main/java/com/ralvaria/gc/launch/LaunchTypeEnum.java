/*
 * Kinds of launch entry with fallback titles; Launch stores and restores them by constant name.
 */
package com.ralvaria.gc.launch;

public enum LaunchTypeEnum {

	DEFAULT("Default"),
	LAUNCHPAD("Launchpad"),
	ACTION("Action"),
	SHORTCUT("Shortcut"),
	APPLICATION("Application"),
	EMPTY("<none>");

	private String title;

	LaunchTypeEnum(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
