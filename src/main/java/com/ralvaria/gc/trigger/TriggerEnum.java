/*
 * Defines the screen zones where a touch can trigger a gesture, each with a border code, a ratio
 * range along one axis and a flag for whether it hides. match tests a touch point against one
 * zone. The border code is compared for equality with the caller's border value, except for 0,
 * which accepts any border, and -1, which accepts only border 0. isCollision tells whether two
 * zones overlap. It reads a per-constant set that is built on first use from the hand-written
 * lists in getCollision, and NONE collides with every zone.
 */
package com.ralvaria.gc.trigger;

import android.content.Context;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum TriggerEnum implements MessageContainer.MessageKey, MessageContainer.Hideable {

    /**
     * borders 0 lets NONE match any border value, and its horizontal 0.0 to 1.0 range accepts any
     * x from 0 to width inclusive.
     */
    NONE(R.string.trigger_none, 0, 0.0, 1.0, false, true),
    /**
     * borders -1 takes the first branch of match, so MIDDLE matches on border 0 alone, wherever
     * the point is.
     */
    MIDDLE(R.string.trigger_middle, -1, 0.0, 1.0, false, true),

    /**
     * The halves have borders 0, so they match with any border value, and because both bounds are
     * inclusive a y of exactly half the height falls in both halves.
     */
    HALF_TOP(R.string.trigger_half_top, 0, 0.0, 0.5, true, true),
    HALF_BOTTOM(R.string.trigger_half_bottom, 0, 0.5, 1.0, true, true),

    LEFT(R.string.trigger_left, 4, 0.0, 1.0, true, true),

    /**
     * Corner constants span the full 0.0 to 1.0 range, so whether they match depends only on the
     * border code being equal.
     */
    LEFT_TOP_CORNER(R.string.trigger_left_top_corner, 5, 0.0, 1.0, true),
    /**
     * Bounds are inclusive, so a ratio of exactly 0.33 or 0.66 matches two adjacent thirds at
     * once.
     */
    LEFT_TOP_THIRD(R.string.trigger_left_top_third, 4, 0.0, 0.33, true),
    LEFT_CENTER_THIRD(R.string.trigger_left_center_third, 4, 0.33, 0.66, true),
    LEFT_BOTTOM_THIRD(R.string.trigger_left_bottom_third, 4, 0.66, 1.0, true),
    LEFT_BOTTOM_CORNER(R.string.trigger_left_bottom_corner, 6, 0.0, 1.0, true),

    RIGHT(R.string.trigger_right, 8, 0.0, 1.0, true, true),

    RIGHT_TOP_CORNER(R.string.trigger_right_top_corner, 9, 0.0, 1.0, true),
    RIGHT_TOP_THIRD(R.string.trigger_right_top_third, 8, 0.0, 0.33, true),
    RIGHT_CENTER_THIRD(R.string.trigger_right_center_third, 8, 0.33, 0.66, true),
    RIGHT_BOTTOM_THIRD(R.string.trigger_right_bottom_third, 8, 0.66, 1.0, true),
    RIGHT_BOTTOM_CORNER(R.string.trigger_right_bottom_corner, 10, 0.0, 1.0, true),

    TOP(R.string.trigger_top, 1, 0.0, 1.0, false, true),
    /**
     * Top and bottom thirds are horizontal, so match measures x/width for them, not y/height.
     */
    TOP_LEFT_THIRD(R.string.trigger_top_left_third, 1, 0.0, 0.33, false),
    TOP_CENTER_THIRD(R.string.trigger_top_center_third, 1, 0.33, 0.66, false),
    TOP_RIGHT_THIRD(R.string.trigger_top_right_third, 1, 0.66, 1.0, false),

    BOTTOM(R.string.trigger_bottom, 2, 0.0, 1.0, false, true),
    BOTTOM_LEFT_THIRD(R.string.trigger_bottom_left_third, 2, 0.0, 0.33, false),
    BOTTOM_CENTER_THIRD(R.string.trigger_bottom_center_third, 2, 0.33, 0.66, false),
    BOTTOM_RIGHT_THIRD(R.string.trigger_bottom_right_third, 2, 0.66, 1.0, false);

    /**
     * Android string resource id for the zone's label, returned by getMessageKey.
     */
    private int messageKey;
    /**
     * 0 means no border is required (getRequiresBorder is false), -1 is the special case in match,
     * and any other value must equal the border argument of match.
     */
    private int borders;
    private double min;
    private double max;
    /**
     * Left false by the five-argument constructor, so only constants that pass true as the sixth
     * argument report hidden.
     */
    private boolean hidden;
    private boolean vertical;
    /**
     * Built lazily by isCollision from getCollision and then reused, since each enum constant is a
     * single shared instance.
     */
    private Set<TriggerEnum> collisionSet;

    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical, boolean hidden) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.hidden = hidden;
        this.vertical = vertical;
    }

    /**
     * Leaves hidden at Java's default of false.
     */
    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.vertical = vertical;
    }

    /**
     * Returns the zones this constant overlaps. Every list includes NONE and the constant itself,
     * except MIDDLE, which has no case.
     */
    private TriggerEnum[] getCollision() {
        switch (this) {
            // NONE overlaps everything, so it returns the full values array.
            case NONE:
                return TriggerEnum.values();
            case HALF_TOP:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,

                        TriggerEnum.LEFT,
                        TriggerEnum.LEFT_TOP_CORNER,
                        TriggerEnum.LEFT_TOP_THIRD,
                        TriggerEnum.LEFT_CENTER_THIRD,

                        TriggerEnum.RIGHT,
                        TriggerEnum.RIGHT_TOP_CORNER,
                        TriggerEnum.RIGHT_TOP_THIRD,
                        TriggerEnum.RIGHT_CENTER_THIRD,

                        TriggerEnum.TOP,
                        TriggerEnum.TOP_LEFT_THIRD,
                        TriggerEnum.TOP_CENTER_THIRD,
                        TriggerEnum.TOP_RIGHT_THIRD
                };
            case HALF_BOTTOM:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,

                        TriggerEnum.LEFT,
                        TriggerEnum.LEFT_CENTER_THIRD,
                        TriggerEnum.LEFT_BOTTOM_THIRD,
                        TriggerEnum.LEFT_BOTTOM_CORNER,

                        TriggerEnum.RIGHT,
                        TriggerEnum.RIGHT_CENTER_THIRD,
                        TriggerEnum.RIGHT_BOTTOM_THIRD,
                        TriggerEnum.RIGHT_BOTTOM_CORNER,

                        TriggerEnum.BOTTOM,
                        TriggerEnum.BOTTOM_LEFT_THIRD,
                        TriggerEnum.BOTTOM_CENTER_THIRD,
                        TriggerEnum.BOTTOM_RIGHT_THIRD
                };
            case LEFT:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,

                        TriggerEnum.HALF_TOP,
                        TriggerEnum.HALF_BOTTOM,

                        TriggerEnum.LEFT,
                        TriggerEnum.LEFT_TOP_THIRD,
                        TriggerEnum.LEFT_CENTER_THIRD,
                        TriggerEnum.LEFT_BOTTOM_THIRD,
                };
            case LEFT_TOP_CORNER:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.LEFT_TOP_CORNER
                };
            case LEFT_TOP_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.LEFT,
                        TriggerEnum.LEFT_TOP_THIRD,
                };
            case LEFT_CENTER_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.LEFT,
                        TriggerEnum.LEFT_CENTER_THIRD,
                };
            case LEFT_BOTTOM_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.LEFT,
                        TriggerEnum.LEFT_BOTTOM_THIRD,
                };
            case LEFT_BOTTOM_CORNER:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.LEFT_BOTTOM_CORNER,
                };
            case RIGHT:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.RIGHT,
                        TriggerEnum.RIGHT_TOP_THIRD,
                        TriggerEnum.RIGHT_CENTER_THIRD,
                        TriggerEnum.RIGHT_BOTTOM_THIRD,
                };
            case RIGHT_TOP_CORNER:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.RIGHT_TOP_CORNER,
                };
            case RIGHT_TOP_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,

                        TriggerEnum.RIGHT,
                        TriggerEnum.RIGHT_TOP_THIRD,
                };
            case RIGHT_CENTER_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.RIGHT,
                        TriggerEnum.RIGHT_CENTER_THIRD,
                };
            case RIGHT_BOTTOM_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.RIGHT,
                        TriggerEnum.RIGHT_BOTTOM_THIRD,
                };
            case RIGHT_BOTTOM_CORNER:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.RIGHT_BOTTOM_CORNER,
                };
            case TOP:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.TOP,
                        TriggerEnum.TOP_LEFT_THIRD,
                        TriggerEnum.TOP_CENTER_THIRD,
                        TriggerEnum.TOP_RIGHT_THIRD,
                };
            case TOP_LEFT_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.TOP,
                        TriggerEnum.TOP_LEFT_THIRD,
                };
            case TOP_CENTER_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.TOP,
                        TriggerEnum.TOP_CENTER_THIRD,
                };
            case TOP_RIGHT_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_TOP,
                        TriggerEnum.TOP,
                        TriggerEnum.TOP_RIGHT_THIRD,
                };
            case BOTTOM:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.BOTTOM,
                        TriggerEnum.BOTTOM_LEFT_THIRD,
                        TriggerEnum.BOTTOM_CENTER_THIRD,
                        TriggerEnum.BOTTOM_RIGHT_THIRD,
                };
            case BOTTOM_LEFT_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.BOTTOM_LEFT_THIRD,
                };
            case BOTTOM_CENTER_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.BOTTOM_CENTER_THIRD,
                };
            case BOTTOM_RIGHT_THIRD:
                return new TriggerEnum[]{
                        TriggerEnum.NONE,
                        TriggerEnum.HALF_BOTTOM,
                        TriggerEnum.BOTTOM_RIGHT_THIRD,
                };
        }
        // Reached for MIDDLE, which gets an empty list and so collides with nothing, not even
        // itself. A constant added without a case would behave the same way.
        return new TriggerEnum[0];
    }

    public int getMessageKey() {
        return messageKey;
    }

    /**
     * Tests a touch at (x, y) against this zone for the given border value and screen size. For
     * example, LEFT_CENTER_THIRD (borders 4, vertical, 0.33 to 0.66) with y=900, border=4 and
     * height=1920 gives a ratio of 0.46875, so it returns true.
     */
    public boolean match(float x, float y, int border, int width, int height) {
        if (borders == -1 && border == 0) {
            return true;
        }
        else if (borders == 0 || border == borders) {
            double ratio;
            if (vertical) {
                // The division is done in float because y is a float. A height of 0 yields an
                // infinite or NaN ratio, both of which fail the range test, so the result is
                // false.
                ratio = y / height;
            } else {
                ratio = x / width;
            }
            return ratio >= min && ratio <= max;
        } else {
            return false;
        }
    }

    /**
     * The context is ignored, and the answer is fixed per constant.
     */
    public boolean isHidden(Context context) {
        return hidden;
    }

    /**
     * True for MIDDLE as well, since -1 is not 0.
     */
    public boolean getRequiresBorder() {
        return borders != 0;
    }

    public boolean isCollision(TriggerEnum trigger) {
        // The first call for each constant builds the HashSet, and later calls only do lookups. A
        // null trigger is never contained.
        if (collisionSet == null) {
            collisionSet = new HashSet<>(Arrays.asList(getCollision()));
        }
        return collisionSet.contains(trigger);
    }
}
