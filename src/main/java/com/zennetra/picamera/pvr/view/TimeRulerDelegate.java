/*
 * Reports dragging and enabled state and supplies the TimeConverter to use.
 */
package com.zennetra.picamera.pvr.view;

public interface TimeRulerDelegate {
    boolean isDragging();
    boolean isEnabled();
    TimeConverter getTimeConverter();
}
