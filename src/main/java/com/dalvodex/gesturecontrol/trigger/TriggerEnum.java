/*
 * Defines the screen zones a gesture can start from. Each constant carries a label resource key,
 * an icon, a hidden flag, the border it must start on and a fractional range along one axis. match
 * tests a touch point against that zone, and getRequiresBorder tells whether a border is needed at
 * all. isCollision answers whether two zones overlap, using a hand-written table in getCollision
 * that is cached per constant on first use. Only the seven-argument constructor sets the hidden
 * flag, so constants built with the six-argument one stay visible.
 */
package com.dalvodex.gesturecontrol.trigger;

import android.content.Context;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.MessageContainer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each gesture is associated with a trigger. Trigger determine when gesture may be invoked
 */
public enum TriggerEnum implements MessageContainer.MessageKey, MessageContainer.Hideable {

    /**
     * Arguments are the label key, the border flags, the min and max fraction, whether the
     * fraction is taken along the height, then an optional hidden flag and the icon. NONE,
     * HALF_TOP and HALF_BOTTOM use border 0, so they match anywhere within their range on the
     * axis, whatever border is reported.
     */
    NONE(R.string.trigger_none, 0, 0, 1, false, true, R.drawable.zone_none),
    HALF_TOP(R.string.trigger_half_top, 0, 0, 0.5, true, true, R.drawable.zone_top),
    HALF_BOTTOM(R.string.trigger_half_bottom, 0, 0.5, 1, true, true, R.drawable.zone_bottom),
    LEFT(R.string.trigger_left, 4, 0, 1, true, true, R.drawable.zone_left_border),
    /**
     * Corners combine flags, 5 being left plus top. Since match compares the border exactly, a
     * touch reported only as left (4) does not match this corner. The full 0 to 1 range means the
     * position along the edge is ignored.
     */
    LEFT_TOP_CORNER(R.string.trigger_left_top_corner, 5, 0, 1, true, R.drawable.zone_left_top_c),
    LEFT_TOP_THIRD(R.string.trigger_left_top_third, 4, 0, 0.33, true, R.drawable.zone_left_top),
    LEFT_CENTER_THIRD(R.string.trigger_left_center_third, 4, 0.33, 0.66, true, R.drawable.zone_left_center),
    LEFT_BOTTOM_THIRD(R.string.trigger_left_bottom_third, 4, 0.66, 1, true, R.drawable.zone_left_bottom),
    LEFT_BOTTOM_CORNER(R.string.trigger_left_bottom_corner, 6, 0, 1, true, R.drawable.zone_left_bottom_c),
    RIGHT(R.string.trigger_right, 8, 0, 1, true, true, R.drawable.zone_right_border),
    RIGHT_TOP_CORNER(R.string.trigger_right_top_corner, 9, 0, 1, true, R.drawable.zone_right_top_c),
    RIGHT_TOP_THIRD(R.string.trigger_right_top_third, 8, 0, 0.33, true, R.drawable.zone_right_top),
    RIGHT_CENTER_THIRD(R.string.trigger_right_center_third, 8, 0.33, 0.66, true, R.drawable.zone_right_center),
    RIGHT_BOTTOM_THIRD(R.string.trigger_right_bottom_third, 8, 0.66, 1, true, R.drawable.zone_right_bottom),
    RIGHT_BOTTOM_CORNER(R.string.trigger_right_bottom_corner, 10, 0, 1, true, R.drawable.zone_right_bottom_c),
    TOP(R.string.trigger_top, 1, 0, 1, false, true, R.drawable.zone_top_border),
    TOP_LEFT_THIRD(R.string.trigger_top_left_third, 1, 0, 0.33, false, R.drawable.zone_top_left),
    TOP_CENTER_THIRD(R.string.trigger_top_center_third, 1, 0.33, 0.66, false, R.drawable.zone_top_center),
    TOP_RIGHT_THIRD(R.string.trigger_top_right_third, 1, 0.66, 1, false, R.drawable.zone_top_right),
    BOTTOM(R.string.trigger_bottom, 2, 0, 1, false, true, R.drawable.zone_bottom_border),
    BOTTOM_LEFT_THIRD(R.string.trigger_bottom_left_third, 2, 0, 0.33, false, R.drawable.zone_bottom_left),
    BOTTOM_CENTER_THIRD(R.string.trigger_bottom_center_third, 2, 0.33, 0.66, false, R.drawable.zone_bottom_center),
    BOTTOM_RIGHT_THIRD(R.string.trigger_bottom_right_third, 2, 0.66, 1, false, R.drawable.zone_bottom_rigth);

    private int messageKey;
    // border bit flags: 1 top, 2 bottom, 4 left, 8 right; 0 means no border required
    private int borders;
    /**
     * Inclusive bounds of the fraction of width or height. Thirds use 0.33 and 0.66, so a touch
     * exactly on a boundary can match two neighbouring thirds.
     */
    private double min;
    private double max;
    /**
     * Set only by the seven-argument constructor and false otherwise.
     */
    private boolean hidden;
    /**
     * True for the half-screen and left/right zones, which are positioned along the height; top
     * and bottom zones use the width instead.
     */
    private boolean vertical;
    /**
     * Filled lazily by isCollision and null until its first call.
     */
    private Set<TriggerEnum> collisionSet;
    private int icon;

    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical, boolean hidden, int icon) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.hidden = hidden;
        this.vertical = vertical;
        this.icon = icon;
    }

    /**
     * Leaves hidden at its default false, so these zones are shown.
     */
    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical, int icon) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.vertical = vertical;
        this.icon = icon;
    }

    /**
     * Returns the zones that overlap this one. NONE overlaps everything, and each half-screen zone
     * overlaps the edge zones listed in its half. Every list includes the zone itself, so a zone
     * always collides with itself. The default branch returns an empty array.
     */
    private TriggerEnum[] getCollision() {
        TriggerEnum[] collision;
        switch (this) {
            case NONE:
                collision = TriggerEnum.values();
                break;

            case HALF_TOP:
                collision = new TriggerEnum[]{NONE, HALF_TOP, LEFT, LEFT_TOP_CORNER, LEFT_TOP_THIRD, LEFT_CENTER_THIRD,
                        RIGHT, RIGHT_TOP_CORNER, RIGHT_TOP_THIRD, RIGHT_CENTER_THIRD, TOP, TOP_LEFT_THIRD, TOP_CENTER_THIRD,
                        TOP_RIGHT_THIRD};
                break;
            case HALF_BOTTOM:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT, LEFT_CENTER_THIRD, LEFT_BOTTOM_THIRD, LEFT_BOTTOM_CORNER,
                        RIGHT, RIGHT_CENTER_THIRD, RIGHT_BOTTOM_THIRD, RIGHT_BOTTOM_CORNER, BOTTOM, BOTTOM_LEFT_THIRD,
                        BOTTOM_CENTER_THIRD, BOTTOM_RIGHT_THIRD};
                break;

            case LEFT:
                collision = new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, LEFT, LEFT_TOP_THIRD, LEFT_CENTER_THIRD, LEFT_BOTTOM_THIRD};
                break;
            case LEFT_TOP_CORNER:
                collision = new TriggerEnum[]{NONE, HALF_TOP, LEFT_TOP_CORNER};
                break;
            case LEFT_TOP_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_TOP, LEFT, LEFT_TOP_THIRD};
                break;
            case LEFT_CENTER_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, LEFT, LEFT_CENTER_THIRD};
                break;
            case LEFT_BOTTOM_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT, LEFT_BOTTOM_THIRD};
                break;
            case LEFT_BOTTOM_CORNER:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT_BOTTOM_CORNER};
                break;

            case RIGHT:
                collision = new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, RIGHT, RIGHT_TOP_THIRD, RIGHT_CENTER_THIRD, RIGHT_BOTTOM_THIRD};
                break;
            case RIGHT_TOP_CORNER:
                collision = new TriggerEnum[]{NONE, HALF_TOP, RIGHT_TOP_CORNER};
                break;
            case RIGHT_TOP_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_TOP, RIGHT, RIGHT_TOP_THIRD};
                break;
            case RIGHT_CENTER_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, RIGHT, RIGHT_CENTER_THIRD};
                break;
            case RIGHT_BOTTOM_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, RIGHT, RIGHT_BOTTOM_THIRD};
                break;
            case RIGHT_BOTTOM_CORNER:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, RIGHT_BOTTOM_CORNER};
                break;

            case TOP:
                collision = new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_LEFT_THIRD, TOP_CENTER_THIRD, TOP_RIGHT_THIRD};
                break;
            case TOP_LEFT_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_LEFT_THIRD};
                break;
            case TOP_CENTER_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_CENTER_THIRD};
                break;
            case TOP_RIGHT_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_RIGHT_THIRD};
                break;

            case BOTTOM:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_LEFT_THIRD, BOTTOM_CENTER_THIRD, BOTTOM_RIGHT_THIRD};
                break;
            case BOTTOM_LEFT_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM_LEFT_THIRD};
                break;
            case BOTTOM_CENTER_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM_CENTER_THIRD};
                break;
            case BOTTOM_RIGHT_THIRD:
                collision = new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM_RIGHT_THIRD};
                break;
            default:
                collision = new TriggerEnum[0];
                break;
        }

        return collision;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }

    /**
     * Returns true when the touch lies in this zone. A border-free zone ignores border; otherwise
     * border must equal the stored flags exactly. The coordinate on the chosen axis is divided by
     * the screen size. For example, with LEFT_TOP_THIRD and border 4, y = 300 and height = 1000
     * give 0.3, which is inside 0 to 0.33, so it matches; y = 500 gives 0.5 and does not. A zero
     * size yields an infinite or NaN fraction, which fails the range test.
     */
    public boolean match(float x, float y, int border, int width, int height) {
        boolean inZone = false;
        if (borders == 0 || (border == borders)) {
            double sx;
            if (vertical) {
                sx = y / height;
            } else {
                sx = x / width;
            }
            inZone = sx >= min && sx <= max;
        }

        return inZone;
    }

    @Override
    public boolean isHidden(Context context) {
        return hidden;
    }

    /**
     * Only NONE, HALF_TOP and HALF_BOTTOM return false.
     */
    public boolean getRequiresBorder() {
        return this.borders != 0;
    }

    /**
     * Builds the cached set from getCollision on the first call, so later calls are a single hash
     * lookup.
     */
    public boolean isCollision(TriggerEnum trigger) {
        if (collisionSet == null) {
            collisionSet = new HashSet<TriggerEnum>(Arrays.asList(getCollision()));
        }

        return collisionSet.contains(trigger);
    }

    public int getIcon() {
        return icon;
    }
}
