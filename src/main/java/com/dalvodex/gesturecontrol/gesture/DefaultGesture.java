/*
 * Base for built-in gestures; subclasses turn the border setting into starting zones, and the
 * getter reads CustomGesture's flag.
 */
package com.dalvodex.gesturecontrol.gesture;

public abstract class DefaultGesture extends CustomGesture{

    /**
     * 默认不做处理，由子类覆盖以设置起始区域
     */
    public void setBorderRequired(boolean border) {

    }
    
    public boolean isBorderRequired() {
        return super.getRequiresBorder();
    }
}
