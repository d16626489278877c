// Stand-in for the cloud push SDK's init flag.
package com.alibaba.sdk.android.push;

public class PushInitStatus {
    private static final PushInitStatus INSTANCE = new PushInitStatus();
    public volatile boolean isInitPush;

    public static PushInitStatus getInstance() {
        return INSTANCE;
    }
}
