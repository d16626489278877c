/*
 * Declares an empty public class that holds no state and defines no behaviour.
 */
package com.zennetra.picamera.device.capacity;

public class AbilityPlaceholder {
}
