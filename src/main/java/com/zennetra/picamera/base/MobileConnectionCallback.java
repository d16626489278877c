/*
 * Extends the linksdk mobile connect listener with an isConnected query.
 */
package com.zennetra.picamera.base;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;

public interface MobileConnectionCallback extends IMobileConnectListener {
    boolean isConnected();
}
