/*
 * Copies a GenericProperty's timestamp and value. A Java String is immutable, so the value
 * reference is shared rather than duplicated.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class StringCopier implements FieldAccessor {

    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        ((GenericProperty) destObject).setTimestamp(((GenericProperty) srcObject).getTimestamp());
        ((GenericProperty) destObject).setValue(((GenericProperty) srcObject).getValue());
    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        GenericProperty tsrcObject = (GenericProperty) gFieldValue;
        GenericProperty tdestObject = new GenericProperty<>();
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        // The String cast makes get throw ClassCastException for a value of any other type, while
        // a null value passes through as null.
        tdestObject.setValue((String)tsrcObject.getValue());
        return tdestObject;
    }
}
