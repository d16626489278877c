/*
 * Holds one PTZ position: an index plus x and y coordinates, read from the JSON keys "x" and "y"
 * into positionX and positionY.
 */
package com.zennetra.picamera.query;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class PtzLocation {

    @TargetJsonORM
    private int index;

    @SerializedName("x")
    private int positionX;

    @SerializedName("y")
    private int positionY;

    public int getIndex() {
        return index;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    @Override
    public String toString() {
        // Prints the index under the label idx.
        return "PTZLocation{" +
                "idx=" + index +
                ", x=" + positionX +
                ", y=" + positionY +
                '}';
    }
}
