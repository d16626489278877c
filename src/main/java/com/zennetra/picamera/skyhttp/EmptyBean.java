/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.zennetra.picamera.skyhttp;

public class EmptyBean {
}
