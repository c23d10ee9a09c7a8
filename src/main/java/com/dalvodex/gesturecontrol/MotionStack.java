/*
 * Records a finger's path as Motion points in a preallocated pool of MAX + 10 = 90 objects. The
 * pool is reused across gestures, since clear() only resets the size and flags. Points pushed with
 * a direction are simplified as they arrive: a point lying between two similar directions is
 * dropped, and equal neighbours merge. The stack also keeps the raw last coordinates, a separate
 * test point, an up flag and border bits.
 */
package com.dalvodex.gesturecontrol;

import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

import java.util.Arrays;

public class MotionStack {
    public static int MAX = 80;

    /**
     * The push methods write without a bound check, so callers keep size under 90.
     */
    private Motion pool[] = new Motion[MAX + 10];

    private int size = 0;



    private boolean actionUp;// true: 当为true, 为手指从手机上离开


    private int borders;

    private Motion lastMotion = null;// lastMotion: 最后一次事件对应的坐标
    private boolean lastMotionSet;
    private Motion lastTest = null;



    public MotionStack() {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new Motion();
        }
        lastMotion = new Motion();
        lastMotionSet = false;
        lastTest = new Motion();
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Stores the caller's object in the slot, so later push(x, y) calls landing on that slot
     * overwrite its fields.
     */
    public void push(Motion m) {
        pool[size] = m;
        size++;
    }

    public Motion firstElement() {
        return pool[0];
    }

    public Motion peek() {
        return pool[size-1];
    }

    public void clear() {
        size = 0;
        lastMotionSet = false;
        actionUp = false;
    }

    public void setBorders(int b) {
        this.borders = b;
    }

    public int getBorders() {
        return borders;
    }

    public void push(float x, float y) {


        Motion m = pool[size];
        m.setX(x);
        m.setY(y);
        m.setDirection(null);
        this.size++;

    }


    public void push(float x, float y, Motion.Direction direction) {
        // Example: with directions R then UR on top, pushing R drops UR, then finds R on top and
        // drops that too, so the new point replaces both. This needs the top two points to carry
        // directions.
        if(size>=3
                && direction.isSimilarDirection(pool[size-1].getDirection())
                && pool[size-1].getDirection().isSimilarDirection(pool[size-2].getDirection())) {
            //pool[size-1] 处于 direction与 pool[size-2] 之间
            size--;
            if( pool[size-1].getDirection() == direction){
                //pool[size-1]为合并后的点
                size--;
            }
        }

        Motion m = pool[size];
        m.setX(x);
        m.setY(y);
        m.setDirection(direction);
        size++;
    }


    public void updateLastDirection(Motion.Direction direction) {
        // If the new direction equals the one below the top, the top is folded into it: the stack
        // shrinks by one and that point takes the top's coordinates. Requires a non-empty stack.
        if(size>1 && direction == pool[size - 2].getDirection()) {
            size--;
            //更新动作
            pool[size-1].setX(pool[size].getX());
            pool[size-1].setY(pool[size].getY());
        }else {
            pool[size-1].setDirection(direction);
        }


    }

    /**
     * 记录最后一次事件对应的实际坐标
     */
    public void setLastMotion(float x, float y) {
        lastMotion.setX(x);
        lastMotion.setY(y);
        lastMotionSet=true;
    }

    public boolean isBorder() {
        return borders != 0;
    }

    public Motion get(int i) {
        return pool[i];
    }

    public Motion getLastMotion() {
        return lastMotionSet ? lastMotion : null;
    }

    @Override
    public String toString() {

        return "MotionStack [size=" + size + ", pool="
                + Arrays.toString(Arrays.copyOf(pool,size)) + ", borders="
                + borders + "]";
    }

    public void setActionUp(boolean actionUp) {
        this.actionUp = actionUp;
    }

    /**
     * 判断是否有手指从屏幕上离开
     */
    public boolean isActionUp() {
        return actionUp;
    }

    public Motion getLastTest() {
        return lastTest;
    }

    public void setLastTest(float x, float y) {
        lastTest.setX(x);
        lastTest.setY(y);
    }


    public boolean hitTrigger(TriggerEnum trigger, int borders, int displayWidth, int displayHeight) {
        // Only the first point is tested, against the borders passed in rather than this stack's
        // own.
        return size > 0 && trigger.match(pool[0].getX(), pool[0].getY(), borders, displayWidth, displayHeight);
    }

    public float getLastDx() {
        return size > 1 ? pool[size-1].getX() - pool[size-2].getX()  : 0;
    }

    public float getLastDy() {
        return size > 1 ? pool[size-1].getY() - pool[size-2].getY()  : 0;
    }



}
