/*
 * Tells a gesture handler whether a horizontal drag may be taken by the zoomed video view. It does
 * this by asking ZoomableTextureView only when the screen is in single-window mode and a view has
 * been set. Both values come in through setters, and the view field is public, so it can also be
 * assigned directly.
 */
package com.zennetra.picamera.nvr;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.view.ZoomableTextureView;

public class TouchDispatchHelper {
    private static final String TAG = "TouchDispatchHelper";
    public ZoomableTextureView zoomableTextureView;
    private boolean isMultiWindow;

    /**
     * In multi-window mode, or with no view, the answer is false no matter what zoom level the
     * view has. In that case the view is not queried at all.
     */
    public boolean canDragLeft() {
        AppLog.debug(TAG, "canDragLeft,isMultiWindow:" + isMultiWindow + ", zoomableTextureView:" + zoomableTextureView);
        if (isMultiWindow || zoomableTextureView == null) {
            return false; // 多窗口或未设置视图时不可拖动
        }
        boolean canDragLeft = zoomableTextureView.canDragLeft();
        AppLog.debug(TAG, "canDragLeft:" + canDragLeft);
        return canDragLeft;
    }

    /**
     * Mirrors canDragLeft under the same multi-window and null-view rules, delegating to the
     * view's canDragRight.
     */
    public boolean canDragRight() {
        AppLog.debug(TAG, "canDragRight,isMultiWindow:" + isMultiWindow + ", zoomableTextureView:" + zoomableTextureView);
        if (isMultiWindow || zoomableTextureView == null) {
            return false; // 多窗口或未设置视图时不可拖动
        }
        boolean canDragRight = zoomableTextureView.canDragRight();
        AppLog.debug(TAG, "canDragRight:" + canDragRight);
        return canDragRight;
    }

    public void setMultiWindow(boolean multiWindow) {
        isMultiWindow = multiWindow;
    }

    public void setZoomableTextureView(ZoomableTextureView zoomableTextureView) {
        this.zoomableTextureView = zoomableTextureView;
    }
}
