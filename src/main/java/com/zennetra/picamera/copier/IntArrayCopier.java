/*
 * Copies a GenericProperty that holds an int[], giving the destination its own array. Later writes
 * to one side's array are therefore not seen through the other.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class IntArrayCopier implements FieldAccessor {

    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        int[] srcValue;
        GenericProperty tdestObject = (GenericProperty) destObject;
        GenericProperty tsrcObject = (GenericProperty) srcObject;
        // The timestamp is copied whether or not a value is present.
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        if (tsrcObject.getValue() != null) {
            // The new array has the source's length, so a zero-length source yields a zero-length
            // copy and arraycopy moves nothing.
            srcValue = new int[((int[])tsrcObject.getValue()).length];
            System.arraycopy(tsrcObject.getValue(), 0, srcValue, 0, ((int[])tsrcObject.getValue()).length);
            tdestObject.setValue(srcValue);
        } else {
            // A null source value clears the destination's array.
            tdestObject.setValue(null);
        }
    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        GenericProperty tsrcObject = (GenericProperty) gFieldValue;
        GenericProperty tdestObject = new GenericProperty<>();
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        // With a null source value, get leaves the new wrapper's value unset rather than creating
        // an empty array.
        if (tsrcObject.getValue() != null) {
            int[] srcValue = new int[((int[])tsrcObject.getValue()).length];
            System.arraycopy(tsrcObject.getValue(), 0, srcValue, 0, ((int[])tsrcObject.getValue()).length);
            tdestObject.setValue(srcValue);
        }
        return tdestObject;
    }
}
