package com.ralvaria.gc;

import android.content.Context;

import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.PropertiesRepository;

import java.util.Arrays;

/**
 * Class holding all motions on the screen.
 *
 */
public class MotionMap {
    
    /**
     * This caps both simultaneous sources and tap points. pool, sourceArray and tap are allocated
     * once at this size and reused.
     */
    public static final int MAX = 20;
    private MotionStack[] pool = new MotionStack[MAX];
    private int[] sourceArray = new int[MAX];
    private int size = 0;
    /**
     * A bitmask that grows through addBorder and is reset only by clear().
     */
    private int borders = 0;
    private long timestamp;
    
    private Tap[] tap = new Tap[MAX];
    private int tapSize = 0;
    private int tapCount = 0;
    private long tapTimestamp = 0;
    
    private int metastate = 0;
    private int tapMetastate = 0;
    private boolean keyboardVisible;
    private boolean notificationPanelVisible;


    /**
     * Default constructor.
     */
    public MotionMap() {
        super();
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new MotionStack();
            sourceArray[i] = -1;
            tap[i] = new Tap();
        }
    }
    
    /**
     * It register tap in order to detect double taps (or more).
     * @param delta maximum distance for grouping different taps into one
     * @param source device id 
     * @param matchSource unused
     */
    public void registerTap(int delta, int source, boolean matchSource, int metastate) {
        
        // Only motions with points are considered. If any stack holds more than one point, it is a
        // drag rather than a tap, and the tap state resets. Otherwise each finger's first point
        // joins the nearest tap point within delta. tapCount is the highest count on any point, so
        // a double tap gives 2.
        if (!isEmpty()) {
            
            boolean tapMotion = true;
            for (int i = 0; i < size; i++) {
                if (pool[i].size()>1) {
                    tapMotion = false;
                    break;
                }
            }
            if (tapMotion) {
        
                long now = System.currentTimeMillis();
                // A tap more than 700 ms after the last registered tap starts a new sequence.
                boolean completedTap = (now - tapTimestamp > 700);
                // The sequence also restarts when the metastate changed, or when fewer fingers
                // touch than there are tap points and fewer than three fingers touch.
                if (completedTap || (size < tapSize && size < 3) || metastate != tapMetastate)
                    clearTap ();
                boolean newTap = tapSize == 0;
                
                for (int a = 0; a < size; a++) {
                    if (!pool[a].isEmpty()) {
                        Motion motion = pool[a].get(0);
                        int index = -1;
                        
                        if (!completedTap && !newTap) {
                            // Starts at the largest int so that any distance under delta can win.
                            float md = 0x7fFFffFF;
                            for (int i = 0; i < tapSize; i++) {
                                float distance = tap[i].getDistance(motion);
                                if (distance < md && distance < delta) {
                                    md = distance;
                                    index = i;
                                }
                            }
                        }
                        
                        if (index == -1) {
                            // An unmatched finger adds a tap point only on the first tap of a
                            // sequence, or when both tap points and fingers exceed two. Otherwise
                            // the sequence restarts once with this touch; after clearTap, the
                            // recursive call takes the newTap path.
                            if (newTap || (tapSize > 2 && size > 2)) {
                                if (tapSize >= MAX)
                                    continue;
                                index = tapSize;
                                if (tapSize < MAX)
                                    tapSize += 1;
                            }
                            else {
                                clearTap ();
                                registerTap(delta, source, matchSource, metastate);
                                return;
                            }
                        }
                        
                        tap[index].setX(motion.getX());
                        tap[index].setY(motion.getY());
                        tap[index].incCount();
                        tap[index].setTimestamp(now);
                        tapTimestamp = now;
                        // tapCount never goes down until clearTap.
                        tapCount = Math.max(tapCount, tap[index].getCount());
                        tapMetastate = metastate;
                    }
                }
            }
            else {
                clearTap();
            }
        }
    }
    
    /**
     * Clear tap structures.
     */
    public void clearTap() {
        tapSize = 0;
        tapCount = 0;
        tapTimestamp = 0;
        tapMetastate = 0;
        for (int i = 0; i < tap.length; i++)
            tap[i].clear();
    }
    
    public int getTapCount() {
        return tapCount;
    }
    
    public int getTapPoints() {
        return tapSize;
    }
    
    /**
     * Clears all motion stacks and the map state.
     */
	public void clear() {
		// Tap state is left untouched here and is reset only by clearTap.
		for (int i = 0; i < MAX; i++) {
			pool[i].clear();
			sourceArray[i] = -1;
		}
		size = 0;
		borders = 0;
		timestamp = 0;
		metastate = 0;
		notificationPanelVisible = false;
	    keyboardVisible = false;
	}

    /**
     * Returns the size of the motion map. 
     */
	public int size() {
		return size;
	}

    /**
     * Returns the stack associated to the givent id.
     * If there is no stack associated to that id, a new one is assigned.
     * If there is no more room to add a new stack, return null
     * @param id source id
     * @return stack associated to the id
     */
	public MotionStack getOrCreatebySource(int id) {
		// A linear search over assigned sources. The gesture timestamp is taken only when the
		// first source is assigned.
		MotionStack stack = null;
		for (int i = 0; i < size; i++ ) {
		    if (sourceArray[i] == id) {
		        stack = pool[i];
		        break;
		    }
		}
		if (stack==null && size < MAX) {
            if (size==0)
                timestamp = System.currentTimeMillis();
		    sourceArray[size] = id;
		    size += 1;
		    stack = pool[size-1];
		}
		return stack;
	}

    /**
     * Returns the stack at the givent index.
     * @param index
     * @return stack at the index
     */
	public MotionStack getStack(int index) {
		return pool[index];
	}
	
    /**
     * Returns true if empty, false otherwise.
     * A MotionMap is empty if there is no active stack in the array.
     * @return true if empty, false otherwise
     */
	public boolean isEmpty() {
		// Sources that are assigned but hold no points still count as empty.
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				if (pool[i].size() != 0)
					return false;
			}
			return true;
		}
		return true;
	}

	@Override
	public String toString() {
		return "MotionMap [size=" + size + ", pool="
				+ Arrays.toString(Arrays.copyOf(pool, size)) + ", sourceArray="
				+ Arrays.toString(Arrays.copyOf(sourceArray, size)) + "]";
	}
	
	/**
     * Returns The source of the more recent finger.
     */
	public int getLastSource() {
		// Returns 0 when no source is assigned, whereas free slots in sourceArray hold -1.
		return (size > 0) ?sourceArray[size-1] : 0;
	}

	public boolean hitTrigger(Context context, TriggerEnum trigger, PropertiesRepository prop) {
        int rotation = prop.getRotation(context);
        int w = prop.getCalibratedWidth(rotation);
        int h = prop.getCalibratedHeight(rotation);
	    // Calibrated width and height are taken for the current rotation. Matching stops at the
	    // first stack whose start point hits the trigger.
	    for (int i = 0; i < size; i++) {
	        if (pool[i].hitTrigger(trigger, borders, w, h)) {
	            return true;
	        }
	    }
	    return false;
	}

    public void addBorder(int border) {
        borders = borders | border;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the source ith id associated with index i.
     * @param index
     */
    public int getSource(int index) {
        return sourceArray[index];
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

    /**
     * Same effect as setKeyboardVisible.
     */
    public void setKeyboadVisible(boolean keyboardVisible) {
        this.keyboardVisible=keyboardVisible;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void setKeyboardVisible(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
    }
    
    public void setNotificationPanelVisible(boolean notificationPanelVisible) {
        this.notificationPanelVisible = notificationPanelVisible;
    }

    public boolean isNotificationPanelVisible() {
        return notificationPanelVisible;
    }
    
    
}
