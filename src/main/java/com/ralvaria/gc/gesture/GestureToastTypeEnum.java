/*
 * Lists toast types, each bound to a string resource id that getMessageKey returns unchanged.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public enum GestureToastTypeEnum implements MessageContainer.MessageKey {
	WHITE_BLUE(R.string.toast_type_white_blue),
	STANDARD(R.string.toast_type_standard),
	NONE(R.string.toast_type_none);

	/**
	 * Only the constructor assigns this, with the constant's resource id; nothing else changes it.
	 */
	private int title;

    private GestureToastTypeEnum(int title) {
    	this.title=title;
    }
    
    /**
     * The UI shows the title through its message key.
     */
    @Override
	public int getMessageKey(){
    	return title;
    }
}
