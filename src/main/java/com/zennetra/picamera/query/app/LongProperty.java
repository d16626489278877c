/*
 * Timestamped long value read from the JSON key "value", with the timestamp inherited from
 * PropertyBase.
 */
package com.zennetra.picamera.query.app;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class LongProperty extends PropertyBase {

    @SerializedName("value")
    @FieldName("value")
    private long value;

    public LongProperty() {

    }

    public LongProperty(LongProperty lp) {
        copyLongFrom(lp);
    }

    /**
     * Copies the timestamp through PropertyBase, then the value; a null argument resets both to
     * zero instead of throwing.
     */
    public void copyLongFrom(LongProperty lp) {
        super.copyFrom(lp);
        value = lp != null ? lp.value : 0L;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
