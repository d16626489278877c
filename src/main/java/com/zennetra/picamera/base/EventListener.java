/*
 * Receives a device event by identifier with its device info; isValid reports whether the listener
 * is still usable.
 */
package com.zennetra.picamera.base;

import androidx.annotation.NonNull;

import com.zennetra.picamera.channel.DeviceInfo2;

/**
 * 事件变换
 */
public interface EventListener {
    void onEvent(@NonNull String identifier, @NonNull DeviceInfo2 deviceInfo);

    boolean isValid();
}
