/*
 * Declares an empty class whose instances hold no state of their own.
 */
package com.zennetra.picamera.skyhttp;

public class EmptyMarker {

}
