/*
 * Maps a size value to a card-size band and gives that band's reserve amount. Each constant covers
 * the half-open range from minSize up to but not including maxSize. findByRange returns the first
 * band that contains the value and falls back to TF_CARD_2G when no band does.
 */
package com.zennetra.picamera.bean;

import java.util.EnumSet;

public enum TfCardType {
    TF_CARD_2G(0L, 3000L, 3000),
    TF_CARD_4G(3000L, 6000L, 3000),
    TF_CARD_8G(6000L, 12000L, 11000),
    TF_CARD_16G(12000L, 24000L, 15000),
    TF_CARD_32G(24000L, 48000L, 15000),
    TF_CARD_64G(48000L, 96000L, 15000),
    TF_CARD_128G(96000L, 192000L, 25000),
    TF_CARD_256G(192000L, 384000L, 35000),
    TF_CARD_512G(384000L, 768000L, 50000),
    TF_CARD_1T(768000L, 1536000L, 50000),
    TF_CARD_2T(1536000L, 2572000L, 50000);

    private long minSize;
    private long maxSize;
    private int reserve;

    TfCardType(long min, long max, int reserve) {
        this.minSize = min;
        this.maxSize = max;
        this.reserve = reserve;
    }


    public static TfCardType findByRange(long val) {
        // EnumSet.allOf iterates in declaration order, so the first matching band is returned; for
        // example, 24000 matches TF_CARD_32G, whose reserve is 15000.
        for (TfCardType e : EnumSet.allOf(TfCardType.class)) {
            if (e.minSize <= val && val < e.maxSize) {
                return e;
            }
        }
        // Negative values and values at or above 2572000 match no band and fall back to this one.
        return TF_CARD_2G;
    }

    public int getReserve() {
        return reserve;
    }
}
