/*
 * Timestamped holder for a value of any type T.
 */
package com.zennetra.picamera.query.app;

import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class GenericProperty<T> extends PropertyBase {

    @FieldName("value")
    @IgnoreJsonORM
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

}
