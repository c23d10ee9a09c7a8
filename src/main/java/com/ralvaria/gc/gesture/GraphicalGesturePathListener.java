package com.ralvaria.gc.gesture;

/** Receives a drawn stroke point by point, for the given pointer source. */
public interface GraphicalGesturePathListener {
	void moveTo(int source, int x, int y);

	void drawTo(int source, int x, int y);

	void finishRecording();
}
