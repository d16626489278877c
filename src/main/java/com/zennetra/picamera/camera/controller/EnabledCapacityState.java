/*
 * Enables and selects a view from five boolean flags fed by listener callbacks, using the same
 * rule as EnabledCapacitySelectedState but without a panorama flag. Each callback stores its flag
 * and calls updateState. Enabled needs owner or privilege plus capacity, network connection and
 * online; selected also needs PTZ operation mode.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.PowerListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.utils.ViewUtils;

public class EnabledCapacityState implements ShutterListener,RecordingListener,ZoomListener,
        PowerListener,ConnectionListener {
    /**
     * Flags start false, and the constructor leaves the view untouched until a callback arrives.
     */
    private boolean owner = false;
    private boolean hasCapacity = false;
    private boolean privilege = false;
    private boolean online = false; //设备是否在线
    private boolean ptzOperationMode = false; //是否在PTZ操作状态
    private boolean networkConnected = false; //网络是否已经连接并可以播放媒体文件
    private View view = null;

    public EnabledCapacityState(View view) {
        this.view = view;
    }

    private void updateState() {
        boolean enabled = (owner || privilege) && hasCapacity
                && networkConnected && online;
        ViewUtils.setViewEnabled(view,enabled);
        // Selection is tied to enabled, so a view that loses any enabling flag is also deselected,
        // even while PTZ mode stays on.
        view.setSelected(enabled && ptzOperationMode);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        networkConnected = connected;
        updateState();
    }

    @Override
    public void onNetworkLost() {
        // Routes through onNetworkChanged, so a lost network and a false connection update the
        // view the same way.
        onNetworkChanged(false);
    }

    @Override
    public void onZoomChanged(boolean privilege) {
        this.privilege = privilege;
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
                + ", isOnline: " + online + ", isOnPtzOperationMode: " + ptzOperationMode;
    }
}
