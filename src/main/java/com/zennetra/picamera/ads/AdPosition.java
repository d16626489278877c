package com.zennetra.picamera.ads;

/**
 * Places in the app that show an ad; the value is the position name the advertiser config and the
 * shown-count cache use.
 */
public enum AdPosition {
    SPLASH("splash");

    private final String value;

    AdPosition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
