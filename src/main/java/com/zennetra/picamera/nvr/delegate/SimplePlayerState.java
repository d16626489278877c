/*
 * Manages a control view with no selected state: it is enabled only while playback runs and no
 * panorama is being made. In portrait it is unregistered from its parent layout and hidden. Every
 * callback stores its flag and then recomputes the whole state, so no call order is required.
 */
package com.zennetra.picamera.nvr.delegate;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.FocusListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

public class SimplePlayerState implements ConnectionListener, StateListener, FocusListener {
    private View view = null;
    private View parentView = null;
    private boolean playerStarted = false;
    private boolean onMakingPanorama = false;
    private boolean portrait = false;

    public SimplePlayerState(View parent, View view) {
        this.view = view;
        this.parentView = parent;
    }

    /**
     * Only BasePlayerLayout and NVRFourPlayerLayout parents get register and unregister calls. The
     * hide and enable steps apply whatever the parent is.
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
        // 未播放或正在制作全景时禁用
        boolean enable = playerStarted && !onMakingPanorama;
        view.setEnabled(enable);
    }

    @Override
    public void onNetworkChanged(boolean state) {
        playerStarted = state;
        updateViewVisibility();
    }

    @Override
    public void onNetworkLost() {
        // Same as a network change to false, which disables the view.
        onNetworkChanged(false);
    }

    @Override
    public void onFocusChanged(boolean portrait) {
        this.portrait = portrait;
        updateViewVisibility();
    }

    @Override
    public boolean isEnabled2() {
        // Reports the panorama flag, which setEnabled writes.
        return this.onMakingPanorama;
    }

    @Override
    public void setEnabled(boolean state) {
        this.onMakingPanorama = state;
        updateViewVisibility();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + playerStarted +
                ", isOnMakingPanorama: " + onMakingPanorama +
                ", isPortrait: " + portrait;
    }
}
