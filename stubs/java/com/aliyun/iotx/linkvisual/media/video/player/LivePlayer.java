// Stand-in for the LinkVisual media SDK's live player (see lvdo): a camera's live stream by iotId.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.video.HardwareDecoderable;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.StreamConnectType;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoQualityListener;
import com.aliyun.iotx.linkvisual.media.video.lvdo;

public class LivePlayer extends lvdo implements HardwareDecoderable {
    public LivePlayer(Context context) {
    }

    @Override
    protected PlayerException checkSource() {
        return checkDevice(iotId);
    }

    /**
     * Ignored here since nothing is decoded; the SDK's player decodes by this hardware/software
     * strategy.
     */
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
