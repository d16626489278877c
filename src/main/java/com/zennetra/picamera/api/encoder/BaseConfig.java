/*
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
package com.zennetra.picamera.api.encoder;

public abstract class BaseConfig {
}
