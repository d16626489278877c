/*
 * Timestamped double value read from the JSON key "value", with the timestamp inherited from
 * PropertyBase.
 */
package com.zennetra.picamera.query.app;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DoubleProperty extends PropertyBase {

    @SerializedName("value")
    @FieldName("value")
    private double value;

    public DoubleProperty() {

    }

    public DoubleProperty(DoubleProperty dp) {
        copyDoubleFrom(dp);
    }

    /**
     * Copies the timestamp through PropertyBase, then the value; a null argument resets both to
     * zero instead of throwing.
     */
    public void copyDoubleFrom(DoubleProperty dp) {
        super.copyFrom(dp);
        value = dp != null ? dp.value : 0.;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
