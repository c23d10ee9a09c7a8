package com.ralvaria.gc;

/**
 * One tap point of a tap sequence: where the last tap at this point was, how many taps it has
 * had and when.
 */
public class Tap {

	private float x;
	private float y;
	private int count;
	private long timestamp;

	public Tap() {
		clear();
	}

	/**
	 * Distance from the tap point to the motion's position.
	 */
	public float getDistance(Motion motion) {
		float dx = motion.getX() - x;
		float dy = motion.getY() - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void incCount() {
		count++;
	}

	public int getCount() {
		return count;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void clear() {
		x = 0;
		y = 0;
		count = 0;
		timestamp = 0;
	}
}
