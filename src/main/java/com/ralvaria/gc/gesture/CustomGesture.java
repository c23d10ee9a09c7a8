/*
 * Defines a user-configurable gesture and decides whether live touch motions match it. The gesture
 * is either a list of directions (swipes, taps, a hold, a rotation, or pinch/expand steps) or a
 * graphical template of points. parse or setGesturePath builds the direction list, and initPath
 * derives the tap, hold, rotate and expand flags from it. hit, hitOnHold, testPinch, testExpand
 * and hitRotate read those flags together with pointCount, metastate and strictMode to judge a
 * MotionMap. fromJson and toJson carry the settings through a JSONObject, storing the path in the
 * string form that parse reads. executeAction prefers a per-app Launch for the app reported by
 * BlacklistManager and otherwise uses the default launch.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;
import android.graphics.PointF;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.Motion.Direction;
import com.ralvaria.gc.MotionMap;
import com.ralvaria.gc.MotionStack;
import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.gesture.Gesture.GestureType;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.gc.util.MapJsonParser;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ralvaria.gc.Motion.Direction.CCW;
import static com.ralvaria.gc.Motion.Direction.CW;
import static com.ralvaria.gc.Motion.Direction.DOWN;
import static com.ralvaria.gc.Motion.Direction.DOWN_LEFT;
import static com.ralvaria.gc.Motion.Direction.DOWN_RIGHT;
import static com.ralvaria.gc.Motion.Direction.EXPAND;
import static com.ralvaria.gc.Motion.Direction.HOLD;
import static com.ralvaria.gc.Motion.Direction.LEFT;
import static com.ralvaria.gc.Motion.Direction.PINCH;
import static com.ralvaria.gc.Motion.Direction.RIGHT;
import static com.ralvaria.gc.Motion.Direction.TAP;
import static com.ralvaria.gc.Motion.Direction.UP;
import static com.ralvaria.gc.Motion.Direction.UP_LEFT;
import static com.ralvaria.gc.Motion.Direction.UP_RIGHT;
import static com.ralvaria.gc.trigger.TriggerEnum.NONE;

public class CustomGesture extends AbstractGesture {

    /**
     * JSON keys read by fromJson and written by toJson. If a key changes, previously stored
     * gestures no longer find that value and fall back to the defaults passed to JsonUtil.parse.
     */
    private static final String KEY_PATH = "path";
    private static final String KEY_PER_APP_ACTIONS = "perAppActions";
    private static final String KEY_LAUNCH = "launch";
    private static final String KEY_ORDER = "order";
    private static final String KEY_NAME = "name";
    private static final String KEY_POINTS = "points";
    private static final String KEY_ACTIVE_ON_SUSPENSION = "activeOnSuspension";
    private static final String KEY_METASTATE = "metastate";
    private static final String KEY_ACTIVE_ON_KEYBOARD = "activeOnKeyboard";
    private static final String KEY_ACTIVE_ON_LOCK_SCREEN = "activeOnLockScreen";
    private static final String KEY_SHOW_TOAST = "showToast";
    private static final String KEY_CONSUME_TOUCH_EVENTS = "consumeTouchEvents";
    private static final String KEY_STARTING_ZONES = "startingZones";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_EXECUTE_ON_RELEASE = "executeOnRelease";


    /**
     * Point template for a graphical gesture. When it is non-null, isGraphicalGesture is true and
     * getPointCount takes the finger count from it instead of from pointCount.
     */
    private ContinuousGestureRecognizer.Template gestureTemplate;

    /**
     * Ordered directions for a path gesture. getType reports GRAPHICAL whenever this is null or
     * empty, and the tap, hold, rotate and expand flags only describe it after initPath has run on
     * a non-empty list.
     */
    private List<Direction> gesturePath;
    /**
     * Number of fingers a path gesture expects. hit, hitOnHold, hitRotate and the pinch and expand
     * tests compare it with the number of stacks in the MotionMap.
     */
    private int pointCount = 1;
    private Long id;

    private String name;
    /**
     * Cached label returned first by getActionName. setName, setLaunch and fromJson reset it to
     * null so that a stale label is not shown after those changes.
     */
    private String displayName;

    private boolean activeOnLockScreen;
    private boolean executeOnRelease;

    /**
     * When set, hit accepts the gesture only on key up and then treats it as completed, so
     * testPath8 applies its last-step length check.
     */
    private boolean collision;
    /**
     * Tightens matching: testPath8 rejects any merely similar direction before release, and the
     * pinch and expand tests cap how many fingers may show rotation.
     */
    private boolean strictMode;
    /**
     * These four flags are assigned only by initPath, from the first entry of the cleaned path or,
     * for expandGesture, from any PINCH or EXPAND entry.
     */
    private boolean tapGesture = false;
    private boolean holdGesture = false;
    private boolean rotateGesture = false;
    private boolean expandGesture;

    /**
     * DEFAULT lets isActiveOnKeyboard and isActiveOnSuspension decide from the launch action
     * instead of from an explicit choice.
     */
    private TriStateEnum activeOnKeyboard = TriStateEnum.DEFAULT;
    private TriStateEnum activeOnSuspension = TriStateEnum.DEFAULT;

    private boolean showToast = true;
    private boolean consumeTouchEvents = true;

    private Launch launch;

    private int order;
    /**
     * Modifier state the touch must carry. Path and hold gestures compare it for equality with the
     * MotionMap's metastate; tap gestures compare it with the tap metastate.
     */
    private int metastate;

    /**
     * Zones where the gesture may start, defaulting to a single NONE entry. getRequiresBorder and
     * isCollision(CustomGesture) iterate over it, so it must not contain null entries.
     */
    private TriggerEnum[] startingZones = {NONE};

    /**
     * Per-app overrides of launch, keyed by the app string. An app with no entry uses launch.
     * setPerAppActionMap copies entries into this same instance rather than replacing it.
     */
    private Map<String, Launch> perAppActionMap = new HashMap<>();


    /**
     * Accepts two formats. A string starting with '*' is a graphical template: the rest is split
     * on ';', and each part is 'x,y' or the word null. For example, '*10,20;null;30,40' gives
     * three entries, the middle one null. Otherwise the string is upper-cased and split on
     * non-word characters, and each token equal to a Direction abbreviation is appended. Unknown
     * tokens are ignored. When spenMode is true, PINCH, EXPAND, CW and CCW tokens are ignored as
     * well. Only a non-graphical string that yields no directions returns false.
     */
    public boolean parse(String gestureStr, final boolean spenMode) {
        // A null string clears both forms and still reports success. getType then reports
        // GRAPHICAL because the path is null.
        if (gestureStr == null) {
            gestureTemplate = null;
            gesturePath = null;
            return true;
        }

        if (gestureStr.startsWith("*")) {
            String[] pathStr = gestureStr.substring(1).split(";");
            List<ContinuousGestureRecognizer.Pt> path = new ArrayList<>();
            for (String pointStr : pathStr) {
                try {
                    // A null entry keeps its position, so getPathString writes it back as 'null;'
                    // in the same place.
                    if (pointStr.equals("null")) {
                        path.add(null);
                    } else {
                        String[] coords = pointStr.split(",");
                        // A missing or non-numeric coordinate throws here, and the catch below
                        // drops only this point, so the rest of the template still loads.
                        path.add(new ContinuousGestureRecognizer.Pt(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])));
                    }
                } catch (Exception e) {
                    //invalid gesture format, ignore the coordinate point
                }
            }
            gestureTemplate = new ContinuousGestureRecognizer.Template(null, path);
            return true;
        }

        // \W matches any character other than a letter, digit or underscore, so '-', ',' or a
        // space all separate tokens. For example, 'a-b c' becomes A, B and C.
        String[] split = gestureStr.toUpperCase().split("\\W");
        this.gesturePath = new ArrayList<>();
        for (String s : split) {
            if (s.equals(UP.getAbreviation())) {
                gesturePath.add(UP);
            } else if (s.equals(LEFT.getAbreviation())) {
                gesturePath.add(LEFT);
            } else if (s.equals(DOWN.getAbreviation())) {
                gesturePath.add(DOWN);
            } else if (s.equals(RIGHT.getAbreviation())) {
                gesturePath.add(RIGHT);
            } else if (s.equals(PINCH.getAbreviation()) && !spenMode) {
                gesturePath.add(PINCH);
            } else if (s.equals(EXPAND.getAbreviation()) && !spenMode) {
                gesturePath.add(EXPAND);
            } else if (s.equals(UP_LEFT.getAbreviation())) {
                gesturePath.add(UP_LEFT);
            } else if (s.equals(UP_RIGHT.getAbreviation())) {
                gesturePath.add(UP_RIGHT);
            } else if (s.equals(DOWN_LEFT.getAbreviation())) {
                gesturePath.add(DOWN_LEFT);
            } else if (s.equals(DOWN_RIGHT.getAbreviation())) {
                gesturePath.add(DOWN_RIGHT);
            } else if (s.equals(TAP.getAbreviation())) {
                gesturePath.add(TAP);
            } else if (s.equals(HOLD.getAbreviation())) {
                gesturePath.add(HOLD);
            } else if (s.equals(CW.getAbreviation()) && !spenMode) {
                gesturePath.add(CW);
            } else if (s.equals(CCW.getAbreviation()) && !spenMode) {
                gesturePath.add(CCW);
            }
        }
        // initPath trims the list before the size check, so the returned result reflects the
        // cleaned path.
        initPath();
        return gesturePath.size() > 0;
    }

    /**
     * Must run after every change to gesturePath. It normalises the list through cleanupPath, then
     * recomputes the tap, hold and rotate flags from the first entry and expandGesture from any
     * PINCH or EXPAND. On a null or empty list it returns early and the flags keep their previous
     * values.
     */
    private void initPath() {
        if (gesturePath == null || gesturePath.isEmpty()) {
            return;
        }
        cleanupPath(gesturePath);
        Direction first = gesturePath.get(0);
        tapGesture = first == TAP;
        holdGesture = first == HOLD;
        rotateGesture = first == CW || first == CCW;
        expandGesture = calculateIsExpandGesture(gesturePath);
    }

    /**
     * Normalises a path in place according to its kind, checked in this order. A path starting
     * with TAP keeps only its TAP entries, whose count becomes the tap count. A path starting with
     * HOLD, CW or CCW is cut to that single entry. A path containing PINCH or EXPAND anywhere is
     * cut after the first of them. Any other path is left unchanged. Example: TAP, UP, TAP becomes
     * TAP, TAP.
     */
    public static void cleanupPath(List<Direction> gesturePath) {
        if (gesturePath == null || gesturePath.isEmpty()) {
            return;
        }
        Direction first = gesturePath.get(0);
        boolean tapGesture = first == TAP;
        boolean holdGesture = first == HOLD;
        boolean rotateGesture = first == CW || first == CCW;
        boolean expandGesture = calculateIsExpandGesture(gesturePath);
        if (tapGesture) {
            cleanupByDirection(gesturePath, TAP);
        } else if (holdGesture) {
            trimPathAfterFirst(gesturePath);
        } else if (rotateGesture) {
            trimPathAfterFirst(gesturePath);
        } else if (expandGesture) {
            trimPathAfterExpand(gesturePath);
        }
    }

    /**
     * Removing through the iterator lets the list shrink while it is being walked, without a
     * ConcurrentModificationException.
     */
    private static void cleanupByDirection(List<Direction> gesturePath, Direction direction) {
        Iterator<Direction> iterator = gesturePath.iterator();
        while (iterator.hasNext()) {
            Direction item = iterator.next();
            if (item != direction) {
                iterator.remove();
            }
        }
    }

    private static void trimPathAfterFirst(List<Direction> gesturePath) {
        Direction direction = gesturePath.get(0);
        gesturePath.clear();
        gesturePath.add(direction);
    }

    /**
     * Example: UP, PINCH, DOWN becomes UP, PINCH. Clearing the subList view removes those entries
     * from the backing list itself.
     */
    private static void trimPathAfterExpand(List<Direction> gesturePath) {
        for (int i = 0; i < gesturePath.size(); i++) {
            if (gesturePath.get(i) == Direction.EXPAND || gesturePath.get(i) == Direction.PINCH) {
                gesturePath.subList(i + 1, gesturePath.size()).clear();
                break;
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Clears the cached label so that getActionName recomputes it.
     */
    public void setName(String name) {
        this.name = name;
        this.displayName = null;
    }

    @Override
    public boolean isActiveOnKeyboard() {
        // With no explicit setting, and a null setting counts as none, the gesture is active over
        // the keyboard only when its default launch is BACK or HOME.
        if (activeOnKeyboard == null || activeOnKeyboard == TriStateEnum.DEFAULT) {
            return (launch != null && (launch.getAction() == ActionEnum.BACK || launch.getAction() == ActionEnum.HOME));
        }
        return activeOnKeyboard == TriStateEnum.TRUE;
    }

    @Override
    public boolean isActiveOnSuspension() {
        // With no explicit setting, the gesture is active during suspension only when its default
        // launch is PAUSE_GC.
        if (activeOnSuspension == null || activeOnSuspension == TriStateEnum.DEFAULT) {
            return (launch != null && (launch.getAction() == ActionEnum.PAUSE_GC));
        }
        return activeOnSuspension == TriStateEnum.TRUE;
    }

    @Override
    public TriStateEnum getActiveOnKeyboard() {
        return activeOnKeyboard;
    }

    @Override
    public TriStateEnum getActiveOnSuspension() {
        return activeOnSuspension;
    }

    public void setActiveOnKeyboard(TriStateEnum active) {
        this.activeOnKeyboard = active;
    }

    public void setActiveOnSuspension(TriStateEnum active) {
        this.activeOnSuspension = active;
    }

    @Override
    public boolean isActiveOnLockScreen() {
        return activeOnLockScreen;
    }

    public void setActiveOnLockScreen(boolean activeOnLockScreen) {
        this.activeOnLockScreen = activeOnLockScreen;
    }

    @Override
    public int getPointCount() {
        // A gesture with a template takes its finger count from the template; a path gesture uses
        // pointCount.
        return isGraphicalGesture() ? gestureTemplate != null ? gestureTemplate.getTouchPointCount() : 1 : pointCount;
    }

    public void setPointCount(final int pointCount) {
        this.pointCount = pointCount;
    }

    @Override
    public Launch getLaunch() {
        return launch;
    }

    @Override
    public Launch getLaunchForApp(final String app) {
        if (!perAppActionMap.isEmpty()) {
            final Launch launch = perAppActionMap.get(app);
            if (launch != null) {
                return launch;
            }
        }
        return launch;
    }

    /**
     * Clears the cached label so that getActionName reflects the new launch.
     */
    public void setLaunch(final Launch launch) {
        this.launch = launch;
        this.displayName = null;
    }

    @Override
    public boolean executeAction(final Context context) {
        if (!perAppActionMap.isEmpty()) {
            final String currentApp = BlacklistManager.getInstance().getCurrentApp(context, 500L);
            final Launch perAppLaunch = perAppActionMap.get(currentApp);
            if (perAppLaunch != null) {
                return LaunchExecutor.execute(context, perAppLaunch, LaunchContextEnum.GESTURE, this);
            }
        }
        return LaunchExecutor.execute(context, launch, LaunchContextEnum.GESTURE, this);
    }

    /**
     * A negative dataState gives the bare action name. A value of 1 appends ': ON', and any other
     * value, 0 included, appends ': OFF'. The negative and ON cases pass false for showName; the
     * OFF case uses the single-argument form, which passes true.
     */
    public String getNameWithState(final Context context, final int dataState) {
        if (dataState < 0) {
            //default state, show gesture name
            return getActionName(context, false);
        }
        if (dataState == 1) {
            return getActionName(context, false) + ": ON";
        } else {
            return getActionName(context) + ": OFF";
        }
    }

    /**
     * Scores a pinch against the centre of the fingers' first touch points. A finger scores a hit
     * when its last motion is at least gestureDelta closer to the centre than its first. The
     * finger count must equal getPointCount. The test passes when there is more than one hit and
     * at least as many hits as fingers, diffDir exceeds the finger count minus 3, and, under
     * strictMode, rotateCount is at most half the finger count. More than 12 motions in total
     * rejects the gesture.
     */
    public boolean testPinch(final Context context, final MotionMap motionsMap, final int index) {
        if (motionsMap.size() != getPointCount()) {
            return false;
        }
        int hit = 0;
        final int gestureDelta = PropertiesRepository.getInstance(context).getGestureDelta();
        int numSteps = 0;
        int diffDir = 0;
        int rotateCount = 0;
        PointF center = getCenter(motionsMap);
        for (int key1 = 0; key1 < motionsMap.size(); key1++) {
            MotionStack s1 = motionsMap.getStack(key1);
            Motion f1 = s1.firstElement();
            Motion l1 = s1.getLastMotion();
            numSteps += s1.size();
            // The total is cumulative across stacks, so the check fails as soon as the stacks read
            // so far hold more than 12 motions between them.
            if (numSteps > 12) {
                return false;
            }
            // A stack without a last motion adds no hit or rotation. Because continue also skips
            // the inner loop, its pairs with later stacks add nothing to diffDir either.
            if (l1 == null) {
                continue;
            }
            // Positive when the finger ended closer to the centre than it started. Example: 200 px
            // away at the start and 120 px at the end gives 80, which is a hit when gestureDelta
            // is 80 or less.
            if (PointF.length(f1.getX() - center.x, f1.getY() - center.y) - PointF.length(l1.getX() - center.x, l1.getY() - center.y) >= gestureDelta) {
                hit++;
            }
            Direction rotationDir = getRotationDirection(center.x, center.y, f1.getX(), f1.getY(), l1.getX(), l1.getY());
            if (rotationDir != null) {
                rotateCount++;
            }
            // Each finger is scored again for every pair in which it is the second stack. With
            // three fingers, the first is scored once, the second twice and the third three times,
            // so hit and rotateCount can exceed the finger count.
            for (int key2 = key1 + 1; key2 < motionsMap.size(); key2++) {
                MotionStack s2 = motionsMap.getStack(key2);
                Motion f2 = s2.firstElement();
                Motion l2 = s2.getLastMotion();
                // A pair is compared only when both stacks' top motions carry a direction; a null
                // on either side leaves diffDir unchanged.
                if (s1.peek().getDirection() != null && s2.peek().getDirection() != null) {
                    if (!s1.peek().getDirection().isSimilarDirection(s2.peek().getDirection())) {
                        diffDir++;
                    }
                }
                if (l2 == null) {
                    continue;
                }
                if (PointF.length(f2.getX() - center.x, f2.getY() - center.y) - PointF.length(l2.getX() - center.x, l2.getY() - center.y) >= gestureDelta) {
                    hit++;
                }
                rotationDir = getRotationDirection(center.x, center.y, f2.getX(), f2.getY(), l2.getX(), l2.getY());
                if (rotationDir != null) {
                    rotateCount++;
                }
            }
        }
        // Worked case with two fingers: if both move inward far enough, hit = 1 + 1 + 1 = 3, and
        // diffDir > -1 always holds, so the test passes. With three fingers, at least one
        // dissimilar pair is needed. In strict mode the limit is size / 2 in integer division,
        // which is 1 for both 2 and 3 fingers.
        return hit > 1 && hit >= motionsMap.size() && diffDir > motionsMap.size() - 3 && (!strictMode || rotateCount <= motionsMap.size() / 2);
    }

    /**
     * Mirrors testPinch, with two differences. A hit is a finger that ended at least gestureDelta
     * farther from the centre than it started. Under strictMode, rotateCount may reach the full
     * finger count instead of half of it. The 12-motion cap, the repeated pair scoring and the
     * diffDir rule are the same.
     */
    public boolean testExpand(final Context context, final MotionMap motionsMap, final int index) {
        if (motionsMap.size() != getPointCount()) {
            return false;
        }
        int hit = 0;
        final int gestureDelta = PropertiesRepository.getInstance(context).getGestureDelta();
        int numSteps = 0;
        int diffDir = 0;
        int rotateCount = 0;
        PointF center = getCenter(motionsMap);
        for (int key1 = 0; key1 < motionsMap.size(); key1++) {
            MotionStack s1 = motionsMap.getStack(key1);
            Motion f1 = s1.firstElement();
            Motion l1 = s1.getLastMotion();
            numSteps += s1.size();
            if (numSteps > 12) {
                return false;
            }
            if (l1 == null) {
                continue;
            }
            // Last distance minus first distance, the reverse of testPinch. Example: moving from
            // 100 px to 190 px from the centre gives 90.
            if (PointF.length(l1.getX() - center.x, l1.getY() - center.y) - PointF.length(f1.getX() - center.x, f1.getY() - center.y) >= gestureDelta) {
                hit++;
            }
            Direction rotationDir = getRotationDirection(center.x, center.y, f1.getX(), f1.getY(), l1.getX(), l1.getY());
            if (rotationDir != null) {
                rotateCount++;
            }
            for (int key2 = key1 + 1; key2 < motionsMap.size(); key2++) {
                MotionStack s2 = motionsMap.getStack(key2);
                Motion f2 = s2.firstElement();
                Motion l2 = s2.getLastMotion();
                if (s1.peek().getDirection() != null && s2.peek().getDirection() != null) {
                    if (!s1.peek().getDirection().isSimilarDirection(s2.peek().getDirection())) {
                        diffDir++;
                    }
                }
                if (l2 == null) {
                    continue;
                }
                if (PointF.length(l2.getX() - center.x, l2.getY() - center.y) - PointF.length(f2.getX() - center.x, f2.getY() - center.y) >= gestureDelta) {
                    hit++;
                }
                rotationDir = getRotationDirection(center.x, center.y, f2.getX(), f2.getY(), l2.getX(), l2.getY());
                if (rotationDir != null) {
                    rotateCount++;
                }
            }
        }
        return hit > 1 && hit >= motionsMap.size() && diffDir > motionsMap.size() - 3 && (!strictMode || rotateCount <= motionsMap.size());
    }

    private boolean compare4(Direction d1, Direction d2) {
        if (d1 == d2) {
            return true;
        }
        switch (d1) {
            case LEFT:
                if (d2 == UP_LEFT || d2 == DOWN_LEFT) {
                    return true;
                }
                return false;
            case RIGHT:
                if (d2 == UP_RIGHT || d2 == DOWN_RIGHT) {
                    return true;
                }
                return false;
            case UP:
                if (d2 == UP_LEFT || d2 == UP_RIGHT) {
                    return true;
                }
                return false;
            case DOWN:
                if (d2 == DOWN_LEFT || d2 == DOWN_RIGHT) {
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    private boolean testPath4(final MotionStack motions) {
        boolean ok;
        int i = 0;
        ok = true;
        int j = 1;
        while (j < motions.size()) {
            if (i >= gesturePath.size() || gesturePath.get(i) == PINCH || gesturePath.get(i) == EXPAND) {
                return true;
            }
            if (compare4(gesturePath.get(i), motions.get(j).getDirection())) {
                i++;
                j++;
                ok = true;
            } else if (ok && i > 0) {
                // step back once and retry the same motion against the previous direction
                i--;
                ok = false;
            } else {
                return false;
            }
        }
        return i >= gesturePath.size();
    }

    private boolean testPath4(final Context context, final MotionMap motionsMap) {
        for (int i = 0; i < motionsMap.size(); i++) {
            if (!testPath4(motionsMap.getStack(i))) {
                return false;
            }
        }
        for (int i = 0; i < gesturePath.size(); i++) {
            if (gesturePath.get(i) == PINCH) {
                return testPinch(context, motionsMap, 0);
            } else if (gesturePath.get(i) == EXPAND) {
                return testExpand(context, motionsMap, 0);
            }
        }
        return true;
    }


    protected boolean isSimilarPath(final CustomGesture other) {
        if (other.gesturePath.size() < gesturePath.size()) {
            return false;
        }
        int similarPoints = 1;
        int similar = 0;
        for (int i = 0; i < gesturePath.size(); i++) {
            final Direction d = gesturePath.get(i);
            final Direction od = other.gesturePath.get(i);
            if (od != d) {
                if (od.isSimilarDirection(d)) {
                    similar++;
                } else {
                    return false;
                }
            }
        }
        return similar <= gesturePath.size() * similarPoints / 2 && similarPoints == pointCount;
    }

    /**
     * Walks the expected directions in order. For every finger with more than one motion, it
     * compares motion i + 1 with direction i, because motion 0 is the start point that getCenter
     * and hitRotate read. An exact match passes, a direction similar to the expected one is
     * counted in similar, and anything else fails at once. Reaching PINCH or EXPAND hands the
     * whole decision to testPinch or testExpand, so any directions after it are not checked.
     */
    private boolean testPath8(final Context context, final MotionMap motionsMap, final boolean gestureCompleted, final boolean release) {
        boolean lastGesture = false;
        int similarPoints = 0;
        int similar = 0;
        for (int i = 0; i < gesturePath.size(); i++) {
            if (i == gesturePath.size() - 1) {
                lastGesture = true;
            }
            final Direction d = gesturePath.get(i);
            if (d == PINCH) {
                return testPinch(context, motionsMap, 0);
            } else if (d == EXPAND) {
                return testExpand(context, motionsMap, 0);
            }

            for (int j = 0; j < motionsMap.size(); j++) {
                MotionStack motions = motionsMap.getStack(j);
                if (motions.size() > 1) {
                    if (i == 0) {
                        // Counted only on the first direction, so each moving finger is counted
                        // once.
                        similarPoints++;
                    }
                    if (motions.size() < i + 1) {
                        return false;
                    }


                    final Direction od = motions.get(i + 1).getDirection();
                    if (od != d) {
                        if (od.isSimilarDirection(d)) {
                            similar++;
                        } else {
                            return false;
                        }
                    }

                    // The length check below is skipped before the last direction. It is also
                    // skipped on the last direction while the gesture is still in progress and at
                    // least pointCount moving fingers have been counted.
                    if (!lastGesture || !gestureCompleted && similarPoints >= pointCount) {
                        continue;
                    }

                    /* on the last direction, reject stacks holding more motions than the path */
                    if (motions.size() - 1 > gesturePath.size()) {
                        return false;
                    }
                }
            }

        }
        // In strict mode, a path with any merely similar direction can match only on release.
        if (strictMode && similar > 0 && !release) {
            return false;
        }
        // At most half the direction checks may be only similar. For example, a 3-step path on 2
        // fingers allows 3 * 2 / 2 = 3. On release, any moving finger is enough; otherwise the
        // number of moving fingers must equal pointCount.
        return similar <= gesturePath.size() * similarPoints / 2 && (release && similarPoints > 0 || similarPoints == pointCount);
    }


    /**
     * Hold gestures are matched here rather than in hit. They match while the key is still down,
     * when the finger count and metastate agree; gestureCompleted is not consulted.
     */
    public boolean hitOnHold(final Context context, final MotionMap motionsMap, final boolean gestureCompleted, final boolean isOnKeyUp) {
        return holdGesture && !isOnKeyUp && motionsMap.size() == pointCount && metastate == motionsMap.getMetastate();
    }

    @Override
    public boolean hit(final Context context, final MotionMap motionsMap, boolean gestureCompleted, final boolean isOnKeyUp) {
        if (isGesturePathEmpty() || holdGesture) {
            return false;
        } else if (tapGesture) {
            return isOnKeyUp && motionsMap.getTapPoints() == pointCount && motionsMap.getTapCount() == gesturePath.size() && motionsMap.getTapMetastate() == metastate;
        } else if (rotateGesture) {
            return hitRotate(motionsMap, gestureCompleted, isOnKeyUp);
        } else {
            if (metastate != motionsMap.getMetastate()) {
                return false;
            }
            if (isCollision()) {
                if (!isOnKeyUp) {
                    return false;
                } else {
                    // Treating the gesture as completed makes testPath8 run its final length check
                    // on the last direction.
                    gestureCompleted = true;
                }
            }

            if (motionsMap.size() == pointCount) {
                for (int i = 0; i < motionsMap.size(); i++) {
                    // A stack passes when it holds at most one motion or at least path length + 1.
                    // Example: for a 2-step path, a stack of 2 motions returns false, while stacks
                    // of 1 or of 3 or more go on to testPath8.
                    if (motionsMap.getStack(i).size() >= gesturePath.size() + 1 || motionsMap.getStack(i).size() <= 1) {
                        continue;
                    }
                    return false;
                }
                final boolean result = testPath8(context, motionsMap, gestureCompleted, isOnKeyUp);
                if (result) {
                    SLF.v("Hit Gesture:", name);
                }
                return result;
            }
        }
        return false;

    }


    /**
     * Returns the centre of the bounding box of every finger's first motion, not their average.
     * Example: starts at (100,100), (300,100) and (200,400) give (200,250). Stack 0 must hold at
     * least one motion.
     */
    private PointF getCenter(final MotionMap motionsMap) {
        Motion first = motionsMap.getStack(0).get(0);
        float x1 = first.getX();
        float y1 = first.getY();
        float x2 = first.getX();
        float y2 = first.getY();
        for (int i = 1; i < motionsMap.size(); i++) {
            Motion f = motionsMap.getStack(i).get(0);
            x1 = Math.min(x1, f.getX());
            y1 = Math.min(y1, f.getY());
            x2 = Math.max(x2, f.getX());
            y2 = Math.max(y2, f.getY());
        }
        float x = (x1 + x2) / 2;
        float y = (y1 + y2) / 2;
        return new PointF(x, y);
    }

    /**
     * Matches a rotation with pointCount fingers, at least two. Each finger's sweep from first to
     * last motion around the start centre is classified by getRotationDirection and must equal the
     * path's single CW or CCW entry. One finger may be excused, either because it has not moved or
     * because its sweep differs; a second such finger fails the test. Finally, at least one pair
     * of fingers must have dissimilar last directions.
     */
    private boolean hitRotate(final MotionMap motionMap, final boolean gestureCompleted, final boolean release) {
        // A gesture that is already completed is judged only on release.
        if (gestureCompleted && !release) {
            return false;
        }

        if (motionMap.size() != pointCount || pointCount < 2) {
            return false;
        }
        PointF center = getCenter(motionMap);
        Direction direction = gesturePath.get(0);

        int globalMiss = 0;
        for (int i = 0; i < motionMap.size(); i++) {
            MotionStack stack = motionMap.getStack(i);
            float x1 = stack.get(0).getX();
            float y1 = stack.get(0).getY();
            // A finger that has not moved uses up the single allowed miss.
            if (stack.size() < 2) {
                if (globalMiss > 0) {
                    return false;
                }
                globalMiss++;
                continue;
            }
            float x2 = stack.getLastMotion().getX();
            float y2 = stack.getLastMotion().getY();
            Direction rotationDir = getRotationDirection(center.x, center.y, x1, y1, x2, y2);
            if (rotationDir != direction) {
                if (globalMiss > 0) {
                    return false;
                }
                globalMiss++;
            }
        }

        /*test for differences in the directions of stacks*/
        int diffDir = 0;
        for (int key1 = 0; key1 < motionMap.size(); key1++) {
            MotionStack s1 = motionMap.getStack(key1);
            for (int key2 = key1 + 1; key2 < motionMap.size(); key2++) {
                MotionStack s2 = motionMap.getStack(key2);
                if (s1.peek().getDirection() == null || s2.peek().getDirection() == null) {
                    continue;
                }
                if (!s1.peek().getDirection().isSimilarDirection(s2.peek().getDirection())) {
                    diffDir++;
                }
            }
        }
        return diffDir > 0;
    }

    /**
     * Gives CW for a positive angle change and CCW for a negative one; with y growing downward, as
     * in Android view coordinates, positive is clockwise on screen. A direction is returned only
     * when the sweep exceeds 0.2 rad and also exceeds dif, the relative change in the finger's
     * distance from the centre, which must stay below 0.5. Example: a distance change from 100 to
     * 140 gives dif 0.4, so a 0.3 rad sweep is rejected.
     */
    private Direction getRotationDirection(final float cx, final float cy, final float x1, final float y1, final float x2, final float y2) {
        double fi1 = Math.atan2(y1 - cy, x1 - cx);
        double fi2 = Math.atan2(y2 - cy, x2 - cx);
        // atan2 returns values in (-pi, pi], so a move across the negative x axis jumps by about 2
        // pi. When the start is below -1.5 and the end is positive, the end is shifted back by 2
        // pi; when the start is above 1.5 and the end is negative, it is shifted forward by 2 pi.
        // Example: -3.0 to 3.0 becomes -3.0 to -3.28, a sweep of -0.28 rad.
        if (fi1 < -1.5 && fi2 > 0) {
            fi2 = fi2 - 2 * Math.PI;
        } else if (fi1 > 1.5 && fi2 < 0) {
            fi2 = fi2 + 2 * Math.PI;
        }
        double fi = fi2 - fi1;
        if (Math.abs(fi) > 0.2) {
            float l1 = PointF.length(y1 - cy, x1 - cx);
            float l2 = PointF.length(y2 - cy, x2 - cx);
            // A zero distance would make the ratio below divide by zero, so a finger that starts
            // or ends exactly on the centre gives no direction.
            if (l1 > 0 && l2 > 0) {
                double dif;
                if (l1 > l2) {
                    dif = l1 / l2 - 1;
                } else {
                    dif = l2 / l1 - 1;
                }
                if (Math.abs(fi) > dif && dif < 0.5) {
                    if (fi > 0) {
                        return Direction.CW;
                    } else {
                        return Direction.CCW;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Marks the path when PINCH or EXPAND appears at any position, not only the first.
     */
    public static boolean calculateIsExpandGesture(List<Direction> gesturePath) {
        for (Direction d : gesturePath) {
            if (d == PINCH || d == EXPAND) {
                return true;
            }
        }
        return false;
    }

    public boolean isTapGesture() {
        return tapGesture;
    }

    public boolean isRotateGesture() {
        return rotateGesture;
    }

    public boolean isExpandGesture() {
        return expandGesture;
    }

    /**
     * Produces the formats that parse reads. A graphical gesture becomes '*' followed by 'x,y;' or
     * 'null;' per point; the trailing ';' leaves an empty last part, which String.split drops. A
     * path becomes its abbreviations joined by '-', which parse's \W split separates again.
     */
    @Override
    public String getPathString() {
        if (getType() == GestureType.GRAPHICAL) {
            StringBuilder sbPath = new StringBuilder("*");
            for (ContinuousGestureRecognizer.Pt pt : gestureTemplate.pts) {
                if (pt != null) {
                    sbPath.append(pt.x).append(",").append(pt.y).append(";");
                } else {
                    sbPath.append("null;");
                }
            }
            return sbPath.toString();
        } else if (!isGesturePathEmpty()) {
            StringBuilder sbPath = new StringBuilder();
            for (int i = 0; i < gesturePath.size(); i++) {
                if (i > 0) {
                    sbPath.append("-");
                }
                sbPath.append(gesturePath.get(i).getAbreviation());
            }
            return sbPath.toString();
        }
        return null;
    }

    @Override
    public CharSequence getDescription() {
        // Tap paths show TAP's string form, then 'x', then the tap count. Other paths join the
        // enum names with ' - '. In both cases the text is prefixed by pointCount and ': '.
        if (getType() == GestureType.GRAPHICAL || isGesturePathEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(pointCount).append(": ");
        if (tapGesture) {
            sb.append(Direction.TAP).append("x").append(gesturePath.size());
        } else {
            for (int i = 0; i < gesturePath.size(); i++) {
                if (i > 0) {
                    sb.append(" - ");
                }
                sb.append(gesturePath.get(i).name());
            }
        }
        return sb;
    }

    /**
     * Chooses a localized label by kind, checking in the same order as cleanupPath with taps
     * first. Taps of four or more are shown as the count followed by the x-tap string. GRAPHICAL
     * here means the path is empty, as getType defines it.
     */
    public CharSequence getDisplayName(final Context context) {
        if (getType() == GestureType.GRAPHICAL) {
            return "Graphical Gesture";
        } else {
            StringBuilder sb = new StringBuilder();
            if (tapGesture) {
                switch (gesturePath.size()) {
                    case 1:
                        sb.append(context.getString(R.string.swipe_single_tap));
                        break;
                    case 2:
                        sb.append(context.getString(R.string.swipe_double_tap));
                        break;
                    case 3:
                        sb.append(context.getString(R.string.swipe_triple_tap));
                        break;
                    default:
                        sb.append(gesturePath.size()).append(context.getString(R.string.swipe_x_tap));
                        break;
                }
            } else if (holdGesture) {
                sb.append(context.getString(R.string.swipe_long_click));
            } else if (expandGesture) {
                Direction d = gesturePath.get(0);
                sb.append(context.getString(d == PINCH ? R.string.swipe_pinch : R.string.swipe_expand));
            } else if (rotateGesture) {
                Direction d = gesturePath.get(0);
                sb.append(context.getString(d == CW ? R.string.swipe_rotate_cw : R.string.swipe_rotate_ccw));
            } else {
                sb.append(getPathName(gesturePath));
            }
            return sb;
        }

    }

    /**
     * Example: UP, LEFT gives 'Swipe UP, LEFT'. A null or empty list gives a fixed placeholder
     * instead.
     */
    public static CharSequence getPathName(List<Direction> gesturePath) {
        if (gesturePath == null || gesturePath.isEmpty()) {
            return "<empty path>";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Swipe ");
        for (int i = 0; i < gesturePath.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(gesturePath.get(i).name());
        }
        return sb;
    }

    @Override
    public boolean fromJson(final Context context, final JSONObject object) {
        displayName = null;

        setEnabled(JsonUtil.parse(object, KEY_ENABLED, true));
        name = JsonUtil.parse(object, KEY_NAME, (String) null);
        pointCount = JsonUtil.parse(object, KEY_POINTS, 1);

        activeOnSuspension = JsonUtil.parse(object, KEY_ACTIVE_ON_SUSPENSION, TriStateEnum.DEFAULT);
        activeOnKeyboard = JsonUtil.parse(object, KEY_ACTIVE_ON_KEYBOARD, TriStateEnum.DEFAULT);
        activeOnLockScreen = JsonUtil.parse(object, KEY_ACTIVE_ON_LOCK_SCREEN, false);

        executeOnRelease = JsonUtil.parse(object, KEY_EXECUTE_ON_RELEASE, false);

        showToast = JsonUtil.parse(object, KEY_SHOW_TOAST, true);
        consumeTouchEvents = JsonUtil.parse(object, KEY_CONSUME_TOUCH_EVENTS, true);

        order = JsonUtil.parse(object, KEY_ORDER, -1);
        metastate = JsonUtil.parse(object, KEY_METASTATE, 0);

        startingZones = JsonUtil.parseArray(object, KEY_STARTING_ZONES, new TriggerEnum[]{NONE});

        try {
            this.perAppActionMap = new MapJsonParser<>(Launch.class).parse(object, KEY_PER_APP_ACTIONS);
            // The parser may return null, so an empty map is substituted; getLaunchForApp and
            // executeAction call isEmpty on it without a null check.
            if (this.perAppActionMap == null) {
                this.perAppActionMap = new HashMap<>();
            }
        } catch (JSONException e) {
            this.perAppActionMap = new HashMap<>();
        }

        final String pathStr = JsonUtil.parse(object, KEY_PATH, (String) null);

        // parse runs after the other fields, and its return value is ignored. A path with no
        // recognisable directions therefore loads as an empty path.
        parse(pathStr, VersionUtil.isSpenMode(context));

        final String launchStr = JsonUtil.parse(object, KEY_LAUNCH, (String) null);
        if (launchStr != null) {
            // The launch is stored as a URI string and rebuilt through fromURI; toJson writes
            // launch.toJson() under the same key.
            this.launch = new Launch(null);
            this.launch.fromURI(launchStr);
        }
        return true;
    }

    @Override
    public void toJson(final Context context, final JSONObject object) throws JSONException {
        object.put(KEY_ENABLED, this.isEnabled());
        object.put(KEY_NAME, name);
        object.put(KEY_POINTS, pointCount);

        object.put(KEY_ACTIVE_ON_SUSPENSION, activeOnSuspension != null ? activeOnSuspension.name() : TriStateEnum.DEFAULT);
        object.put(KEY_ACTIVE_ON_KEYBOARD, activeOnKeyboard != null ? activeOnKeyboard.name() : TriStateEnum.DEFAULT);
        object.put(KEY_ACTIVE_ON_LOCK_SCREEN, activeOnLockScreen);
        object.put(KEY_EXECUTE_ON_RELEASE, executeOnRelease);

        object.put(KEY_SHOW_TOAST, showToast);
        object.put(KEY_CONSUME_TOUCH_EVENTS, consumeTouchEvents);

        object.put(KEY_ORDER, order);
        object.put(KEY_METASTATE, metastate);

        final MapJsonParser<Launch> parser = new MapJsonParser<>(Launch.class);
        parser.write(object, KEY_PER_APP_ACTIONS, perAppActionMap);

        final JSONArray array = new JSONArray();
        for (TriggerEnum trigger : startingZones) {
            array.put(trigger.name());
        }
        object.put(KEY_STARTING_ZONES, array);

        object.put(KEY_PATH, getPathString());
        if (launch != null) {
            object.put(KEY_LAUNCH, launch.toJson());
        }
    }

    @Override
    public TriggerEnum[] getStartingZones() {
        return startingZones;
    }

    public void setStartingZones(final TriggerEnum... startingZones) {
        this.startingZones = startingZones;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(final int order) {
        this.order = order;
    }

    private enum DataEnum {
        TRIGGER,
        DISSABLE_ON_KEYBOARD,
        ORDER,
        METASTATE
    }

    public int getGestureSize() {
        return gesturePath.size();
    }

    public void setCollision(boolean collision) {
        this.collision = collision;
    }

    public boolean isCollision() {
        return collision;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public boolean isHoldGesture() {
        return holdGesture;
    }

    /**
     * True for an instance of any subclass, false for a plain CustomGesture.
     */
    public boolean isDefaultGesture() {
        return !getClass().equals(CustomGesture.class);
    }

    @Override
    public int getMetastate() {
        return metastate;
    }

    public void setMetastate(int metastate) {
        this.metastate = metastate;
    }

    @Override
    public GestureType getType() {
        // A gesture with no direction list counts as GRAPHICAL even when no template has been set.
        return isGesturePathEmpty() ? GestureType.GRAPHICAL : GestureType.PATH;
    }

    public void setGraphicalGestureTemplate(final ContinuousGestureRecognizer.Template gestureTemplate) {
        this.gestureTemplate = gestureTemplate;
    }

    @Override
    public ContinuousGestureRecognizer.Template getGraphicalGestureTemplate() {
        return gestureTemplate;
    }

    @Override
    public List<Direction> getGesturePath() {
        // Returns the live list, so a caller that modifies it bypasses initPath and leaves the
        // flags unchanged.
        return gesturePath;
    }

    public boolean isGesturePathEmpty() {
        return gesturePath == null || gesturePath.isEmpty();
    }

    public void setGesturePath(final List<Direction> path) {
        // Copies the caller's list so that initPath's in-place trimming does not alter it.
        this.gesturePath = path == null ? null : new ArrayList<>(path);
        initPath();
    }

    /**
     * True as soon as any starting zone requires a border.
     */
    public boolean getRequiresBorder() {
        for (TriggerEnum zone : startingZones) {
            if (zone.getRequiresBorder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two gestures collide when any pair of their starting zones collides. This check is separate
     * from the collision flag set by setCollision.
     */
    public boolean isCollision(final CustomGesture other) {
        for (TriggerEnum ti : startingZones) {
            for (TriggerEnum tj : other.startingZones) {
                if (ti.isCollision(tj)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getActionName(final Context context) {
        return getActionName(context, true);
    }

    /**
     * Uses the cached displayName when set, and otherwise the launch title. The empty-launchpad
     * string is returned when there is no launch or the launch gives no title.
     */
    public String getActionName(final Context context, final boolean showName) {
        if (displayName != null) {
            return this.displayName;
        }
        if (getLaunch() != null) {
            final CharSequence sequence = getLaunch().getTitle(context, showName);
            return sequence != null ? sequence.toString() : context.getString(R.string.launchpad_empty);
        }
        return context.getString(R.string.launchpad_empty);
    }

    @Override
    public String toString() {
        return "Custom Gesture: " + gesturePath;
    }

    public boolean isGraphicalGesture() {
        return this.getGraphicalGestureTemplate() != null;
    }

    @Override
    public boolean isExecuteOnRelease() {
        return executeOnRelease;
    }

    public void setExecuteOnRelease(boolean executeOnRelease) {
        this.executeOnRelease = executeOnRelease;
    }

    @Override
    public Map<String, Launch> getPerAppActionMap() {
        return perAppActionMap;
    }

    /**
     * Copies entries into the existing map instead of keeping the caller's map, so later changes
     * to the argument do not reach this gesture. The argument must not be null, because putAll
     * would throw.
     */
    public void setPerAppActionMap(final Map<String, Launch> perAppActionMap) {
        this.perAppActionMap.clear();
        this.perAppActionMap.putAll(perAppActionMap);
    }

    @Override
    public boolean getShowToast() {
        return showToast;
    }

    public void setConsumeTouchEvents(final boolean consumeTouchEvents) {
        this.consumeTouchEvents = consumeTouchEvents;
    }

    public void setShowToast(final boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public boolean getConsumeTouchEvents() {
        return consumeTouchEvents;
    }
}
