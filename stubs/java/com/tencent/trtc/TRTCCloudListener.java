// Stand-in for Tencent TRTC's event listener.
package com.tencent.trtc;

import android.os.Bundle;

/**
 * Only four of the SDK's callbacks.
 */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }
}
