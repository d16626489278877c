/*
 * Mutable pair of a scroll direction and a float offset. The direction is one of the DIRECTION
 * constants and starts as DIRECTION_NONE; the offset starts at 0. setDirection accepts any int
 * without checking it.
 */
package com.zennetra.picamera.pvr.view;

public class ScrollState {

    public final static int DIRECTION_NONE = 0;
    public final static int DIRECTION_LEFT = 1;
    public final static int DIRECTION_RIGHT = 2;

    private int direction = 0;
    private float scrollOffset = 0;

    public int getDirection() {
        return this.direction;
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public String toString() {
        return "direction: " + this.direction + ", scrollOffset: " + this.scrollOffset;
    }
}
