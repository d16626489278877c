/*
 * Copies a FloatProperty field. set delegates to copyFloatFrom on the existing destination. get
 * returns a new FloatProperty built from the source by its copy constructor.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.FloatProperty;

public class CopyableItemCopyAction implements FieldAccessor {

    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        FloatProperty srcProperty = (FloatProperty) srcObject;
        FloatProperty destProperty = (FloatProperty) destObject;

        destProperty.copyFloatFrom(srcProperty);
    }

    @Override
    public Object get(@NonNull Object srcObject) {
        FloatProperty srcProperty = (FloatProperty) srcObject;

        return new FloatProperty(srcProperty);
    }
}
