/*
 * Receives a property change for a device, keyed by iotId and identifier, together with its thing
 * info. oldValue may be null but newValue may not, and isValid reports whether the listener is
 * still usable.
 */
package com.zennetra.picamera.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.channel.ThingInfo;

/**
 * 数据变换
 */
public interface ValueChangeListener<T> {
    void onValueChanged(@NonNull String iotId, @NonNull String identifier, @NonNull ThingInfo thingInfo,
            @Nullable T oldValue, @NonNull T newValue);

    boolean isValid();
}
