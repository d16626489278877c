// Stand-in for Tencent TRTC's device manager (camera side and audio route).
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone, TXAudioRouteEarpiece
    }

    private boolean frontCamera = true;
    private TXAudioRoute route = TXAudioRoute.TXAudioRouteSpeakerphone;

    public int switchCamera(boolean front) {
        frontCamera = front;
        return 0;
    }

    public int setAudioRoute(TXAudioRoute route) {
        this.route = route;
        return 0;
    }
}
