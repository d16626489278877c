/*
 * Declares how a time maps to a ruler position and to a level from LEVEL_0 to LEVEL_3.
 */
package com.zennetra.picamera.pvr.view;

public interface TimeConverter {
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    int getLevelAt(long time);
    long toPosition(long time);

    long getMinTime();
}
