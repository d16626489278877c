package com.zennetra.picamera.ads;

/**
 * Ad sources the advertiser config can pick: the third-party SDK (admobile) or the vendor's own
 * ads (skyworth).
 */
public enum AdPlatform {
    admobile, skyworth;

    public static boolean matches(AdPlatform platform, String name) {
        return platform != null && platform.name().equalsIgnoreCase(name);
    }
}
