/*
 * Tracks one MotionStack per touch source for the current gesture, plus tap state that clear()
 * leaves alone, so repeated taps can be counted across gestures. Callers fetch a finger's stack
 * with getOrCreatebySource, fill it, and may then call registerTap to fold the touch into the tap
 * tally. The tally resets when a finger moved, the tap comes too late, fewer fingers are used, or
 * the metastate changes.
 */
package com.dalvodex.gesturecontrol;

import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

import java.util.Arrays;

public class MotionMap {
	public static final int MAX = 20;
	private MotionStack pool[] = new MotionStack[MAX];
	/**
	 * -1 marks a slot with no source; indexes match pool.
	 */
	private int sourceArray[] = new int[MAX];
	private int size = 0;
	private int borders = 0;
	private boolean keyboardVisible;
	
	//多次点击的情况
	private Tap tap[] = new Tap[MAX];
	private int tapSize = 0;
	private int tapCount = 0;
	private long tapTimestamp = 0;
	
	//手势开始时的基本按键
	private int metastate = 0;
	private int tapMetastate = 0;
	
	
	private long timestamp;
	
	public MotionMap() {
		for(int i=0;i<pool.length;i++) {
			pool[i] = new MotionStack();
			sourceArray[i] = -1;
			tap[i] = new Tap();
		} 
	}
	
	/**
	 * Counts a touch as a tap only if every finger stack holds at most one point. A finger joins
	 * the closest earlier tap point within slopM50x and raises its count; otherwise it opens a new
	 * point, or the tap state is reset and the call retried. Example: two one-finger touches at
	 * the same spot 300 ms apart give tap[0] count 2 and getTapCount() 2.
	 */
	public void registerTap(int slopM50x, int source, boolean multiTap, int metastate) {
		if (isEmpty())
			return;

		// 手指有移动的话，不算点击
		boolean single = true;
		for (int i = 0; i < size; i++) {
			if (pool[i].size() > 1) {
				single = false;
				break;
			}
		}

		if (!single) {
			clearTap();
			return;
		}

		long now = System.currentTimeMillis();
		// More than 700 ms since the last registered tap starts a fresh tally.
		boolean tooLate = now - tapTimestamp > 700;
		boolean fewerFingersThanPreviousTap = size < tapSize && size < 3;
		
		if (tooLate || fewerFingersThanPreviousTap || metastate != tapMetastate) {
			// 如果用户很久才再次点击，清除上次的点击
			clearTap();
		}
		boolean isFirstTap = tapSize == 0;

		for (int i = 0; i < size; i++) {
			if (pool[i].isEmpty())
				continue;
			Motion m = pool[i].get(0);
			int closest = -1;
			if (!tooLate && !isFirstTap) {
				float min = Integer.MAX_VALUE;
				for (int j = 0; j < tapSize; j++) {
					float d = tap[j].getDistance(m);
					if (d < min && d < slopM50x) {
						min = d;
						closest = j;
					}
				}
			}
			if (closest == -1) {
				// 没有靠近上次点击的位置
				if (isFirstTap || tapSize > 2 && size > 2) {
					if (tapSize >= MAX)
						continue;
					closest = tapSize;
					if (tapSize < MAX) {
						tapSize++;
					}
				} else {
					// 再试一次
					clearTap();
					registerTap(slopM50x, source, multiTap, metastate);
					return;
				}
			}

			tap[closest].setX(m.getX());
			tap[closest].setY(m.getY());
			tap[closest].incCount();
			tap[closest].setTimestamp(now);
			tapTimestamp = now;
			// The tally is the highest count any single tap point has reached.
			tapCount = Math.max(tapCount, tap[closest].getCount());
			tapMetastate = metastate;
		}
	}

	public void clearTap() {
		tapSize = 0;
		tapCount = 0;
		tapTimestamp = 0;
		tapMetastate = 0;
		for (int i = 0; i < tap.length; i++) {
			tap[i].clear();
		}
	}
	
	public int getTapCount() {
		return tapCount;
	}
	
	public int getTapPoints() {
		return tapSize;
	}
	
	public void clear() {
		for(int i=0;i<MAX;i++) {
			pool[i].clear();
			sourceArray[i] = -1;
		}
		size = 0;
		borders = 0;
		timestamp = 0;
		metastate = 0;
	}	

	public int size() {
		return size;
	}

	public MotionStack getOrCreatebySource(int source) {
		for(int i=0;i<size;i++) {
			if (sourceArray[i] == source)
				return pool[i];
		}
		// The gesture timestamp is taken when the first finger is added.
		if (size == 0) {
			timestamp = System.currentTimeMillis();
		}
		sourceArray[size]=source;
		size++;

		// The source is recorded even when null is returned; only the first MAX - 1 = 19 sources
		// get a stack.
		return size < MAX ? pool[size - 1] : null;//null for >= MAX
	}

	public MotionStack getStack(int i) {
		return pool[i];
	}

	public boolean isEmpty() {
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				if (pool[i].size() !=0)
					return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "MotionMap [size=" + size + ", pool="
				+ Arrays.toString(Arrays.copyOf(pool,size)) + ", sourceArray="
				+ Arrays.toString(Arrays.copyOf(sourceArray,size))+"]";
	}

	public int getLastSource() {
		return size > 0 ? sourceArray[size - 1] : 0; 
	}

	public boolean hitTrigger(TriggerEnum trigger, int displayWidth, int displayHeight) {
		for(int i=0;i<size;i++) {
			if(pool[i].hitTrigger(trigger,borders, displayWidth, displayHeight))
				return true;
		}
		return false;
	}

	public void addBorder(int borders) {
		this.borders |= borders;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getSource(int i) {
		return sourceArray[i];
	}

	public int getMetastate() {
		return metastate;
	}

	public void setMetastate(int metastate) {
		this.metastate = metastate;
	}

	public int getTapMetastate() {
		return tapMetastate;
	}

	public void setKeyboadVisible(boolean keyboardVisible) {
		this.keyboardVisible = keyboardVisible;
	}
	
	public boolean isKeyboardVisible() {
		return keyboardVisible;
	}

	public void setKeyboardVisible(boolean keyboardVisible) {
		this.keyboardVisible = keyboardVisible;
	}

}
