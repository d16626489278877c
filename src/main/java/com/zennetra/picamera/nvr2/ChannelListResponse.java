/*
 * Gson model of the channel table reply: a list of entries, each pairing a channel number with a
 * product key and a device name.
 */
package com.zennetra.picamera.nvr2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the NVR's ChannelInfo service: the sub-device bound to each channel.
 */
public class ChannelListResponse {

    /**
     * Stays null when the reply has no ChannelList key, so callers must check it before iterating.
     */
    @SerializedName("ChannelList")
    private List<ChannelInfo> channels;

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    /**
     * One row per channel; a missing ChannelNumber reads as 0 and missing strings as null.
     */
    public static class ChannelInfo {
        @SerializedName("ChannelNumber")
        private int channelNumber;
        @SerializedName("ProductKey")
        private String productKey;
        @SerializedName("DeviceName")
        private String deviceName;

        public int getChannelNumber() {
            return channelNumber;
        }

        public String getProductKey() {
            return productKey;
        }

        public String getDeviceName() {
            return deviceName;
        }
    }
}
