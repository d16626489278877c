/*
 * Copies a GenericProperty that holds a TimePeriod array. set refreshes an existing destination
 * property and get builds a new one. Both copy the timestamp and hand over a newly allocated
 * array, but the TimePeriod elements in it are the same references as in the source.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

/**
 * 自定义属性拷贝规则
 */
public class ArrayCopyAction implements FieldAccessor {

    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<TimePeriod[]> srcProperty = (GenericProperty<TimePeriod[]>) srcObject;
        GenericProperty<TimePeriod[]> destProperty = (GenericProperty<TimePeriod[]>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            // For a source array of length 3, this makes a new length-3 array holding the same
            // three TimePeriod objects; an empty array still yields a new empty array.
            TimePeriod[] newArray = new TimePeriod[srcProperty.getValue().length];
            System.arraycopy(srcProperty.getValue(), 0, newArray, 0, srcProperty.getValue().length);
            destProperty.setValue(newArray);
        } else destProperty.setValue(null);
    }

    /**
     * Unlike set, a null source value leaves the new property's value at whatever a fresh
     * GenericProperty starts with.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<TimePeriod[]> srcProperty = (GenericProperty<TimePeriod[]>) srcObject;

        GenericProperty<TimePeriod[]> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            TimePeriod[] newArray = new TimePeriod[srcProperty.getValue().length];
            System.arraycopy(srcProperty.getValue(), 0, newArray, 0, srcProperty.getValue().length);
            newProperty.setValue(newArray);
        }
        return newProperty;
    }
}
