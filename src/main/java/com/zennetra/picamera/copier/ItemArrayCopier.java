/*
 * Copies a GenericProperty that holds a PtzLocation[] into a new array of the same length. set
 * puts it into an existing wrapper, and get puts it into a new one. In both methods the timestamp
 * is copied first, whether or not an array is present.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class ItemArrayCopier implements FieldAccessor {
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        PtzLocation[] destValue;
        GenericProperty tdestObject = (GenericProperty) destObject;
        GenericProperty tsrcObject = (GenericProperty) srcObject;
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        if (tsrcObject.getValue() != null) {
            destValue = new PtzLocation[((PtzLocation[])tsrcObject.getValue()).length];
            // System.arraycopy copies element references, so the new array is separate but its
            // slots point at the same PtzLocation objects. A change made inside one element is
            // visible through both wrappers.
            System.arraycopy(tsrcObject.getValue(), 0, destValue, 0, ((PtzLocation[])tsrcObject.getValue()).length);
            tdestObject.setValue(destValue);
        } else {
            // A null source array clears the destination's value.
            tdestObject.setValue(null);
        }

    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        GenericProperty tsrcObject = (GenericProperty) gFieldValue;
        GenericProperty tdestObject = new GenericProperty<>();
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        PtzLocation[] destValue;
        if (tsrcObject.getValue() != null) {
            //克隆源对象的数据到目标对象中，不能从源对象中复制对象引用
            destValue = new PtzLocation[((PtzLocation[])tsrcObject.getValue()).length];
            // With a zero-length source, the result is an empty array. With a null source, get
            // leaves the new wrapper's value unset.
            System.arraycopy(tsrcObject.getValue(), 0, destValue, 0, ((PtzLocation[])tsrcObject.getValue()).length);
            tdestObject.setValue(destValue);
        }
        return tdestObject;
    }
}
