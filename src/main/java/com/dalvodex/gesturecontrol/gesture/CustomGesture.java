/*
 * Represents one user-defined gesture, stored either as a list of Direction steps or as a
 * graphical point template. It is read from a path string, from JSON or from a legacy
 * "|"-separated string, and tested against live touch input held in a MotionMap. parse fills the
 * step list and caches tap, hold, rotate and expand flags. hit and hitOnHold use those flags to
 * pick a matcher: tap counts, hitRotate, or testPath8, which hands 合拢 and 张开 steps to testPinch or
 * testExpand. parse must therefore run before any path-based method, because only it builds the
 * step list.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;
import android.graphics.PointF;

import com.dalvodex.gesturecontrol.Motion;
import com.dalvodex.gesturecontrol.Motion.Direction;
import com.dalvodex.gesturecontrol.MotionMap;
import com.dalvodex.gesturecontrol.MotionStack;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Pt;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Template;
import com.dalvodex.gesturecontrol.gesture.Gesture.GestureType;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchContextEnum;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.JsonUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGesture extends AbstractGesture {

  /**
   * Keys shared by fromJson and toJson; a key changed in one must change in the other or stored
   * gestures stop loading.
   */
  private static final String KEY_POINTS = "points";
  private static final String KEY_IGNORE_PAUSE = "ignorePause";
  private static final String KEY_DISABLE_ON_KEYBOARD = "disableOnKeyboard";
  private static final String KEY_ORDER = "order";
  private static final String KEY_METASTATE = "metastate";
  private static final String KEY_STARTING_ZONES = "startingZones";
  private static final String KEY_NAME = "name";
  private static final String KEY_PATH = "path";
  private static final String KEY_LAUNCH = "launch";

  private Long id;
  private TriStateEnum disableOnKeyboard;
  private int order;
  /**
   * Number of finger stacks the MotionMap must hold; hit, hitOnHold, hitRotate and the pinch tests
   * compare motions.size() against it.
   */
  private int pointCount = 1;
  /**
   * Compared for exact equality with the MotionMap's metastate; parseData forces it to 0 outside S
   * Pen mode.
   */
  private int metastate;
  /**
   * Default is a single NONE zone, so getRequiresBorder and isCollision always have an array to
   * iterate.
   */
  private TriggerEnum[] startingZones = { TriggerEnum.NONE };
  private boolean ignorePause;
  /**
   * Stays null until parse receives a string without a leading "*".
   */
  private List<Direction> gesture;
  /**
   * When non-null, getType reports GRAPHICAL and getPathString and getDescription take their
   * graphical branches.
   */
  private ContinuousGestureRecognizer.Template graphicalGesture;
  /**
   * The four flags are cached by parse from the step list, so they are stale if the list changes
   * any other way.
   */
  private boolean tapGesture = false;
  private boolean holdGesture = false;
  private boolean rotateGesture = false;
  private boolean expandGesture = false;
  private String name;
  /**
   * Lazily built label; setName, setLaunch, parseData and fromJson reset it to null so
   * getDisplayName rebuilds it.
   */
  private String displayName;
  private Launch launch;
  /**
   * When set, hit only matches on finger-up and then requires the full path.
   */
  private boolean collision;
  /**
   * Makes testPath8 reject similar-but-unequal steps before finger-up, and makes the pinch tests
   * limit how many fingers may rotate.
   */
  private boolean strictMode;

  /**
   * Parses a gesture definition. A leading "*" introduces a graphical path of
   * "x,y" points separated by ";", otherwise the string is a list of direction
   * abbreviations.
   */
  public boolean parse(String gesture0, boolean isSpenMode) {
    if (gesture0.startsWith("*")) {
      // Example: "*10,20;null;30,40" gives [Pt(10,20), null, Pt(30,40)]; "null" tokens keep their
      // place so getPathString can write them back. Tokens that fail to parse are dropped by the
      // empty catch.
      String[] points = gesture0.substring(1).split(";");
      List<Pt> pts = new ArrayList<Pt>();
      for (String point : points) {
        try {
          if (point.equals("null")) {
            pts.add(null);
            continue;
          }
          String[] xy = point.split(",");
          pts.add(new Pt(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
        }
        catch (Exception e) {}
      }
      // This branch always succeeds and leaves the step list and flags untouched.
      boolean result = true;
      graphicalGesture = new Template(null, pts);
      // The back-reference lets a recognizer match on this template lead back to this gesture.
      graphicalGesture.customGesture = this;
      return result;
    }

    // Upper-casing and splitting on non-word characters let "-", spaces or other punctuation
    // separate tokens. Tokens that match no abbreviation, including empty ones, are skipped.
    String[] definitions = gesture0.toUpperCase().split("\\W");
    gesture = new ArrayList<Direction>();
    for (String v : definitions) {
      if (v.equals(Direction.上.getAbreviation())) {
        gesture.add(Direction.上);
      }
      else if (v.equals(Direction.左.getAbreviation())) {
        gesture.add(Direction.左);
      }
      else if (v.equals(Direction.下.getAbreviation())) {
        gesture.add(Direction.下);
      }
      else if (v.equals(Direction.右.getAbreviation())) {
        gesture.add(Direction.右);
      }
      else if (v.equals(Direction.合拢.getAbreviation()) && !isSpenMode) {
        gesture.add(Direction.合拢);
      }
      else if (v.equals(Direction.张开.getAbreviation()) && !isSpenMode) {
        gesture.add(Direction.张开);
      }
      else if (v.equals(Direction.左上.getAbreviation())) {
        gesture.add(Direction.左上);
      }
      else if (v.equals(Direction.右上.getAbreviation())) {
        gesture.add(Direction.右上);
      }
      else if (v.equals(Direction.左下.getAbreviation())) {
        gesture.add(Direction.左下);
      }
      else if (v.equals(Direction.右下.getAbreviation())) {
        gesture.add(Direction.右下);
      }
      else if (v.equals(Direction.触摸.getAbreviation())) {
        gesture.add(Direction.触摸);
      }
      else if (v.equals(Direction.触摸并按住.getAbreviation()) && gesture.isEmpty()) {
        gesture.add(Direction.触摸并按住);
      }
      else if (v.equals(Direction.顺时针.getAbreviation()) && gesture.isEmpty() && !isSpenMode) {
        gesture.add(Direction.顺时针);
      }
      else if (v.equals(Direction.逆时针.getAbreviation()) && gesture.isEmpty() && !isSpenMode) {
        gesture.add(Direction.逆时针);
      }
    }

    // On an empty list the tap, hold and rotate loops find no other step and return true, but
    // parse then returns false.
    tapGesture = calculateIsTapGesture();
    holdGesture = calculateIsHoldGesture();
    rotateGesture = calculateIsRotateGesture();
    expandGesture = calculateIsExpandGesture();
    // Returns false when no token was recognized; the list and flags have still been replaced.
    return (gesture.size() > 0);
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
    // Forces getDisplayName to rebuild the label from the new name.
    displayName = null;
  }

  public TriStateEnum getDisableOnKeyboard() {
    return disableOnKeyboard;
  }

  public void setDisableOnKeyboard(TriStateEnum disableOnKeyboard) {
    this.disableOnKeyboard = disableOnKeyboard;
  }

  public int getPointCount() {
    return pointCount;
  }

  public void setPointCount(int pointCount) {
    this.pointCount = pointCount;
  }

  @Override
  public Launch getLaunch() {
    return launch;
  }

  public void setLaunch(Launch launch) {
    this.launch = launch;
    // The label may come from the launch title, so it is rebuilt on next use.
    displayName = null;

  }

  @Override
  public boolean executeAction(Context context) {
    return LaunchExecutor.execute(context, launch, LaunchContextEnum.GESTURE, this);
  }

  public String getNameWithState(Context context, int toggleState) {
    // A negative state gives the plain label, 1 gives one suffix and every other value, such as 0
    // or 2, gives the other.
    if (toggleState < 0)
      return getDisplayName(context);
    if (toggleState == 1)
      return getDisplayName(context) + "：打开";
    return getDisplayName(context) + "：关闭";
  }

  /**
   * Tests whether the fingers moved toward the center of their start points: a stack counts as
   * pinching when its start-to-center distance exceeds its end-to-center distance by at least the
   * stored gesture delta.
   */
  public boolean testPinch(Context context, MotionMap motionsMap, int sensitiveness) {
    if (motionsMap.size() != getPointCount()) {
      return false;
    }
    int pinchCount = 0;
    int pinchDelta = PropertiesRepository.getInstance(context).getGestureDelta();
    int totalMotions = 0;
    int differentMotions = 0;
    int rotateCount = 0;
    // getCenter reads the first motion of stack 0, so the map must hold at least one non-empty
    // stack.
    PointF center = getCenter(motionsMap);
    for (int i = 0; i < motionsMap.size(); i++) {
      MotionStack s1 = motionsMap.getStack(i);
      Motion first = s1.firstElement();
      Motion last = s1.getLastMotion();
      totalMotions += s1.size();
      // The total is cumulative across stacks; more than 12 motions in all rejects the input as
      // too long for a pinch.
      if (totalMotions > 12) {
        return false;
      }
      // A stack without a last motion is skipped, and so are all the pairs that would start from
      // it in the inner loop.
      if (last == null)
        continue;
      float d1 = PointF.length(first.getX() - center.x, first.getY() - center.y);
      float d2 = PointF.length(last.getX() - center.x, last.getY() - center.y);
      if (d1 - d2 >= pinchDelta) {
        pinchCount++;
      }
      Direction rotationDirection3 = getRotationDirection(center.x, center.y, first.getX(), first.getY(), last.getX(), last.getY());
      if (rotationDirection3 != null) {
        rotateCount++;
      }
      // Later stacks are measured again here, so stack k is counted k+1 times. With two fingers
      // both pinching, pinchCount is 1 + 1 + 1 = 3.
      for (int j = i + 1; j < motionsMap.size(); j++) {
        MotionStack s2 = motionsMap.getStack(j);
        Motion first2 = s2.firstElement();
        Motion last2 = s2.getLastMotion();

        // A pair counts as different when the directions of their top entries are not similar;
        // null directions are not counted.
        if (s1.peek().getDirection() != null && s2.peek().getDirection() != null) {
          if (!s1.peek().getDirection().isSimilarDirection(s2.peek().getDirection())) {
            differentMotions++;
          }
        }
        if (last2 == null)
          continue;
        d1 = PointF.length(first2.getX() - center.x, first2.getY() - center.y);
        d2 = PointF.length(last2.getX() - center.x, last2.getY() - center.y);
        if (d1 - d2 >= pinchDelta) {
          pinchCount++;
        }
        Direction rotationDirection2 = getRotationDirection(center.x, center.y, first2.getX(), first2.getY(), last2.getX(), last2.getY());
        if (rotationDirection2 != null) {
          rotateCount++;
        }
      }
    }
    // With two fingers, a pinch by the second finger alone gives 2 and passes these checks, while
    // one by the first finger alone gives 1 and fails.
    if (pinchCount <= 1) {
      return false;
    }
    if (pinchCount < motionsMap.size()) {
      return false;
    }
    // The bar is size - 3: for two fingers it is -1 and never rejects; for three it needs one
    // dissimilar pair; for four it needs two.
    if (differentMotions <= motionsMap.size() - 3) {
      return false;
    }
    // Integer division: with three fingers, more than 1 rotation count rejects in strict mode.
    if (strictMode && rotateCount > motionsMap.size() / 2) {
      return false;
    }
    return true;
  }

  /**
   * Mirror of testPinch that counts stacks whose end is at least the gesture delta farther from
   * the center than their start. In strict mode it allows a rotation count up to the finger count
   * instead of half of it.
   */
  public boolean testExpand(Context context, MotionMap motionsMap, int sensitiveness) {
    if (motionsMap.size() != getPointCount()) {
      return false;
    }
    int pinchCount = 0;
    int pinchDelta = PropertiesRepository.getInstance(context).getGestureDelta();
    int totalMotions = 0;
    int differentMotions = 0;
    int rotateCount = 0;
    PointF center = getCenter(motionsMap);
    for (int i = 0; i < motionsMap.size(); i++) {
      MotionStack s1 = motionsMap.getStack(i);
      Motion first = s1.firstElement();
      Motion last = s1.getLastMotion();
      totalMotions += s1.size();

      if (totalMotions > 12) {
        return false;
      }

      if (last == null)
        continue;

      float d1 = PointF.length(first.getX() - center.x, first.getY() - center.y);
      float d2 = PointF.length(last.getX() - center.x, last.getY() - center.y);
      if (d2 - d1 >= pinchDelta) {
        pinchCount++;
      }
      Direction rotationDirection3 = getRotationDirection(center.x, center.y, first.getX(), first.getY(), last.getX(), last.getY());
      if (rotationDirection3 != null) {
        rotateCount++;
      }
      for (int j = i + 1; j < motionsMap.size(); j++) {
        MotionStack s2 = motionsMap.getStack(j);
        Motion first2 = s2.firstElement();
        Motion last2 = s2.getLastMotion();

        if (s1.peek().getDirection() != null && s2.peek().getDirection() != null) {
          if (!s1.peek().getDirection().isSimilarDirection(s2.peek().getDirection())) {
            differentMotions++;
          }
        }
        if (last2 == null)
          continue;
        d1 = PointF.length(first2.getX() - center.x, first2.getY() - center.y);
        d2 = PointF.length(last2.getX() - center.x, last2.getY() - center.y);
        if (d2 - d1 >= pinchDelta) {
          pinchCount++;
        }
        Direction rotationDirection2 = getRotationDirection(center.x, center.y, first2.getX(), first2.getY(), last2.getX(), last2.getY());
        if (rotationDirection2 != null) {
          rotateCount++;
        }
      }
    }
    if (pinchCount <= 1) {
      return false;
    }
    if (pinchCount < motionsMap.size()) {
      return false;
    }
    if (differentMotions <= motionsMap.size() - 3) {
      return false;
    }
    if (strictMode && rotateCount > motionsMap.size()) {
      return false;
    }
    return true;
  }

  // Matches a straight direction against itself or its two neighbouring diagonals.
  private boolean compare4(Direction d1, Direction d2) {
    if (d1 == d2) {
      return true;
    }
    switch (d1) {
    case 左:
      return d2 == Direction.左下 || d2 == Direction.左上;
    case 下:
      return d2 == Direction.左下 || d2 == Direction.右下;
    case 右:
      return d2 == Direction.右上 || d2 == Direction.右下;
    case 上:
      return d2 == Direction.左上 || d2 == Direction.右上;
    default:
      return false;
    }
  }

  private boolean testPath4(MotionStack motions) {
    int g = 0;
    int m = 1;
    boolean matched = true;
    while (m < motions.size()) {
      if (g >= gesture.size() || gesture.get(g) == Direction.合拢 || gesture.get(g) == Direction.张开)
        return true;
      if (compare4(gesture.get(g), motions.get(m).getDirection())) {
        g++;
        m++;
        matched = true;
      }
      else if (matched && g > 0) {
        // allow one step back after a mismatch
        g--;
        matched = false;
      }
      else
        return false;
    }

    return (g >= gesture.size());
  }

  private boolean testPath4(Context context, MotionMap motionsMap) {
    for (int k = 0; k < motionsMap.size(); k++) {
      if (!testPath4(motionsMap.getStack(k)))
        return false;
    }
    for (int i = 0; i < gesture.size(); i++) {
      if (gesture.get(i) == Direction.合拢) {
        return testPinch(context, motionsMap, 0);
      }
      if (gesture.get(i) == Direction.张开) {
        return testExpand(context, motionsMap, 0);
      }
    }
    return true;
  }

  /**
   * Reports whether other starts with this gesture's steps. Each position must be equal or
   * similar, with similar ones counted as errors, up to half the step count rounded down. Example:
   * a 3-step path tolerates 1 similar step. The local count is fixed at 1, so a gesture whose
   * pointCount is not 1 never matches.
   */
  protected boolean isSimilarPath(CustomGesture other) {
    int pointCount_ = 1;
    int errorsLimit = gesture.size() * pointCount_ / 2;
    int errors = 0;
    if (other.gesture.size() < gesture.size()) {
      return false;
    }
    for (int j = 0; j < gesture.size(); j++) {
      Direction d = gesture.get(j);
      Direction otherDirection = other.gesture.get(j);
      if (otherDirection != d) {
        if (!otherDirection.isSimilarDirection(d)) {
          return false;
        }
        else {
          errors++;
        }
      }
    }
    if (errors > errorsLimit) {
      return false;
    }
    if (pointCount_ != pointCount) {
      return false;
    }
    return true;
  }

  /**
   * Walks the gesture steps. Step j is compared with motion j+1 of every moving stack, because
   * motion 0 holds the start point. A 合拢 or 张开 step returns the pinch or expand result at once,
   * ignoring any later steps.
   */
  private boolean testPath8(Context context, MotionMap motionsMap, boolean testIfFullPathProccessed, boolean on_up) {
    int pointCount_ = 0;
    int errorCount = 0;
    boolean isLast = false;
    for (int j = 0; j < gesture.size(); j++) {
      if (j == gesture.size() - 1) {
        isLast = true;
      }
      Direction d = gesture.get(j);
      if (d == Direction.合拢) {
        return testPinch(context, motionsMap, 0);
      }
      if (d == Direction.张开) {
        return testExpand(context, motionsMap, 0);
      }
      int i;
      for (i = 0; i < motionsMap.size(); i++) {
        MotionStack motions = motionsMap.getStack(i);
        // A stack with at most one motion has not moved; it is neither checked nor counted as a
        // finger.
        if (motions.size() <= 1)
          continue;
        if (j == 0) {
          pointCount_++;
        }
        if (motions.size() < j + 1) {
          return false;
        }
        // hit has already rejected moving stacks shorter than gesture.size()+1, so index j+1 is in
        // range when called from there.
        if (motions.get(j + 1).getDirection() != d) {
          if (!motions.get(j + 1).getDirection().isSimilarDirection(d)) {
            return false;
          }
          else {
            errorCount++;
          }
        }
        if (!isLast)
          continue;
        // On the last step, extra motions beyond the path are rejected unless partial matching is
        // allowed and enough fingers have already been counted.
        if (!testIfFullPathProccessed && pointCount_ >= pointCount) {
          continue;
        }
        if (motions.size() - 1 > gesture.size()) {
          return false;
        }
      }
    }

    if (strictMode && errorCount > 0 && !on_up) {
      return false;
    }
    // Allowed errors scale with steps times moving fingers: 3 steps on 2 fingers allow 3
    // similar-but-unequal steps.
    if (errorCount > gesture.size() * pointCount_ / 2) {
      return false;
    }

    // On finger-up any moving finger suffices; before it, the moving-finger count must equal
    // pointCount exactly.
    if (on_up && pointCount_ > 0) {
      return true;
    }
    if (pointCount_ == pointCount) {
      return true;
    }
    return false;
  }

  /**
   * Hold gestures match only while fingers are still down, with the right finger count and
   * metastate; no path is checked.
   */
  public boolean hitOnHold(Context context, MotionMap motions, boolean testIfFullPathProccessed, boolean on_up) {
    if (!holdGesture)
      return false;
    if (on_up)
      return false;
    if (motions.size() != pointCount)
      return false;
    if (metastate != motions.getMetastate())
      return false;
    return true;
  }

  @Override
  public boolean hit(Context context, MotionMap motions, boolean testIfFullPathProccessed, boolean on_up) {
    // Hold gestures never match here; hitOnHold handles them.
    boolean result = false;
    if (holdGesture)
      return result;
    if (tapGesture) {
      // A tap gesture needs, on finger-up, as many tap points as fingers and as many taps as
      // steps. Example: a two-step 触摸 path needs two taps.
      if (on_up && motions.getTapPoints() == pointCount && motions.getTapCount() == gesture.size() && motions.getTapMetastate() == metastate) {
        result = true;
      }
    }
    else if (rotateGesture) {
      result = hitRotate(motions, testIfFullPathProccessed, on_up);
    }
    else {
      if (metastate != motions.getMetastate()) {
        return result;
      }
      // A colliding gesture waits for finger-up and then must match its whole path, so it cannot
      // fire early.
      if (isCollision()) {
        if (!on_up) {
          return result;
        }
        else {
          testIfFullPathProccessed = true;
        }
      }
      if (motions.size() != pointCount) {
        return result;
      }
      for (int i = 0; i < motions.size(); i++) {
        // Any moving stack with fewer than gesture.size()+1 motions cannot yet cover every step,
        // so there is no match.
        if (motions.getStack(i).size() < gesture.size() + 1 && motions.getStack(i).size() > 1) {
          return result;
        }
      }
      if (testPath8(context, motions, testIfFullPathProccessed, on_up)) {
        SLF.v("Hit Gesture:", name);
        result = true;
      }
    }

    return result;
  }

  // Center of the bounding box of the first points of all stacks.
  private PointF getCenter(MotionMap motionsMap) {
    // Example: first points (0,0) and (100,40) give center (50,20).
    float minX = motionsMap.getStack(0).get(0).getX();
    float minY = motionsMap.getStack(0).get(0).getY();
    float maxX = motionsMap.getStack(0).get(0).getX();
    float maxY = motionsMap.getStack(0).get(0).getY();

    for (int i = 1; i < motionsMap.size(); i++) {
      Motion motion = motionsMap.getStack(i).get(0);
      minX = Math.min(minX, motion.getX());
      minY = Math.min(minY, motion.getY());
      maxX = Math.max(maxX, motion.getX());
      maxY = Math.max(maxY, motion.getY());
    }
    float centerX = (minX + maxX) / 2.0F;
    float centerY = (minY + maxY) / 2.0F;
    return new PointF(centerX, centerY);
  }

  private boolean hitRotate(MotionMap motions, boolean testIfFullPathProccessed, boolean on_up) {
    // When the full path is required, rotation is judged only on finger-up; at least two fingers
    // are needed to define a center.
    if (testIfFullPathProccessed && !on_up)
      return false;
    if (motions.size() != pointCount)
      return false;
    if (pointCount < 2)
      return false;

    PointF center = getCenter(motions);
    // Only the first step is used, since parse admits 顺时针 or 逆时针 only as the first step.
    Direction d = gesture.get(0);
    int innerErrors = 0;
    // Each stack's start-to-end movement around the center must turn in the gesture's direction;
    // only one deviation is tolerated across both checks in this loop.
    for (int i = 0; i < motions.size(); i++) {
      MotionStack s1 = motions.getStack(i);
      float x1 = s1.get(0).getX();
      float y1 = s1.get(0).getY();
      if (s1.size() < 2) {
        if (innerErrors > 0)
          return false;
        innerErrors++;
      }
      float x2 = s1.getLastMotion().getX();
      float y2 = s1.getLastMotion().getY();
      if (getRotationDirection(center.x, center.y, x1, y1, x2, y2) != d) {
        if (innerErrors > 0)
          return false;
        innerErrors++;
      }
    }
    // At least one pair of fingers must end in dissimilar directions, so the fingers must not all
    // move the same way.
    int differentMotions = 0;
    for (int i = 0; i < motions.size(); i++) {
      MotionStack s1 = motions.getStack(i);
      for (int j = i + 1; j < motions.size(); j++) {
        MotionStack s2 = motions.getStack(j);

        if (s1.peek().getDirection() != null && s2.peek().getDirection() != null) {
          if (!s1.peek().getDirection().isSimilarDirection(s2.peek().getDirection())) {
            differentMotions++;
          }
        }
      }
    }
    return differentMotions > 0;
  }

  /**
   * Returns the rotation direction of the movement from (x1, y1) to (x2, y2)
   * around (x0, y0), or null if the angle is too small or the radius changes too much.
   */
  private Direction getRotationDirection(float x0, float y0, float x1, float y1, float x2, float y2) {
    // atan2 gives angles in (-π, π]. When the start is below -1.5 rad and the end is positive, the
    // end is shifted by -2π so that crossing the ±π seam yields a small turn. Example: -3.0 to 3.0
    // becomes fi = -0.283 instead of 6.0.
    double fi1 = Math.atan2(y1 - y0, x1 - x0);
    double fi2 = Math.atan2(y2 - y0, x2 - x0);
    if (fi1 < -3.0 / 2.0 && fi2 > 0) {
      fi2 -= 2 * Math.PI;
    }
    double fi = fi2 - fi1;
    if (Math.abs(fi) > 0.2) {
      // Argument order does not affect a length.
      float l1 = PointF.length(y1 - y0, x1 - x0);
      float l2 = PointF.length(y2 - y0, x2 - x0);
      if (l1 > 0 && l2 > 0) {

        // Relative radius change: radii 100 and 140 give 0.4, so the turn must exceed 0.4 rad; any
        // change of 0.5 or more rejects.
        double dif = l1 > l2 ? l1 / l2 - 1 : l2 / l1 - 1;
        if (Math.abs(fi) > dif && dif < 0.5) {
          if (fi > 0)
            return Direction.顺时针;
          else
            return Direction.逆时针;
        }
      }
    }
    return null;
  }

  public boolean calculateIsTapGesture() {
    for (Direction d : gesture) {
      if (d != Direction.触摸)
        return false;
    }
    return true;
  }

  public boolean calculateIsHoldGesture() {
    for (Direction d : gesture) {
      if (d != Direction.触摸并按住)
        return false;
    }
    return true;
  }

  public boolean calculateIsRotateGesture() {
    for (Direction d : gesture) {
      if (d != Direction.顺时针 && d != Direction.逆时针)
        return false;
    }
    return true;
  }

  public boolean calculateIsExpandGesture() {
    for (Direction d : gesture) {
      if (d == Direction.合拢 || d == Direction.张开)
        return true;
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

  @Override
  public String getPathString() {
    // Writes "*" and then "x,y;" per point, or "null;" for a null point. parse accepts the
    // trailing ";" because split drops the final empty token.
    if (getType() == GestureType.GRAPHICAL) {
      StringBuilder sb = new StringBuilder();
      sb.append("*");
      for (Pt point : graphicalGesture.pts) {
        if (point != null) {
          sb.append(point.x).append(",").append(point.y).append(";");
        }
        else {
          sb.append("null;");
        }
      }
      return sb.toString();
    }

    // Abbreviations joined by "-", which parse splits again through its non-word split.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < gesture.size(); i++) {
      if (i > 0) {
        sb.append("-");
      }
      sb.append(gesture.get(i).getAbreviation());
    }
    return sb.toString();
  }

  @Override
  public CharSequence getDescription() {
    if (getType() == GestureType.GRAPHICAL) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    // Uses enum names rather than abbreviations, with a tap gesture collapsed to a single entry
    // and its repeat count.
    sb.append(pointCount).append("：");
    if (tapGesture) {
      sb.append(Direction.触摸).append("x").append(gesture.size());
    }
    else {
      for (int i = 0; i < gesture.size(); i++) {
        if (i > 0) {
          sb.append(" - ");
        }
        sb.append(gesture.get(i).name());
      }
    }
    return sb;
  }

  public boolean isIgnorePause() {
    return ignorePause;
  }

  public void setIgnorePause(boolean ignorePause) {
    this.ignorePause = ignorePause;
  }

  // Field positions in the legacy "|"-separated data string.
  private static enum DataEnum {
    TRIGGER, DISSABLE_ON_KEYBOARD, ORDER, METASTATE
  }

  public boolean parseData(Context context, String data) {
    // Fields are read by position: trigger, disableOnKeyboard, order, metastate. Example:
    // "NONE|true|3|1" gives zone NONE, TRUE, order 3 and, only in S Pen mode, metastate 1.
    String[] dataArray = data.split("\\|");
    boolean result = true;
    if (dataArray.length > DataEnum.TRIGGER.ordinal()) {
      try {
        startingZones = new TriggerEnum[] { TriggerEnum.valueOf(dataArray[DataEnum.TRIGGER.ordinal()]) };
      }
      catch (Exception e) {
        // An unknown trigger name disables the gesture, alerts the user and makes the result
        // false, but parsing of the remaining fields continues.
        startingZones = new TriggerEnum[] { TriggerEnum.NONE };
        setEnabled(false);
        UIHandler.showAlert(context, "手势：" + name + "\n由于触发区域“" + data + "”已从应用中移除而被停用，请更新您的手势。");
        result = false;
      }
    }
    if (dataArray.length > DataEnum.DISSABLE_ON_KEYBOARD.ordinal()) {
      // Any value other than "true", ignoring case, becomes FALSE; this format never yields
      // DEFAULT.
      boolean val = Boolean.parseBoolean(dataArray[DataEnum.DISSABLE_ON_KEYBOARD.ordinal()]);
      disableOnKeyboard = val ? TriStateEnum.TRUE : TriStateEnum.FALSE;
    }
    if (dataArray.length > DataEnum.ORDER.ordinal()) {
      // A non-numeric order or metastate field throws NumberFormatException to the caller.
      order = Integer.parseInt(dataArray[DataEnum.ORDER.ordinal()]);
    }
    if (VersionUtil.isSpenMode(context)) {
      if (dataArray.length > DataEnum.METASTATE.ordinal()) {
        metastate = Integer.parseInt(dataArray[DataEnum.METASTATE.ordinal()]);
      }
    }
    else {
      metastate = 0;
    }
    displayName = null;
    return result;
  }

  @Override
  public boolean fromJson(Context context, JSONObject jsonObject) {
    displayName = null;
    // Missing keys fall back to these defaults: one finger, no pause ignoring, DEFAULT keyboard
    // state, order -1, metastate 0 and a single NONE zone.
    name = JsonUtil.parse(jsonObject, KEY_NAME, (String) null);
    pointCount = JsonUtil.parse(jsonObject, KEY_POINTS, 1);
    ignorePause = JsonUtil.parse(jsonObject, KEY_IGNORE_PAUSE, false);
    disableOnKeyboard = JsonUtil.parse(jsonObject, KEY_DISABLE_ON_KEYBOARD, TriStateEnum.DEFAULT);
    order = JsonUtil.parse(jsonObject, KEY_ORDER, -1);
    metastate = JsonUtil.parse(jsonObject, KEY_METASTATE, 0);
    startingZones = JsonUtil.parseArray(jsonObject, KEY_STARTING_ZONES, new TriggerEnum[] {TriggerEnum.NONE});
    
    String path = JsonUtil.parse(jsonObject, KEY_PATH, (String)null);
    // The result of parse is not checked; fromJson reports true whatever the path held.
    parse(path, VersionUtil.isSpenMode(context));
    String launchStr = JsonUtil.parse(jsonObject, KEY_LAUNCH, (String)null);
    // Without a launch key the previously held launch is kept, not cleared.
    if (launchStr != null) { 
      launch = new Launch(null);
      launch.fromURI(launchStr);
    }
    return true;
  }

  @Override
  public void toJson(Context context, JSONObject jsonObject) throws JSONException {
    jsonObject.put(KEY_NAME, name);
    jsonObject.put(KEY_POINTS, pointCount);
    jsonObject.put(KEY_IGNORE_PAUSE, ignorePause);
    jsonObject.put(KEY_DISABLE_ON_KEYBOARD, disableOnKeyboard.name());
    jsonObject.put(KEY_ORDER, order);
    jsonObject.put(KEY_METASTATE, metastate);
    JSONArray startingZonesJson = new JSONArray();
    for (TriggerEnum trigger : startingZones) {
      startingZonesJson.put(trigger.name());
    }
    jsonObject.put(KEY_STARTING_ZONES, startingZonesJson);
    // Written through getPathString so that fromJson can feed it straight back into parse.
    jsonObject.put(KEY_PATH, getPathString());
    if (launch != null) {
      jsonObject.put(KEY_LAUNCH, launch.toURI(0));
    }
  }

  public TriggerEnum[] getStartingZones() {
    return startingZones;
  }

  public void setStartingZones(TriggerEnum... startingZones) {
    // The given array is stored as is.
    this.startingZones = startingZones;
  }

  @Override
  public int getOrder() {
    return order;
  }

  @Override
  public void setOrder(int order) {
    this.order = order;
  }

  public int getGestureSize() {
    return gesture.size();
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

  public boolean isDefaultGesture() {
    // True for any subclass instance and false only for a plain CustomGesture.
    return !getClass().equals(CustomGesture.class);
  }

  public int getMetastate() {
    return metastate;
  }

  public void setMetastate(int metastate) {
    this.metastate = metastate;
  }

  @Override
  public GestureType getType() {
    if (graphicalGesture != null) {
      return GestureType.GRAPHICAL;
    }
    return GestureType.PATH;
  }

  public void setGraphicalGestureTemplate(Template gestureTemplate) {
    graphicalGesture = gestureTemplate;
    graphicalGesture.customGesture = this;
  }

  public Template getGraphicalGestureTemplate() {
    return graphicalGesture;
  }

  /**
   * True when any starting zone needs a border.
   */
  public boolean getRequiresBorder() {
    boolean result = false;
    for (TriggerEnum zone : startingZones) {
      if (zone.getRequiresBorder()) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Returns true as soon as any zone of this gesture collides with any zone of gj.
   */
  public boolean isCollision(CustomGesture gj) {
    boolean result = false;
    for (TriggerEnum ti : startingZones) {
      for (TriggerEnum tj : gj.startingZones) {
        if (ti.isCollision(tj)) {
          result = true;
          return result;
        }
      }
    }
    return result;
  }

  @Override
  public String getDisplayName(Context context) {
    // Priority is name, then launch title, then a placeholder; the result is cached until one of
    // the resetting setters runs.
    if (displayName == null) {
      if (name != null) {
        displayName = name;
      }
      else if (getLaunch() != null) {
        displayName = getLaunch().getTitle(context).toString();
      }
      else {
        displayName = "<空>";
      }
    }
    return displayName;
  }

  @Override
  public String toString() {
    // Does not build the label; before getDisplayName has run, this returns the raw name, which
    // may be null.
    if (displayName!=null)
      return displayName;
    return name;
  }
}
