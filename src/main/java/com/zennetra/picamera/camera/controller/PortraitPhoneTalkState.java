/*
 * Controls a talk view from listener callbacks. The view is enabled when owner or privilege is
 * set, capacity is present and the player has started, and it is selected whenever the control
 * panel is shown. When the view is a PortraitPhoneTalkLayout, the same enabled value is also
 * pushed to its speaking and phone-call child views. Each setter stores its flag and recomputes,
 * so updates may arrive in any order.
 */
package com.zennetra.picamera.camera.controller;

import android.view.View;

import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.utils.ViewUtils;

/**
 * 播放画面及播放时,是否开启双对讲且有权限
 */
public class PortraitPhoneTalkState implements ZoomListener, ConnectionListener,RecordingListener,StateListener {
    /**
     * Flags start false; the constructor applies nothing, so the view keeps its state until a
     * callback or setShowPanel runs.
     */
    private boolean hasCapacity = false;
    private boolean privilege = false;
    private boolean playerStarted = false; //网络是否已经连接并可以播放媒体文件
    private boolean owner = false;
    private boolean showPanel = false; //播放控制面板是否显示
    private boolean onMakingPanorama = false; //是否在拼接全景
    private View view = null;

    public PortraitPhoneTalkState(View view) {
        this.view = view;
    }

    private void updateState() {
        boolean enabled = (owner || privilege) && hasCapacity && playerStarted;
        view.setEnabled(enabled);
        if(view instanceof PortraitPhoneTalkLayout) {
            ViewUtils.setViewEnabled(((PortraitPhoneTalkLayout) view).getSpeakingView(),enabled);
            ViewUtils.setViewEnabled(((PortraitPhoneTalkLayout) view).getPhoneCallView(),enabled);
        }
        // Selection follows showPanel alone, so a disabled view can still show as selected while
        // the panel is open.
        view.setSelected(showPanel);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        playerStarted = connected;
        updateState();
    }

    @Override
    public void onNetworkLost() {
        onNetworkChanged(false);
    }

    public void setShowPanel(boolean showPanel) {
        this.showPanel = showPanel;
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
        // The panorama flag is kept for isEnabled2 and does not enter the enabled rule.
        onMakingPanorama = isOnPanorama;
        updateState();
    }

    @Override
    public void onFlashChanged(boolean owner) {
        this.owner = owner;
        updateState();
    }

    @Override
    public void onRecordingChanged(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateState();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + playerStarted + ", hasCapacity: " + hasCapacity
                + ", hasPrivilege: " + privilege + ", isOwner: " + owner
                + ", isShowPanel: " + showPanel + ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
