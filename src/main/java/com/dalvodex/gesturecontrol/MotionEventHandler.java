/*
 * Turns raw touch events into direction-segment paths and matches them against graphical, custom
 * and default gestures, running the action of the first match. onTouch feeds the graphical path
 * listener and puts each accepted event on a bounded queue. The thread's run loop drains that
 * queue into handleMessage, while a 700 ms timer calls testHoldGestures for press-and-hold. Both
 * of those methods are synchronized, so the motion map, the dismiss flag and the trigger-zone
 * state change under one lock, and matching tap gestures are re-checked 500 ms later on a
 * scheduler. The thread must be started before handleMessage runs, because run creates the hold
 * timer that handleMessage uses.
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.blacklist.BlacklistManager;
import com.dalvodex.gesturecontrol.disable.DisableManager;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathStack;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerFeedbackEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerManager;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.TimerThread;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MotionEventHandler extends Thread implements View.OnTouchListener
{
	static final String TAG = "GestureControl";
	/**
	 * These are tan(22.5°) and tan(67.5°), the limits on |dy/dx| that split the plane into eight
	 * 45° sectors, one centred on each axis and each diagonal.
	 */
	private static final float TAN_22_5 = 0.4142F;
	private static final float TAN_67_5 = 2.4142F;
	private boolean quit = false;
	private MotionMap motionsMap = new MotionMap();
	/**
	 * Holds up to 200 events. onTouch uses put, so a full queue blocks the caller until run drains
	 * it, and the queue is cleared when the last finger lifts.
	 */
	private BlockingQueue<MotionEvent> eventQueue = new ArrayBlockingQueue<MotionEvent>(200);
	/**
	 * Volatile because onTouch reads it on the caller's thread while the handler thread writes it.
	 * While it is set, every event except ACTION_UP is dropped, and the next up clears it.
	 */
	private volatile boolean dismissDownEvents;
	/**
	 * Set when a single-pointer touch starts in a consume trigger zone. A later second pointer or
	 * a move past half the gesture delta, within 1500 ms of the map timestamp, then turns event
	 * consumption on.
	 */
	private boolean triggerConsumeInitialized = false;
	private StringBuilder debugToast = new StringBuilder();
	private TimerThread holdGestureTimer;
	private Context context;
	private GraphicalGesturePathListener graphicalGesturePath;
	private ScheduledExecutorService tapGestureScheduler;
	/**
	 * When true, a no-op path listener is used and testGraphicalGestures returns false at once.
	 */
	private boolean graphicalGesturesDisabled = false;

	public MotionEventHandler(Context context) {
		super("MotionEventHandler");
		SLF.v("creating MotionEventHandler");
		this.context = context.getApplicationContext();
	}

	public GraphicalGesturePathListener getGraphicalGesturePathListener() {
		// The listener is built once and reused. In the enabled case it is a
		// GraphicalGesturePathStack, the type testGraphicalGestures casts the field back to.
		if (graphicalGesturePath == null) {
			if (graphicalGesturesDisabled) {
				graphicalGesturePath = new GraphicalGesturePathListener() {
					public void moveTo(int type, int x, int y) {}
					public void drawTo(int type, int x, int y) {}
					public void finishRecording() {}
				};
			} else {
				PropertiesRepository prop = PropertiesRepository.getInstance(context);
				graphicalGesturePath = new GraphicalGesturePathStack(prop.getGraphicalGestureDelta(context));
			}
		}
		return graphicalGesturePath;
	}

	@Override
	public void run() {
		// A 700 ms hold timer. handleMessage starts it on the first down, restarts it for later
		// pointers, and cancels it once a direction segment appears or the touch ends.
		holdGestureTimer = new TimerThread(700, new Runnable() {
			@Override
			public void run() {
				testHoldGestures();
			}
		});
		holdGestureTimer.start();

		// The one-second poll timeout makes the loop re-check quit even when no touches arrive.
		// Each event's exception is logged and the loop goes on.
		while (!quit) {
			try {
				MotionEvent event = eventQueue.poll(1000, TimeUnit.MILLISECONDS);
				if (event != null) {
					handleMessage(event);
				}
			} catch (Exception e) {
				SLF.e("MotionEventHandler.run", e);
			}
		}
		// Runs only after quit, stopping the hold timer and any tap scheduler created by
		// scheduleTapGesture.
		holdGestureTimer.stopTimer();
		if (tapGestureScheduler != null) {
			tapGestureScheduler.shutdown();
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_UP always gets through, even when disabled or dismissing, so handleMessage can
		// reset its state. The method returns true in every case, claiming each event.
		if ((!DisableManager.getInstance().isDisabled(context) && !dismissDownEvents) || event.getAction() == MotionEvent.ACTION_UP) {
			try {
				if (!quit) {
					if (!VersionUtil.isSpenMode(context)) {
						// When the parser holds its own graphical path listener, events are drawn
						// there and the method returns before queuing, so no gesture matching
						// happens. In S-pen mode both path listeners are skipped.
						if (TouchParserContext.getParser().getGraphicalPathListener() != null) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								TouchParserContext.getParser().getGraphicalPathListener().finishRecording();
							} else {
								TouchParserContext.getParser().getGraphicalPathListener().drawTo(event.getSource(), (int)event.getX(), (int)event.getY());
							}
							return true;
						} else {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								getGraphicalGesturePathListener().finishRecording();
							} else {
								getGraphicalGesturePathListener().drawTo(event.getSource(), (int)event.getX(), (int)event.getY());
							}
						}
					}

					// put blocks while the queue holds 200 events.
					eventQueue.put(event);
					SLF.raw("MotionEventHandler publishing message");
				}
			} catch (Exception e) {
				SLF.e("MotionEventHandler.onTouch", e);
			}
		}
		return true;
	}

	// border flags: 1 top, 2 bottom, 4 left, 8 right
	private int checkBorders(float viewX, float viewY, int w, int h, int dx, int dy) {
		// Each axis gets at most one flag, and points up to one delta outside the view still
		// count. Example: w=1080, h=1920, dx=20, dy=30, point (5, 1900) gives left 4 plus bottom
		// 2, so 6.
		int border = 0;

		if (viewX < dx && viewX >= -dx) {
			border |= 4;
		} else if (viewX > w - dx && viewX <= w + dx) {
			border |= 8;
		}

		if (viewY < dy && viewY >= -dy) {
			border |= 1;
		} else if (viewY > h - dy && viewY <= h + dy) {
			border |= 2;
		}

		return border;
	}

	private Motion.Direction getDirection(float dx, float dy) {
		Motion.Direction direction;
		// A zero dx avoids dividing by zero. A zero vector falls through to 下 because dy<0 is
		// false.
		if (dx == 0) {
			direction = dy < 0 ? Motion.Direction.上 : Motion.Direction.下;
		} else {
			// Example: dx=10, dy=-3 gives tg 0.3, below 0.4142, so 右; dx=10, dy=-10 gives tg 1.0,
			// between the limits with dy<0, so 右上.
			float tg = Math.abs(dy / dx);
			if (tg < TAN_22_5) {
				direction = (dx > 0 ? Motion.Direction.右 : Motion.Direction.左);
			} else if (tg > TAN_67_5) {
				direction = (dy < 0 ? Motion.Direction.上 : Motion.Direction.下);
			} else {
				if (dx > 0) {
					direction = (dy < 0 ? Motion.Direction.右上 : Motion.Direction.右下);
				} else {
					direction = (dy < 0 ? Motion.Direction.左上 : Motion.Direction.左下);
				}
			}
		}
		return direction;
	}

	/**
	 * Each event extends the MotionStack for its source. The first point is stored without a
	 * direction, and later moves either stretch the last segment or push a new directed one.
	 * Gestures are tested along the way, and on an up event the taps are registered and the
	 * per-touch state is reset.
	 */
	public synchronized boolean handleMessage(MotionEvent event) {
		SLF.raw("MotionEventHandler handleMessage, dismissDownEvents=", dismissDownEvents);
		PropertiesRepository prop = PropertiesRepository.getInstance(context);

		boolean delayedEvent = false;
		// In S-pen mode an event with a positive source is folded into source 0 and flagged as
		// delayed, so it adds to that stack but does not register a tap on release.
		if (VersionUtil.isSpenMode(context) && (event.getSource() > 0)) {
			delayedEvent = true;
			event.setSource(0);
		}

		final int GESTURE_DELTA = prop.getGestureDelta();
		int rotation = prop.getRotation(context);
		final int w = prop.getCalibratedWidth(rotation);
		final int h = prop.getCalibratedHeight(rotation);

		final int BORDER_DELTA_X = PropertiesRepository.getInstance(context).getBorderDeltaX();
		final int BORDER_DELTA_Y = PropertiesRepository.getInstance(context).getBorderDeltaY();

		// The first event that carries a meta state starts a fresh map tagged with it. A later
		// event whose meta state differs ends the touch in the reset block below.
		if (event.getMetaState() > 0 && motionsMap.getMetastate() == 0) {
			motionsMap.clear();
			motionsMap.setMetastate(event.getMetaState());
		}

		// This is computed before the current event is stored. It is true only when the map holds
		// one stack containing just its start point, and then the keyboard visibility is refreshed
		// off this thread.
		boolean triggerZoneTime = false;
		if (motionsMap.size() == 1 && motionsMap.getStack(0).size() == 1) {
			triggerZoneTime = true;
		}

		final MotionStack motions = motionsMap.getOrCreatebySource(event.getSource());
		// Events are skipped while dismissing, for an up on an empty stack, and for pointer-up. A
		// stack that reaches MotionStack.MAX switches to dismissing for the rest of the touch.
		if (!dismissDownEvents
			&& motions != null
			&& (event.getAction() != MotionEvent.ACTION_UP || !motions.isEmpty())
			&& event.getAction() != MotionEvent.ACTION_POINTER_UP) {
			if (motions.size() < MotionStack.MAX) {
				if (!VersionUtil.isSpenMode(context) && triggerZoneTime) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							motionsMap.setKeyboadVisible(BlacklistManager.getInstance().isKeyboardVisible(context));
							return null;
                        }
					}.execute();       
				}
				// A start point for this source: the hold timer starts for the first pointer and
				// restarts for each later one, and the border flags are recorded on both the stack
				// and the map.
				if (motions.isEmpty()) {
					if (motionsMap.isEmpty()) {
						holdGestureTimer.startTimer();
					} else {
						holdGestureTimer.resetTimer();
					}
					int borders = checkBorders(event.getX(), event.getY(), w, h, BORDER_DELTA_X, BORDER_DELTA_Y);
					motions.setBorders(borders);
					motionsMap.addBorder(borders);
					motions.push(event.getX(), event.getY());
					motions.setLastMotion(event.getX(), event.getY());
					if (ProcessUtil.isLaunchPadStarted()) {
						// no trigger zone handling while the launch pad is shown
					} else if (!prop.getDisableTriggerConsumeOnKeyboard() || !motionsMap.isKeyboardVisible()) {
						// A second pointer going down within 1500 ms of an armed single-pointer
						// trigger zone starts consumption. The arming flag is cleared either way.
						if (triggerConsumeInitialized) {
							if (System.currentTimeMillis() - motionsMap.getTimestamp() < 1500) {
								SLF.raw("Consume triggerzone 1");
								ProcessUtil.setConsumeEvents(context, true);
							}
							triggerConsumeInitialized = false;
						} else {
							// Only the first zone matching the down point gives feedback. With
							// more than one pointer, consumption starts at once, and a single
							// pointer only arms the flag.
							Set<TriggerEnum> consumeEventsZones = TriggerManager.getConsumeEventZones(context);
							if (prop.getConsumeTriggerTouchEvents(context)
								&& !consumeEventsZones.isEmpty()
								&& borders != 0
								&& prop.getTriggersEnabled()
								&& !dismissDownEvents
								&& !ProcessUtil.isConsumeEvents()
								&& !ProcessUtil.isLaunchPadStarted()
								&& !prop.getPauseGestures()
								&& !prop.isScreenLocked()
								&& (!prop.getDisableTriggerConsumeOnKeyboard() || !motionsMap.isKeyboardVisible()))
							{
								for (TriggerEnum trigger : consumeEventsZones) {
									if (trigger.match(event.getX(), event.getY(), borders, w, h)) {
										if (prop.getConsumeTriggerFeedback() == TriggerFeedbackEnum.VIBRATE) {
											UIHandler.vibrate(context, prop.getVibrationStrength());
										} else if (prop.getConsumeTriggerFeedback() == TriggerFeedbackEnum.BEEP) {
											UIHandler.beep(context, 20);
										}
										if (motionsMap.size() > 1) {
											SLF.raw("Consume triggerzone 2");
											ProcessUtil.setConsumeEvents(context, true);
										} else {
											SLF.raw("Init triggerzone");
											triggerConsumeInitialized = true;
										}
										break;
									}
								}
							}
						}
					}
				} else {
					// A move: dx and dy are measured from the end of the last stored segment, not
					// from the previous event.
					motions.setLastMotion(event.getX(), event.getY());
					Motion last = motions.peek();
					float dx = (event.getX() - last.getX());
					float dy = (event.getY() - last.getY());
					// Only the start point is stored yet. Example: with a delta of 40, moving 21
					// px re-checks an armed trigger zone, and moving 41 px creates the first
					// segment and tests gestures.
					if (!last.hasDirection()) {
						if (triggerConsumeInitialized && (Math.abs(dx) > (GESTURE_DELTA / 2) || Math.abs(dy) > (GESTURE_DELTA /2 ))) {
							if (System.currentTimeMillis() - motionsMap.getTimestamp() < 1500) {
								ProcessUtil.setConsumeEvents(context, true);
							}
							triggerConsumeInitialized = false;
						}
						if (Math.abs(dx) > GESTURE_DELTA || Math.abs(dy) > GESTURE_DELTA) {
							holdGestureTimer.cancelTimer();
							Motion.Direction direction = getDirection(dx, dy);
							motions.push(event.getX(), event.getY(), direction);
							testGesture(false, event.getMetaState());
							motions.setLastTest(event.getX(), event.getY());
						}
					} else {
						Motion.Direction direction = getDirection(dx, dy);
						// Movement in the same direction just moves the segment's end. A change
						// beyond the delta either bends a similar direction with matching dx/dy
						// signs, recomputing it from the stack's last dx/dy, or pushes a new
						// segment.
						if (direction == last.getDirection()) {
							last.setX(event.getX());
							last.setY(event.getY());
						} else {
							if (Math.abs(dx) > GESTURE_DELTA || Math.abs(dy) > GESTURE_DELTA) {
								if (direction.isSimilarDirection(last.getDirection())
									&& Math.signum(dx) == Math.signum(motions.getLastDx())
									&& Math.signum(dy) == Math.signum(motions.getLastDy())) {
									last.setX(event.getX());
									last.setY(event.getY());
									direction = getDirection(motions.getLastDx(), motions.getLastDy());
									if (direction != last.getDirection()) {
										motions.updateLastDirection(direction);
									}
								} else {
									motions.push(event.getX(), event.getY(), direction);
								}
							}
						}
						// Gestures are tested again after every delta of travel since the last
						// test, so a swipe can fire before the finger lifts.
						float tx = (event.getX() - motions.getLastTest().getX());
						float ty = (event.getY() - motions.getLastTest().getY());
						if (Math.abs(tx) > GESTURE_DELTA || Math.abs(ty) > GESTURE_DELTA) {
							testGesture(false, event.getMetaState());
							motions.setLastTest(event.getX(), event.getY());
						}
					}
				}
			} else {
				dismissDownEvents = true;
			}
		}

		// More than one point means the finger moved, so any pending tap state is dropped.
		if (motions != null && motions.size() > 1) {
			motionsMap.clearTap();
		}

		// Consumption starts once at least the configured number of pointers is down and nothing
		// pauses, locks or dismisses gestures.
		if (!dismissDownEvents
			&& !ProcessUtil.isConsumeEvents()
			&& !prop.getPauseGestures()
			&& !prop.isScreenLocked()
			&& prop.getConsumeTouchEvents()
			&& motionsMap.size() >= prop.getConsumeEventsPoints().getPoints()) {
			ProcessUtil.setConsumeEvents(context, true);
		}

		if (prop.getDebugDisplayToast() && !prop.isScreenLocked() && motions != null && motions.size() > 0) {
			debugToast = new StringBuilder();
			for (int i = 0; i < motionsMap.size(); i++) {
				MotionStack m = motionsMap.getStack(i);
				debugToast.append(motionsMap.getSource(i)).append(": ");

				if (holdGestureTimer.isTimerStarted() && m.size() == 1) {
					debugToast.append("H");
				} else {
					// Index 0 is the undirected start point, so only segments from index 1 are
					// listed. A held single point shows as H.
					for (int j=1; j < m.size(); j++) {
						debugToast.append(m.get(j).getDirection().getAbreviation());
						if (j + 1 < m.size()) {
							debugToast.append("-");
						}
					}
				}

				if (i + 1 < motionsMap.size()) {
					debugToast.append("\n");
				}
			}
			debugToast.append("\nRotation: " + prop.getRotation(context) + " (+" + prop.getRotationOffset(context) + ")");
			debugToast.append("\nKeyboard: " + motionsMap.isKeyboardVisible());
			debugToast.append("\nBorder: " + checkBorders(event.getX(), event.getY(), w, h, BORDER_DELTA_X, BORDER_DELTA_Y));

			if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_POINTER_UP) {
				UIHandler.showToast(context, debugToast.toString());
			}
		}

		// The touch or this pointer ends: on an up, on a pointer-up, when no stack exists, or when
		// the meta state changed.
		if (event.getAction() == MotionEvent.ACTION_UP
			|| event.getAction() == MotionEvent.ACTION_POINTER_UP
			|| motions == null
			|| motionsMap.getMetastate() != event.getMetaState()) {
			holdGestureTimer.cancelTimer();
			SLF.raw("Reset triggerzone");
			triggerConsumeInitialized = false;

			if (motions != null && !motions.isEmpty() && !delayedEvent) {
				SLF.raw("Register tap: " + motionsMap);
				// Taps are registered with a tolerance of twice the gesture delta, so with a delta
				// of 40 a drift of up to 80 px still counts as the same tap.
				motionsMap.registerTap(GESTURE_DELTA * 2, event.getSource(), prop.getMatchTapSource(), event.getMetaState());
			}

			if (SLF.verboseRaw) SLF.raw("Map: " + motionsMap);
			if (SLF.verboseRaw) SLF.raw("Tap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints());

			if (prop.getDebugDisplayToast() && !prop.isScreenLocked()) {
				String debugMsg = debugToast + "\nTap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints();
				UIHandler.showToast(context, debugMsg);
			}

			if (!dismissDownEvents && motions != null && event.getAction() == MotionEvent.ACTION_UP) {
				// The release test runs only for the final ACTION_UP and not while dismissing, so
				// a gesture that already fired during the move is not evaluated again.
				testGesture(true, event.getMetaState());
			}

			dismissDownEvents = false;
			if (motions != null) {
				motions.setActionUp(true);
			}
			// A pointer-up keeps the map so the remaining fingers go on. Any other case here
			// clears the map and the queue.
			if (event.getAction() != MotionEvent.ACTION_POINTER_UP) {
				motionsMap.clear();
				eventQueue.clear();
			}

			if (ProcessUtil.isConsumeEvents() && !VersionUtil.isSpenMode(context) && event.getAction() == MotionEvent.ACTION_UP) {
				ProcessUtil.setConsumeEvents(context, false);
			}

			// A non-up event with a changed meta state ends the touch and dismisses the events
			// that follow until the next up.
			if (event.getAction() != MotionEvent.ACTION_UP
				&& event.getAction() != MotionEvent.ACTION_POINTER_UP
				&& motionsMap.getMetastate() != event.getMetaState()) {
				UIHandler.showToast(context, "dismiss :(");
				dismissDownEvents = true;
			}
		}

		return true;
	}

	private boolean hitTrigger(TriggerEnum gestureTrigger[], PropertiesRepository prop) {
		// Every zone must be hit, and an empty array passes.
		for (TriggerEnum trigger : gestureTrigger) {
			if (!hitTrigger(trigger, prop)) {
				return false;
			}
		}
		return true;
	}

	private boolean hitTrigger(TriggerEnum gestureTrigger, PropertiesRepository prop) {
		// NONE always passes. Other zones are checked by the motion map against the calibrated
		// width and height for the current rotation.
		if (gestureTrigger != TriggerEnum.NONE) {
			int rotation = prop.getRotation(context);
			int w = prop.getCalibratedWidth(rotation);
			int h = prop.getCalibratedHeight(rotation);
			return motionsMap.hitTrigger(gestureTrigger, w, h);
		}
		return true;
	}

	private boolean hitTrigger(int startX, int startY, int borders, int w, int h, TriggerEnum gestureTrigger, PropertiesRepository prop) {
		// Checks one point with its precomputed border flags directly against the zone.
		if (gestureTrigger == TriggerEnum.NONE) {
			return true;
		} else {
			return gestureTrigger.match(startX, startY, borders, w, h);
		}
	}

	private boolean hitTrigger(List<ContinuousGestureRecognizer.Pt> start, int w, int h, TriggerEnum[] startingZones, PropertiesRepository prop) {
		// Each zone must be hit by at least one start point, and an empty array passes.
		for (TriggerEnum zone : startingZones) {
			if (!hitTrigger(start, w, h, zone, prop)) {
				return false;
			}
		}
		return true;
	}

	private boolean hitTrigger(List<ContinuousGestureRecognizer.Pt> start, int w, int h, TriggerEnum gestureTrigger, PropertiesRepository prop) {
		if (gestureTrigger != TriggerEnum.NONE) {
			int DELTA_X = prop.getBorderDeltaX();
			int DELTA_Y = prop.getBorderDeltaY();
			// Border flags are computed separately for each start point, because one path can
			// begin at several points.
			for (ContinuousGestureRecognizer.Pt pt : start) {
				final int borders = checkBorders(pt.x, pt.y, w, h, DELTA_X, DELTA_Y);
				if (gestureTrigger.match(pt.x, pt.y, borders, w, h)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private void testGesture(boolean onKeyUp, int metastate) {
		SLF.raw("MotionEventHandler testGesture ", motionsMap);

		// The checks run in order: disabled, evaluate-only-on-release outside a release, locked
		// screen. A locked screen also clears the map and dismisses the rest of the touch.
		if (DisableManager.getInstance().isDisabled(context)) {
			return;
		}

		PropertiesRepository prop = PropertiesRepository.getInstance(context);

		final boolean evaluateOnRelease = prop.getEvaluateGestureOnlyOnRelease(context);
		if (evaluateOnRelease && !onKeyUp) {
			return;
		}

		if (prop.isScreenLocked()) {
			dismissDownEvents = true;
			motionsMap.clear();
			return;
		}

		final boolean paused = prop.getPauseGestures();

		if (onKeyUp) {
			// On release, graphical gestures get the first chance. In S-pen mode they do so only
			// when a meta state is set.
			if ((VersionUtil.isSpenMode(context) && metastate > 0) || !VersionUtil.isSpenMode(context)) {
				final boolean result = testGraphicalGestures(prop, paused);
				if (result) {
					return;
				}
			}
		}

		// Up to four passes stop at the first one that fires. The first pass takes border-bound
		// gestures and the second the others, both without expand gestures. The last two repeat
		// the same split with expand gestures included.
		if (!testGesture(prop, onKeyUp, paused, evaluateOnRelease, true, false)
			&& !testGesture(prop, onKeyUp, paused, evaluateOnRelease, false, false)
			&& !testGesture(prop, onKeyUp, paused, evaluateOnRelease, true, true)) {
			testGesture(prop, onKeyUp, paused, evaluateOnRelease, false, true);
		}
	}

	/**
	 * Returns true only when a graphical gesture's action ran. Any exception is logged and counts
	 * as no match.
	 */
	private boolean testGraphicalGestures(PropertiesRepository prop, boolean paused) {
		boolean executed = false;
		if (graphicalGesturesDisabled) {
			return false;
		}

		SLF.v("testGraphicalGestures");

		try {
			if (!VersionUtil.isSpenMode(context) && prop.getDisableDefaultGesturesOnKeyboard() && motionsMap.isKeyboardVisible()) {
				return false;
			}

			ContinuousGestureRecognizer recognizer = GestureRepository.getInstance(context).getGraphicalGesturesRecognizer(context);
			if (recognizer == null) {
				SLF.v("testGraphicalGestures recognizer==null");
				return false;
			}

			GraphicalGesturePathStack pathStack = (GraphicalGesturePathStack)graphicalGesturePath;
			// The path and start points are read and the stack reset before any check, so each
			// drawn path is tested only once, even when it is rejected.
			List<ContinuousGestureRecognizer.Pt> path = pathStack.getLastGesturePath();
			List<ContinuousGestureRecognizer.Pt> start = pathStack.getStartPoints();
			pathStack.reset();

			if (path == null || path.size() < 2) {
				SLF.v("testGraphicalGestures path==null");
				return false;
			}

			final int rotation = prop.getRotation(context);
			final int w = prop.getCalibratedWidth(rotation);
			final int h = prop.getCalibratedHeight(rotation);

			ContinuousGestureRecognizer.Result gestureResult = null;
			List<ContinuousGestureRecognizer.Result> results = recognizer.recognize(path);
			// The loop stops at the first result below 100 percent, so only the leading full
			// matches count. Among them, a border-bound gesture whose zones are hit wins at once,
			// and otherwise the first other match is kept.
			for (ContinuousGestureRecognizer.Result r : results) {
  				CustomGesture gesture = (CustomGesture)r.template.customGesture;
  				if (r.percent == 100 && gesture.isEnabled()) {
					if (!paused || gesture.isIgnorePause()) {
						if (gesture.getStartingZones() != null && gesture.getRequiresBorder()) {
							if (hitTrigger(start, w, h, gesture.getStartingZones(), prop)) {
								gestureResult = r;
								break;
							}
						} else if (gestureResult == null && hitTrigger(start, w, h, gesture.getStartingZones(), prop)) {
							gestureResult = r;
						}
					}
        			} else {
        				break;
        			}
			}

			if (gestureResult != null) {
				if (gestureResult.percent == 100) {
					SLF.v("Graphical gesture: ", gestureResult.template.customGesture, gestureResult.prob);
					// After a graphical gesture runs, the rest of the touch is dismissed and
					// pending taps are cleared.
					dismissDownEvents = true;
					motionsMap.clearTap();
					gestureResult.template.customGesture.executeAction(context);
					executed = true;
				} else {
					SLF.v("Miss graphical gesture: ", gestureResult.template.customGesture, gestureResult.prob, "pathSize:" + path.size());
					if (PropertiesRepository.getInstance(context).isDeveloperMode()) {
						UIHandler.showLongToast(context, gestureResult.prob > 1.0? "MATCH: " + gestureResult.prob : "NO MATCH: " + gestureResult.prob);
					}
				}
			} else {
				SLF.v("Graphical gestureResult=null");
				return false;
			}
		} catch (Exception e) {
			SLF.e("testGraphicalGestures", e);
		}
		return executed;
	}

	private boolean isDisabledByKeyboard(PropertiesRepository prop, CustomGesture gesture) {
		// A per-gesture TRUE always disables the gesture while the keyboard shows, DEFAULT follows
		// the global setting, and FALSE never disables it.
		boolean result = false;
		boolean check = gesture.getDisableOnKeyboard() == TriStateEnum.TRUE
						|| (gesture.getDisableOnKeyboard() == TriStateEnum.DEFAULT && prop.getDisableDefaultGesturesOnKeyboard());
		if (check && motionsMap.isKeyboardVisible()) {
			result = true;
		}
		return result;
	}

	private boolean testGesture(PropertiesRepository prop, boolean onKeyUp, boolean paused, boolean evaluateOnRelease, boolean borderStage, boolean expandStage) {
		boolean executed = false;
		CustomGesture gesture = null;

		// Custom gestures come first. borderStage selects only gestures whose border requirement
		// matches it, and expand gestures are skipped unless expandStage is set.
		for (CustomGesture _gesture : GestureRepository.getInstance(context).getCustomSwipeGestures(context)) {
			gesture = _gesture;
			if (!expandStage && gesture.isExpandGesture()) {
				continue;
			}
			try {
				if ((borderStage == (gesture.getStartingZones() != null && gesture.getRequiresBorder()))
					&& (!paused || gesture.isIgnorePause())
					&& !isDisabledByKeyboard(prop, gesture)
					&& gesture.isEnabled()
					&& hitTrigger(gesture.getStartingZones(), prop)
					&& gesture.hit(context, motionsMap, evaluateOnRelease, onKeyUp)
					)
				{
					// Tap gestures that collide, or that are evaluated only on release, are
					// deferred through scheduleTapGesture but still count as executed, so later
					// stages stop. In S-pen mode custom taps run immediately.
					if (!VersionUtil.isSpenMode(context) && gesture.isTapGesture() && (gesture.isCollision() || evaluateOnRelease)) {
						scheduleTapGesture(gesture, true);
					} else {
						if (SLF.verboseRaw) SLF.raw("Custom gesture: ", gesture);
						if (SLF.verboseRaw) SLF.raw(motionsMap.toString());
						dismissDownEvents = true;
						motionsMap.clearTap();
						gesture.executeAction(context);
					}
					executed = true;
					break;
				}
			} catch (Exception e) {
				SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
			}
		}

		// Default gestures are tried only when no custom gesture fired and the keyboard setting
		// allows it, and also only when the multitouch-only setting is off or more than one
		// pointer is down. The per-gesture keyboard check is not applied to them.
		if (!executed
			&& (!prop.getDefaultGesturesMultitouch(context) || motionsMap.size() > 1)
			&& (!prop.getDisableDefaultGesturesOnKeyboard() || !motionsMap.isKeyboardVisible()))
		{
			for (CustomGesture _gesture : GestureRepository.getInstance(context).getDefaultGestures(context)) {
				gesture = _gesture;
				if (!expandStage && gesture.isExpandGesture()) {
					continue;
				}
				try {
					if ((borderStage == (gesture.getStartingZones() != null && gesture.getRequiresBorder()))
						&& (!paused || gesture.isIgnorePause())
						&& gesture.isEnabled()
						&& hitTrigger(gesture.getStartingZones(), prop)
						&& gesture.hit(context, motionsMap, evaluateOnRelease, onKeyUp)
						)
					{
						if (gesture.isTapGesture() && (gesture.isCollision() || evaluateOnRelease)) {
							scheduleTapGesture(gesture, true);
						} else {
							if (SLF.verboseRaw) SLF.raw("Default gesture: ", gesture.getClass().getSimpleName());
							if (SLF.verboseRaw) SLF.raw(motionsMap.toString());
							dismissDownEvents = true;
							motionsMap.clearTap();
							gesture.executeAction(context);
						}
						executed = true;
						break;
					}
				} catch (Exception e) {
					SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
				}
			}
		}

		return executed;
	}

	private void scheduleTapGesture(final CustomGesture gesture, boolean defaultGesture) {
		// The executor is created on first use and again after run has shut it down.
		if (tapGestureScheduler == null || tapGestureScheduler.isShutdown()) {
			tapGestureScheduler = Executors.newSingleThreadScheduledExecutor();
		}
		PropertiesRepository.getInstance(context);
		// After 500 ms the gesture is checked again with onKeyUp true against the map as it is
		// then, so taps added or cleared in that window decide whether it runs.
		tapGestureScheduler.schedule(new Runnable(){
			@Override
			public void run() {
				try {
					if (gesture.hit(context, motionsMap, false, true)) {
						if (SLF.verboseRaw) SLF.raw("Tap gesture: ", gesture);
						if (SLF.verboseRaw) SLF.raw(motionsMap.toString());
						motionsMap.clearTap();
						gesture.executeAction(context);
					}
				} catch (Exception e) {
					SLF.e("scheduleTapGesture", e);
				}
            
			}}, 500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Called by the hold timer. Being synchronized keeps it from running in the middle of
	 * handleMessage. Border stages and expand gestures play no part here.
	 */
	private synchronized boolean testHoldGestures() {
		boolean executed = false;
		SLF.raw("MotionEventHandler testHoldGesture ", motionsMap);
		CustomGesture gesture = null;
		PropertiesRepository prop = PropertiesRepository.getInstance(context);

		prop.getEvaluateGestureOnlyOnRelease(context);
		if (prop.isScreenLocked()) {
			dismissDownEvents = true;
			return executed;
		}

		final boolean paused = prop.getPauseGestures();
		final boolean onKeyUp = false;

		// A custom hold gesture must pass pause, keyboard and enabled checks, be a hold gesture,
		// hit on hold, and hit its starting zones. The first one that passes runs and dismisses
		// the rest of the touch.
		for (CustomGesture _gesture : GestureRepository.getInstance(context).getCustomSwipeGestures(context)) {
			gesture = _gesture;
			try {
				if ((!paused || gesture.isIgnorePause())
					&& !isDisabledByKeyboard(prop, gesture)
					&& gesture.isEnabled()
					&& gesture.isHoldGesture()
					&& gesture.hitOnHold(context, motionsMap, false, onKeyUp)
					&& hitTrigger(gesture.getStartingZones(), prop))
				{
					if (SLF.verboseRaw) SLF.raw("Custom gesture: ", gesture);
					if (SLF.verboseRaw) SLF.raw(motionsMap.toString());
					dismissDownEvents = true;
					motionsMap.clearTap();
					gesture.executeAction(context);
					executed = true;
					break;
				}
			} catch (Exception e) {
				SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
			}
		}

		// Default hold gestures are skipped entirely while paused, even when a gesture ignores
		// pause. They also need the multitouch and keyboard settings to allow them.
		if (!executed && !paused && (!prop.getDefaultGesturesMultitouch(context) || motionsMap.size() > 1) && (!prop.getDisableDefaultGesturesOnKeyboard() || !motionsMap.isKeyboardVisible())) {
			for (CustomGesture _gesture : GestureRepository.getInstance(context).getDefaultGestures(context)) {
				gesture = _gesture;
				try {
					if (gesture.isEnabled()
						&& gesture.isHoldGesture()
						&& hitTrigger(gesture.getStartingZones(), prop)
						&& gesture.hitOnHold(context, motionsMap, false, onKeyUp))
					{
						if (SLF.verboseRaw) SLF.raw("Default gesture: ", gesture.getClass().getSimpleName());
						if (SLF.verboseRaw) SLF.raw(motionsMap.toString());
						dismissDownEvents = true;
						motionsMap.clearTap();
						gesture.executeAction(context);
						executed = true;
						break;
					}
				} catch (Exception e) {
					SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
				}
			}
		}

		return executed;
	}

	public void quit() {
		// onTouch stops queuing at once. The run loop exits within one poll timeout, then stops
		// the timer and the scheduler.
		quit = true;
	}
}
