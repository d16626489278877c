/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.zennetra.picamera.pvr;

public class EmptyPvrMarker {
}
