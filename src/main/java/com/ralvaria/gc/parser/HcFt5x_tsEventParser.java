/*
 * Turns a touch device's text dump into MotionEvents. Axis lines "0003 KKKK VVVVVVVV" set x, y and
 * pointer id, and key 0030 sets DOWN or UP. Each "0000 0000 00000000" line dispatches one event
 * built from that state.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

import java.io.EOFException;

public class HcFt5x_tsEventParser extends AbstractEventParser {
	
	private String separator0003 = "-1";
	private String separator0000 = "-1";
	private long downTime = -1;
	private Point pos = new Point();
	private int action = MotionEvent.ACTION_CANCEL;
	private int pointId = 0;
	private boolean gaveTouch = false;
	
	public HcFt5x_tsEventParser(Context context, View.OnTouchListener listener) {
		super(ParserEnum.HC_FT5X, context, listener);
		
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
	}
	
	@Override
	public boolean parseInternal(String line) throws Exception {
		if (line == null) {
			throw new EOFException();
		} else if(line.startsWith(separator0003)) {
			SLF.raw("raw: ", line);
			gaveTouch = false;
			String key = line.substring(separator0003.length(), separator0003.length() + 4);
			// Example: "0003 0035 000001f4" gives key 0035 and val 500, stored as x.
			int val = (int) Long.parseLong(line.substring(separator0003.length() + 5, separator0003.length() + 13), 16);
			if (key.equals("0035")) {
				pos.x = val;
				SLF.raw("received x:", val);
			} else if (key.equals("0036")) {
				pos.y = val;
				SLF.raw("received y:", val);
			} else if (key.equals("0039")) {
				pointId = val;
				SLF.raw("received point:", val);
			} else if (key.equals("0030")) {
				if (val > 0) {
					SLF.raw("ACTION_DOWN");
					action = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {
						// downTime is set only by the first DOWN and cleared after an UP is built,
						// so all moves of one touch share it.
						downTime = SystemClock.uptimeMillis();
					}
				} else {
					SLF.raw("ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			}
		} else if(line.equals(separator0000)) {
			SLF.raw("raw: ", line);
			// Two 0000 0000 lines with no axis line between them are sent as an UP.
			if (gaveTouch) {
				action = MotionEvent.ACTION_UP;
			}
			long eventTime = SystemClock.uptimeMillis();
			
			// keep raw coordinates in pos, only the event gets the rotated point
			Point normalizedPoint = normalizeScreenPosition(pos);
			
			MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, normalizedPoint.x, normalizedPoint.y, 0);
			// The pointer id is carried in the event's source field.
			event.setSource(pointId);

			if (action == MotionEvent.ACTION_UP) {
				downTime = -1;
			}

			if (listener != null) {
				SLF.raw("sending event:", event);
				listener.onTouch(null, event);
			}
			gaveTouch = true;
		}
		return true;
	}
	
}
