// Stand-in for the IoT LinkKit SDK's panel call options (the channel to use).
package com.aliyun.alink.linksdk.tmp.device.panel.data;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

public class PanelMethodExtraData {
    public final TmpEnum.ChannelStrategy channel;

    public PanelMethodExtraData(TmpEnum.ChannelStrategy channel) {
        this.channel = channel;
    }
}
