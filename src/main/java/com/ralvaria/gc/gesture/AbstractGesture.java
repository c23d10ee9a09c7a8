package com.ralvaria.gc.gesture;

/** The state that every stored gesture has: whether it is enabled. */
public abstract class AbstractGesture implements Gesture {

    private boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
