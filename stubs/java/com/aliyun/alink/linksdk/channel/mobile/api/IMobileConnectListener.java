// Stand-in for the IoT LinkKit SDK's mobile-channel connection listener.
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
