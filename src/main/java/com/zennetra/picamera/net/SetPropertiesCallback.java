/*
 * Reduces the SDK's onComplete to pass or fail: completion calls onSuccess with an empty string,
 * anything else calls onError with -1 and an empty message, and the result object is only logged.
 */
package com.zennetra.picamera.net;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;

public abstract class SetPropertiesCallback implements IPanelCallback {
    private static final String TAG = JsonPanelCallback.class.getSimpleName();

    /**
     * These abstract methods are package-private, so subclasses must live in this package.
     */
    abstract boolean isRequestPending();

    @Override
    public final void onComplete(boolean isComplete, Object o) {
        AppLog.debug(TAG, "getPanelSetPropertiesOnClick getProps(), request complete," + isComplete
                + ", o --> " + DebugUtils.objectToString(o));
        if (isComplete) {
            onSuccess("");
        } else {
            onError(-1, "");
        }
    }

    abstract void onSuccess(String value);

    abstract void onError(int code, String msg);
}
