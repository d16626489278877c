/*
 * Copies a DoubleProperty field. set calls copyDoubleFrom on the existing destination, so that
 * instance is kept. get builds a new DoubleProperty from the source through its copy constructor.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.DoubleProperty;

/**
 * 自定义属性拷贝规则
 */
public class NodeCopyAction implements FieldAccessor {

    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        DoubleProperty srcProperty = (DoubleProperty) srcObject;
        DoubleProperty destProperty = (DoubleProperty) destObject;
        destProperty.copyDoubleFrom(srcProperty);
    }

    @Override
    public Object get(@NonNull Object srcObject) {
        DoubleProperty srcProperty = (DoubleProperty) srcObject;
        return new DoubleProperty(srcProperty);
    }
}
