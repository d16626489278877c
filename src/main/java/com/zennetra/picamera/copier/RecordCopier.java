/*
 * Adapts IntProperty to FieldAccessor: set copies through copyIntFrom into the existing
 * destination, and get returns a new IntProperty built from the source.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.IntProperty;

public class RecordCopier implements FieldAccessor {
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        // Both arguments must be IntProperty instances, or the cast throws ClassCastException.
        IntProperty tdestObject = (IntProperty) destObject;
        IntProperty tsrcObject = (IntProperty) srcObject;
        tdestObject.copyIntFrom(tsrcObject);
    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        IntProperty tsrcObject = (IntProperty) gFieldValue;
        return new IntProperty(tsrcObject);
    }
}
