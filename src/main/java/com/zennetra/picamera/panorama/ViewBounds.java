/*
 * Plain holder for a view's width and its four edge positions. Each field starts at 0 and each
 * setter stores its value without checks, so width is not kept consistent with left and right.
 */
package com.zennetra.picamera.panorama;

public class ViewBounds {
    private int width;
    private int top;
    private int left;
    private int bottom;
    private int right;

    public int getWidth() {
        return width;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
