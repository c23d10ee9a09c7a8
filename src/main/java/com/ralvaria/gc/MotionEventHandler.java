/*
 * Turns raw touch events into custom gesture actions. onTouch runs on the caller's thread: it
 * drops or passes events, feeds a graphical path recorder, and queues each event. This class's own
 * thread drains the queue in run and builds per-source MotionStacks of direction segments inside
 * motionsMap in handleMessage. Swipe gestures are tested as movement passes GESTURE_DELTA and
 * again on release; graphical gestures are tested on release, hold gestures from a 700 ms timer,
 * and tap gestures after a 500 ms delay. handleMessage and testHoldGestures are synchronized on
 * the instance because the timer thread and the queue thread share motionsMap and
 * dismissDownEvents. After any gesture fires, dismissDownEvents blocks further input until the
 * next release. start() must be called before events arrive, because run creates the hold timer.
 */
package com.ralvaria.gc;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.disable.DisableManager;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.gesture.GraphicalGesturePathStack;
import com.ralvaria.gc.gesture.NullGraphicalGesturePathListener;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.trigger.TriggerManager;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.TimerThread;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MotionEventHandler extends Thread implements View.OnTouchListener {

    static final String TAG = "GestureControl";
    private Context context;
    /**
     * Volatile so the run loop sees a quit() made from another thread on its next pass.
     */
    private volatile boolean quit = false;
    /**
     * Per-source motion stacks plus tap, border, meta-state and keyboard/panel flags for the
     * current touch. The queue thread, the hold timer callback and the tap scheduler all read it.
     */
    private MotionMap motionsMap = new MotionMap();
    /**
     * Bounded at 200 events, so put in onTouch blocks the calling thread once 200 events are
     * waiting. It is cleared when a touch fully ends, dropping events still queued.
     */
    private BlockingQueue<MotionEvent> eventQueue = new ArrayBlockingQueue<MotionEvent>(200);// 200 events allowed
    /**
     * Volatile because onTouch reads it on the caller's thread while the handler threads set it.
     * While true, every non-UP event is discarded; handleMessage clears it on the next release.
     */
    private volatile boolean dismissDownEvents = false;
    private int actionUpCount;
    /**
     * Created in run, so handleMessage must not run before run has started. It is started on the
     * first touch-down, reset when another pointer lands, and cancelled once movement passes
     * GESTURE_DELTA or the touch ends.
     */
    private TimerThread holdGestureTimer;
    /**
     * Latched: once DisableManager reports disabled, it stays true until an ACTION_UP reaches
     * onTouch, which clears the map and lets the next event query the manager again.
     */
    private boolean disabledByManager = false;
    /**
     * Created lazily by getGraphicalGesturePathListener and read and cast by
     * testGraphicalGestures.
     */
    private GraphicalGesturePathListener graphicalGesturePath;
    /**
     * Armed when a single first finger lands in a consume trigger zone. It is resolved by the
     * first move past half of GESTURE_DELTA, or by a second finger landing, and it is disarmed at
     * the end of every touch.
     */
    private boolean triggerConsumeInitialized = false;
    /**
     * Direction rules of the zone that armed triggerConsumeInitialized, checked again once a move
     * direction is known.
     */
    private TriggerManager.GestureStartingDirections triggerConsumeDirections;
    private String triggerConsumeApp;
    /**
     * Created on first use by scheduleTapGesture and shut down when run exits.
     */
    private ScheduledExecutorService tapGestureScheduler;
    /**
     * Built per event in handleMessage and shown again, with tap counts, when the touch ends.
     */
    private StringBuilder debugToast = new StringBuilder();
    /**
     * When true, the path listener is a Null listener and testGraphicalGestures returns false at
     * once.
     */
    private boolean graphicalGesturesDisabled = false;

    public MotionEventHandler(Context context) {
        super("MotionEventHandler");
        SLF.v("creating MotionEventHandler");
        // Keeps the application context, which lives as long as the process, rather than the
        // context passed in.
        this.context = context.getApplicationContext();

    }

    /**
     * Lazily builds the listener the first time onTouch needs it. It uses the graphical gesture
     * delta from PropertiesRepository, or a Null listener when graphical gestures are disabled.
     * The field is not synchronized; onTouch is its caller here.
     */
    public GraphicalGesturePathListener getGraphicalGesturePathListener() {
        if (graphicalGesturePath == null) {

            if (graphicalGesturesDisabled) {
                graphicalGesturePath = new NullGraphicalGesturePathListener();
            } else {
                graphicalGesturePath = new GraphicalGesturePathStack(PropertiesRepository.getInstance(context)
                        .getGraphicalGestureDelta(context));
            }
        }
        return graphicalGesturePath;
    }

    @Override
    public void run() {
        // The timer must exist before any event is handled, because handleMessage starts, resets
        // and cancels it; its task is testHoldGestures.
        holdGestureTimer = new TimerThread(700L, new Runnable() {
            @Override
            public void run() {
                testHoldGestures();
            }
        });
        holdGestureTimer.start();

        while (!quit) {
            try {
                // The 1000 ms poll timeout lets the loop check quit at least once a second even
                // when no touches arrive.
                MotionEvent event = eventQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (event != null) {
                    handleMessage(event);
                }
            } catch (Exception e) {
                // Errors are logged per event, so one failing event does not end the thread.
                SLF.e("MotionEventHandler.run", e);
            }
        }
        // Runs only after quit(); it stops the hold timer and any scheduled tap checks so no
        // callbacks outlive the loop.
        holdGestureTimer.stopTimer();
        if (tapGestureScheduler != null) {
            tapGestureScheduler.shutdown();
        }
    }

    /**
     * Always returns true, so the view consumes every event. It queues events for the handler
     * thread rather than processing them here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!disabledByManager) {
            disabledByManager = DisableManager.getInstance().isDisabled(context);
        }
        // While disabled or dismissing, only ACTION_UP passes on. This lets the release reset
        // state: it clears the map when disabled, or reaches handleMessage to clear
        // dismissDownEvents.
        if (disabledByManager || dismissDownEvents) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
        }
        try {
            // A latched disable ends here on the release: the partial gesture is discarded and
            // nothing is queued.
            if (disabledByManager) {
                motionsMap.clear();
                disabledByManager = false;
            } else if (!quit) {
                if (!VersionUtil.isSpenMode(context)) {
                    // When the parser has its own graphical path listener, events are drawn into
                    // it (UP finishes the recording) and never reach the queue, so no gestures are
                    // tested meanwhile.
                    if(TouchParserContext.getParser().getGraphicalPathListener()!=null){
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            TouchParserContext.getParser().getGraphicalPathListener().finishRecording();
                            return true;
                        }else{
                            TouchParserContext.getParser().getGraphicalPathListener().drawTo(event.getSource(), (int)event.getX(), (int)event.getY());
                            return true;
                        }
                    }

                    // The path is recorded only when at least one custom graphical gesture exists.
                    // The event is queued either way.
                    if (GestureRepository.getInstance(context).getCustomGraphicalGestures(context).isEmpty()) {
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            getGraphicalGesturePathListener().finishRecording();
                        } else {
                            getGraphicalGesturePathListener().drawTo(event.getSource(), (int) event.getX(), (int) event.getY());
                        }
                    }
                }
                eventQueue.put(event);
                SLF.raw("MotionEventHandler publishing message");
            }
        } catch (Exception e) {
            SLF.e("MotionEventHandler.onTouch", e);
        }
        return true;
    }

    /**
     * Border flags: left 4, right 8, top 1, bottom 2
     */
    private int checkBorders(float x, float y, int w, int h, final int DELTA_X, final int DELTA_Y) {
        // Example with w=1080 and DELTA_X=30: x=10 gives 4, x=1070 gives 8 (above 1050 and at most
        // 1110), and x=-40 gives no flag. Left and right exclude each other, as do top and bottom,
        // but corners combine, so top-left is 5. Points more than one delta outside the screen get
        // no flag.
        int border = 0;
        if (x < DELTA_X && x >= -DELTA_X) {
            border = border | 4;
        } else if (x > w - DELTA_X && x <= w + DELTA_X) {
            border = border | 8;
        }
        if (y < DELTA_Y && y >= -DELTA_Y) {
            border = border | 1;
        } else if (y > h - DELTA_Y && y <= h + DELTA_Y) {
            border = border | 2;
        }
        return border;
    }

    /**
     * Returns true in every case. It is synchronized with testHoldGestures so the timer callback
     * never sees motionsMap half-updated.
     */
    public synchronized boolean handleMessage(MotionEvent event) {
        SLF.raw("MotionEventHandler handleMessage, dismissDownEvents=", dismissDownEvents);
        PropertiesRepository prop = PropertiesRepository.getInstance(context);
        boolean delayedEvent = false;
        // In Spen mode, events with a non-zero source are folded into source 0 and marked delayed.
        // That merges them into one stack and keeps them from registering a tap at release.
        if (VersionUtil.isSpenMode(context) && event.getSource() > 0) {
            delayedEvent = true;
            event.setSource(0);
        }
        // Settings are read for each event, so changes to deltas, rotation or calibration apply
        // mid-touch.
        final int GESTURE_DELTA = prop.getGestureDelta();
        final int rotation = prop.getRotation(context);
        final int w = prop.getCalibratedWidth(rotation);
        final int h = prop.getCalibratedHeight(rotation);
        final int BORDER_DELTA_X = PropertiesRepository.getInstance(context).getBorderDeltaX();
        final int BORDER_DELTA_Y = PropertiesRepository.getInstance(context).getBorderDeltaY();
        // The first event with a meta state while the map has none restarts the map under that
        // meta state. A later mismatch is treated as the end of the touch further down.
        if (event.getMetaState() > 0 && motionsMap.getMetastate() == 0) {
            motionsMap.clear();
            motionsMap.setMetastate(event.getMetaState());
        }
        boolean triggerZoneTime = false;
        // Computed before this event is added: true only when the map holds a single stack with
        // just its touch-down point. Keyboard visibility is sampled once at that moment instead of
        // on every event.
        if (motionsMap.size() == 1 && motionsMap.getStack(0).size() == 1) {
            triggerZoneTime = true;
        }
        MotionStack motions = motionsMap.getOrCreatebySource(event.getSource());
        // An event is recorded unless input is dismissed, the stack is null, it is a POINTER_UP,
        // or it is an UP on a stack with no points. A null stack is handled below as the end of
        // the touch.
        if (!dismissDownEvents && motions != null && (event.getAction() != MotionEvent.ACTION_UP || !motions.isEmpty()) && event.getAction() != MotionEvent.ACTION_POINTER_UP) {
            if (motions.size() < MotionStack.MAX) {// MAX size
                if (!VersionUtil.isSpenMode(context) && triggerZoneTime) {
                    motionsMap.setKeyboadVisible(BlacklistManager.getInstance().isKeyboardVisible(context));
                }
                // An empty stack means this event is the touch-down for its source; the start
                // point is pushed without a direction.
                if (motions.isEmpty()) {

                    // On an empty map the hold timer starts. Otherwise a further pointer has
                    // landed and the timer is reset instead.
                    if (motionsMap.isEmpty()) {
                        holdGestureTimer.startTimer();
                    } else {
                        holdGestureTimer.resetTimer();
                    }
                    // Border flags are stored on the stack and the map, so trigger zones can later
                    // be matched against where the touch began.
                    int borders = checkBorders(event.getX(), event.getY(), w, h, BORDER_DELTA_X, BORDER_DELTA_Y);
                    motions.setBorders(borders);
                    motionsMap.addBorder(borders);
                    motions.push(event.getX(), event.getY());
                    motions.setLastMotion(event.getX(), event.getY());

                    // Consume handling is skipped while the launch pad runs, while the
                    // notification panel is seen as open, or when the keyboard is visible and the
                    // setting turns consumption off on the keyboard.
                    if (!ProcessUtil.isLaunchPadStarted()) {
                        if (!(prop.getDisableTriggerConsumeOnKeyboard() && BlacklistManager.getInstance().isKeyboardVisible(context))
                                && !motionsMap.isNotificationPanelVisible()) {

                            // A single finger landing in the bottom trigger zone samples
                            // notification panel visibility, which later blocks consuming and most
                            // gestures.
                            if (motionsMap.size() == 1 && motionsMap.hitTrigger(context, TriggerEnum.BOTTOM, prop)) {
                                motionsMap.setNotificationPanelVisible(BlacklistManager.getInstance().isNotificationPanelVisible(context));
                            }
                            // Armed by an earlier first finger, so this down is a further pointer.
                            // Events are consumed if it lands within 1500 ms of the map's
                            // timestamp, and the arm is dropped either way.
                            if (triggerConsumeInitialized) {
                                if (System.currentTimeMillis() - motionsMap.getTimestamp() < 1500) {
                                    SLF.raw("Consume triggerzone 1");
                                    ProcessUtil.setConsumeEvents(context, true);
                                }
                                triggerConsumeInitialized = false;
                            } else {
                                Map<TriggerEnum, TriggerManager.GestureStartingDirections> consumeEventsZones = TriggerManager.getConsumeEventZones(context);
                                // Arming needs consumption enabled with zones configured, a start
                                // inside a border band (borders != 0), triggers on, and no pause,
                                // lock, active consumption or launch pad.
                                if (prop.getConsumeTriggerTouchEvents(context) && !consumeEventsZones.isEmpty() &&
                                        borders != 0 && prop.getTriggersEnabled() && !dismissDownEvents
                                        && !ProcessUtil.isConsumeEvents() && !ProcessUtil.isLaunchPadStarted() && !prop.getPauseGestures() && !prop.isScreenLocked() &&
                                        !(prop.getDisableTriggerConsumeOnKeyboard() && BlacklistManager.getInstance().isKeyboardVisible(context))
                                        && !motionsMap.isNotificationPanelVisible()) {

                                    // only the first matching zone is considered
                                    for (Map.Entry<TriggerEnum, TriggerManager.GestureStartingDirections> entry : consumeEventsZones.entrySet()) {
                                        // The loop stops at the first zone whose area matches,
                                        // even when its direction check below fails.
                                        if (entry.getKey().match(event.getX(), event.getY(), borders, w, h)) {
                                            triggerConsumeDirections = entry.getValue();
                                            triggerConsumeApp = BlacklistManager.getInstance().getCurrentApp(context, 500L);

                                            // At touch-down no direction is known yet, so the
                                            // check runs with null and index 0; the move handler
                                            // later repeats it with the detected direction and
                                            // index 1.
                                            if (triggerConsumeDirections.matchDirection(triggerConsumeApp, null, 0)) {
                                                if (prop.getBorderVibrationStrength() > 0) {
                                                    UIHandler.vibrate(context, prop.getBorderVibrationStrength());
                                                }
                                                // With several pointers down, events are consumed at
                                                // once. A single finger only arms, so a direction
                                                // can still decide.
                                                if (motionsMap.size() > 1) {
                                                    SLF.raw("Consume triggerzone 2");
                                                    ProcessUtil.setConsumeEvents(context, true);
                                                } else {
                                                    SLF.raw("Init triggerzone");
                                                    triggerConsumeInitialized = true;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A move or later event; dx and dy are measured from the top point of the
                    // stack, not from the previous event.
                    motions.setLastMotion(event.getX(), event.getY());
                    Motion last = motions.peek();
                    float dx = event.getX() - last.getX();
                    float dy = event.getY() - last.getY();
                    // Only the touch-down point is pushed without a direction, so this branch
                    // handles the first movement away from the start.
                    if (!last.hasDirection()) {
                        // Consumption decides at half the gesture delta. With GESTURE_DELTA=40, a
                        // 21 px move is enough, but only within 1500 ms of the map's timestamp and
                        // with one pointer down.
                        if (triggerConsumeInitialized &&
                                (Math.abs(dx) > GESTURE_DELTA / 2 || Math.abs(dy) > GESTURE_DELTA / 2)) {
                            //trigger consume touch event if trigger gesture detected
                            if (System.currentTimeMillis() - motionsMap.getTimestamp() < 1500) {
                                Motion.Direction direction = Motion.calculateDirection(dx, dy);

                                if (triggerConsumeDirections != null && motionsMap.size() == 1) {
                                    if (triggerConsumeDirections.matchDirection(triggerConsumeApp, direction, 1)) {
                                        ProcessUtil.setConsumeEvents(context, true);
                                    }
                                }
                            }
                            triggerConsumeInitialized = false;
                        }

                        // Passing the full delta opens the first segment. The hold timer is
                        // cancelled because the touch is no longer a hold, and the gesture is
                        // tested straight away.
                        if (Math.abs(dx) > GESTURE_DELTA || Math.abs(dy) > GESTURE_DELTA) {
                            holdGestureTimer.cancelTimer();
                            Motion.Direction direction = Motion.calculateDirection(dx, dy);
                            motions.push(event.getX(), event.getY(), direction);
                            testGesture(false, event.getMetaState());
                            motions.setLastTest(event.getX(), event.getY());
                        }
                    } else {
                        // With an open segment, movement in the same direction only moves the
                        // segment's end point; no new point is added.
                        Motion.Direction direction = Motion.calculateDirection(dx, dy);
                        if (direction == last.getDirection()) {
                            last.setX(event.getX());
                            last.setY(event.getY());
                        } else {
                            // A direction change under GESTURE_DELTA is ignored and the top point
                            // does not move.
                            if (Math.abs(dx) > GESTURE_DELTA || Math.abs(dy) > GESTURE_DELTA) {
                                // A neighbouring direction whose dx and dy signs match the stack's
                                // stored lastDx and lastDy extends the current segment. Its
                                // direction is recomputed from those stored deltas, so slow drift
                                // does not split one stroke into two.
                                if (direction.isSimilarDirection(last.getDirection()) && Math.signum(dx) == Math.signum(motions.getLastDx()) && Math.signum(dy) == Math.signum(motions.getLastDy())) {
                                    last.setX(event.getX());
                                    last.setY(event.getY());
                                    direction = Motion.calculateDirection(motions.getLastDx(), motions.getLastDy());
                                    if (direction != last.getDirection()) {
                                        motions.updateLastDirection(direction);
                                    }
                                } else {
                                    motions.push(event.getX(), event.getY(), direction);
                                }
                            }
                        }

                        // Re-tests only after another GESTURE_DELTA of travel since the last test
                        // point. With a delta of 40, a test runs every 41 px or more of movement.
                        float tx = event.getX() - motions.getLastTest().getX();
                        float ty = event.getY() - motions.getLastTest().getY();
                        if (Math.abs(tx) > GESTURE_DELTA || Math.abs(ty) > GESTURE_DELTA) {
                            testGesture(false, event.getMetaState());
                            motions.setLastTest(event.getX(), event.getY());
                        }
                    }
                }
            } else {
                //dismiss DOWN events
                dismissDownEvents = true;
            }
        }
        // A stack with more than its start point has moved, so the touch can no longer count as a
        // tap.
        if (motions != null && motions.size() > 1) {
            motionsMap.clearTap();
        }
        if (!dismissDownEvents && !ProcessUtil.isConsumeEvents() && !prop.getPauseGestures() && !prop.isScreenLocked()) {
            // Consumption by pointer count: if the configured point count is 3, landing the third
            // finger starts consuming touch events.
            if (prop.getConsumeTouchEvents() && motionsMap.size() >= prop.getConsumeEventsPoints().getPoints()) {
                ProcessUtil.setConsumeEvents(context, true);
            }
        }
        // Each toast line shows the source and its segment directions, skipping index 0, the
        // direction-less start point. "(H)" marks a still-running hold timer on a stack with no
        // movement.
        if (prop.getDebugDisplayToast() && !prop.isScreenLocked() && motions != null) {
            if (motions.size() > 0) {
                debugToast = new StringBuilder();
                for (int i = 0; i < motionsMap.size(); i++) {
                    MotionStack m = motionsMap.getStack(i);
                    debugToast.append(motionsMap.getSource(i)).append(": ");
                    for (int j = 1; j < m.size(); j++) {
                        debugToast.append(m.get(j).getDirection().getAbreviation());
                        if (j + 1 < m.size()) {
                            debugToast.append("-");
                        }
                    }
                    if (holdGestureTimer.isTimerStarted() && m.size() == 1) {
                        debugToast.append(" (H)");
                    }
                    if (i + 1 < motionsMap.size()) {
                        debugToast.append("\n");
                    }
                }
                debugToast.append("\nRotation: " + prop.getRotation(context) + " (+" + prop.getRotationOffset(context) + ")");
                debugToast.append("\nKeyboard: " + motionsMap.isKeyboardVisible());
                debugToast.append("\nNotification: " + motionsMap.isNotificationPanelVisible());
                debugToast.append("\nBorder: " + checkBorders(event.getX(), event.getY(), w, h, BORDER_DELTA_X, BORDER_DELTA_Y));
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_POINTER_UP) {
                    UIHandler.showToast(context, debugToast.toString());
                }
            }
        }
        // A touch ends on UP, on POINTER_UP, on a null stack, or when the event's meta state
        // differs from the map's.
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_POINTER_UP ||
                motions == null ||
                motionsMap.getMetastate() != event.getMetaState()) {
            actionUpCount++;
            if (actionUpCount >= 0) { // wait for 0 UP events :)
                actionUpCount = 0;
                // Ending a touch stops any pending hold test and disarms trigger consumption.
                holdGestureTimer.cancelTimer();
                SLF.raw("Reset triggerzone");
                triggerConsumeInitialized = false;
                if (motions != null && !motions.isEmpty() && !delayedEvent) {
                    SLF.raw("Register tap: " + this.motionsMap);
                    // Tap tolerance is twice the gesture delta, e.g. 80 px when the delta is 40.
                    motionsMap.registerTap(GESTURE_DELTA * 2, event.getSource(), prop.getMatchTapSource(), event.getMetaState());
                }

                if (SLF.verboseRaw) {
                    SLF.raw("Map: " + motionsMap);
                    SLF.raw("Tap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints());
                }

                if (prop.getDebugDisplayToast() && !prop.isScreenLocked()) {
                    String debugMsg = debugToast + "\n" + "Tap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints();
                    UIHandler.showToast(context, debugMsg);
                }

                // The final, release-time gesture test runs only on a real ACTION_UP that was not
                // dismissed.
                if (!dismissDownEvents && motions != null && event.getAction() == MotionEvent.ACTION_UP) {
                    testGesture(true, event.getMetaState());
                }
                // Cleared so the next touch is processed again.
                dismissDownEvents = false;
                if (motions != null) {
                    motions.setActionUp(true);
                }
                // After POINTER_UP the map stays, so the remaining fingers continue the same
                // gesture. Any other end clears both the map and queued events.
                if (event.getAction() != MotionEvent.ACTION_POINTER_UP) {
                    motionsMap.clear();
                    eventQueue.clear();
                }
                // Consumption lasts until the final UP, except in Spen mode where it is not
                // released here.
                if (ProcessUtil.isConsumeEvents() && !VersionUtil.isSpenMode(context) && event.getAction() == MotionEvent.ACTION_UP) {
                    ProcessUtil.setConsumeEvents(context, false);
                }
                // If the end was not a release and the map's meta state (read after the clear
                // above) still differs from the event's, the rest of the touch is dismissed with a
                // toast.
                if ((event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_POINTER_UP) && motionsMap.getMetastate() != event.getMetaState()) {
                    UIHandler.showToast(context, "dismiss :(");
                    dismissDownEvents = true;
                }
            }
        }
        return true;
    }

    /**
     * Match all triggers
     *
     * @param gestureTrigger
     * @param prop
     * @return false If one trigger does not match
     */
    private boolean hitTrigger(TriggerEnum[] gestureTrigger, PropertiesRepository prop) {
        // Every listed zone must hit; an empty array matches.
        for (TriggerEnum trigger : gestureTrigger) {
            if (!hitTrigger(trigger, prop)) {
                return false;
            }
        }
        return true;
    }

    private boolean hitTrigger(TriggerEnum gestureTrigger, PropertiesRepository prop) {
        // NONE always matches; other zones are checked by the map against where the touch began.
        if (gestureTrigger == TriggerEnum.NONE) {
            return true;
        } else {
            return motionsMap.hitTrigger(context, gestureTrigger, prop);
        }
    }

    private boolean hitTrigger(int startX, int startY, int borders, int w, int h, TriggerEnum gestureTrigger, PropertiesRepository prop) {
        // Checks one point and its border flags against a single zone; NONE always matches.
        if (gestureTrigger == TriggerEnum.NONE) {
            return true;
        } else {
            return (gestureTrigger.match(startX, startY, borders, w, h));
        }
    }

    private boolean hitTrigger(List<ContinuousGestureRecognizer.Pt> start, int w, int h, TriggerEnum[] startingZones, PropertiesRepository prop) {
        // Every zone must be hit, each by at least one start point of the graphical path.
        for (TriggerEnum zone : startingZones) {
            if (!hitTrigger(start, w, h, zone, prop)) {
                return false;
            }
        }
        return true;
    }

    private boolean hitTrigger(List<ContinuousGestureRecognizer.Pt> start, int w, int h, TriggerEnum gestureTrigger, PropertiesRepository prop) {
        // Border flags are recomputed for each start point with the current deltas. The first
        // point inside the zone gives true, and an empty start list fails any zone other than
        // NONE.
        if (gestureTrigger != TriggerEnum.NONE) {
            final int DELTA_X = prop.getBorderDeltaX();
            final int DELTA_Y = prop.getBorderDeltaY();
            for (ContinuousGestureRecognizer.Pt pt : start) {
                int borders = checkBorders(pt.x, pt.y, w, h, DELTA_X, DELTA_Y);
                if (gestureTrigger.match(pt.x, pt.y, borders, w, h)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Graphical gestures are tried first, and only on release; if one fires, no swipe gesture is
     * tested. Otherwise swipe gestures run in four passes, border-requiring gestures before the
     * rest, then both again with expand gestures included. The first gesture that fires stops the
     * remaining passes. With evaluate-on-release set, nothing is tested before release.
     */
    private void testGesture(boolean onKeyUp, int metastate) {
        SLF.raw("MotionEventHandler testGesture ", this.motionsMap);

        if (!DisableManager.getInstance().isDisabled(context)) {
            PropertiesRepository prop = PropertiesRepository.getInstance(context);

            boolean evaluateOnRelease = prop.getEvaluateGestureOnlyOnRelease(context);
            if (!evaluateOnRelease || onKeyUp) {
                boolean pausedSystem = prop.getPauseGestures();
                if (onKeyUp) {
                    boolean result = testGraphicalGestures(prop, pausedSystem, metastate);
                    if (result == true) {
                        return;
                    }
                }
                if (!testGesture(prop, onKeyUp, pausedSystem, evaluateOnRelease, true, false)) {
                    if (!testGesture(prop, onKeyUp, pausedSystem, evaluateOnRelease, false, false)) {
                        if (!testGesture(prop, onKeyUp, pausedSystem, evaluateOnRelease, true, true)) {
                            testGesture(prop, onKeyUp, pausedSystem, evaluateOnRelease, false, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a graphical gesture's action ran; errors are logged and give false.
     */
    private boolean testGraphicalGestures(PropertiesRepository prop, boolean pausedSystem, int metastate) {
        if (graphicalGesturesDisabled) {
            return false;
        } else {
            SLF.v("testGraphicalGestures");
            try {
                // Spen mode skips the keyboard and notification panel checks that apply to finger
                // input.
                if (VersionUtil.isSpenMode(context)
                        || ((prop.getGesturesOnKeyboardEnabled() || !motionsMap.isKeyboardVisible())
                        && !motionsMap.isNotificationPanelVisible())) {
                    ContinuousGestureRecognizer recognizer = GestureRepository.getInstance(context).getGraphicalGesturesRecognizer(context);
                    if (recognizer == null) {
                        SLF.v("testGraphicalGestures recognizer==null");
                        return false;
                    } else {
                        GraphicalGesturePathStack pathStack = (GraphicalGesturePathStack) this.graphicalGesturePath;
                        List<ContinuousGestureRecognizer.Pt> path = pathStack.getLastGesturePath();
                        List<ContinuousGestureRecognizer.Pt> start = pathStack.getStartPoints();
                        // The stack is reset as soon as its path is read, so the next stroke
                        // starts empty whether or not this one matches.
                        pathStack.reset();
                        // With GESTURE_DELTA=40, the minimum size is 200 px. A finger path is
                        // rejected only when both its width and height are under that; Spen paths
                        // skip the size check.
                        final int minGestureSize = prop.getGestureDelta() * 5;
                        if (path == null || path.size() < 2 ||
                                (!VersionUtil.isSpenMode(context) && pathStack.getWidth() < minGestureSize && pathStack.getHeight() < minGestureSize)
                                ) {
                            SLF.v("testGraphicalGestures path==null");
                            return false;
                        } else {
                            final int rotation = prop.getRotation(context);
                            final int w = prop.getCalibratedWidth(rotation);
                            final int h = prop.getCalibratedHeight(rotation);

                            List<ContinuousGestureRecognizer.Result> results = recognizer.recognize(path);
                            ContinuousGestureRecognizer.Result result = null;
                            // In Spen mode, results for gestures with another meta state are
                            // skipped. The loop stops at the first result that is not a 100 %
                            // match or whose gesture is disabled.
                            for (ContinuousGestureRecognizer.Result r : results) {
                                CustomGesture gesture = (CustomGesture) r.getPattern().getContext();
                                if (gesture.getMetastate() != metastate && VersionUtil.isSpenMode(context)) {
                                    continue;
                                } else {
                                    if (r.getProbabilityPercent() == 100 && gesture.isEnabled()) {
                                        if (!pausedSystem || gesture.isActiveOnSuspension()) {
                                            // A border-requiring gesture whose zones are hit wins
                                            // at once. The first other candidate is kept, but the
                                            // loop goes on so a later border-requiring match can
                                            // replace it.
                                            if (gesture.getStartingZones() != null && gesture.getRequiresBorder()) {
                                                if (hitTrigger(start, w, h, gesture.getStartingZones(), prop)) {
                                                    result = r;
                                                    break;
                                                }
                                            } else if (result == null && hitTrigger(start, w, h, gesture.getStartingZones(), prop)) {
                                                result = r;
                                                //no break
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }

                            if (result == null) {
                                SLF.v("Graphical gestureResult=null");
                                return false;
                            } else {

                                CustomGesture gesture = (CustomGesture) result.getPattern().getContext();
                                if (result.getProbabilityPercent() == 100) {
                                    SLF.v("Graphical gesture: ", gesture, result.getProbability());
                                    // Firing dismisses the rest of this touch and drops tap state,
                                    // so the release cannot trigger a tap gesture as well.
                                    dismissDownEvents = true;
                                    motionsMap.clearTap();
                                    gesture.executeAction(context);
                                    return true;
                                } else {
                                    SLF.v("Miss graphical gesture: ", gesture, result.getProbability(), "pathSize:" + path.size());
                                    if (PropertiesRepository.getInstance(context).isDeveloperMode()) {
                                        UIHandler.showLongToast(context, result.getProbability() > 1.0 ? "MATCH: " + result.getProbability() : "NO MATCH: " + result.getProbability());
                                    }
                                    return false;
                                }
                            }

                        }
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                SLF.e("testGraphicalGestures", e);
                return false;
            }
        }
    }

    private boolean isDisabledByKeyboard(PropertiesRepository prop, CustomGesture gesture) {
        // A gesture is blocked when the keyboard was visible at the start of the touch and the
        // gesture is not marked active on the keyboard.
        return !gesture.isActiveOnKeyboard() && motionsMap.isKeyboardVisible();
    }

    /**
     * One pass over the swipe gestures, in repository order. checkBorderTrigger picks only
     * border-requiring gestures or only the others, and testSkipped lets expand gestures take
     * part. Returns true once a gesture fires or is scheduled.
     */
    private boolean testGesture(PropertiesRepository prop, boolean onKeyUp, boolean pausedSystem, boolean evaluateOnRelease, boolean checkBorderTrigger, boolean testSkipped) {
        List<CustomGesture> customGestures = GestureRepository.getInstance(context).getCustomSwipeGestures(context);
        for (CustomGesture gesture : customGestures) {
            if (!testSkipped && gesture.isExpandGesture()) {
                continue;
            }
            if (prop.isScreenLocked() && !gesture.isActiveOnLockScreen()) {
                continue;
            }
            try {
                boolean requiresBorder = (gesture.getStartingZones() != null && gesture.getRequiresBorder());
                // Gestures outside this pass's border group are left for the other pass.
                if (checkBorderTrigger != requiresBorder) {
                    continue;
                }
                if (pausedSystem && !gesture.isActiveOnSuspension()) {
                    continue;
                }

                if (isDisabledByKeyboard(prop, gesture) || motionsMap.isNotificationPanelVisible() || !gesture.isEnabled()) {
                    continue;
                } else {
                    // Execute-on-release gestures are ignored during movement tests.
                    if (gesture.isExecuteOnRelease() && !onKeyUp) {
                        continue;
                    } else {
                        if (hitTrigger(gesture.getStartingZones(), prop) && gesture.hit(context, motionsMap, evaluateOnRelease, onKeyUp)) {
                            // Outside Spen mode, tap gestures that collide with others or run
                            // under release-only evaluation are not fired now. They are re-checked
                            // after a delay, and returning true still ends the remaining passes.
                            if (!VersionUtil.isSpenMode(context) && gesture.isTapGesture() && (gesture.isCollision() || evaluateOnRelease)) {
                                scheduleTapGesture(gesture, true);
                                return true;
                            } else {
                                if (SLF.verboseRaw) {
                                    SLF.raw("Custom gesture: ", gesture);
                                    SLF.raw(this.motionsMap.toString());
                                }
                                // Firing dismisses further input until release and clears tap
                                // state, so one touch triggers at most one action.
                                dismissDownEvents = true;
                                motionsMap.clearTap();
                                gesture.executeAction(context);
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failing gesture is logged and the loop moves on to the next one.
                SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
            }
        }
        return false;
    }

    /**
     * A new executor is made if none exists or the last one was shut down, so scheduling still
     * works after run has exited.
     */
    private void scheduleTapGesture(final CustomGesture gesture, boolean defaultGesture) {
        if (this.tapGestureScheduler == null || this.tapGestureScheduler.isShutdown()) {
            this.tapGestureScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        PropertiesRepository.getInstance(context);
        // After 500 ms the gesture is tested again as a release against the map's state at that
        // time, and fires only if it still hits.
        this.tapGestureScheduler.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    if (gesture.hit(context, motionsMap, false, true)) {
                        if (SLF.verboseRaw) {
                            SLF.raw("Tap gesture: ", gesture);
                            SLF.raw(MotionEventHandler.this.motionsMap.toString());
                        }
                        motionsMap.clearTap();
                        gesture.executeAction(context);
                    }
                } catch (Exception e) {
                    SLF.e("scheduleTapGesture", e);
                }
            }

        }, 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the hold timer's thread; synchronization keeps it from overlapping handleMessage.
     * Returns true when a hold gesture fired.
     */
    private synchronized boolean testHoldGestures() {
        SLF.raw("MotionEventHandler testHoldGesture ", this.motionsMap);

        PropertiesRepository prop = PropertiesRepository.getInstance(context);
        prop.getEvaluateGestureOnlyOnRelease(context);
        // On the lock screen no hold gesture is tested and input is dismissed until the next
        // release.
        if (!prop.isScreenLocked()) {
            boolean pausedSystem = prop.getPauseGestures();

            List<CustomGesture> customGestures = GestureRepository.getInstance(context).getCustomSwipeGestures(context);
            for (CustomGesture gesture : customGestures) {
                try {
                    if (pausedSystem && !gesture.isActiveOnSuspension()) {
                        continue;
                    }
                    if (isDisabledByKeyboard(prop, gesture) || motionsMap.isNotificationPanelVisible() || !gesture.isEnabled()) {
                        continue;
                    } else {
                        // Only hold gestures are considered, and the first whose hold test and
                        // start zones both hit fires.
                        if (gesture.isHoldGesture() && gesture.hitOnHold(context, motionsMap, false, false) && hitTrigger(gesture.getStartingZones(), prop)) {
                            if (SLF.verboseRaw) {
                                SLF.raw("Custom gesture: ", gesture);
                                SLF.raw(this.motionsMap.toString());
                            }
                            // Firing dismisses further input until release and clears tap state,
                            // so the release cannot trigger another gesture.
                            this.dismissDownEvents = true;
                            //negate all points
                            motionsMap.clearTap();
                            gesture.executeAction(context);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
                }
            }
            return false;
        }
        dismissDownEvents = true;
        return false;
    }

    /**
     * Only sets the flag. run exits within about one poll timeout (1000 ms), then stops the hold
     * timer and the tap scheduler.
     */
    public void quit() {
        this.quit = true;
    }


}
