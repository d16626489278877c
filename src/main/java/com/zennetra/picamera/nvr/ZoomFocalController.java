/*
 * Sends zoom commands to an IPC device off the main thread. Button callbacks post messages to a
 * handler on a dedicated HandlerThread, which calls the device's zoomFocalIn, zoomFocalOut or
 * zoomFocalStop in the order the messages arrive. A press sends stop and then the direction; a
 * release drops any queued in or out message and sends stop. After release(), ensureHandler must
 * run again before further button events, because controlHandler is then null.
 */
package com.zennetra.picamera.nvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonIpcDevice;
import com.zennetra.picamera.view.ZoomButton;

/**
 * 变焦控制器
 */
public class ZoomFocalController implements ZoomButton.OnZoomClickListener {
    private static final String logTag = "f";
    /**
     * Base for the message codes: in, out and stop are 20001, 20002 and 20003. The base value
     * itself is never sent.
     */
    private static final int MSG_ZOOM_FOCAL_START = 20000;
    private static final int MSG_ZOOM_FOCAL_IN = MSG_ZOOM_FOCAL_START + 1;
    private static final int MSG_ZOOM_FOCAL_OUT = MSG_ZOOM_FOCAL_START + 2;
    private static final int MSG_ZOOM_FOCAL_STOP = MSG_ZOOM_FOCAL_START + 3;
    private HandlerThread controlThread;
    private Handler controlHandler;
    private CommonIpcDevice iotDevice;

    private class ZoomFocalHandler extends Handler {

        private ZoomFocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the control thread. While no device is set, each message is dropped with a
            // warning.
            if (iotDevice == null) {
                AppLog.warn(logTag, "iotDevice is null");
                return;
            }
            boolean success;
            switch (msg.what) {
                case MSG_ZOOM_FOCAL_IN:   //变大
                    success = iotDevice.zoomFocalIn();
                    AppLog.debug(logTag, "handleMessage MSG_ZOOM_FOCAL_IN: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_FOCAL_OUT: // 变小
                    success = iotDevice.zoomFocalOut();
                    AppLog.debug(logTag, "handleMessage MSG_ZOOM_FOCAL_OUT: SUCCESS = " + success);
                    break;
                case MSG_ZOOM_FOCAL_STOP:
                    success = iotDevice.zoomFocalStop();
                    AppLog.debug(logTag, "handleMessage MSG_ZOOM_FOCAL_STOP: SUCCESS = " + success);
                    break;
                default:
                    AppLog.warn(logTag, "handleMessage: unhandle message.");
                    break;
            }
        }
    }

    public ZoomFocalController() {
        ensureHandler();
    }

    // 先停止再缩小
    @Override
    public void onZoomOutPressed() {
        controlHandler.sendEmptyMessage(MSG_ZOOM_FOCAL_STOP);
        controlHandler.sendEmptyMessage(MSG_ZOOM_FOCAL_OUT);
    }

    // 抬起执行停止
    @Override
    public void onZoomReleased() {
        // Dropping queued in and out messages keeps a quick release from starting a zoom after the
        // stop. Stop is sent even when nothing was queued.
        controlHandler.removeMessages(MSG_ZOOM_FOCAL_IN);
        controlHandler.removeMessages(MSG_ZOOM_FOCAL_OUT);
        controlHandler.sendEmptyMessage(MSG_ZOOM_FOCAL_STOP);
    }

    // 先停止再放大
    @Override
    public void onZoomInPressed() {
        controlHandler.sendEmptyMessage(MSG_ZOOM_FOCAL_STOP);
        controlHandler.sendEmptyMessage(MSG_ZOOM_FOCAL_IN);
    }

    /**
     * Creates the thread only if it is missing or no longer alive, and the handler only if it is
     * null, so repeated calls keep the same pair.
     */
    public void ensureHandler() {
        if (controlThread == null || !controlThread.isAlive()) {
            controlThread = new HandlerThread("zoom-focal-control");
            controlThread.start();
        }
        if (controlHandler == null) {
            controlHandler = new ZoomFocalHandler(controlThread.getLooper());
        }
    }

    /**
     * Pending messages are cleared first, then quitSafely lets any message already due finish
     * before the looper ends.
     */
    public void release() {
        if (controlHandler != null) {
            controlHandler.removeCallbacksAndMessages(null);
            controlHandler = null;
        }
        if (controlThread != null) {
            controlThread.quitSafely();
            controlThread = null;
        }
    }

    /**
     * The device can be swapped at any time. The swap takes effect from the next handled message.
     */
    public void setIotDevice(CommonIpcDevice iotDevice) {
        this.iotDevice = iotDevice;
    }
}
