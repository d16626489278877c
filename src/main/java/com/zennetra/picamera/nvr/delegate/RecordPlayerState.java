/*
 * Keeps a record button's state in step with playback, orientation, panorama making and recording.
 * Each callback stores its value and recomputes everything in updateViewVisibility, so the result
 * reflects only the latest values. Selection shows whether recording is active, and enabling needs
 * playback without panorama making.
 */
package com.zennetra.picamera.nvr.delegate;

import android.view.View;

import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.FocusListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

public class RecordPlayerState implements ConnectionListener, StateListener, FocusListener {
    private boolean playerStarted = false;
    private boolean recordState = false;
    private boolean onMakingPanorama = false;
    private boolean portrait = false;
    private View localView = null;
    private View parentView = null;

    public RecordPlayerState(View parent, View localView) {
        this.localView = localView;
        this.parentView = parent;
    }

    /**
     * The view is registered with the parent layout in landscape and unregistered and hidden in
     * portrait. Parents of other types are left untouched, but enabled and selected still apply.
     */
    private void updateViewVisibility() {
        // 竖屏，录像按钮隐藏
        if (portrait) {
            // 取消已注册
            if (parentView instanceof BasePlayerLayout) {
                ((BasePlayerLayout) parentView).unregisterControllerView(localView);
            } else if (parentView instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) parentView).unregisterControllerView(localView);
            }
            localView.setVisibility(View.INVISIBLE);
        } else {
            if (parentView instanceof BasePlayerLayout) {
                ((BasePlayerLayout) parentView).registerControllerView(localView);
            } else if (parentView instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) parentView).registerControllerView(localView);
            }
        }
        // 未播放或正在制作全景时禁用
        boolean enable = playerStarted && !onMakingPanorama;
        localView.setEnabled(enable);
        // 录像状态
        localView.setSelected(recordState);
    }

    @Override
    public void onNetworkChanged(boolean state) {
        playerStarted = state;
        updateViewVisibility();
    }

    @Override
    public void onNetworkLost() {
        // Routed through onNetworkChanged so the disable and recompute happen in one place.
        onNetworkChanged(false);
    }

    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
        updateViewVisibility();
    }

    @Override
    public void onFocusChanged(boolean portrait) {
        this.portrait = portrait;
        updateViewVisibility();
    }

    @Override
    public boolean isEnabled2() {
        // Returns the stored panorama flag, not the view's enabled state.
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
                ", isRecordState: " + recordState +
                ", isOnMakingPanorama: " + onMakingPanorama +
                ", localViewRecordView: " + localView;
    }
}
