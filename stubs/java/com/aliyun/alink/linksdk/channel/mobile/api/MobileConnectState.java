// Stand-in for the IoT LinkKit SDK's mobile-channel state.
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTED, DISCONNECTED
}
