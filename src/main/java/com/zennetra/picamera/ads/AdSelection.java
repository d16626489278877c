package com.zennetra.picamera.ads;

/**
 * One ad source of a position in the advertiser config; the weight is its share when one is
 * picked.
 */
public class AdSelection {
    private String name;
    private String platform;
    private int weight;

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public int getWeight() {
        return weight;
    }
}
