/*
 * Marks a Sentinel as checking the Ali SDK channel setup; EnvironmentChecker picks one of these
 * and runs it.
 */
package com.zennetra.picamera.envcheck;

public interface AliChannelSentinel extends Sentinel {}
