/*
 * Reads and writes one field's value on a given object, both arguments non-null.
 */
package com.zennetra.picamera.query.accessor;

import androidx.annotation.NonNull;

public interface FieldAccessor {
    void set(@NonNull final Object obj, @NonNull final Object value);

    Object get(@NonNull final Object obj);
}
