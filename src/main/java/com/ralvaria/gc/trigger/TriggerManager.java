/*
 * Builds and caches, in static state, a map from trigger zone to the gestures that should consume
 * touch events when they start in that zone, each paired with the gesture's first direction.
 * getConsumeEventZones rebuilds the map only while the dirty flag is set, and markDirty forces a
 * rebuild on the next call. Swipe and graphical gestures are filtered, their starting zones are
 * expanded into sub-zones by add, and then zones disabled in settings are stripped by remove.
 * Callers then ask a zone's GestureStartingDirections whether a direction and point count match a
 * gesture with a non-empty launch for a package.
 */
package com.ralvaria.gc.trigger;

import android.content.Context;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriggerManager {

    /**
     * Starts true so that the first getConsumeEventZones call builds the map.
     */
    private static boolean dirty = true;
    /**
     * The same map instance is handed to every caller until the next rebuild replaces it.
     */
    private static Map<TriggerEnum, GestureStartingDirections> consumeEventZones;

    private static void init(Context context) {
        if (dirty) {
            // The flag is cleared before building, so if building throws, the partly filled map is
            // kept until markDirty is called again.
            dirty = false;
            consumeEventZones = new HashMap<>();

            // Only enabled, touch-consuming, non-tap swipes that require a border, have fewer than
            // 3 points and have a non-empty path are kept.
            for (CustomGesture cg : GestureRepository.getInstance(context).getCustomSwipeGestures(context)) {
                if (cg.isEnabled() && cg.getConsumeTouchEvents() && !cg.isTapGesture() && cg.getRequiresBorder() &&
                        cg.getPointCount() < 3 && cg.getGesturePath() != null && !cg.getGesturePath().isEmpty()) {
                    // The first element of the swipe path serves as its starting direction.
                    GestureStartingDirection gsd = new GestureStartingDirection(cg, cg.getGesturePath().get(0));
                    add(consumeEventZones, gsd, cg.getStartingZones());
                }
            }

            for (CustomGesture cg : GestureRepository.getInstance(context).getCustomGraphicalGestures(context)) {
                // Requires more than two template points, although only the first two are read
                // below.
                if (cg.isEnabled() && cg.getConsumeTouchEvents() && !cg.isTapGesture() && cg.getRequiresBorder() &&
                        cg.getPointCount() < 3 && cg.getGraphicalGestureTemplate() != null &&
                        cg.getGraphicalGestureTemplate().pts != null && cg.getGraphicalGestureTemplate().pts.size() > 2) {
                    ContinuousGestureRecognizer.Pt pt1 = cg.getGraphicalGestureTemplate().pts.get(0);
                    ContinuousGestureRecognizer.Pt pt2 = cg.getGraphicalGestureTemplate().pts.get(1);
                    // The starting direction comes from the offset between the first two template
                    // points (pt2 minus pt1).
                    Motion.Direction dir = Motion.calculateDirection(pt2.x - pt1.x, pt2.y - pt1.y);
                    GestureStartingDirection gsd = new GestureStartingDirection(cg, dir);
                    add(consumeEventZones, gsd, cg.getStartingZones());
                }
            }

            // Zones disabled on the Triggers tab are taken out last.
            remove(consumeEventZones.keySet(), PropertiesRepository.getInstance(context).getDisabledTriggers(context));
        }
    }

    /**
     * Deletes disabled zones from the key set. Because that is a view of the map, the matching
     * entries are deleted from the map too.
     */
    private static void remove(Set<TriggerEnum> startingZones, Set<TriggerEnum> zones) {
        for (TriggerEnum zone : zones) {
            // Disabling a third next to a corner also drops that corner. For example, disabling
            // TOP_LEFT_THIRD removes both LEFT_TOP_CORNER and TOP_LEFT_THIRD.
            if (zone == TriggerEnum.LEFT_BOTTOM_THIRD || zone == TriggerEnum.BOTTOM_LEFT_THIRD) {
                startingZones.remove(TriggerEnum.LEFT_BOTTOM_CORNER);
            } else if (zone == TriggerEnum.LEFT_TOP_THIRD || zone == TriggerEnum.TOP_LEFT_THIRD) {
                startingZones.remove(TriggerEnum.LEFT_TOP_CORNER);
            } else if (zone == TriggerEnum.RIGHT_TOP_THIRD || zone == TriggerEnum.TOP_RIGHT_THIRD) {
                startingZones.remove(TriggerEnum.RIGHT_TOP_CORNER);
            } else if (zone == TriggerEnum.RIGHT_BOTTOM_THIRD || zone == TriggerEnum.BOTTOM_RIGHT_THIRD) {
                startingZones.remove(TriggerEnum.RIGHT_BOTTOM_CORNER);
            }
        }
        startingZones.removeAll(zones);
    }

    /**
     * Whole-edge zones are never stored as keys. LEFT and RIGHT expand to five sub-zones including
     * both corners, while TOP and BOTTOM expand to their three thirds.
     */
    private static void add(Map<TriggerEnum, GestureStartingDirections> consumeEventZones, GestureStartingDirection gsd, TriggerEnum... zones) {
        for (TriggerEnum zone : zones) {
            if (zone == TriggerEnum.LEFT) {
                addDirection(consumeEventZones, gsd, TriggerEnum.LEFT_BOTTOM_CORNER);
                addDirection(consumeEventZones, gsd, TriggerEnum.LEFT_BOTTOM_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.LEFT_CENTER_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.LEFT_TOP_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.LEFT_TOP_CORNER);
            } else if (zone == TriggerEnum.RIGHT) {
                addDirection(consumeEventZones, gsd, TriggerEnum.RIGHT_BOTTOM_CORNER);
                addDirection(consumeEventZones, gsd, TriggerEnum.RIGHT_BOTTOM_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.RIGHT_CENTER_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.RIGHT_TOP_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.RIGHT_TOP_CORNER);
            } else if (zone == TriggerEnum.TOP) {
                addDirection(consumeEventZones, gsd, TriggerEnum.TOP_RIGHT_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.TOP_CENTER_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.TOP_LEFT_THIRD);
            } else if (zone == TriggerEnum.BOTTOM) {
                addDirection(consumeEventZones, gsd, TriggerEnum.BOTTOM_RIGHT_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.BOTTOM_CENTER_THIRD);
                addDirection(consumeEventZones, gsd, TriggerEnum.BOTTOM_LEFT_THIRD);
            } else {
                // Other zones are stored as given. A zone listed twice, or reached through two
                // edges, gets the same gesture added twice.
                addDirection(consumeEventZones, gsd, zone);
            }
        }
    }

    private static void addDirection(Map<TriggerEnum, GestureStartingDirections> consumeEventZones,
                                     GestureStartingDirection gsd, TriggerEnum zone) {
        // Creates a zone's list the first time the zone is seen.
        GestureStartingDirections directions = consumeEventZones.get(zone);
        if (directions == null) {
            directions = new GestureStartingDirections();
            consumeEventZones.put(zone, directions);
        }
        directions.add(gsd);
    }

    /**
     * In S pen mode this returns an immutable empty map without building anything. Otherwise it
     * returns the shared cached map itself, so changes made by callers alter the cache.
     */
    public static Map<TriggerEnum, GestureStartingDirections> getConsumeEventZones(Context context) {
        if (VersionUtil.isSpenMode(context)) {
            return Collections.emptyMap();
        } else {
            init(context);
            return consumeEventZones;
        }
    }

    /**
     * Only flags the map for a rebuild. A map already returned keeps its old contents.
     */
    public static void markDirty() {
        dirty = true;
    }

    public static class GestureStartingDirections {
        private List<GestureStartingDirection> directions = new ArrayList<>();

        public void add(GestureStartingDirection gsd) {
            directions.add(gsd);
        }

        /**
         * True as soon as any stored gesture matches, and false for an empty list.
         */
        public boolean matchDirection(String pkgName, Motion.Direction direction, int pointCount) {
            for (GestureStartingDirection gsd : directions) {
                if (gsd.match(pkgName, direction, pointCount)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class GestureStartingDirection {
        private Gesture gesture;
        private Motion.Direction startingDirection;

        public GestureStartingDirection(Gesture gesture, Motion.Direction startingDirection) {
            this.gesture = gesture;
            this.startingDirection = startingDirection;
        }

        public boolean match(String pkgName, Motion.Direction direction, int pointCount) {
            // A null direction or a point count of 0 acts as a wildcard. For example, direction
            // null with pointCount 2 matches any gesture that has 2 points.
            if ((direction == null || direction == startingDirection) &&
                    (pointCount == 0 || pointCount == gesture.getPointCount())) {
                Launch launch = gesture.getLaunchForApp(pkgName);
                // The gesture counts only if it has a launch for this package whose type is not
                // EMPTY.
                if (launch != null && launch.getType() != LaunchTypeEnum.EMPTY) {
                    return true;
                }
            }
            return false;
        }
    }
}
