/*
 * Drives a view's enabled and selected state from boolean flags that arrive through separate
 * listener callbacks. Each callback stores its flag and recomputes the view, so callbacks may come
 * in any order and the latest value of each flag wins. The view is enabled only when owner or
 * privilege holds and capacity, network connection and online are all true. It is selected only
 * when it is also enabled and PTZ operation mode is on.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.PowerListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.utils.ViewUtils;

public class EnabledCapacitySelectedState implements ShutterListener, RecordingListener, ZoomListener,
        StateListener, PowerListener,ConnectionListener {
    /**
     * All flags start false, and the constructor does not apply them, so the view keeps its own
     * state until the first callback.
     */
    private boolean owner = false;
    private boolean hasCapacity = false;
    private boolean privilege = false;
    private boolean online = false; //设备是否在线
    private boolean onMakingPanorama = false; //是否在拼接全景
    private boolean ptzOperationMode = false; //是否在PTZ操作状态
    private boolean networkConnected = false; //网络是否已经连接并可以播放媒体文件
    private View view = null;

    public EnabledCapacitySelectedState(View view) {
        this.view = view;
    }

    /**
     * Example: privilege, hasCapacity, networkConnected and online true with owner false enables
     * the view. Turning ptzOperationMode on then selects it, and a later onNetworkLost clears
     * both.
     */
    private void updateState() {
        boolean enabled = (owner || privilege) && hasCapacity
                && networkConnected && online;
        ViewUtils.setViewEnabled(view,enabled);
        view.setSelected(enabled && ptzOperationMode);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        networkConnected = connected;
        updateState();
    }

    @Override
    public void onNetworkLost() {
        networkConnected = false;
        updateState();
    }

    @Override
    public boolean isEnabled2() {
        return onMakingPanorama;
    }

    @Override
    public void onZoomChanged(boolean privilege) {
        this.privilege = privilege;
        updateState();
    }

    @Override
    public void setEnabled(boolean isOnPanorama) { //对应切换全景拼接状态
        onMakingPanorama = isOnPanorama;
        updateState();
    }

    @Override
    public void onFlashChanged(boolean owner) {
        this.owner = owner;
        updateState();
    }

    @Override
    public void onPowerChanged(boolean isOnPtzOperationMode) {
        ptzOperationMode = isOnPtzOperationMode;
        updateState();
    }

    @Override
    public void onRecordingChanged(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateState();
    }

    @Override
    public void onShutterChanged(boolean isOnline) {
        online = isOnline;
        updateState();
    }

    @Override
    public String toString() {
        return "isOwner: " + owner + ", hasCapacity: " + hasCapacity + ", hasPrivilege: " + privilege
                + ", isOnline: " + online + ", isOnMakingPanorama: " + onMakingPanorama
                + ", isOnPtzOperationMode: " + ptzOperationMode;
    }
}
