/*
 * Tests a string value and returns true when it matches.
 */
package com.zennetra.picamera.base;

public interface StringPredicate {
    boolean apply(String value);
}
