/*
 * Turns rocker joystick events into direction and stop commands for a camera device, sent on a
 * background HandlerThread. onRockerPressed starts the thread and handler, and direction events
 * post one message per move. Up and tap clear the queue and post a stop, and onRockerReleased
 * drops queued moves and quits the thread. PtzHandler maps each message to a CommonDevice send
 * call on the device chosen by setCameraInfo.
 */
package com.zennetra.picamera.nvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.RockerListenerAdapter;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;

public class PtzControlDelegate extends RockerListenerAdapter {
    private final static String TAG = "JcoPtzControlDelegate";
    /**
     * Message codes are this base plus the rocker direction, so directions 0 to 3 give left,
     * right, up and down, and 4 gives stop.
     */
    private final static int MSG_DIRECTION_BASE = 10000;
    /**
     * Null until setCameraInfo finds a CommonDevice; messages handled while it is null are dropped
     * with a warning.
     */
    private CommonDevice iotDevice;
    private HandlerThread handlerThread;
    private Handler handler;

    private static final int MSG_PTZ_LEFT = MSG_DIRECTION_BASE;
    private static final int MSG_PTZ_RIGHT = MSG_DIRECTION_BASE + 1;
    private static final int MSG_PTZ_UP = MSG_DIRECTION_BASE + 2;
    private static final int MSG_PTZ_DOWN = MSG_DIRECTION_BASE + 3;
    private static final int MSG_PTZ_STOP = MSG_DIRECTION_BASE + 4;

    public PtzControlDelegate() {
    }

    public PtzControlDelegate(CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
    }

    private class PtzHandler extends Handler {

        private PtzHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked for each message, so a device set after the thread started is used for later
            // messages.
            if (iotDevice == null) {
                AppLog.warn(TAG, "iotDevice is null");
                return;
            }

            // The result is only logged; a failed send is not retried.
            boolean success = true;
            switch (msg.what) {
                case MSG_PTZ_LEFT:
                    success = iotDevice.sendPelcoCmd3Data50();
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_LEFT: SUCCESS = " + success);
                    break;
                case MSG_PTZ_RIGHT:
                    success = iotDevice.sendPelcoCmd4Data50();
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_RIGHT: SUCCESS = " + success);
                    break;
                case MSG_PTZ_UP:
                    success = iotDevice.sendPelcoCmd1Data50();
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_UP: SUCCESS = " + success);
                    break;
                case MSG_PTZ_DOWN:
                    success = iotDevice.sendPelcoCmd2Data50();
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_DOWN: SUCCESS = " + success);
                    break;
                case MSG_PTZ_STOP:
                    success = iotDevice.sendPelcoCmd9();
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_STOP: SUCCESS = " + success);
                    break;
                // A direction outside 0 to 4 reaches this branch and sends nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public void onDirectionChanged(RockerView view, int direction) {
        AppLog.debug(TAG, "onRockerDirectionChange, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerDirectionChange failed. handler: " + handler);
            return;
        }
        // Earlier messages are not cleared, so quick direction changes are sent in order.
        handler.sendEmptyMessage(MSG_DIRECTION_BASE + direction);
    }

    @Override
    public void onRockerUp(RockerView view, int direction) {
        AppLog.debug(TAG, "onRockerUp, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerUp failed. handler: " + handler);
            return;
        }
        // Clearing first means no queued move reaches the device after the stop.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);
    }

    @Override
    public void onRockerRepeat(RockerView view, int direction) {
        AppLog.debug(TAG, "onRockerLongPress, direction:" + direction);
        // Repeat events send no command.
        return;
    }

    @Override
    public void onRockerTap(RockerView view, int direction) {
        AppLog.debug(TAG, "onRockerTap, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerTap failed. handler: " + handler);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);
    }

    @Override
    public void onRockerDown(RockerView view, int direction) {
        AppLog.debug(TAG, "onRockerDown, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerDown failed. handler: " + handler);
            return;
        }
        // Unlike up and tap, earlier queued messages are kept.
        handler.sendEmptyMessage(MSG_DIRECTION_BASE + direction);
    }

    @Override
    public void onRockerMoved(RockerView view) {
        RockerView rockerView = view;
        // Moving a rocker attaches this delegate to that view, so its direction callbacks come
        // here.
        rockerView.setOnRockChangeListener(this);
    }

    @Override
    public void setTouchListener(RockerView.OnRockerTouchListener touchListened) {
    }

    @Override
    public void onRockerPressed() {
        // A live thread is reused. After onRockerReleased has set it to null, a new one is
        // started.
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("ptz-control");
            handlerThread.start();
        }
        // The handler is null until the first press, so direction events before that are logged
        // and ignored.
        if (handler == null) {
            handler = new PtzHandler(handlerThread.getLooper());
        }
    }

    @Override
    public void onRockerReleased() {
        if (handler != null) {
            // Moves still queued here are dropped; a stop from onRockerUp that has not been
            // handled yet is kept and sent before the thread quits.
            for (int what = MSG_PTZ_LEFT; what <= MSG_PTZ_DOWN; what++) {
                handler.removeMessages(what);
            }
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely lets messages that are already due, such as a pending stop, run before
            // the looper ends.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    /**
     * Null or not-ready info leaves the previous device in place. A camera that takes no Pelco
     * commands (a Sky camera) leaves none.
     */
    public void setCameraInfo(@NonNull CameraInfo info) {
        if (info == null || !info.isStreamReady()) {
            AppLog.warn(TAG, "cameraInfo is null");
            return;
        }
        AppLog.debug(TAG, "API:" + info.getAliDeviceId() + ", camera:" + info.getDeviceName());
        BaseIotDevice device = DeviceFactory.createDevice(info);
        this.iotDevice = device instanceof CommonDevice ? (CommonDevice) device : null;
    }
}
