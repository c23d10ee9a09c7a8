/*
 * Turns a touch device's text dump into MotionEvents for the listener. Lines "0003 KKKK VVVVVVVV"
 * set the frame state (x, y, pointer id, pressure). A "0000 0002 00000000" line builds and
 * dispatches one normalized event from that state, as does a "0000 0000 00000000" line when
 * nothing was sent since the last axis line. Pointer ids come from the stream or are counted per
 * frame and reset at each 0000 0000 line.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

import java.io.EOFException;
import java.util.Arrays;

/**
 * This is the default HC event parser
 */
public class HcDefaultEventParser extends AbstractEventParser {

	private String separator0003 = "-1";
	private String separator0002 = "-1";
	private String separator0000 = "-1";
	private String separator0003_002b = "0003 002b";
	private String separator0003_002a = "0003 002a";
	private long downTime = -1;
	private Point pos = new Point();
	private int action = MotionEvent.ACTION_CANCEL;
	private int pointId = 0;
	/**
	 * Per-pointer flag that is true while the last dispatched action for that id was not UP;
	 * starting all true lets the first UP through.
	 */
	private boolean[] downArray = new boolean[20];
	private boolean sentEvent = false;
	/**
	 * Once any 0039 key is seen, ids come from the stream and per-frame counting stops.
	 */
	private boolean protocolSendsPoint = false;
	private boolean resetPointId = false;
	private boolean increasePointId = false;
	private boolean trackDownEvents;
	private boolean ignorePreasure = false;

	public HcDefaultEventParser(Context context, View.OnTouchListener listener) {
		super(ParserEnum.HC_DEFAULT, context, listener);
		Arrays.fill(downArray, true);

		separator0003 = "0003 ";
		separator0002 = "0000 0002 00000000";
		separator0000 = "0000 0000 00000000";
	}

	public void setTrackDownEvents(boolean trackDownEvents) {
		this.trackDownEvents = trackDownEvents;
	}

	public void setIgnorePreasure(boolean ignorePreasure){
		this.ignorePreasure = ignorePreasure;
	}
	
	@Override
	public boolean parseInternal(String line) throws Exception {
		SLF.raw("raw: ", line);
		if (line == null) {
			SLF.d("raw: null !!!!!!!!!!!!");
			throw new EOFException();
		} else if (line.startsWith(separator0003)) {
			// Only axis keys other than 002a and 002b count as new data, so a following 0000 0000
			// line dispatches again.
			if (!line.startsWith(separator0003_002a) && !line.startsWith(separator0003_002b)) {
				sentEvent = false;
			}
			if (increasePointId) {
				pointId++;
				increasePointId = false;
			}
			if (resetPointId) {
				pointId = 0;
				resetPointId = false;
			}
			String key = line.substring(separator0003.length(), separator0003.length() + 4);
			// The 8 hex digits are cast to int, so "ffffffff" gives -1, which the 0039 branch
			// treats as a release.
			int val = (int) Long.parseLong(line.substring(separator0003.length() + 5, separator0003.length() + 13), 16);
			if (key.equals("0035")) {
				pos.x = val;
				SLF.raw("received x:", val);
			} else if (key.equals("0036")) {
				pos.y = val;
				SLF.raw("received y:", val);
			} else if (key.equals("0039")) {
				pointId = val;
				protocolSendsPoint = true;
				SLF.raw("received point:", val);
				if (val < 0) {
					SLF.raw("Safeguard: ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			} else if (key.equals("0030") && !ignorePreasure) {
				if (val > 0) {
					SLF.raw("ACTION_DOWN");
					action = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {
						downTime = SystemClock.uptimeMillis();
					}
				} else {
					SLF.raw("ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			}
		} else if (line.equals(separator0002) || (!sentEvent && line.equals(separator0000))) {
			// A dispatch with no fresh axis data since the last one, such as two 0002 lines in a
			// row, is sent as an UP.
			if (sentEvent) {
				action = MotionEvent.ACTION_UP;
			}
			long eventTime = SystemClock.uptimeMillis();
			Point normalizedPoint = normalizeScreenPosition(pos);
			MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, normalizedPoint.x, normalizedPoint.y, 0);
			event.setSource(pointId);

			if (action == MotionEvent.ACTION_UP) {
				downTime = -1;
			}

			boolean tracked = trackDownEvents && pointId >= 0 && pointId < downArray.length;
			if (listener != null) {
				// With tracking on, an UP for a pointer already released is dropped, so each id
				// gets at most one UP per touch.
				if (!tracked || downArray[pointId] || action != MotionEvent.ACTION_UP) {
					SLF.raw("sending event:", event);
					listener.onTouch(null, event);
				}
			}

			if (tracked) {
				downArray[pointId] = action != MotionEvent.ACTION_UP;
			}

			if (!protocolSendsPoint) {
				increasePointId = true;
			}

			sentEvent = true;
		} else if (line.equals("0001 014a 00000000")) {
			sentEvent = false;
			pointId = 0;
			SLF.raw("ACTION_UP");
			action = MotionEvent.ACTION_UP;
		} else if (line.equals("---")) {
			throw new EOFException();
		}
		// This runs even after a dispatch on the same line, so the next frame starts as DOWN with
		// pointer id 0.
		if (line.equals(separator0000)) {
			resetPointId = true;
			action = MotionEvent.ACTION_DOWN;
		}
		// With tracking on, the pending id change applies at once instead of waiting for the next
		// axis line.
		if (trackDownEvents) {
			if (increasePointId) {
				pointId++;
				increasePointId = false;
			}
			if (resetPointId) {
				pointId = 0;
				resetPointId = false;
			}

		}
		return true;
	}

	public void sendClickEvent(int x, int y) {
	}

}
