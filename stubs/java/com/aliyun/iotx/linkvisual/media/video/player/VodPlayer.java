// Stand-in for the LinkVisual media SDK's playback player (see lvdo): a camera's recording
// between two times, which plays for that long and then completes.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.lvdo;

public class VodPlayer extends lvdo {

    public VodPlayer() {
    }

    public VodPlayer(Context context) {
    }

    public void setDataSourceByIPCRecordTime(String iotId, int beginTimeInS, int endTimeInS, boolean encrypted,
                                             int streamType, long seekToPositionMs) {
        sourceChanged(seekToPositionMs);
        this.iotId = iotId;
        durationMs = (endTimeInS - (long) beginTimeInS) * 1000L;
    }

    @Override
    protected PlayerException checkSource() {
        PlayerException e = checkDevice(iotId);
        if (e == null && durationMs <= 0) {
            e = new PlayerException(SOURCE_ERROR, 2, "end time is not after begin time");
        }
        return e;
    }
}
