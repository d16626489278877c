/*
 * Sends zoom-in, zoom-out and stop commands to a camera as the on-screen scale of a
 * ZoomableTextureView changes, or when the zoom buttons are pressed. Commands go through a
 * ZoomHandler on its own HandlerThread, created in the constructor and ended by release. zoom
 * compares each new scale with the previous one to choose a direction, and uses isScaleStable to
 * decide when to stop. zoomStopped keeps back-to-back stopZoom calls from sending more than one
 * stop until a zoom starts again.
 */
package com.zennetra.picamera.nvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.device.CommonIpcDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.ZoomButton;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ZoomController implements ZoomButton.OnZoomClickListener {

    private static final String TAG = "ZoomController";
    private final static int MSG_ZOOM_BASE = 30000;
    private static final int MSG_ZOOM_IN = MSG_ZOOM_BASE + 1;
    private static final int MSG_ZOOM_OUT = MSG_ZOOM_BASE + 2;
    private static final int MSG_ZOOM_STOP = MSG_ZOOM_BASE + 3;
    private CommonIpcDevice iotDevice;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Scale from the previous zoom call; the first call only records it.
     */
    private BigDecimal lastScale;
    /**
     * Tolerance for treating two scales as equal and for testing the min and max limits.
     */
    private BigDecimal epsilon = new BigDecimal("0.00005");
    /**
     * Sign of the last detected change: positive for zooming in, negative for zooming out.
     */
    private int zoomDirection;
    private boolean zoomStopped;
    /**
     * Reference for the stability test; it moves only when a new scale differs from it by epsilon
     * or more.
     */
    private BigDecimal stableScale;

    public ZoomController() {
        initHandler();
    }

    private void initHandler() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("zoom-doubling-control");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new ZoomHandler(handlerThread.getLooper());
        }
    }

    /**
     * The first call stores the scale and reports unstable. With stableScale 1.5, a scale of
     * 1.50003 differs by 0.00003, which is below epsilon, so it is stable unless at a limit. A
     * scale of 1.6 differs by 0.1, becomes the new reference and reports unstable. At the min or
     * max scale this never reports stable.
     */
    private boolean isScaleStable(float scale, float minScale, float maxScale) {
        BigDecimal scaleVal = new BigDecimal(scale);
        if (stableScale == null) {
            stableScale = scaleVal;
            return false;
        }
        boolean scaleStable = scaleVal.subtract(stableScale).abs().compareTo(epsilon) < 0;
        if (!scaleStable) {
            stableScale = scaleVal;
        }
        boolean atTheTopOrBottom = isAtScaleLimit(scale, minScale, maxScale);
        return scaleStable && !atTheTopOrBottom;
    }

    private boolean isAtScaleLimit(float scale, float minScale, float maxScale) {
        BigDecimal scaleVal = new BigDecimal(scale);
        // A scale within epsilon of minScale, or within epsilon of maxScale, counts as at a limit;
        // with min 1.0, a scale of 1.00004 is at the limit.
        boolean atTheTop = scaleVal.subtract(epsilon).compareTo(new BigDecimal(minScale)) <= 0;
        boolean atTheBottom = scaleVal.add(epsilon).compareTo(new BigDecimal(maxScale)) >= 0;
        return atTheTop || atTheBottom;
    }

    private int compareScale(float scale, float minScale, float maxScale) {
        if (lastScale == null) {
            AppLog.warn(TAG, "direction: should not run into here.");
            return 0;
        }
        int compare;
        boolean atTheTopOrBottom = isAtScaleLimit(scale, minScale, maxScale);
        // At a limit, the comparison uses 5 decimals so tiny moves still count. Elsewhere,
        // rounding to 2 decimals ignores jitter: 1.234 and 1.231 both become 1.23 and compare
        // equal.
        if (atTheTopOrBottom) {
            compare = new BigDecimal(scale).setScale(5, RoundingMode.HALF_UP)
                .compareTo(lastScale.setScale(5, RoundingMode.HALF_UP));
        } else {
            compare = new BigDecimal(scale).setScale(2, RoundingMode.HALF_UP)
                .compareTo(lastScale.setScale(2, RoundingMode.HALF_UP));
        }
        // Updated on every call, so the direction is always measured from the immediately previous
        // scale.
        lastScale = new BigDecimal(scale);
        return compare;
    }

    private void startZoomIn() {
        AppLog.debug(TAG, "zoomIn: ");
        zoomStopped = false;
        if (zoomDirection < 1) {
            handler.removeMessages(MSG_ZOOM_STOP);
            handler.sendEmptyMessage(MSG_ZOOM_STOP);
        }
        // Removing first keeps at most one pending zoom-in in the queue.
        handler.removeMessages(MSG_ZOOM_IN);
        handler.sendEmptyMessage(MSG_ZOOM_IN);
    }

    private void startZoomOut() {
        AppLog.debug(TAG, "zoomOut: ");
        zoomStopped = false;
        if (zoomDirection > 0) {
            handler.removeMessages(MSG_ZOOM_STOP);
            handler.sendEmptyMessage(MSG_ZOOM_STOP);
        }
        handler.removeMessages(MSG_ZOOM_OUT);
        handler.sendEmptyMessage(MSG_ZOOM_OUT);
    }

    @Override
    public void onZoomOutPressed() {
        // A button press posts a zoom-out directly, without touching zoomStopped or zoomDirection.
        handler.sendEmptyMessage(MSG_ZOOM_OUT);
    }

    @Override
    public void onZoomReleased() {
        // zoomStopped is cleared first, so a release always queues a stop, even if one was already
        // sent.
        zoomStopped = false;
        stopZoom();
    }

    @Override
    public void onZoomInPressed() {
        handler.sendEmptyMessage(MSG_ZOOM_IN);
    }

    public void release() {
        if (handler != null) {
            // Pending commands are discarded before the thread quits. The handler is then null,
            // and initHandler runs only from the constructor.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    public void setCameraInfo(@NonNull CameraInfo info) {
        if (info == null || !info.isStreamReady()) {
            AppLog.warn(TAG, "cameraInfo is null");
            return;
        }
        AppLog.debug(TAG, "API:" + info.getAliDeviceId() + ", camera:" + info.getDeviceName());
        // The factory's result is cast, so it must be a CommonIpcDevice; any other type throws
        // ClassCastException.
        setIotDevice((CommonIpcDevice) DeviceFactory.createDevice(info));
    }

    public void setIotDevice(CommonIpcDevice iotDevice) {
        this.iotDevice = iotDevice;
    }

    // Drives the device zoom from the scale of the view: stop when stable, otherwise follow its direction.
    public void zoom(ZoomableTextureView view, float scale) {
        if (lastScale == null) {
            lastScale = new BigDecimal(scale);
            return;
        }
        // compareScale runs before isScaleStable, so lastScale is updated even when the outcome is
        // a stop.
        int direction = compareScale(scale, view.getMinScale(), view.getMaxScale());
        // For example, after a first call at 1.00, a call at 1.30 gives direction +1 while the
        // stability reference is first set, so it zooms in. A further call at 1.30 gives direction
        // 0 and a stable scale, so it stops (when not at a limit).
        if (isScaleStable(scale, view.getMinScale(), view.getMaxScale())) {
            stopZoom();
        } else if (direction > 0) {
            zoomDirection = direction;
            startZoomIn();
        } else if (direction < 0) {
            zoomDirection = direction;
            startZoomOut();
        } else {
            AppLog.debug(TAG, "zoom: same scale.");
        }
    }

    public void stopZoom() {
        AppLog.error(TAG, "zoomStop:");
        if (!zoomStopped) {
            zoomStopped = true;
            handler.removeMessages(MSG_ZOOM_STOP);
            handler.sendEmptyMessage(MSG_ZOOM_STOP);
        }
    }

    private class ZoomHandler extends Handler {

        private ZoomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked when each message is handled, so commands handled before setCameraInfo or
            // setIotDevice are dropped rather than sent.
            if (iotDevice == null) {
                AppLog.warn(TAG, "iotDevice is null");
                return;
            }

            // The result is only logged; a failed command is not retried.
            boolean success = true;
            switch (msg.what) {
                case MSG_ZOOM_IN:
                    success = iotDevice.zoomDoublingIn();
                    AppLog.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_IN: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_OUT:
                    success = iotDevice.zoomDoublingOut();
                    AppLog.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_OUT: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_STOP:
                    AppLog.info(TAG, "handleMessage MSG_ZOOM_DOUBLING_STOP: send!!!!");
                    success = iotDevice.zoomDoublingStop();
                    AppLog.debug(TAG, "handleMessage MSG_ZOOM_DOUBLING_STOP: SUCCESS = " + success);
                    break;
                default:
                    AppLog.warn(TAG, "handleMessage: unhandle message.");
                    break;
            }
        }
    }
}
