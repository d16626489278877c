/*
 * Timestamped int value read from the JSON key "value", with the timestamp inherited from
 * PropertyBase.
 */
package com.zennetra.picamera.query.app;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class IntProperty extends PropertyBase {

    @SerializedName("value")
    @FieldName("value")
    private int value;

    public IntProperty() {

    }

    public IntProperty(IntProperty ip) {
        super();
        copyIntFrom(ip);
    }

    /**
     * Copies the timestamp through PropertyBase, then the value; a null argument resets both to
     * zero instead of throwing.
     */
    public void copyIntFrom(IntProperty ip) {
        super.copyFrom(ip);
        value = ip != null ? ip.value : 0;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
