/*
 * Listener interface through which player events arrive: prepared, restart attempts, failures,
 * device offline, network speed, first frame, connecting and property updates, with seeking and
 * refresh requests.
 */
package com.zennetra.picamera.nvr.listener;

/**
 * 播放控制接口
 */
public interface PlayerControl  {
    public void notifyPlayerPrepared();
    public void notifyPlayerOnTryRestart();
    public void refresh();
    public void notifyFailed();
    public void notifyDeviceOffline();
    public void notifyNetworkSpeed(int speed);
    public void seekTo(long time);
    public void notifyPlayerOnFatalError();
    public void notifyVideoReady();
    public void notifyPlayerRenderedFirstFrame();
    public void notifyConnecting();
    public void notifyDevicePropertyValueUpdate();
}
