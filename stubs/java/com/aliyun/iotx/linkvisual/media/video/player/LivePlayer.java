// Stand-in for the LinkVisual media SDK's live player (see lvdo): a camera's live stream by iotId.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.video.HardwareDecoderable;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.StreamConnectType;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoQualityListener;
import com.aliyun.iotx.linkvisual.media.video.lvdo;

import standin.iot.IotCloud;

public class LivePlayer extends lvdo implements HardwareDecoderable {
    public LivePlayer(Context context) {
    }

    /** A stream source error (code 6) while the camera is offline on the platform. */
    @Override
    protected PlayerException checkSource() {
        PlayerException e = checkDevice(iotId);
        return e == null && IotCloud.get().device(iotId).status != 1 ? new PlayerException(6, 0, "device offline: " + iotId) : e;
    }

    public void setDecoderStrategy(DecoderStrategy strategy) {
    }

    public void setBufferedFrameCount(int count) {
    }

    public void setOnVideoQualityListener(OnVideoQualityListener listener) {
    }

    public StreamConnectType getStreamConnectType() {
        return StreamConnectType.RELAY;
    }
}
