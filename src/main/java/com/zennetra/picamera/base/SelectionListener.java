/*
 * Reports the new selection count, and whether the change only removed items.
 */
package com.zennetra.picamera.base;

public interface SelectionListener {
    void onSelectionChanged(int selectionCount, boolean onlyRemoved);
}
