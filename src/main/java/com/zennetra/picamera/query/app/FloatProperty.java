/*
 * Timestamped float value read from the JSON key "value", with the timestamp inherited from
 * PropertyBase.
 */
package com.zennetra.picamera.query.app;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class FloatProperty extends PropertyBase {

    @SerializedName("value")
    @FieldName("value")
    private float value;

    public FloatProperty() {
        super();
    }

    public FloatProperty(FloatProperty fp) {
        super();
        copyFloatFrom(fp);
    }

    /**
     * Copies the timestamp through PropertyBase, then the value; a null argument resets both to
     * zero instead of throwing.
     */
    public void copyFloatFrom(FloatProperty fp) {
        super.copyFrom(fp);
        value = fp != null ? fp.value : 0f;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }


}
