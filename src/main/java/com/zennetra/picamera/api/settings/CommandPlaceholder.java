package com.zennetra.picamera.api.settings;

/**
 * 占位类。
 */
public class CommandPlaceholder {
}
