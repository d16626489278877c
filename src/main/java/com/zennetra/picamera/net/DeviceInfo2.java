/*
 * Holds six private string fields with no accessors or behavior.
 */
package com.zennetra.picamera.net;

public class DeviceInfo2 {
    private String name;

    private String value;

    private String description;

    private String unit;

    private String type;

    private String source;
}
