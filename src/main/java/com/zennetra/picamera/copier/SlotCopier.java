/*
 * Adapts LongProperty to FieldAccessor: set copies through copyLongFrom into the existing
 * destination, and get returns a new LongProperty built from the source.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.LongProperty;

public class SlotCopier implements FieldAccessor {

    @Override
    public void set(@NonNull Object destObject, @NonNull Object  srcObject) {
        // Both arguments must be LongProperty instances, or the cast throws ClassCastException.
        LongProperty tdestObject = (LongProperty) destObject;
        LongProperty tsrcObject = (LongProperty) srcObject;
        tdestObject.copyLongFrom(tsrcObject);
    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        LongProperty tsrcObject = (LongProperty) gFieldValue;
        return new LongProperty(tsrcObject);
    }
}
