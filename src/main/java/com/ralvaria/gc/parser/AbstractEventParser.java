/*
 * Base for the touch parsers: it keeps the parser kind, the application context and the touch
 * listener, and sends every line given to parse into the subclass's parseInternal. Subclasses
 * collect raw panel coordinates and pass each point through normalizeScreenPosition. That method
 * first hands the point to manual calibration when calibration has started, then rotates it to the
 * current display rotation using the calibrated width and height.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.view.Surface;
import android.view.View;

import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.slf.SLF;


public abstract class AbstractEventParser implements EventParser {
	
	private Context context;
	
	protected View.OnTouchListener listener;
	
	private ParserEnum parserName;
	
	private String keyboardFile;

	private GraphicalGesturePathListener graphicalPathListener;
	
	public AbstractEventParser(ParserEnum parserName, Context context, View.OnTouchListener listener) {
		SLF.v("parser:", this.getClass());
		this.parserName = parserName;
		// Only the application context is kept, so the parser never holds the caller's own
		// context.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}
	
	@Override
	public ParserEnum getParserName() {
		return parserName;
	}
	
	@Override
	public final void parse(String line) throws Exception {
		// The boolean from parseInternal is dropped; only an exception, such as EOFException at
		// end of input, reaches the caller.
		parseInternal(line);
	}

	public abstract boolean parseInternal(String line) throws Exception;
	
	protected Point normalizeScreenPosition(Point pos) {
		// A null input is treated as the point (0,0).
		if(pos==null) {
			pos = new Point();
		}
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		
		if (prop.getManualCalibrationStarted()){
			prop.setManualCalibration(context, pos);
		}
		
		int rotation = prop.getRotation(context);
		int w = prop.getCalibratedWidth(rotation);
		int h = prop.getCalibratedHeight(rotation);
		
		if (SLF.verboseRaw)SLF.raw("normalizeScreenPosition: input=" + pos + " rotation=" + rotation + " w=" + w + " h=" + h);
		
		// Example with calibrated w=480, h=800 and raw (100,200): ROTATION_90 gives (200,700),
		// ROTATION_180 gives (380,600) and ROTATION_270 gives (280,100); any other rotation
		// returns the same Point object unchanged.
		switch (rotation) {
		case Surface.ROTATION_90:
			pos = new Point(pos.y, h - pos.x);
			break;
		case Surface.ROTATION_180:
			pos = new Point(w - pos.x, h - pos.y);
			break;
		case Surface.ROTATION_270:
			pos = new Point(w - pos.y, pos.x);
			break;
		default:
			break;
		}
		return pos;
	}
	
	/**
	 * Triggered whenever the parser in being shutdown
	 * Used to release the resources the parser might be using
	 */
	@Override
	public void shutdown(Context context){
		return;
	}

	public void recordGesture(GraphicalGesturePathListener graphicalPathListener) {
		this.graphicalPathListener = graphicalPathListener;
	}
	
	public GraphicalGesturePathListener getGraphicalPathListener() {
		return graphicalPathListener;
	}
	
}
