// Stand-in for the LinkVisual media SDK's talk-back to a camera. No microphone is read here:
// start() opens the talk to a device the platform stand-in (standin.iot.IotCloud) knows (talk
// ready, recording started) and reports an error for one it doesn't or whose camera is offline
// (a failed stream connection, code 3), as the players do; stop() ends the recording.
// Callbacks come on the main thread.
package com.aliyun.iotx.linkvisual.media.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;

import standin.iot.IotCloud;

public class LiveIntercomV2 {
    public enum LiveIntercomMode {
        SingleTalk
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String iotId;
    private LiveIntercomV2Listener listener;
    private boolean talking;
    private boolean mute;

    public LiveIntercomV2(Context context, String iotId, LiveIntercomMode mode, AudioParams params) {
        this.iotId = iotId;
    }

    public void setLiveIntercomV2Listener(LiveIntercomV2Listener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void start() {
        main.post(() -> {
            LiveIntercomV2Listener l = listener;
            if (talking || l == null) {
                return;
            }
            if (iotId == null || IotCloud.get().device(iotId) == null) {
                l.onError(new LiveIntercomException(1, "device not found: " + iotId));
                return;
            }
            if (IotCloud.get().device(iotId).status != 1) {
                l.onError(new LiveIntercomException(3, "device offline: " + iotId));
                return;
            }
            talking = true;
            l.onTalkReady();
            l.onRecordStart();
        });
    }

    public void stop() {
        main.post(() -> {
            if (!talking) {
                return;
            }
            talking = false;
            if (listener != null) {
                listener.onRecordEnd();
            }
        });
    }

    public void release() {
        stop();
        main.post(() -> listener = null);
    }
}
