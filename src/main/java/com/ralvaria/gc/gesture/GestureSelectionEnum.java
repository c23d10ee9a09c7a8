/*
 * Lists the gesture choices offered for selection. Each choice pairs a string resource key with a
 * fixed direction sequence, and find maps a recorded sequence back to a choice.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.util.MessageContainer.MessageKey;
import com.ralvaria.gclib.R;

import java.util.Arrays;
import java.util.List;

public enum GestureSelectionEnum implements MessageKey{
	RECORD_GESTURE(R.string.swipe_record),
	PATH_GESTURE(R.string.swipe_path),
	SWIPE_LEFT(R.string.swipe_left, Direction.LEFT),
	SWIPE_RIGHT(R.string.swipe_right, Direction.RIGHT),
	SWIPE_UP(R.string.swipe_up, Direction.UP),
	SWIPE_DOWN(R.string.swipe_down, Direction.DOWN),
	SWIPE_EXPAND(R.string.swipe_expand, Direction.EXPAND),
	SWIPE_PINCH(R.string.swipe_pinch, Direction.PINCH),
	SWIPE_SINGLE_TAP(R.string.swipe_single_tap, Direction.TAP),
	SWIPE_DOUBLE_TAP(R.string.swipe_double_tap, Direction.TAP, Direction.TAP),
	SWIPE_TRIPLE_TAP(R.string.swipe_triple_tap, Direction.TAP, Direction.TAP, Direction.TAP),
	SWIPE_LONG_CLICK(R.string.swipe_long_click, Direction.HOLD),
	SWIPE_UP_LEFT(R.string.swipe_up_left, Direction.UP_LEFT),
	SWIPE_UP_RIGHT(R.string.swipe_up_right, Direction.UP_RIGHT),
	SWIPE_DOWN_LEFT(R.string.swipe_down_left, Direction.DOWN_LEFT),
	SWIPE_DOWN_RIGHT(R.string.swipe_down_right, Direction.DOWN_RIGHT),
	SWIPE_CW(R.string.swipe_rotate_cw, Direction.CW),
	SWIPE_CCW(R.string.swipe_rotate_ccw, Direction.CCW);


    private List<Direction> path;
    private int messageKey;

    /**
     * Arrays.asList wraps the varargs array, so each path is a fixed-size list; RECORD_GESTURE and
     * PATH_GESTURE get empty ones.
     */
    private GestureSelectionEnum(int messageKey, Direction... path) {
        this.path = Arrays.asList(path);
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }



    public List<Direction> getPath() {
		return path;
	}
    
    /**
     * Returns the first constant, in declaration order, whose path equals the given list element
     * by element. [TAP, TAP] gives SWIPE_DOUBLE_TAP, [LEFT, UP] falls through to PATH_GESTURE, an
     * empty list matches RECORD_GESTURE, and null gives null.
     */
    public static GestureSelectionEnum find(List<Direction> path) {
    	if (path != null) {
	    	for (GestureSelectionEnum gse:GestureSelectionEnum.values()) {
	    		if (path.equals(gse.getPath())) {
	    			return gse;
	    		}
	    	}
	    	return PATH_GESTURE;
    	} else {
    		return null;
    	}
    }
}
