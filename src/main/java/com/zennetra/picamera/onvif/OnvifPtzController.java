/*
 * Turns joystick (RockerView) gestures into ONVIF pan/tilt commands for one device.
 * onRockerPressed starts a background HandlerThread with a PtzHandler. Direction events post codes
 * built as MSG_DIRECTION_BASE plus the rocker direction, and the handler turns each code into a
 * move or a stop through OnvifUtils on that thread. onRockerUp and onRockerTap drop anything
 * queued and post a stop. onRockerReleased drops pending moves and quits the thread, so the next
 * press must rebuild both. The device field is written by the caller and read on the handler
 * thread.
 */
package com.zennetra.picamera.onvif;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.camera.RockerListenerAdapter;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

public class OnvifPtzController extends RockerListenerAdapter {
    private static final String TAG = "OnvifPtzControlDelegate";
    private OnvifDevice device;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Direction 0 gives 10000 (left) and 3 gives 10003 (down). Direction 4 gives 10004, which is a
     * stop. Any value outside 0–4 yields a code the handler's switch ignores.
     */
    private static final int MSG_DIRECTION_BASE = 10000;
    private static final int MSG_PTZ_LEFT = 10000;
    private static final int MSG_PTZ_RIGHT = 10001;
    private static final int MSG_PTZ_UP = 10002;
    private static final int MSG_PTZ_DOWN = 10003;
    private static final int MSG_PTZ_STOP = 10004;

    public OnvifPtzController(OnvifDevice onvifDevice) {
        setDevice(onvifDevice);
    }

    /**
     * Only the first profile is used. With no device or no profiles it falls back to an empty
     * token, which is still passed to OnvifUtils.
     */
    private String getProfileToken() {
        String token = "";
        if (device != null && device.getProfileList() != null && !device.getProfileList().isEmpty()) {
            token = device.getProfileList().get(0).getToken();
        }
        return token;
    }

    /**
     * A null argument is logged and ignored, so the previous device stays. Called from the
     * constructor with null, it leaves device null, and the handler then drops every message.
     */
    public void setDevice(@NonNull OnvifDevice onvifDevice){
        if(null == onvifDevice){
            AppLog.warn(TAG, "onvifDevice is null");
            return;
        }
        this.device = onvifDevice;
        AppLog.debug(TAG, "onvifDevice:" + onvifDevice);
    }

    @Override
    public void onDirectionChanged(RockerView rocker, int direction) {
        AppLog.debug(TAG, "onRockerDirectionChange, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerDirectionChange failed. handler: null");
            return;
        }
        handler.sendEmptyMessage(MSG_DIRECTION_BASE + direction);
    }

    @Override
    public void onRockerUp(RockerView rocker, int direction) {
        AppLog.debug(TAG, "onRockerUp, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerUp failed. handler: null");
            return;
        }
        // Clearing all pending messages first makes the stop the next thing handled, rather than
        // having it follow a queued move that would restart motion.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);
    }

    @Override
    public void onRockerRepeat(RockerView rocker, int direction) {
        AppLog.debug(TAG, "onRockerLongPress, direction:" + direction);
    }

    @Override
    public void onRockerTap(RockerView rocker, int direction) {
        AppLog.debug(TAG, "onRockerTap, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerTap failed. handler: null");
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_PTZ_STOP);
    }

    @Override
    public void onRockerDown(RockerView rocker, int direction) {
        AppLog.debug(TAG, "onRockerDown, direction:" + direction);
        if (handler == null) {
            AppLog.warn(TAG, "onRockerDown failed. handler: null");
            return;
        }
        handler.sendEmptyMessage(MSG_DIRECTION_BASE + direction);
    }

    @Override
    public void setTouchListener(RockerView.OnRockerTouchListener touchListener) {

    }

    @Override
    public void onRockerPressed() {
        // A thread that was quit or has died is replaced. getLooper waits until the started thread
        // has prepared its looper, so start must come first.
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("ptz-control");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new PtzHandler(handlerThread.getLooper());
        }
    }

    @Override
    public void onRockerReleased() {
        if (handler != null) {
            // Only the four move codes are removed, so a stop that is already queued stays.
            // quitSafely still delivers messages that are already due, so the camera gets its stop
            // before the thread ends.
            handler.removeMessages(MSG_PTZ_LEFT);
            handler.removeMessages(MSG_PTZ_RIGHT);
            handler.removeMessages(MSG_PTZ_UP);
            handler.removeMessages(MSG_PTZ_DOWN);
            // Clearing both references makes the next onRockerPressed build a fresh pair. Rocker
            // events that arrive before then are logged and dropped.
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    @Override
    public void onRockerMoved(RockerView rockerView) {
        rockerView.setOnRockChangeListener(this);
    }

    private class PtzHandler extends Handler {
        private PtzHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the ptz-control thread with speeds fixed at half range. x is -0.5 for left and
         * 0.5 for right; y is 0.5 for up and -0.5 for down; the other axis stays at zero. The
         * result is only logged.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            boolean result = false;
            if(device == null){
                AppLog.warn(TAG, "onvifDevice is null");
                return;
            }
            switch (msg.what) {
                case MSG_PTZ_LEFT:
                    result = OnvifUtils.startPtzMove(device, getProfileToken(), -0.5F, 0.0F);
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_LEFT: SUCCESS = " + result);
                    break;
                case MSG_PTZ_RIGHT:
                    result = OnvifUtils.startPtzMove(device, getProfileToken(), 0.5F, 0.0F);
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_RIGHT: SUCCESS = " + result);
                    break;
                case MSG_PTZ_UP:
                    result = OnvifUtils.startPtzMove(device, getProfileToken(), 0.0F, 0.5F);
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_UP: SUCCESS = " + result);
                    break;
                case MSG_PTZ_DOWN:
                    result = OnvifUtils.startPtzMove(device, getProfileToken(), 0.0F, -0.5F);
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_DOWN: SUCCESS = " + result);
                    break;
                case MSG_PTZ_STOP:
                    result = OnvifUtils.stopPtzMove(device, getProfileToken());
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_STOP: SUCCESS = " + result);
                    break;
            }
        }
    }
}
