/*
 * Turns a multi-touch device's text dump into MotionEvents for up to 20 pointers, each with its
 * own position and action slot. Key 0039 selects the pointer, and key 002b marks it DOWN or, with
 * value zero, releases every pointer. Key 002a carries a packed position; when its top bit is set,
 * one event is dispatched for each pointer from 0 to the highest id seen.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

import java.io.EOFException;

public class HcNtrigEventParser extends AbstractEventParser {
	
	private static long SEND_FLAG = 1l << 31;
	
	private String separator0003 = "-1";
	private long downTime = -1;
	private Point[] posArray = new Point[20];
	private int[] action = new int[20];
	private int pointId = 0;
	private int maxPointId = 0;
	private int prevMaxPointId = 0;

	public HcNtrigEventParser(Context context, View.OnTouchListener listener) {
		super(ParserEnum.HC_NTRIG, context, listener);
		
		separator0003 = "0003 ";
		
		for (int i=0;i<posArray.length;i++) {
			posArray[i] = new Point();
		}
	}
	
	@Override
	public boolean parseInternal(String line) throws Exception {
		SLF.raw("raw: ", line);
		if (line == null) {
			throw new EOFException();
		}
		Point pos = posArray[pointId];
		if (pos==null) {
			pos = new Point();
			posArray[pointId] = pos;
		}
		boolean sendTouch = false;
		if(line.startsWith(separator0003)) {
			String key = line.substring(separator0003.length(), separator0003.length() + 4);
			String valStr = line.substring(separator0003.length() + 5, separator0003.length() + 13);
			long val = Long.parseLong(valStr, 16);
			if (key.equals("002a")) {
				if (val >= SEND_FLAG) {
					sendTouch = true;
					// Clearing bit 31 leaves the packed point: 0x80C80190 gives x = 0xC8/10 = 20
					// and y = 0x190/10 = 40.
					val = val &  0x07fFFffFFl;
				}
				// Only a pointer marked DOWN takes new coordinates, so released slots keep their
				// last point.
				if (action[pointId] == MotionEvent.ACTION_DOWN) {
					pos.x = (int) (val/65536)/10;
					pos.y = (int) (val%65536)/10;
					SLF.raw("received x:", pos.x);
					SLF.raw("received y:", pos.y);
				}
			} else if (key.equals("0039")) {
				pointId = (int) val;
				maxPointId = Math.max(maxPointId, pointId);
				SLF.raw("received point:", val);
			} else if (key.equals("002b")) {
				if (valStr.equals("00000000")) {
					SLF.raw("ACTION_UP");
					// Restoring the previous frame's highest id makes the next dispatch send UP to
					// every pointer that was down.
					maxPointId = prevMaxPointId;
					for (int i=0;i<=maxPointId;i++) {
						action[i] = MotionEvent.ACTION_UP;
					}
				} else {
					SLF.raw("ACTION_DOWN");
					action[pointId] = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {
						downTime = SystemClock.uptimeMillis();
					}
				}
			}
		}
		
		if (sendTouch) {
			
			for (int i=0;i<=maxPointId;i++) {
				long eventTime = SystemClock.uptimeMillis();
				Point normPos = normalizeScreenPosition(posArray[i]);
				MotionEvent event = MotionEvent.obtain(downTime, eventTime, action[i], normPos.x, normPos.y, 0);
				event.setSource(i);
				// downTime is shared by all pointers, so any UP clears it and resets the current
				// pointer to 0.
				if (action[i] == MotionEvent.ACTION_UP) {
					downTime = -1;
					pointId = 0;
				}
				if (listener != null) {
					SLF.raw("sending event:", event);
					listener.onTouch(null, event);
				}
			}
			// The count is kept so a later release-all knows how many slots to mark UP.
			prevMaxPointId = maxPointId;
			maxPointId = 0;
		}
		return true;
	}
	
}
