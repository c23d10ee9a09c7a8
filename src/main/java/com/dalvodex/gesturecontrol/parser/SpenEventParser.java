/*
 * Turns a stream of text lines describing pen input into MotionEvents for the touch listener,
 * while drawing the stroke on an overlay path and feeding a gesture path listener. Each line is
 * matched against fixed strings. Most lines only change shared flags, coordinate lines update pos,
 * and the "0000 0000 00000000" line builds and sends one event from the current state. The stream
 * reader and the timer thread share this state under the instance monitor. When the button-held
 * stream goes quiet, the timer fires a deferred up event at firePos. recordGesture swaps in a
 * recording path listener, which stops delivery to the touch listener.
 */
package com.dalvodex.gesturecontrol.parser;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.MotionEventHandler;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.overlay.PathView;
import com.dalvodex.gesturecontrol.overlay.PathViewManager;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.RootAppUtil;
import com.dalvodex.gesturecontrol.util.SpenTriggerHandler;
import com.dalvodex.gesturecontrol.util.TimerThread;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.List;

public class SpenEventParser extends AbstractEventParser {

    /**
     * Distance beyond which a repeated event with the same action and meta state is still sent.
     * For example, if the last x is 200 and the new x is 250, the difference is 50, so with the
     * same action, meta state and y the event is dropped.
     */
    private static final float TRESHOLD = 100;

    /**
     * Prefix of coordinate lines, set to "0003 " in the constructor. The next four characters pick
     * the axis, and the eight after the following space hold the value in hex.
     */
    private String separator0003 = "-1";

    /**
     * Line that sends one event built from the current state. The constructor sets it, and the
     * timer feeds it in to fire a deferred up.
     */
    private String separator0000 = "-1";

    private String separator0230_1 = "0001 0230 00000001";

    private String separator0230_0 = "0001 0230 00000000";

    private String separator01401 = "0001 0140 00000001";

    private String separator01400 = "0001 0140 00000000";

    /**
     * Line that starts pen contact: it sets penDown and tracking and makes the next events
     * ACTION_DOWN.
     */
    private String separator014a1 = "0001 014a 00000001";

    /**
     * Line that ends pen contact. It either queues an up at once or defers it to the timer.
     */
    private String separator014a0 = "0001 014a 00000000";

    /**
     * Line for the button press: it sets keyDown and shows the path overlay. The matching release
     * line below clears keyDown and owes an up.
     */
    private String separator014b1 = "0001 014b 00000001";

    private String separator014b0 = "0001 014b 00000000";

    private String separator050e01 = "0005 000e 00000001";

    private String separator050e00 = "0005 000e 00000000";

    /**
     * Most recently constructed parser, returned by getInstance.
     */
    private static SpenEventParser instance;

    /**
     * -1 means no stroke is in progress. It is set on first contact and reset to -1 once an up
     * event reaches the send branch, so all events of a stroke share one down time.
     */
    private long downTime = -1;

    private Point pos = new Point();

    /**
     * Copy of pos taken when the pen lifts while the button is held in multitouch mode. The timer
     * makes it the current position for the deferred up.
     */
    private Point firePos = new Point();

    private int action = MotionEvent.ACTION_CANCEL;

    private TimerThread timer;

    /**
     * True between the button press and release lines. While true, every line restarts the timer,
     * events carry meta state 1, and points are drawn.
     */
    private boolean keyDown = false;

    private boolean penDown = false;

    private boolean tracking = false;

    private boolean penMove = false;

    /**
     * Set by the contact-end line and cleared after the next send line. When nothing is tracked or
     * owed, it turns that event into ACTION_POINTER_UP.
     */
    private boolean penUpEvent = false;

    /**
     * Marks that an up event is owed. It is set on button release, or on lift while the button is
     * held in multitouch mode, and cleared when an up event passes through the send branch.
     */
    private volatile boolean fireUpEvent;

    /**
     * While true, events only go to the path listener and are not passed to the touch listener.
     */
    private volatile boolean recording = false;

    /**
     * Lets the send branch send an event even though tracking is false.
     */
    private volatile boolean executeFireUpEvent;

    /**
     * Marks the up fired by the timer; its event gets source 1 instead of 0.
     */
    private volatile boolean delayedExecution;

    private boolean samsungGestureStarted;

    private PathView pathView;

    private Context context;

    /**
     * Last event that passed the repeat filter; the next event is compared against it.
     */
    private MotionEvent lastEvent;

    private GraphicalGesturePathListener pathListener;

    /**
     * Listener that recordGesture(null) restores as the path listener.
     */
    private GraphicalGesturePathListener evaluationListener;

    private PropertiesRepository prop;

    public SpenEventParser(final Context context, View.OnTouchListener listener) {
        super(EventParser.ParserEnum.SPEN, context, listener);

        separator0003 = "0003 ";
        separator0000 = "0000 0000 00000000";

        this.context = context;

        prop = PropertiesRepository.getInstance(context);
        /*
         * The timer is restarted on every event while the spen button is held;
         * when it runs out, consumed input is released, the path is hidden and
         * a pending up event is fired.
         */
        timer = new TimerThread(150, new Runnable() {

            @Override
            public void run() {
                // Unless touch input is disabled globally, consumption started by a button press
                // or contact ends once the line stream goes quiet.
                if (!prop.isDisableTouchInput() && ProcessUtil.isConsumeEvents())
                    ProcessUtil.setConsumeEvents(context, false);

                if (pathView != null)
                    pathView.hide(context);

                // Uses the same monitor as parseInternal, so the synthetic up cannot interleave
                // with a line being parsed from the stream.
                synchronized (SpenEventParser.this) {
                    if (fireUpEvent) {
                        try {
                            executeFireUpEvent = true;
                            tracking = true;
                            delayedExecution = true;
                            pathView.hide(context);
                            action = MotionEvent.ACTION_UP;
                            // pos now refers to the same Point as firePos. Later coordinate lines
                            // therefore write into firePos too, until the next lift takes a new
                            // copy.
                            pos = firePos;
                            // Reuses the send branch without a stream. The synchronized method
                            // re-enters the monitor already held here, and that branch never reads
                            // input.
                            parseInternal(null, separator0000);
                        } catch (Exception e) {
                            SLF.e("fireUpEvent", e);
                        }
                    }
                }
            }
        });
        timer.start();
        instance = this;
        // Only a MotionEventHandler supplies a gesture path listener. Otherwise both listeners
        // stay null until recordGesture or setEvaluationListener sets them.
        if (listener instanceof MotionEventHandler) {
            evaluationListener = ((MotionEventHandler) listener).getGraphicalGesturePathListener();
            pathListener = evaluationListener;
        }
    }

    public void setTrackDownEvents(boolean downEvents) {

    }

    @Override
    public boolean parseInternal(DataInputStream input) throws Exception {
        // readLine returns null at end of stream, which the overload turns into EOFException.
        String line = input.readLine();
        return parseInternal(input, line);
    }

    public synchronized boolean parseInternal(DataInputStream input, String line) throws Exception {
        // Fetched again on each line, so the overlay used is whichever one the manager holds now.
        pathView = PathViewManager.getPathView();
        // Restarts the countdown on every line while the button is held, so the timer task runs
        // only after a quiet spell.
        if (keyDown) {
            timer.startTimer();
        }
        SLF.raw("raw: ", line);

        if (line == null) {
            SLF.d("raw: null !!!!!!!!!!!!");
            throw new EOFException();
        }

        else if (line.equals(separator0230_1)) {
        }

        else if (line.equals(separator0230_0)) {
        }

        else if (line.equals(separator01401)) {
            // When touch input is disabled, this line stops event consumption; the matching 0 line
            // below starts it again.
            if (prop.isDisableTouchInput())
                ProcessUtil.setConsumeEvents(context, false);
        }

        else if (line.equals(separator01400)) {
            if (prop.isDisableTouchInput())
                ProcessUtil.setConsumeEvents(context, true);
        }

        else if (line.equals(separator014a1)) {
            tracking = true;
            penDown = true;
            action = MotionEvent.ACTION_DOWN;
            // Only the first contact of a stroke sets downTime; later contact lines keep it.
            if (downTime == -1) {
                downTime = SystemClock.uptimeMillis();
            }
            if (keyDown) {
                if (prop.getConsumeSpenEvents() && !prop.getPauseGestures()) {
                    ProcessUtil.setConsumeEvents(context, true);
                }
                pathView.show(context);
            }
            if (prop.getSamsungGesture()) {
                samsungGestureStarted = true;
            }
        }

        else if (line.equals(separator014a0)) {
            penUpEvent = true;
            tracking = false;
            penDown = false;
            // Makes the next drawn point start a new subpath with moveTo instead of joining the
            // previous one.
            penMove = true;
            // In multitouch mode with the button held, the up is deferred and its position saved
            // for the timer. Otherwise the up goes out at the next send line.
            if (prop.isSpenMutitouch() && keyDown) {
                firePos = new Point(pos);
                fireUpEvent = true;
            } else {
                action = MotionEvent.ACTION_UP;
                executeFireUpEvent = true;
                pathView.hide(context);
            }
        }

        else if (line.equals(separator014b1)) {
            keyDown = true;
            pathView.show(context);
            if (prop.getConsumeSpenEvents() && !prop.getPauseGestures()) {
                ProcessUtil.setConsumeEvents(context, true);
            }
            if (prop.getSamsungGesture()) {
                samsungGestureStarted = true;
            }
        }

        else if (line.equals(separator014b0)) {
            keyDown = false;
            // Release stops consumption, and only if consumption was active does it start the
            // async service kill.
            if (ProcessUtil.isConsumeEvents()) {
                ProcessUtil.setConsumeEvents(context, false);
                killScreenshotAsync(context);
            }
            // Every button release owes an up, sent at the next send line or by the timer.
            fireUpEvent = true;
        }

        else if (line.startsWith(separator0003)) {
            // Example: "0003 0000 000001f4" gives key "0000" from characters 5 to 9 and value
            // 0x1f4 = 500 from characters 10 to 18, so pos.x becomes 500. Keys other than "0000"
            // and "0001" are ignored.
            String key = line.substring(separator0003.length(), separator0003.length() + 4);
            int val = (int) Long.parseLong(
                    line.substring(separator0003.length() + 5, separator0003.length() + 13), 16);
            if (key.equals("0000")) {
                pos.x = val;
                SLF.raw("received x:", val);
            } else if (key.equals("0001")) {
                pos.y = val;
                SLF.raw("received y:", val);
            }
        }

        else if (line.equals(separator050e01)) {
            SpenTriggerHandler.onSpenDetach(context);
        } else if (line.equals(separator050e00)) {
            SpenTriggerHandler.onSpenAttach(context);
        } else if (line.equals(separator0000)) {
            long currentTime = SystemClock.uptimeMillis();

            /* send brush move events */
            Point np = normalizeScreenPosition(pos);
            MotionEvent event = MotionEvent.obtain(downTime, currentTime, action, np.x, np.y,
                    keyDown || fireUpEvent ? 1 : 0);
            event.setSource(0);
            // Events go out only while in contact or when an up is owed.
            if (tracking || executeFireUpEvent) {
                // An up clears the owed flag and downTime before the repeat filter runs, so the
                // next contact starts fresh even if this event is dropped.
                if (action == MotionEvent.ACTION_UP) {
                    fireUpEvent = false;
                    downTime = -1;
                }
                if (lastEvent == null
                        || lastEvent.getAction() != event.getAction()
                        || lastEvent.getMetaState() != event.getMetaState()
                        || Math.abs(lastEvent.getX() - event.getX()) > TRESHOLD
                        || Math.abs(lastEvent.getY() - event.getY()) > TRESHOLD) {
                    // For an event sent while not tracking, such as the deferred up, the event is
                    // placed at the last sent event's coordinates instead of pos.
                    if (!tracking && lastEvent != null) {
                        event.setLocation(lastEvent.getX(), lastEvent.getY());
                    }
                    lastEvent = event;
                    if (listener != null) {
                        SLF.raw("sending event:", event);
                        if (keyDown) {
                            // A new subpath starts only for the first point after a lift in
                            // multitouch mode.
                            if (penMove && prop.isSpenMutitouch())
                                pathView.move(context, np.x, np.y);
                            pathView.add(context, np.x, np.y);
                        }
                        if (pathListener != null) {
                            if (keyDown) {
                                if (penMove && prop.isSpenMutitouch())
                                    pathListener.moveTo(0, np.x, np.y);
                                pathListener.drawTo(0, np.x, np.y);
                            }
                            if (action == MotionEvent.ACTION_UP) {
                                pathListener.finishRecording();
                            }
                        }
                        // Delivered only when not recording and the gesture mode from properties
                        // is off, and also the pen is in contact, an owed up is being sent, or
                        // multitouch mode is off.
                        if (!recording && !prop.getSamsungGesture()
                                && (penDown || executeFireUpEvent || !prop.isSpenMutitouch())) {
                            if (delayedExecution) {
                                event.setSource(1);
                            }
                            listener.onTouch(null, event);
                        }
                        if (action == MotionEvent.ACTION_UP) {
                            tracking = false;
                            delayedExecution = false;
                            executeFireUpEvent = false;
                            if (pathView != null) {
                                pathView.hide(context);
                            }
                            // The gesture mode from properties lasts one stroke: after the up it
                            // is switched off and gestures are unpaused.
                            if (samsungGestureStarted && prop.getSamsungGesture()) {
                                samsungGestureStarted = false;
                                prop.setSamsungGesture(false);
                                prop.setPauseGestures(context, false);
                            }
                        }
                    }
                    // Cleared only after an event passes the filter, so a dropped first point
                    // still triggers moveTo on the next one.
                    penMove = false;
                }
            } else if (penUpEvent) {
                // When neither tracking nor owing an up, contact end sends a pointer-up directly,
                // bypassing the repeat filter and the path.
                event.setAction(MotionEvent.ACTION_POINTER_UP);
                listener.onTouch(null, event);
            }
            penUpEvent = false;

        } else if (line.equals("---")) {
            // "---" ends parsing the same way as a null line.
            throw new EOFException();
        }

        return true;
    }

    /**
     * Polls the running services 40 times with a 50 ms sleep between rounds and kills, through a
     * root command, each one whose class name has the fixed prefix. The outer loop does not stop
     * on a match, so a matching service that reappears within about two seconds is killed again.
     */
    public static void killScreenshotAsync(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean found = false;
                    ActivityManager am = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        for (int i = 0; i < 40; i++) {
                            List<ActivityManager.RunningServiceInfo> serviceList = am
                                    .getRunningServices(Integer.MAX_VALUE);
                            if (serviceList != null) {
                                for (ActivityManager.RunningServiceInfo running : serviceList) {
                                    if (running.service.getClassName().startsWith(
                                            "com.sec.spen.flashannotatesvc")) {
                                        found = true;
                                        SLF.d("FOUND IT *************************************");
                                        RootAppUtil.getRootContext(context).runCommand(
                                                "kill " + running.pid);
                                        break;
                                    }
                                }
                            }
                            Thread.sleep(50);
                        }
                    }
                    if (!found)
                        SLF.d("NOTHING :( *************************************");
                } catch (Exception e) {
                    SLF.e("SpenEventParser.killScreenShot", e);
                }
            }
        }.start();
    }

    @Override
    public void shutdown(Context context) {
        // Clears the overlay and stops the timer, then shuts down the base parser with the context
        // stored at construction rather than the argument.
        pathView = null;
        timer.stopTimer();
        timer = null;
        super.shutdown(this.context);
    }

    public static SpenEventParser getInstance() {
        return instance;
    }

    @Override
    public void recordGesture(GraphicalGesturePathListener listener) {
        // A non-null listener receives the drawn path and turns off touch delivery; null restores
        // the evaluation listener and delivery.
        if (listener != null) {
            this.pathListener = listener;
            recording = true;
        } else {
            this.pathListener = evaluationListener;
            recording = false;
        }
    }

    /**
     * Only changes what recordGesture(null) restores. The current pathListener is left as it is.
     */
    public void setEvaluationListener(GraphicalGesturePathListener listener) {
        this.evaluationListener = listener;
    }

}
