package com.ralvaria.gc;

import com.ralvaria.gc.trigger.TriggerEnum;

import java.util.Arrays;

/**
 * Stack of motions (points of the trace).
 * 
 *
 */
public class MotionStack {
	
	/**
	 * Public and not final. Each stack sizes its pool as MAX+10 when constructed, so a change to
	 * MAX affects only stacks created afterwards.
	 */
	public static int MAX = 80;
	private Motion[] pool = new Motion[MAX+10];
	private int size = 0;
	private int borders;
	private Motion lastMotion = null;
	private boolean lastMotionSet;
	private Motion lastTest = null;
	private boolean actionUp;
	
	/**
	 * Default constructor.
	 */
	public MotionStack() {
		super();
		// Every slot is preallocated. The coordinate push methods write into the slot's Motion in
		// place, while push(Motion) replaces the slot's reference.
		for (int i=0; i<pool.length; i++) {
			pool[i] = new Motion();
		}
		lastMotion = new Motion();
		lastMotionSet = false;
		lastTest = new Motion();
	}

	/**
	 * Returns the size of the stack.
	 * @return size of the stack
	 */
	public int size() {
		return size;
	}

	/**
	 * Returns if the stack is empty.
	 * @return true if the motion stack is empty, false otherwise.
	 */
	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Add a motion to the stack.
	 * @param motion to add
	 */
	public void push(Motion motion) {
		pool[size] = motion;
		size += 1;
	}

	/**
	 * Returns the first element of the stack without removing it. 
	 */
	public Motion firstElement() {
		return pool[0];
	}

	public Motion peek() {
		return (size>0)?pool[size-1]:null;
	}

	/**
	 * Points are not erased; only the count, the lastMotion flag and actionUp are reset. Borders
	 * and lastTest are kept.
	 */
	public void clear() {
		size = 0;
		lastMotionSet = false;
		actionUp = false;
	}

	public void setBorders(int borders) {
		this.borders = borders;
	}
	
	public int getBorders() {
		return borders;
	}

	public void push(float x, float y) {
		Motion m = pool[size];
		m.setX(x);
		m.setY(y);
		m.setDirection(null);
		size += 1;
		
	}

	/**
	 * With at least three points, a run of similar directions is collapsed. For example, R, DR
	 * followed by a new R drops DR, then drops the older R because it equals the new one, and the
	 * new R point is written in its place.
	 */
	public void push(float x, float y, Motion.Direction direction) {
		
		// remove redundant movements.
		if (size >= 3 && direction.isSimilarDirection(pool[size-1].getDirection()) && pool[size-1].getDirection().isSimilarDirection(pool[size-2].getDirection())) {
			size -= 1;
			if (pool[size-1].getDirection()==direction) {
				size -= 1;
			}
		}
		
		Motion m = pool[size];
		m.setX(x);
		m.setY(y);
		m.setDirection(direction);
		size += 1;
	}
	
	/**
	 * Needs at least one point. If the previous point already has this direction, the last point
	 * merges into it: the previous point takes its coordinates and size drops by one.
	 */
	public void updateLastDirection (Motion.Direction direction) {
        if (size>1 && direction == pool[size-2].getDirection()) {
            // same direction than last point, remove point and update previous
            size -= 1;
            pool[size-1].setX(pool[size].getX());
            pool[size-1].setY(pool[size].getY());
        }
        else {
            pool[size-1].setDirection(direction);
        }
	}

	public void setLastMotion(float x, float y) {
		lastMotion.setX(x);
		lastMotion.setY(y);
		lastMotionSet = true;
	}

	public boolean isBorder() {
		return borders != 0;
	}

	public Motion get(int index) {
		return pool[index];
	}
	
	public Motion getLastMotion() {
		return (lastMotionSet)?lastMotion:null;
	}

	@Override
	public String toString() {
		return "MotionStack [size=" + size + ", pool="
				+ Arrays.toString(Arrays.copyOf(pool, size)) + ", borders="
				+ borders + "]";
	}

	public void setActionUp(boolean actionUp) {
		this.actionUp=actionUp;
	}

	public boolean isActionUp() {
		return actionUp;
	}

	public Motion getLastTest() {
		return lastTest;
	}
	
	public void setLastTest(float x, float y) {
		lastTest.setX(x);
		lastTest.setY(y);
	}
	
	public boolean hitTrigger(TriggerEnum trigger, int border, int w, int h) {
	    
        // Only the trace's first point is tested, and an empty stack never matches.
        return (size>0)?trigger.match(pool[0].getX(), pool[0].getY(), border, w, h):false;
	}
	
	/**
	 * These return the difference between the last two points, or 0 when there are fewer than two.
	 */
	public float getLastDx() {
		return (size>1)?pool[size-1].getX() - pool[size-2].getX():0;
	}

	public float getLastDy() {
		return (size>1)?pool[size-1].getY() - pool[size-2].getY():0;
	}

}
