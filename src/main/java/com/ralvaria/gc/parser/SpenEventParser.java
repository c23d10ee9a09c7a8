/*
 * Turns text lines from a pen input stream into MotionEvents, path-overlay updates and
 * gesture-path calls. parseInternal is called once per line, and most lines only update shared
 * state: pen position, key and pen flags, and the pending action. The separator0000 line builds
 * one event from that state, filters near-duplicates and forwards it. A TimerThread runs a task
 * that hides the overlay and, if an up event is still owed, replays the separator0000 line under
 * the same lock. recordGesture switches path points between a recording listener and the
 * evaluation listener, and the last constructed instance is kept in a static field.
 */
package com.ralvaria.gc.parser;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.MotionEventHandler;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.overlay.PathView;
import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.util.SpenTriggerHandler;
import com.ralvaria.gc.util.TimerThread;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.io.EOFException;
import java.util.List;

public class SpenEventParser extends AbstractEventParser {
	
	// 100 pixels
	private static final float TRESHOLD = 100f;

	private static SpenEventParser instance;
	
	/**
	 * An up event is owed but left to the timer task; set on key release or on a multitouch pen
	 * lift with the key held, and cleared when an ACTION_UP is emitted.
	 */
	private volatile boolean fireUpEvent;
	/**
	 * Lets the separator0000 branch emit while tracking is false, so an owed up still goes out.
	 */
	private volatile boolean executeFireUpEvent;
	/**
	 * Marks the next forwarded event with source 1 instead of 0.
	 */
	private volatile boolean delayedExecution;
	
	/**
	 * The constructor replaces both "-1" values; separator0003 becomes a prefix matched with
	 * startsWith, and separator0000 the exact line that triggers emission.
	 */
	private String separator0003 = "-1";
	private String separator0000 = "-1";
	private String separator0230_1 = "0001 0230 00000001";
	private String separator0230_0 = "0001 0230 00000000";
	private String separator01401 = "0001 0140 00000001";
	private String separator01400 = "0001 0140 00000000";
	private String separator014a1 = "0001 014a 00000001";
	private String separator014a0 = "0001 014a 00000000";
	private String separator014b1 = "0001 014b 00000001";
	private String separator014b0 = "0001 014b 00000000";
	private String separator050e01 = "0005 000e 00000001";
	private String separator050e00 = "0005 000e 00000000";
	private String separator051301 = "0005 0013 00000001";
	private String separator051300 = "0005 0013 00000000";
	
	/**
	 * -1 means no gesture is under way; events of one gesture share the down time set at the first
	 * pen down until an ACTION_UP resets it.
	 */
	private long downTime = -1;
	/**
	 * Raw coordinates filled in by the separator0003 lines; firePos is the snapshot used for a
	 * deferred up.
	 */
	private Point pos = new Point();
	private Point firePos = new Point();
	/**
	 * Action of the next emitted event.
	 */
	private int action = MotionEvent.ACTION_CANCEL;
	
	private boolean keyDown = false;
	private boolean penDown = false;
	private boolean tracking = false;
	private boolean penMove = false;
	private boolean penUpEvent = false;
	
	private PathView pathView;
	/**
	 * Last forwarded event, compared against each new one to drop repeats.
	 */
	private MotionEvent lastEvent;
	private GraphicalGesturePathListener pathListener;
	/**
	 * While true, points still reach the path listener but no event reaches the touch listener.
	 */
	private volatile boolean recording = false;
	
	private Context context;
	private PropertiesRepository prop;
	private boolean samsungGestureStarted;

	private TimerThread timer;
	private GraphicalGesturePathListener evaluationListener;
	
	public SpenEventParser(Context context, View.OnTouchListener listener) {
		super(EventParser.ParserEnum.SPEN, context, listener);
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
		this.context = context;
		prop = PropertiesRepository.getInstance(context);
		
		// The task runs on the timer's own thread, so it changes gesture state only inside
		// synchronized(this), the lock parseInternal also holds.
		timer = new TimerThread(150, new Runnable() {
			@Override
			public void run() {
				if (!prop.isDisableTouchInput() && ProcessUtil.isConsumeEvents()) {
					ProcessUtil.setConsumeEvents(context, false);
				}

				if (pathView != null) pathView.hide(context);
				
				synchronized (SpenEventParser.this) {
					if (fireUpEvent) {
						try {
							executeFireUpEvent = true;
							tracking = true;
							delayedExecution = true;
							pathView.hide(context);
							action = MotionEvent.ACTION_UP;
							// Restores the position captured when the up was scheduled, so the
							// replayed line emits ACTION_UP at that point.
							pos = firePos;
							// With tracking and executeFireUpEvent set, this emits an ACTION_UP
							// with source 1 and clears fireUpEvent and downTime.
							parseInternal(separator0000);
						} catch (Exception ex) {
							SLF.e("fireUpEvent", ex);
						}
					}
				}
			}
		});
		timer.start();
		instance = this;

		if (listener instanceof MotionEventHandler) {
			evaluationListener = ((MotionEventHandler)listener).getGraphicalGesturePathListener();
			pathListener = evaluationListener;
		}
	}
	
	/**
	 * Does nothing; the flag is ignored.
	 */
	public void setTrackDownEvents(boolean trackDownEvents) {
	}
	
	@Override
	public synchronized boolean parseInternal(String str) throws Exception {
		// Fetched again on every line, so the branches below use the current overlay.
		pathView = PathViewManager.getPathView();
		if (keyDown) timer.startTimer();
		
		// Each line matches at most one branch, by exact text except for the coordinate prefix;
		// any other line leaves state alone and returns true.
		if (str.equals(separator0230_1)) {
			// ignored
		} else if (str.equals(separator0230_0)) {
			// ignored
		} else if (str.equals(separator01401)) {
			if (prop.isDisableTouchInput()) ProcessUtil.setConsumeEvents(context, false);
		} else if (str.equals(separator01400)) {
			if (prop.isDisableTouchInput()) ProcessUtil.setConsumeEvents(context, true);
		} else if (str.equals(separator014a1)) {
			tracking = true;
			penDown = true;
			action = MotionEvent.ACTION_DOWN;
			// Keeps the first down time, so a repeated pen-down inside one gesture does not
			// restart it.
			if (downTime == -1) downTime = SystemClock.uptimeMillis();
			
			if (keyDown) {
				if (prop.getConsumeSpenEvents() && !prop.getPauseGestures())  
					ProcessUtil.setConsumeEvents(context, true);
				pathView.show(context);
			}
			if (prop.getSamsungGesture()) samsungGestureStarted = true;
		} else if (str.equals(separator014a0)) {
			penUpEvent = true;
			tracking = false;
			penDown = false;
			penMove = true;
			
			// With multitouch on and the key held, the up is left to the timer; otherwise the next
			// separator0000 emits ACTION_UP at once.
			if (prop.isSpenMutitouch() && keyDown) {
				firePos = new Point(pos);
				fireUpEvent = true;
			} else {
				action = MotionEvent.ACTION_UP;
				executeFireUpEvent = true;
				pathView.hide(context);
			}
		} else if (str.equals(separator014b1)) {
			keyDown = true;
			pathView.show(context);
			if (prop.getConsumeSpenEvents() && !prop.getPauseGestures()) ProcessUtil.setConsumeEvents(context, true);
			if (prop.getSamsungGesture()) samsungGestureStarted = true;
		} else if (str.equals(separator014b0)) {
			keyDown = false;
			if (ProcessUtil.isConsumeEvents()) {
				ProcessUtil.setConsumeEvents(context, false);
				killScreenshotAsync(context);
			}
			// The snapshot is refreshed only while the pen is down; otherwise the earlier firePos
			// is kept for the deferred up.
			if (penDown) firePos = new Point(pos);
			fireUpEvent = true;
		} else if (str.startsWith(separator0003)) {
			// After the prefix come a 4-character code, a space and 8 hex digits: "0003 0000
			// 000001f4" gives code "0000" and value 0x1f4 = 500, stored as x; a shorter line
			// throws StringIndexOutOfBoundsException to the caller.
			String code = str.substring(separator0003.length(), separator0003.length() + 4);
			int value = (int)Long.parseLong(str.substring(separator0003.length() + 5, separator0003.length() + 13), 16);
			if (code.equals("0000")) {
				pos.x = value;
				SLF.raw("received x:", value);
			} else if (code.equals("0001")) {
				pos.y = value;
				SLF.raw("received y:", value);
			}
		}
		
		else if (str.equals(separator050e01) || str.equals(separator051301)) {
			SpenTriggerHandler.onSpenDetach(context);
		} else if (str.equals(separator050e00) || str.equals(separator051300)) {
			SpenTriggerHandler.onSpenAttach(context);
		} 
		
		else if (str.equals(separator0000)) {
			long now = SystemClock.uptimeMillis();
			Point p = normalizeScreenPosition(pos);
			// Meta state is 1 while the key is held or an up is owed, else 0, and takes part in
			// the repeat check below.
			MotionEvent event = MotionEvent.obtain(downTime, now, action, p.x, p.y, 
				(keyDown || fireUpEvent) ? 1 : 0);

			// source 0 marks a regular event, 1 a delayed one
			event.setSource(0);
			// Events go out only while tracking or while an up is flushed; otherwise a pending
			// pen-up becomes one ACTION_POINTER_UP.
			if (tracking || executeFireUpEvent) {
				if (action == MotionEvent.ACTION_UP) {
					fireUpEvent = false;
					downTime = -1;
				}
				
				// Forwards the first event, a change of action or meta state, or a move over
				// TRESHOLD on either axis.
				if (lastEvent == null ||
					lastEvent.getAction() != event.getAction() || 
					lastEvent.getMetaState() != event.getMetaState() ||
					Math.abs(lastEvent.getX() - event.getX()) > TRESHOLD || 
					Math.abs(lastEvent.getY() - event.getY()) > TRESHOLD) {

					// A flushed up outside tracking is placed at the last forwarded position.
					if (!tracking && lastEvent != null) event.setLocation(lastEvent.getX(), lastEvent.getY());
					
					lastEvent = event;

					if (listener != null) {
						SLF.raw("sending event:", event);
						if (penMove && prop.isSpenMutitouch()) pathView.move(context, p.x, p.y);
						pathView.add(context, p.x, p.y);
						if (pathListener != null) {
							// penMove is true only for the first forwarded point after a pen-up,
							// so in multitouch mode that point starts a new sub-path.
							if (penMove && prop.isSpenMutitouch()) pathListener.moveTo(0, p.x, p.y);
							pathListener.drawTo(0, p.x, p.y);
							if (action == MotionEvent.ACTION_UP) {
								pathListener.finishRecording();
							}
						}
						
						// The touch listener is skipped while recording or in the Samsung gesture
						// mode, and in multitouch mode also unless the pen is down or an up is
						// flushed.
						if (!recording && !prop.getSamsungGesture() && (penDown || executeFireUpEvent || !prop.isSpenMutitouch())) {
							if (delayedExecution) {
								event.setSource(1);
							}
							listener.onTouch(null, event);
						}
						// After an up, gesture state is cleared; a Samsung gesture begun during
						// this gesture is switched off and gestures are unpaused.
						if (action == MotionEvent.ACTION_UP) {
							tracking = false;
							delayedExecution = false;
							executeFireUpEvent = false;
							if (pathView != null) pathView.hide(context);
							if (samsungGestureStarted && prop.getSamsungGesture()) {
								samsungGestureStarted = false;
								prop.setSamsungGesture(false);
								prop.setPauseGestures(context, false);
							}
						}
					}
					penMove = false;
				}
			} else if (penUpEvent) {
				event.setAction(MotionEvent.ACTION_POINTER_UP);
				listener.onTouch(null, event);
			}
			// A pen-up notice applies to the next separator0000 line only.
			penUpEvent = false;
		} else if (str.equals("---")) {
			// "---" ends the stream by throwing EOFException to the caller.
			throw new EOFException();
		}
		return true;
	}
	
	/**
	 * Unless isLollipop holds, a background thread polls running services 40 times at 50 ms
	 * intervals and, through the root context, kills each process whose service class name starts
	 * with the given prefix; a match only ends the inner scan, so polling goes on for all 40
	 * rounds, and errors are logged.
	 */
	public static void killScreenshotAsync(final Context context) {
		if (VersionUtil.isLollipop()) return;
		new Thread() {
			public void run() {
				boolean found = false;
				
				try {
					ActivityManager mngr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
					if (mngr != null) {
						for (int i = 0; i < 40; ++i) {
							List<ActivityManager.RunningServiceInfo> list = mngr.getRunningServices(Integer.MAX_VALUE);
							if (list != null) {
								for (ActivityManager.RunningServiceInfo si : list) {
									if (si.service.getClassName().startsWith("com.sec.spen.flashannotatesvc")) {
										found = true;
										SLF.d("FOUND IT *************************************");
										RootAppUtil.getRootContext(context).runCommand("kill " + si.pid);
										break;
									}
								}
							}
							Thread.sleep(50);
						}
					}
					if (!found) SLF.d("NOTHING :( *************************************");
				} catch (Exception ex) {
					SLF.e("SpenEventParser.killScreenShot", ex);
				}
			}
		}.start();
	}

	@Override
	public void shutdown(Context context) {
		pathView = null;
		timer.stopTimer();
		timer = null;
		// Passes the constructor's context to super, not the argument.
		super.shutdown(this.context);
	}
	
	/**
	 * Returns the most recently constructed parser, or null if none was built.
	 */
	public static SpenEventParser getInstance() {
		return instance;
	}
	
	@Override
	public void recordGesture(GraphicalGesturePathListener pathListener) {
		if (pathListener != null) {
			this.pathListener = pathListener;
			this.recording = true;
		} else {
			this.pathListener = evaluationListener;
			this.recording = false;
		}
	}
	
	/**
	 * Takes effect as the active listener only at the next recordGesture(null).
	 */
	public void setEvaluationListener(GraphicalGesturePathListener evaluationListener) {
		this.evaluationListener = evaluationListener;
	}
}
