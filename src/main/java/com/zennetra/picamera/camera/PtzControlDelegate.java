/*
 * Turns joystick gestures into pan/tilt commands for a camera device. Gesture callbacks post
 * start, repeat, tap and stop messages to a handler on a background thread, and PtzHandler runs
 * them against a CameraSettingsClient. onRockerPressed creates that thread and handler and must
 * come first, because every send method does nothing while the handler is null; onRockerReleased
 * tears them down. The camera's position as percentages and its image-flip flag are seeded from
 * the device status, refreshed by a property request and by push listeners, and kept under a lock.
 * isEndOfDirection reads them to tell the touch listener when the camera sits at an edge. While
 * panorama mode is set through setEnabled, gestures are ignored.
 */
package com.zennetra.picamera.camera;

import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.delegate.StateListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ScreenPosition;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.panorama.PanoramaSuspendDialog;

public class PtzControlDelegate extends RockerListenerAdapter
    implements ValueChangeListener, StateListener {
    private static final String TAG = "PtzControlDelegate";

    private RockerView.OnRockerTouchListener mRockerListener;
    private CameraInfo cameraInfo;
    private BaseIotDevice device;
    private Handler handler;
    private HandlerThread handlerThread;
    private boolean ptzStarted = false;
    /**
     * Written by the gesture callbacks and read on the handler thread, where it ends the repeat
     * chain.
     */
    private volatile boolean longPressing = false;
    /**
     * Minimum gap in milliseconds between two repeated move commands.
     */
    private int longPressInterval = 300;
    private long mDownTime;
    /**
     * Set on rocker down and cleared when a tap is sent or a repeat command goes out; onRockerUp
     * uses it to decide between a tap and a stop.
     */
    private boolean pressed = false;
    private long lastLongPressTime;

    // 位置和翻转信息，作为状态同步
    private Point mLocation;
    /**
     * 0 means not flipped; any other value mirrors the edge checks in isEndOfDirection.
     */
    private int imageFlip = 0;

    /**
     * Guards mLocation and imageFlip, which are written by the property request and push callbacks
     * and read on the handler thread.
     */
    private final Object lock = new Object();

    private PanoramaSuspendDialog panoramaDialogHelper;

    private boolean mIsMakingPanorama = false;

    private static final int PANORAMA_TIMEOUT = 10000;

    /**
     * Delay in milliseconds between re-posts of the repeat message.
     */
    private static final int PANORAMA_POLL_INTERVAL = 300;

    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_FINISHED = 2;

    private static final int MODE_NORMAL = 0;
    private static final int MODE_PANORAMA = 1;

    private static final int MSG_PTZ_START = 1001;
    private static final int MSG_PTZ_LONG_PRESS = 1002;
    private static final int MSG_PTZ_STOP = 1003;
    private static final int MSG_PTZ_TAP = 1004;
    /**
     * Passed as the state argument of repeated move commands.
     */
    private static final int LONG_PRESS_STEP = 10;
    private static final int TAP_STATE_VALUE = 1;

    public PtzControlDelegate() {
        super();
    }

    /**
     * Runs on the looper of the ptz-control thread, so device calls stay off the thread that
     * delivers the gestures.
     */
    private class PtzHandler extends Handler {
        private PtzHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // No device means no command can run; ptzStarted is reset so it reports nothing as
            // moving.
            if (device == null) {
                ptzStarted = false;
                return;
            }
            if (!(device instanceof CameraSettingsClient)) {
                AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            // This local shadows the field with the narrowed type.
            CameraSettingsClient device = (CameraSettingsClient) PtzControlDelegate.this.device;
            final int what = msg.what;
            switch (what) {
                case MSG_PTZ_STOP: {
                    device.stopPtzAction();
                    ptzStarted = false;
                    lastLongPressTime = 0;
                    AppLog.debug(TAG, "handleMessage: finish");
                    break;
                }
                case MSG_PTZ_START: {
                    int direction = msg.arg1;
                    int state = msg.arg2;

                    // Records whether the device accepted the start.
                    ptzStarted = device.startPtzAction(direction, state);

                    AppLog.debug(TAG, "handleMessage: init " + ptzStarted);
                    break;
                }
                case MSG_PTZ_LONG_PRESS: {
                    // Once the rocker is up, a stale repeat message ends the chain here without
                    // re-posting itself.
                    if (!longPressing) {
                        break;
                    }

                    long now = SystemClock.uptimeMillis();

                    int direction = msg.arg1;
                    int state = msg.arg2;

                    if (longPressing) {
                        // Re-posts before the throttle check, so the chain keeps running even on
                        // ticks that send nothing.
                        sendLongPress(direction, state, PANORAMA_POLL_INTERVAL);
                    }

                    // Example: a command sent at t = 1000 sets lastLongPressTime = 1000; a tick at
                    // 1200 only re-posts, and a tick at 1300 sends again. After a stop,
                    // lastLongPressTime is 0, so the first tick always sends.
                    if (now - lastLongPressTime < longPressInterval) {
                        return;
                    }

                    // The result does not block the command; its effect here is the edge
                    // notification to the touch listener, made inside isEndOfDirection.
                    if (!isEndOfDirection(direction)) {
                        AppLog.debug(TAG, "handleMessage: " + direction + " end");
                    }

                    boolean b = device.startPtzActionAsync(direction, state);
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_LONG_PRESS: SUCCESS = " + b);

                    lastLongPressTime = now;
                    pressed = false;
                    break;
                }
                case MSG_PTZ_TAP: {
                    long now = SystemClock.uptimeMillis();

                    int direction = msg.arg1;
                    int state = msg.arg2;

                    if (!isEndOfDirection(direction)) {
                        AppLog.debug(TAG, "handleMessage: " + direction + " end");
                    }

                    boolean b = device.startPtzActionAsync(direction, state);
                    AppLog.debug(TAG, "handleMessage MSG_PTZ_TAP: SUCCESS = " + b);
                    // Also throttles a repeat that starts soon after this tap.
                    lastLongPressTime = now;
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * The panorama dialog helper exists only when the host is a CameraActivity.
     */
    public PtzControlDelegate(@NonNull AppCompatActivity activity,
                              @NonNull CameraInfo info) {
        setCameraInfo(info);

        if (activity instanceof CameraActivity) {
            initPanoramaHelper((CameraActivity) activity);
        }
    }

    private void initPanoramaHelper(CameraActivity activity) {
        this.panoramaDialogHelper = new PanoramaSuspendDialog(activity);
    }

    private void loadCameraState() {
        // Asynchronous; a failure leaves the last known position and flip untouched.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
            cameraInfo,
            new DevicePropertyRequestDispatcher.DeviceListener() {

            @Override
            public void onFailed() {

            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                if (!PropertyTypeChecks.isDeviceProperties(value)) {
                    ValidationLog.logInvalidProperty(TAG, value, "");
                    return;
                }

                DeviceProperties deviceProperties = (DeviceProperties) value;
                // Updates position and flip together, so isEndOfDirection never sees one without
                // the other.
                synchronized (lock) {

                GenericProperty<ScreenPosition> item = deviceProperties.getPtzCurrentLocation();
                if (item != null) {
                    ScreenPosition position = item.getValue();
                    if (position != null) {
                        mLocation.x = position.getXPercentage();
                        mLocation.y = position.getYPercentage();
                    }
                }

                IntProperty valueItem = deviceProperties.getImageFlipState();
                if (valueItem != null) {
                    imageFlip = valueItem.getValue();
                }
                }
            }
        });
    }

    private boolean isEndOfDirection(int direction) {
        // With the push channel down, position updates stop arriving, so no edge is reported.
        if (!ChannelDownstreamManager.getInstance().isConnected()) {
            AppLog.info(TAG, "isEndOfDirection: push disconnect or connect failed");
            return false;
        }

        boolean result = false;
        // Coordinates are percentages, so the far edge is 100 on both axes.
        final int width=100;
        final int height=100;

        synchronized (lock) {
            AppLog.debug(TAG, "isEndOfDirection: " + mLocation);
            switch (direction) {
                case RockerView.DIRECTION_LEFT: {
                    // When flipped, the image is mirrored, so left is at x = 100; for example,
                    // with x at 0 and no flip, DIRECTION_LEFT reports an edge.
                    if (imageFlip == 0) {
                        result = (mLocation.x == 0);
                    } else {
                        result = (mLocation.x == width);
                    }
                    break;
                }
                case RockerView.DIRECTION_RIGHT: {
                    if (imageFlip == 0) {
                        result = (mLocation.x == width);
                    } else {
                        result = (mLocation.x == 0);
                    }
                    break;
                }
                case RockerView.DIRECTION_DOWN: {
                    if (imageFlip == 0) {
                        result = (mLocation.y == height);

                    } else {
                        result = (mLocation.y == 0);
                    }
                    break;
                }

                case RockerView.DIRECTION_UP: {
                    if (imageFlip == 0) {
                        result = (mLocation.y == 0);
                    } else {
                        result = (mLocation.y == height);
                    }
                    break;
                }
            }
        }

        // Called outside the lock, so the listener can run without holding it.
        if (result && mRockerListener != null) {
          mRockerListener.onRockerDirection(direction);
        }

        return result;
    }

    private void registerPropertyListeners() {
        // Only pushes for these two property names reach onValueChanged.
        final ChannelDownstreamManager push = ChannelDownstreamManager.getInstance();
        push.addPropertyListener(cameraInfo.getAliDeviceId(), "PTZCurrentLocation", this);
        push.addPropertyListener(cameraInfo.getAliDeviceId(), "ImageFlipState", this);
    }

    private void sendStopDelayed(int delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_STOP);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    private void sendStart(int direction) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_START);
            msg.arg1 = direction;
            msg.arg2 = STATE_STARTED;
            // Posted with zero delay, ahead of the first repeat message, so the start runs first.
            handler.sendMessageDelayed(msg, 0);
        }
    }

    private void sendLongPress(int direction, int state, int delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_LONG_PRESS);
            msg.arg1 = direction;
            msg.arg2 = state;
            handler.sendMessageDelayed(msg, delay);
        }
    }

    private void sendTap(int direction, int state) {
        // Cleared before posting, so a later rocker up does not send a second tap.
        pressed = false;
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PTZ_TAP);
            msg.arg1 = direction;
            msg.arg2 = state;
            handler.sendMessage(msg);
        }
    }

    public void setCameraInfo(@NonNull CameraInfo info) {
        this.cameraInfo = info;
        // The device is created only once; later calls just replace cameraInfo.
        if (device == null) {
            this.device = DeviceFactory.createDevice(info);
        }

        if (mLocation == null) {
            // Position defaults to the centre until real data arrives.
            mLocation = new Point(50, 50);
        }

        // 注册监听
        registerPropertyListeners();

        // 读取初始位置和翻转情况，用于 isEndOfDirection 判断能否转动
        BasePropertyValue properties = info.getDeviceStatus();
        if (properties != null) {
            if (!PropertyTypeChecks.isDeviceProperties(properties)) {
                ValidationLog.logPropertyMismatch(
                    TAG, properties, "setCameraInfo()");
                // Returns after the listeners are registered, so push updates still apply.
                return;
            }

            DeviceProperties deviceProperties = (DeviceProperties) properties;
            GenericProperty<ScreenPosition> item = deviceProperties.getPtzCurrentLocation();
            if (item != null) {
                ScreenPosition position = item.getValue();
                if (position != null) {
                    mLocation.x = position.getXPercentage();
                    mLocation.y = position.getYPercentage();
                }
            }

            IntProperty valueItem = deviceProperties.getImageFlipState();
            if (valueItem != null) {
                imageFlip = valueItem.getValue();
            }
        }
    }

    public void setDevice(BaseIotDevice device) {
        this.device = device;
    }

    @Override
    public void onDirectionChanged(RockerView view, int direction) {

        if (mIsMakingPanorama) {
            AppLog.error(TAG, "onRockerDirectionChange but making panorama image");
            return;
        }

        if (handler == null) {
            AppLog.warn(TAG, "onRockerDirectionChange failed. handler: null");
            return;
        }

        // Replaces the pending repeat with one for the new direction and runs it at once, keeping
        // the chain alive.
        if (longPressing) {
            handler.removeMessages(MSG_PTZ_LONG_PRESS);
            sendLongPress(direction, LONG_PRESS_STEP, 0);
        }
    }

    @Override
    public boolean isValid() {
        // Always false, whatever the state.
        return false;
    }

    @Override
    public void onValueChanged(@NonNull String thingId, @NonNull String property,
                                         @NonNull ThingInfo thing, @Nullable Object oValue,
                                         @NonNull Object nValue) {
        // Exceptions thrown while applying a pushed value are caught and printed here, so they do
        // not reach the push dispatcher.
        try {
            synchronized (lock) {
                if (TextUtils.equals(property, "PTZCurrentLocation")) {

                    if (nValue instanceof GenericProperty) {
                        // Unchecked cast; the property name is taken to guarantee a ScreenPosition
                        // payload.
                        GenericProperty<ScreenPosition> item = (GenericProperty<ScreenPosition>) nValue;

                        ScreenPosition position = item.getValue();

                        mLocation.x = position.getXPercentage();
                        mLocation.y = position.getYPercentage();

                        AppLog.debug(TAG, "onThingPropertiesChanged: PTZCurrentLocation = " + mLocation);
                    } else {
                        AppLog.warn(TAG, "onThingPropertiesChanged: new property not instance of ObjectValueItem");
                    }
                }
                // Checked separately, so a property matching neither name is ignored.
                if (TextUtils.equals(property, "ImageFlipState")) {

                    if (nValue instanceof IntProperty) {
                        IntProperty item = (IntProperty) nValue;

                        imageFlip = item.getValue();
                    } else {
                        AppLog.warn(TAG, "onThingPropertiesChanged: new property not instance of IntValueItem");
                    }

                    AppLog.debug(TAG, "onThingPropertiesChanged: imageFlipState = " + imageFlip);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled2() {
        // Reports whether a panorama is being made; setEnabled writes the same flag.
        return mIsMakingPanorama;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        mIsMakingPanorama = isEnabled;
    }

    @Override
    public void onRockerUp(RockerView rockerView, int direction) {
        LivePlayTracker.trackLivePtzRockerClick(rockerView.getContext());
        if (mIsMakingPanorama) {
            AppLog.error(TAG, "onRockerUp but making panorama image");
            return;
        }

        if (handler == null) {
            AppLog.warn(TAG, "onRockerUp failed. handler: null");
        }

        // Reads the flag before clearing it, because the tap-or-stop choice below depends on it.
        boolean wasLongPressing = longPressing;
        longPressing = false;

        if (handler != null) {
            // Drops every queued start, repeat and tap, so nothing is sent after the release
            // except the tap or stop below.
            handler.removeCallbacksAndMessages(null);
        }

        // Still pressed with no repeat started means no move was sent since rocker down, so the
        // release is sent as a single tap.
        if (pressed && !wasLongPressing) {
            sendTap(direction, TAP_STATE_VALUE);
        } else {
            long now = SystemClock.uptimeMillis();
            // mDownTime is set when the repeat starts. For example, a repeat at t = 2000 and a
            // release at 2300 give 300 ms, so the stop is delayed by 100 ms; a release at 2600
            // sends it at once.
            if (now - mDownTime > 500) {
                sendStopDelayed(0);
            } else {
                sendStopDelayed(100);
            }
            longPressing = false;
        }
    }

    @Override
    public void onRockerRepeat(RockerView rockerView, int direction) {
        LivePlayTracker.trackLivePtzRockerLongClick(rockerView.getContext());
        if (mIsMakingPanorama) {
            AppLog.error(TAG, "onRockerLongPress but making panorama image");
            return;
        }

        // Set before the handler check, so the flags change even when no commands can be posted.
        mDownTime = SystemClock.uptimeMillis();
        longPressing = true;

        if (handler == null) {
            AppLog.warn(TAG, "onRockerLongPress failed. handler: null");
            return;
        }

        sendStart(direction);

        // This zero-delay repeat queues behind the start posted just above.
        sendLongPress(direction, LONG_PRESS_STEP, 0);
    }

    @Override
    public void onRockerTap(RockerView rockerView, int direction) {

        if (mIsMakingPanorama) {
            AppLog.error(TAG, "onRockerTap but making panorama image");
            return;
        }

        if (handler == null) {
            AppLog.warn(TAG, "onRockerTap failed. handler: null");
            return;
        }

        // Clears any repeat or pending stop, so the tap is the only command.
        handler.removeCallbacksAndMessages(null);

        sendTap(direction, TAP_STATE_VALUE);
    }


    @Override
    public void onRockerDown(RockerView view, int direction) {
        // Set before the panorama check, so it stays true even when the gesture is blocked.
        pressed = true;
        LivePlayTracker.trackLivePtzRockerClick(view.getContext());
        // Shows the dialog only when it is not already showing; if it is showing, the gesture
        // simply falls through.
        if (mIsMakingPanorama && !panoramaDialogHelper.isShowing()) {
            AppLog.error(TAG, "onRockerDown: panorama is making, show dialog");
            panoramaDialogHelper.show(null);
            return;
        }

        if (handler == null) {
            AppLog.warn(TAG, "onRockerDown failed. handler: null");
        }
    }

    @Override
    public void setTouchListener(RockerView.OnRockerTouchListener touchListener) {
        this.mRockerListener = touchListener;
    }

    @Override
    public void onRockerPressed() {
        if (device == null) {
            return;
        }

        loadCameraState();

        // A thread that has quit cannot be reused, so a new one is started.
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("ptz-control");
            handlerThread.start();
        }
        if (handler == null) {
            // The handler is kept if one already exists.
            handler = new PtzHandler(handlerThread.getLooper());
        }
    }

    @Override
    public void onRockerReleased() {
        if (handler != null) {
            // A stop still queued from onRockerUp is sent now, before the thread quits.
            boolean stopPending = handler.hasMessages(MSG_PTZ_STOP);
            // Also drops the stop before it is re-posted below.
            handler.removeCallbacksAndMessages(null);
            if (stopPending) {
                handler.sendEmptyMessage(MSG_PTZ_STOP);
            }
            handler = null;
        }

        if (handlerThread != null) {
            // quitSafely still delivers messages already due, so a re-posted stop runs before the
            // looper ends.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    @Override
    public void onRockerMoved(RockerView view) {
        // Routes the view's direction changes to onDirectionChanged.
        view.setOnRockChangeListener(this);
    }
}
