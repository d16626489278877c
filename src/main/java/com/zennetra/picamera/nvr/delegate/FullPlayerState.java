/*
 * Drives the enabled, selected and registered state of one player control view from six flags that
 * arrive through listener callbacks. Each callback stores its flag and then recomputes the whole
 * view state in updateViewVisibility. Because of that, the final result depends only on the latest
 * flag values, not on the order the callbacks came in. The constructor does not touch the view, so
 * its state is unchanged until the first callback.
 */
package com.zennetra.picamera.nvr.delegate;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.FocusListener;
import com.zennetra.picamera.delegate.RecordingListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.delegate.ZoomListener;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

public class FullPlayerState implements ZoomListener, ConnectionListener, RecordingListener, StateListener, FocusListener {
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean playerStarted = false;
    private boolean owner = false;
    private boolean showPanel = false;
    private boolean onMakingPanorama = false;
    private boolean portrait = false;
    private View view = null;
    private View parentView = null;

    public FullPlayerState(View parent, View view) {
        this.view = view;
        this.parentView = parent;
    }

    /**
     * Portrait unregisters the view from its parent layout and hides it. Landscape registers it
     * again. A parent that is neither layout type is never registered or unregistered, but enabled
     * and selected are still set.
     */
    private void updateViewVisibility() {
        // 竖屏时隐藏
        if (portrait) {
            // 取消已注册
            if (parentView instanceof BasePlayerLayout) {
                ((BasePlayerLayout) parentView).unregisterControllerView(view);
            } else if (parentView instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) parentView).unregisterControllerView(view);
            }
            view.setVisibility(View.INVISIBLE);
        } else {
            if (parentView instanceof BasePlayerLayout) {
                ((BasePlayerLayout) parentView).registerControllerView(view);
            } else if (parentView instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) parentView).registerControllerView(view);
            }
        }
        // 无权限、无容量、未播放或正在制作全景时禁用
        boolean enable = (owner || hasPrivilege) && hasCapacity && playerStarted && !onMakingPanorama;
        view.setEnabled(enable);
        // 显示控制面板选中
        view.setSelected(showPanel);
    }

    @Override
    public void onNetworkChanged(boolean state) {
        playerStarted = state;
        updateViewVisibility();
    }

    @Override
    public void onNetworkLost() {
        // Same as a network change to false, so the view is disabled until playerStarted is set
        // true again.
        onNetworkChanged(false);
    }

    public void setShowPanel(boolean showPanel) {
        this.showPanel = showPanel;
        updateViewVisibility();
    }

    @Override
    public void onFocusChanged(boolean portrait) {
        this.portrait = portrait;
        updateViewVisibility();
    }

    /**
     * Returns the panorama flag held here, not the view's enabled state.
     */
    @Override
    public boolean isEnabled2() {
        return this.onMakingPanorama;
    }

    @Override
    public void onZoomChanged(boolean hasPrivilege) {
        // The value passed to onZoomChanged is stored as the privilege flag, one of the two ways
        // (with owner) to satisfy the permission part of the enable rule.
        this.hasPrivilege = hasPrivilege;
        updateViewVisibility();
    }

    @Override
    public void setEnabled(boolean state) {
        // True marks panorama making, which disables the view; false lifts only that block.
        this.onMakingPanorama = state;
        updateViewVisibility();
    }

    @Override
    public void onFlashChanged(boolean isOwner) {
        // The flag given to onFlashChanged is stored as owner.
        this.owner = isOwner;
        updateViewVisibility();
    }

    @Override
    public void onRecordingChanged(boolean hasCapacity) {
        // The flag given to onRecordingChanged is stored as capacity, which is required for
        // enabling.
        this.hasCapacity = hasCapacity;
        updateViewVisibility();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + playerStarted +
                ", hasCapacity: " + hasCapacity +
                ", hasPrivilege: " + hasPrivilege +
                ", isOwner: " + owner +
                ", isShowPanel: " + showPanel +
                ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
