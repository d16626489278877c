/*
 * Marks a Sentinel as checking the build type; EnvironmentChecker runs one before the channel
 * sentinel.
 */
package com.zennetra.picamera.envcheck;

public interface BuildTypeSentinel extends Sentinel {}
