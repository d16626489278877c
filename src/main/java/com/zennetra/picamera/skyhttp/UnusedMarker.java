/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennetra.picamera.skyhttp;

public class UnusedMarker {
}
