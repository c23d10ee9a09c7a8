/*
 * Implements the path listener with empty methods, so input sent to it is discarded unrecorded.
 */
package com.ralvaria.gc.gesture;

public class NullGraphicalGesturePathListener implements GraphicalGesturePathListener {

    @Override
    public void moveTo(int pathId, int x, int y) {

    }

    @Override
    public void drawTo(int pathId, int x, int y) {

    }

    @Override
    public void finishRecording() {

    }
}
