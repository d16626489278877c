/*
 * Declares an empty public interface with no methods.
 */
package com.zennetra.picamera.device.capacity;

public interface DeviceAbilityListener {
}
