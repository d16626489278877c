// Stand-in for the IoT platform SDK's push manager: binds this app's push channel to the
// signed-in account of the platform stand-in (standin.iot.IotCloud).
package com.aliyun.iot.push;

import standin.iot.IotCloud;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile String boundIdentity;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void bindUser() {
        boundIdentity = IotCloud.get().getIdentity();
    }
}
