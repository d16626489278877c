// Stand-in for Tencent TRTC's cloud (video-call rooms). No TRTC server is reachable here: a room
// entered with a complete TRTCParams stays empty (no remote user ever enters); incomplete params
// are reported through onError as TRTC does (-3316, invalid parameter). Events come on the main thread.
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private TXCloudVideoView localView;
    private boolean localAudio;
    private boolean localAudioMuted;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.exitRoom();
            instance.listener = null;
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * These four settings are ignored in this stub, while the SDK applies them to encoding,
     * rotation, gravity sensing and network QoS.
     */
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localView = view;
        deviceManager.switchCamera(frontCamera);
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        if (params == null || params.sdkAppId == 0 || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty()
                || params.strRoomId == null || params.strRoomId.isEmpty()) {
            main.post(() -> {
                if (listener != null) {
                    listener.onError(-3316, "invalid enter-room parameters", new Bundle());
                }
            });
            return;
        }
        // In this stub no onEnterRoom event follows a valid entry, and exitRoom sends no
        // onExitRoom, while the SDK reports both through the listener.
        room = params;
    }

    public void exitRoom() {
        room = null;
        remoteViews.clear();
        stopLocalPreview();
        stopLocalAudio();
    }
}
