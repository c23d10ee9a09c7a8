package com.ralvaria.gc.gesture;

/**
 * Allows the user to set whether the default gesture should require a border start or not
 * 
 */
public abstract class DefaultGesture extends CustomGesture {
	/**
	 * No-op here. Subclasses turn the flag into a starting zone through setStartingZones.
	 */
	public void setBorderRequired(boolean borderRequired) {
	}

	/**
	 * @return true if the gesture requires a start from the border
	 */
	public boolean isBorderRequired() {
		return super.getRequiresBorder();
	}
}
