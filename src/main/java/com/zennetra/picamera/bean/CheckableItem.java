/*
 * Lets an item report a label and read or set a checked flag.
 */
package com.zennetra.picamera.bean;

public interface CheckableItem {

    boolean isChecked();

    String getLabel();

    void setChecked(boolean checked);
}
