/*
 * Declares an empty public class that has no declared fields or methods.
 */
package com.zennetra.picamera.httpserver;

public class Placeholder {
}
