// Stand-in for the LinkVisual media SDK's cloud-recording player (see lvdo): a recording file the
// platform stand-in (standin.iot.IotCloud) holds for the device plays for its length; a file it
// doesn't hold is a source error.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.lvdo;

import standin.iot.IotCloud;

public class HlsPlayer extends lvdo {
    private String fileName;

    public HlsPlayer(Context context) {
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName, long seekToPositionMs) {
        sourceChanged(seekToPositionMs);
        this.iotId = iotId;
        this.fileName = fileName;
    }

    @Override
    protected PlayerException checkSource() {
        PlayerException e = checkDevice(iotId);
        if (e != null) {
            return e;
        }
        Long length = IotCloud.get().recordFileLength(iotId, fileName);
        if (length == null) {
            return new PlayerException(SOURCE_ERROR, 3, "record file not found: " + fileName);
        }
        durationMs = length;
        return null;
    }
}
