/*
 * Keeps a static, lazily rebuilt set of edge zones whose touch events should be consumed because
 * an enabled gesture starts there. getConsumeEventZones builds the set through init whenever the
 * dirty flag is set. markDirty makes the next call rebuild it. add expands whole-edge zones into
 * their parts, and remove strips the zones the user disabled after all gestures are added, so
 * disabling takes precedence.
 */
package com.dalvodex.gesturecontrol.trigger;

import android.content.Context;

import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TriggerManager {


    /**
     * Shared by all callers and replaced by a new set on each rebuild; it stays null until the
     * first init.
     */
    private static Set<TriggerEnum> consumeEventZones;
    /**
     * Starts true so the first request builds the set.
     */
    private static boolean dirty = true;

    private static void init(Context ctx) {
        // The flag is cleared before building, so repeated calls reuse the set until markDirty is
        // called.
        if (dirty) {
            dirty = false;
            consumeEventZones = new HashSet<TriggerEnum>();

            PropertiesRepository propertiesRepository = PropertiesRepository.getInstance(ctx);

            propertiesRepository.getConsumeEventsPoints().getPoints();

            List<CustomGesture> gestures =  GestureRepository.getInstance(ctx).getDefaultGestures(ctx);
            for (CustomGesture gesture: gestures) {
                // A gesture contributes its starting zones only if it is enabled, is not a tap,
                // starts on a border and has fewer than three points. The same filter applies to
                // each of the three gesture lists.
                if (gesture.isEnabled() && !gesture.isTapGesture() && gesture.getRequiresBorder() && gesture.getPointCount() < 3) {
                    add(consumeEventZones,gesture.getStartingZones());
                }
            }

            List<CustomGesture> customGestures = GestureRepository.getInstance(ctx).
                    getCustomSwipeGestures(ctx);

            for (CustomGesture gesture: customGestures) {
                if (gesture.isEnabled() && !gesture.isTapGesture() && gesture.getRequiresBorder() && gesture.getPointCount() < 3) {
                    add(consumeEventZones,gesture.getStartingZones());
                }
            }

            List<CustomGesture> customGraphicalGestures = GestureRepository.getInstance(ctx).
                    getCustomGraphicalGestures(ctx);

            for (CustomGesture gesture: customGraphicalGestures) {
                // Graphical gestures additionally require that VersionUtil.isSpenMode is false.
                if (!VersionUtil.isSpenMode(ctx) && gesture.isEnabled() && !gesture.isTapGesture() && gesture.getRequiresBorder() && gesture.getPointCount() < 3) {
                    add(consumeEventZones,gesture.getStartingZones());
                }
            }

            // Runs last so that disabled triggers are removed even when an enabled gesture added
            // them.
            remove(consumeEventZones, propertiesRepository.getDisabledTriggers(ctx));

        }
    }


    /**
     * Disabling a third next to a corner also drops that corner; for example, disabling
     * TOP_LEFT_THIRD removes LEFT_TOP_CORNER. Every disabled trigger is then removed itself.
     */
    private static void remove(Set<TriggerEnum> consumeEventZones, Set<TriggerEnum> disabledTriggers) {

        for (TriggerEnum disabledTrigger: disabledTriggers) {
            if (disabledTrigger == TriggerEnum.LEFT_BOTTOM_THIRD || disabledTrigger == TriggerEnum.BOTTOM_LEFT_THIRD) {
                consumeEventZones.remove(TriggerEnum.LEFT_BOTTOM_CORNER);
            } else if (disabledTrigger == TriggerEnum.LEFT_TOP_THIRD || disabledTrigger == TriggerEnum.TOP_LEFT_THIRD) {
                consumeEventZones.remove(TriggerEnum.LEFT_TOP_CORNER);
            } else if (disabledTrigger == TriggerEnum.RIGHT_TOP_THIRD || disabledTrigger == TriggerEnum.TOP_RIGHT_THIRD) {
                consumeEventZones.remove(TriggerEnum.RIGHT_TOP_CORNER);
            } else if (disabledTrigger == TriggerEnum.RIGHT_BOTTOM_THIRD || disabledTrigger == TriggerEnum.BOTTOM_RIGHT_THIRD) {
                consumeEventZones.remove(TriggerEnum.RIGHT_BOTTOM_CORNER);
            }
        }

        consumeEventZones.removeAll(disabledTriggers);
    }

    /**
     * LEFT and RIGHT expand into their three thirds and both corners, while TOP and BOTTOM expand
     * into their three thirds only. The whole-edge constant itself is never added, and any other
     * trigger is added as is.
     */
    private static void add(Set<TriggerEnum> consumeEventZones, TriggerEnum ... triggers) {
        for (TriggerEnum trigger: triggers) {

            if (trigger == TriggerEnum.LEFT) {
                consumeEventZones.add(TriggerEnum.LEFT_BOTTOM_CORNER);
                consumeEventZones.add(TriggerEnum.LEFT_BOTTOM_THIRD);
                consumeEventZones.add(TriggerEnum.LEFT_CENTER_THIRD);
                consumeEventZones.add(TriggerEnum.LEFT_TOP_THIRD);
                consumeEventZones.add(TriggerEnum.LEFT_TOP_CORNER);
            } else if (trigger == TriggerEnum.RIGHT) {
                consumeEventZones.add(TriggerEnum.RIGHT_BOTTOM_CORNER);
                consumeEventZones.add(TriggerEnum.RIGHT_BOTTOM_THIRD);
                consumeEventZones.add(TriggerEnum.RIGHT_CENTER_THIRD);
                consumeEventZones.add(TriggerEnum.RIGHT_TOP_THIRD);
                consumeEventZones.add(TriggerEnum.RIGHT_TOP_CORNER);
            } else if (trigger == TriggerEnum.TOP) {
                consumeEventZones.add(TriggerEnum.TOP_RIGHT_THIRD);
                consumeEventZones.add(TriggerEnum.TOP_CENTER_THIRD);
                consumeEventZones.add(TriggerEnum.TOP_LEFT_THIRD);
            } else if (trigger == TriggerEnum.BOTTOM) {
                consumeEventZones.add(TriggerEnum.BOTTOM_RIGHT_THIRD);
                consumeEventZones.add(TriggerEnum.BOTTOM_CENTER_THIRD);
                consumeEventZones.add(TriggerEnum.BOTTOM_LEFT_THIRD);
            } else {
                consumeEventZones.add(trigger);
            }
        }

    }

    /**
     * In spen mode this returns an empty immutable set without building or touching the cache.
     * Otherwise it returns the cached set itself rather than a copy.
     */
    public static Set<TriggerEnum> getConsumeEventZones(Context ctx) {
        if (VersionUtil.isSpenMode(ctx)) {
            return Collections.emptySet();
        } else {
            init(ctx);
            return consumeEventZones;
        }
    }

    /**
     * Does not rebuild immediately; the next getConsumeEventZones call outside spen mode does.
     */
    public static void markDirty() {
        dirty = true;
    }
}
