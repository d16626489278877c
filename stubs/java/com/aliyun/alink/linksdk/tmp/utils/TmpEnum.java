// Stand-in for the IoT LinkKit SDK's TmpEnum (channel choice for panel calls).
package com.aliyun.alink.linksdk.tmp.utils;

public class TmpEnum {
    public enum ChannelStrategy {
        CLOUD_CHANNEL_ONLY
    }
}
