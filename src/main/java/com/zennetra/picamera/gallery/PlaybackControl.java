package com.zennetra.picamera.gallery;

/**
 * Selection mode of a gallery tab: enter and leave it, query it, tick or untick every item.
 */
public interface PlaybackControl {

    void exitSelection();

    boolean isSelecting();

    void selectAll();

    void enterSelection();

    void deselectAll();
}
