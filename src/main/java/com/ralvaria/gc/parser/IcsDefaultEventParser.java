package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

import java.io.EOFException;

public class IcsDefaultEventParser extends AbstractEventParser {
	
	private String separator0003 = "-1";
	private String separator0000 = "-1";
	private long downTime = -1;
	private Point[] posArray = new Point[20];
	private int[] action = new int[20];
	private int pointId = 0;
	private int minPointId = 20;
	private int maxPointId = 0;
	private boolean touched=false;
	private boolean sendsPoints = false;

	public IcsDefaultEventParser(Context context, View.OnTouchListener listener) {
		super(ParserEnum.ICS_DEFAULT, context, listener);
		
		for (int i=0;i<posArray.length;i++) {
			posArray[i] = new Point();
		}
		
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
	}
	
	@Override
	public boolean parseInternal(String line) throws Exception {
		SLF.raw("raw: ", line);
		if (line == null) {
			SLF.d("raw: null !!!!!!!!!!!!");
			throw new EOFException();
		}
		Point pos = posArray[pointId];
		if (pos==null) {
			pos = new Point();
			posArray[pointId] = pos;
		}
		if(line.startsWith(separator0003)) {
			touched=true;
			String key = line.substring(separator0003.length(), separator0003.length() + 4);
			String valStr = line.substring(separator0003.length() + 5, separator0003.length() + 13);
			int val = (int)Long.parseLong(valStr, 16);
			if (key.equals("0035")) {
				pos.x = val;
				SLF.raw("received x:", val);
			} else if (key.equals("0036")) {
				pos.y = val;
				SLF.raw("received y:", val);
			} else if (key.equals("002f")) {
				sendsPoints = true;
				pointId = val;
				SLF.raw("received point:", val);
			} else if (key.equals("0039")) {
				if (val >= 0) {
					SLF.raw("ACTION_DOWN");
					action[pointId] = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {
						downTime = SystemClock.uptimeMillis();
					}
				} else {
					SLF.raw("ACTION_UP");
					action[pointId] = MotionEvent.ACTION_UP;
				}
			} else if (key.equals("0030")) {
				if (val < 0) {
					SLF.raw("Safeguard: ACTION_UP");
					action[pointId] = MotionEvent.ACTION_UP;
				}
			}
			minPointId=Math.min(minPointId, pointId);
			maxPointId=Math.max(maxPointId, pointId);
		} else if(line.equals(separator0000)) {
			if(touched) {
				for(int i=Math.min(minPointId,maxPointId);i<=maxPointId;i++) {
					long eventTime = SystemClock.uptimeMillis();
					Point normPos = normalizeScreenPosition(posArray[i]);
					MotionEvent event = MotionEvent.obtain(downTime, eventTime, action[i], normPos.x, normPos.y, 0);
					event.setSource(i);
					if (action[i] == MotionEvent.ACTION_UP) {
						downTime = -1;
						action[i] = MotionEvent.ACTION_DOWN;
					}
					if (listener != null) {
						SLF.raw("sending event:", event);
						listener.onTouch(null, event);
					}
				}
			}
			if(!sendsPoints) {
				pointId = 0;
			}
			maxPointId=0;
			minPointId=20;
			touched=false;
		} else if(line.equals("---")) {
			throw new EOFException();
		}
		return true;
	}
	
}
