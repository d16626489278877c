/*
 * Shows a live video stream from an ONVIF device and switches its controls between a portrait and
 * a landscape presenter as the screen turns. The accelerometer listener maps the device tilt to an
 * orientation and requests it, and onConfigurationChanged then swaps the active presenter, unless
 * full screen has turned auto orientation off. onStart registers the player listeners and starts
 * playback, and onStop clears them and stops it. Device time sync, the storage check and
 * login-mode changes run as Rx jobs held in the inherited disposables, so onPause cancels any
 * still in flight.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerView2;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.bean.config.StorageResponse;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.onvif.bean.LocalTimeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.fragment.PasswordVerificationDialog;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.onvif.setting.OnvifStorageSettingActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.pvr.onvif.OnvifPVRActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.view.IjkPlayerView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements WeakHandler.MessageListener so that delayed player restarts posted to handler come
 * back through handleMessage.
 */
public class CameraOnvifActivity extends OnvifBaseActivity implements WeakHandler.MessageListener {

    private static final String TAG = CameraOnvifActivity.class.getSimpleName();
    /**
     * The clocks count as out of step once they differ by at least this much in either direction:
     * 25000 ms apart triggers a sync, 15000 ms does not.
     */
    private static final long TIME_SYNC_THRESHOLD_MILLIS = 20 * 1000;

    /**
     * Posted with a delay by onRetryFailed and handled in handleMessage; onStop drops it if it is
     * still pending.
     */
    private static final int MSG_RESTART_PLAYER = 1;

    /**
     * Orientation codes of this class, used only by the sensor path; they are separate from the
     * Configuration constants that onConfigurationChanged receives.
     */
    private static final int ORIENTATION_UNKNOWN = -1;
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;

    private ViewGroup rootLayout = null;
    private PortraitOnvifPresenter portraitController = null;
    private LandscapeOnvifPresenter landscapeController = null;
    /**
     * Always one of the two presenters below; every lifecycle and player callback is forwarded to
     * whichever one is current.
     */
    private PlayerView2 currentController = null;
    private OnvifPtzController onvifMonitor;

    /**
     * Cleared by enterFullScreen and set again by exitFullScreen and handleBackPress; while false,
     * both sensor-driven rotation and presenter switching in onConfigurationChanged are skipped.
     */
    private boolean autoOrientationEnabled = true;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;

    private PreferenceFlag deviceSettings = null;
    private VideoPlayerHelper playerController = null;

    private IjkPlayerView playerView = null;
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Last orientation requested from sensor data, so the same request is not repeated on every
     * sensor event.
     */
    private int currentOrientation = ORIENTATION_UNKNOWN;

    public static void launch(Context context, String data, int type) {
        Intent intent = new Intent(context, CameraOnvifActivity.class);
        intent.putExtra("extra_data_key", data);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    /**
     * Acts only when the portrait presenter is current, so repeated calls do nothing; the outgoing
     * presenter gets refreshUi before the incoming one gets setupListeners.
     */
    private void switchToLandscapeController() {
        if (currentController instanceof PortraitOnvifPresenter) {
            currentController.refreshUi();
            currentController = landscapeController;
            currentController.setupListeners();
        }
    }

    private void switchToPortraitController() {
        if (currentController instanceof LandscapeOnvifPresenter) {
            currentController.refreshUi();
            currentController = portraitController;
            currentController.setupListeners();
        }
    }

    private void initOnvifMonitor() {
        // onvifDevice is the field inherited from the base activity; onCreate calls this only
        // after onPrepare has run.
        this.onvifMonitor = new OnvifPtzController(onvifDevice);
    }

    /**
     * Requests the sensor-based screen orientation matching the device orientation,
     * unless auto orientation or system auto-rotation is disabled.
     *
     * @param orientation Device orientation.
     */
    private void rotateScreenByOrientation(final int orientation) {
        if (!autoOrientationEnabled) {
            return;
        }

        if (currentOrientation == orientation) {
            return;
        }

        // This is stored before the system setting is read, so while system auto-rotate is off the
        // same orientation is not tried again until the sensor reports a different one.
        currentOrientation = orientation;

        try {
            // A value of 0 means the user has locked rotation in system settings, and that lock is
            // respected here.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                AppLog.error(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (orientation == ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientation == ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Called from onStart and undone by clearPlayerListeners in onStop, so the player only calls
     * back while the activity is visible.
     */
    private void registerPlayerListeners() {
        playerController.setRenderedFirstFrameListener(firstFrameListener);
        playerController.setPreparedListener(preparedListener);
        playerController.setPlayerCallback(playerEventListener);
        playerController.setPlayerStateListener(playerStateListener);
    }

    private OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared() {
            AppLog.debug(TAG, "onPrepared()");
            // Applies the stored mute flag from App.getPlayerMuteFlag once the stream is prepared.
            playerController.setMuted(deviceSettings.isEnabled());
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {

        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onFirstPicShow");
            // Frames that arrive after onStop are ignored so the presenter is not updated while
            // hidden.
            if (!isStarted()) {
                return;
            }

            currentController.onSeekStart();
        }
    };

    private PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public void onRetryFailed(PlayerException error, long delayTimeMillSec) {
            AppLog.debug(TAG, "tryRestartPlayer delayTimeMillSec: " + delayTimeMillSec);
            // A recording cannot outlive a failed stream, so it is stopped and the presenter is
            // told before the retry is scheduled.
            if (playerController.isRecording()) {
                playerController.stopRecording();
                currentController.getRecordingCallback().onRecordingStop();
            }

            // Removing first keeps at most one restart pending, however many retry failures
            // arrive.
            handler.removeMessages(MSG_RESTART_PLAYER);
            handler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, delayTimeMillSec);
            currentController.showControls();
        }

        @Override
        public void onPlayStopped() {
        }

        @Override
        public void onPlayError(PlayerException error) {
            // Same recording cleanup as onRetryFailed; then the presenter's play/pause handler is
            // run instead of scheduling a restart.
            if (playerController.isRecording()) {
                playerController.stopRecording();
                currentController.getRecordingCallback().onRecordingStop();
            }

            currentController.onPlayPauseClicked();
        }
    };

    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int playerState) {

            if (!isStarted()) {
                return;
            }

            // Only player state value 3, and only while the player reports playing, moves the
            // presenter on; other states are ignored.
            if (playerState == 3) {
                if (playerController.isPlaying()) {
                    currentController.onSeekStart();
                }
            }
        }
    };

    /**
     * Handed to the presenters through getTouchListener; it forwards every touch to the player
     * view and returns that view's result.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return playerView.onTouchEvent(motionEvent);
        }
    };

    private void registerSensorListener() {
        // Called from onResume and undone by unregisterSensorListener in onPause, so the
        // accelerometer is read only while the activity is in the foreground.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType())
                return;

            // Axes are negated before the angle is worked out: upright portrait gives values (0,
            // 9.8, 0), so x = 0 and y = -9.8, atan2(9.8, 0) is 90 degrees and toOrientation
            // returns portrait.
            final float x = event.values[0] * -1.0f;
            final float y = event.values[1] * -1.0f;
            final float z = event.values[2] * -1.0f;

            // Skips readings where the device lies near flat: the tilt in the screen plane must be
            // at least half of z, so a phone flat on a table with values (0, 0, 9.8) gives 0 >= 96
            // and is ignored.
            if (((x * x + y * y) * 4 >= z * z)) {
                // radians to degrees
                final int angle = (int) Math.round(Math.atan2(-y, x) * 57.29577951308232);
                final int orientation = toOrientation(angle);

                // Angles between the bands return unknown and are dropped, so the last requested
                // orientation stays in force.
                if (ORIENTATION_UNKNOWN != orientation)
                    rotateScreenByOrientation(orientation);
            }
        }
    };

    // Absolute Angle -> Orientation
    private int toOrientation(int angle) {
        // Portrait for an absolute angle strictly between 80 and 100, landscape below 10 or above
        // 170: values (9.8, 0, 0) give atan2(0, -9.8), 180 degrees, so landscape; an angle of 45
        // gives unknown.
        if ((Math.abs(angle) > (90 - 10) && Math.abs(angle) < (90 + 10))) {
            return ORIENTATION_PORTRAIT;
        } else if (Math.abs(angle) < 10) {
            return ORIENTATION_LANDSCAPE;
        } else if (Math.abs(angle) > 180 - 10) {
            return ORIENTATION_LANDSCAPE;
        }

        return ORIENTATION_UNKNOWN;
    }

    /**
     * Returns true, after showing the format dialog, only for storage status 2, 81, 82 or 83; null
     * storage or any other status returns false with no dialog.
     */
    private boolean remindFormatSdcard(StorageResponse.StorageDevice sdcard) {
        if (sdcard == null) {
            AppLog.debug(TAG, "remindFormatSdcard, storage is null");
            return false;
        }

        final int mStatus = sdcard.getStatus();
        AppLog.debug(TAG, "remindFormatSdcard:" + mStatus);
        if ( mStatus == 2
                || mStatus == 81
                || mStatus == 82
                || mStatus == 83)
        {
            showSdcardNotFormattedDialog();
            return true;
        }else {
            return false;
        }
    }

    /**
     * Runs at the end of onStart: the mute flag is applied before the player starts, then the
     * presenter is told playback has begun.
     */
    private void onSurfaceAvailable() {
        AppLog.debug(TAG, "surface is available: " + playerView.isActivated());
        playerController.setMuted(deviceSettings.isEnabled());
        playerController.startPlayer();
        currentController.onPlayStarted();
    }

    private void pausePlaybackIfNeeded() {
        // Do nothing.
    }

    /**
     * Confirming passes only the entered password on to setLoginModeWithPassword; cancelling just
     * dismisses the dialog.
     */
    private void showPasswordVerifyDialog() {
        PasswordVerificationDialog dialog = new PasswordVerificationDialog();
        dialog.setCallback(new PasswordVerificationDialog.Callback2() {

            @Override
            public void onCancel(PasswordVerificationDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(PasswordVerificationDialog dialog, String username, String password) {
                dialog.dismiss();
                setLoginModeWithPassword(password);
            }
        });

        FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "PasswordVerificationDialog");
    }

    private void openPvrActivity() {
        OnvifPVRActivity.launchWithDevice(this,onvifDevice);
    }

    /**
     * Undoes registerPlayerListeners so the player no longer holds or calls the listeners while
     * the activity is stopped.
     */
    private void clearPlayerListeners() {
        playerController.setRenderedFirstFrameListener(null);
        playerController.setPreparedListener(null);
        playerController.setPlayerCallback(null);
        playerController.setPlayerStateListener(null);
    }

    private void unregisterSensorListener() {
        sensorManager.unregisterListener(sensorListener, accelerometer);
    }

    private void stopPlayback() {
        // Mutes only when the player reports playing, then stops recording before stopping
        // playback.
        if (playerController.isPlaying()) {
            boolean consumed = true;
            playerController.setMuted(consumed);
        }
        playerController.stopRecording();
        playerController.stopPlayback();
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    /**
     * Auto orientation is turned off first so onConfigurationChanged ignores the resulting change,
     * and the landscape presenter is switched in here directly instead.
     */
    public void enterFullScreen() {
        AppLog.debug(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        switchToLandscapeController();
    }

    /**
     * Auto orientation is turned back on before portrait is requested, so the configuration change
     * that follows lets onConfigurationChanged switch back to the portrait presenter.
     */
    public void exitFullScreen() {
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Runs on an io thread and emits true only when the clocks differed by the threshold and the
     * sync call succeeded; a failed read or clocks within 20 s emit false, and the result is only
     * logged.
     */
    private void syncDeviceTime() {
        Disposable disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                boolean result = false;
                LocalTimeResponse response = OnvifUtils.getSystemDateAndTime(onvifDevice);
                AppLog.debug(TAG, "response:" + response);
                if (response.isSuccess()) {
                    final long current = System.currentTimeMillis();
                    final long deviceTime = response.getTimeStamp();
                    AppLog.debug(TAG, "deviceTime:" + deviceTime + ", current:" + current + "offset:" + (current -deviceTime));
                    if (current - deviceTime >= TIME_SYNC_THRESHOLD_MILLIS || deviceTime - current >= TIME_SYNC_THRESHOLD_MILLIS) {
                        result = OnvifUtils.syncSystemDateAndTime(onvifDevice);
                        AppLog.debug(TAG, "syncSystemDateAndTime:" + result);
                    }
                } else {
                    AppLog.debug(TAG, "get device local time failed:" + response);
                }

                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        AppLog.debug(TAG, "syncDeviceTime:" + result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(TAG, "syncDeviceTime error:" + throwable.toString());
                    }
                });

        // Held in the inherited disposables so onPause can cancel a sync still in flight.
        if (null != disposable)
            disposables.add(disposable);
    }

    public Bitmap getCurrentFrame() {
        return playerController.getSnapshot();
    }

    public OnvifDevice getOnvifDevice() {
        return onvifDevice;
    }

    public PreferenceFlag getDeviceSettings() {
        return deviceSettings;
    }

    public final IjkPlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public OnvifPtzController getOnvifMonitor() {
        return onvifMonitor;
    }

    /**
     * Turns authentication off when the device needs it (login_mode "0") and on otherwise ("1"),
     * sending the password encrypted with PasswordUtil.encryptBy3des.
     */
    private void setLoginModeWithPassword(String password) {

        JsonObject object = CommandBuilder.build("SK_SETTING_SET_LOGINMODE");
        final boolean needAuth = onvifDevice.isNeedAuth();
        object.addProperty("login_mode", needAuth ? "0" : "1");
        object.addProperty("password", PasswordUtil.encryptBy3des(password));

        requestBooleanResult(onvifDevice, object.toString(), new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // Local auth state is changed only after the device confirms, using the user name
                // "admin" when turning it on, and the player restarts to reconnect with the new
                // settings.
                if (success) {
                    if (!needAuth) {
                        onvifDevice.enableAuth("admin", password);
                    } else {
                        onvifDevice.disableAuth();
                    }

                    playerController.restart();
                }else {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.info(TAG, "setLoginMode error:" + throwable);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * The flag means the caller wants the recording view: when true, the recording activity opens
     * unless the card is reported missing or the format dialog is shown; when false, the only
     * visible effect is the format reminder.
     */
    public void loadStorageInfo(final boolean needAuth) {
        AppLog.debug(TAG, "getStorageInfo:");
        Disposable disposable = Single.create(new SingleOnSubscribe<StorageResponse>() {
            @Override
            public void subscribe(SingleEmitter<StorageResponse> emitter) throws Exception {
                JsonObject object = CommandBuilder.build("SK_SETTING_GET_STORAGE");
                String json = OnvifUtils.callSkySystemData(onvifDevice, object.toString());
                // Gson yields null for empty input, so an empty response is used instead and the
                // result is always a non-null object that reports failure.
                StorageResponse response = new Gson()
                        .fromJson(json, StorageResponse.class);
                if (response == null) {
                    response = new StorageResponse();
                }

                emitter.onSuccess(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StorageResponse>() {
                    @Override
                    public void accept(StorageResponse storageInfo) throws Exception {
                        AppLog.debug(TAG, "loadDeviceProperty:" + storageInfo);
                        if ((storageInfo != null)
                                &&storageInfo.isSuccess()
                                && (storageInfo.getStorages() != null)
                                && (!storageInfo.getStorages().isEmpty())) {
                            // Only the first reported storage device is checked.
                            StorageResponse.StorageDevice storage = storageInfo.getStorages().get(0);
                            // Status 0 with the flag set shows the no-card toast and opens
                            // nothing.
                            if (needAuth && storage.getStatus() == 0) {
                                ToastHelper2.showToast(getString(R.string.tfcard_no_plugin_2));
                                return;
                            } else if (!remindFormatSdcard(storage)) {
                                if (needAuth) {
                                    openPvrActivity();
                                    return;
                                }
                            }
                        } else {
                            // A failed or empty storage reply still opens the recording activity
                            // when the flag is set, so the user is not blocked by the check.
                            AppLog.info(TAG, "get storage info error:" + storageInfo);
                            if (needAuth) {
                                openPvrActivity();
                                return;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(TAG, "get storage info error:" + throwable);
                        if (needAuth) {
                            openPvrActivity();
                            return;
                        }
                    }
                });

        if (null != disposable) {
            disposables.add(disposable);
        }
    }

    @Override
    protected void onPrepare() {
        // Called from onCreate before the layout is set; the storage result arrives later on the
        // main thread, with the flag false so it can only show the format reminder.
        super.onPrepare();

        //Here load device storage info to check whether sdcard already formatted.
        loadStorageInfo(false);

        // Devices that do not yet require a password are offered the password setup dialog.
        if (!onvifDevice.isNeedAuth()) {
            showNotFormatDialog();
        }
    }

    @Override
    protected void initViews2() {
        rootLayout = (ViewGroup) findViewById(R.id.layout_activity_root);
        playerView = (IjkPlayerView) findViewById(R.id.view_player);
    }

    public void showNotFormatDialog() {
        // Returns early unless the device-type check on onvifDevice passes; both dialogs in this
        // class use the tag "not_format_fragment".
        if (!onvifDevice.isSkyworthDevice()) {
            return;
        }

        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.hint_enable_device_password_verify))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.confirm), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        showPasswordVerifyDialog();
                    }
                });
        FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    /**
     * Shown by remindFormatSdcard; the confirm button opens the storage settings screen for this
     * device.
     */
    public void showSdcardNotFormattedDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.sdcard_no_format))
                .setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.goto_format), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        OnvifStorageSettingActivity.start(CameraOnvifActivity.this, onvifDevice);
                    }
                });
        FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the restart message is handled; it is posted by onRetryFailed and removed in
        // onStop.
        if (MSG_RESTART_PLAYER == msg.what) {
            AppLog.debug(TAG, "MSG_RESTART_PLAYER");
            playerController.startPlayer();
        }
    }

    /**
     * In landscape, back returns to portrait instead of closing, turning auto orientation back on
     * so the presenter switch follows; otherwise the activity finishes.
     */
    public void handleBackPress() {
        if (currentController instanceof LandscapeOnvifPresenter) {
            enableAutoOrientation();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed so handleBackPress decides between leaving full screen and
        // finishing.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPress();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the current presenter; super is not called.
        currentController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onItemChanged(int itemId, boolean isConnected) {
        super.onItemChanged(itemId, isConnected);
        AppLog.debug(TAG, "isConnected: " + isConnected + ", player.isPlaying: " + playerController.isPlaying());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug(TAG, "newConfig.orientation: " + newConfig.orientation + ", isAutoOrientationEnable: " + autoOrientationEnabled + ", time: " + System.currentTimeMillis());

        // While full screen has turned auto orientation off, enterFullScreen has already chosen
        // the presenter, so the change is ignored here.
        if (!autoOrientationEnabled) {
            AppLog.error(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchToPortraitController();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscapeController();
        } else {
            AppLog.error(TAG, "onConfigurationChanged unhandle orientation: " + newConfig.orientation);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mute flag is read before anything else because onPrepare, the player listeners and
        // onResume all use it.
        deviceSettings = App.getInstance().getPlayerMuteFlag();

        onPrepare();
        setContentView(R.layout.activity_camera_content_onvif);

        // Both presenters share this one player helper; it is built after setContentView so
        // playerView comes from the inflated layout.
        playerController = new VideoPlayerHelper(this, playerView, onvifDevice);
        initOnvifMonitor();

        // The launch extra_type, default 1, goes only to the portrait presenter.
        portraitController = new PortraitOnvifPresenter(this, playerController, getIntent().getIntExtra("extra_type", 1));
        portraitController.initViews();
        landscapeController = new LandscapeOnvifPresenter(this, playerController);
        landscapeController.initViews();
        // Both presenters get initViews before either gets initData.
        portraitController.initData();
        landscapeController.initData();

        // The starting presenter and currentOrientation follow the current configuration, so the
        // first sensor reading for the same orientation requests nothing new.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            currentController = portraitController;
            currentOrientation = ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            currentController = landscapeController;
            currentOrientation = ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        currentController.onCreate(savedInstanceState);
        syncDeviceTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        // playerController is set to null after release, so a second onDestroy does not release it
        // again.
        if (playerController != null) {
            currentController.onDestroy();
            playerController.releasePlayer();
            playerController = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause");
        unregisterSensorListener();
        // Clears pending time-sync and storage jobs; their results are lost when the activity is
        // paused.
        disposables.clear();
        currentController.onPause();

        final boolean consumed = true;
        // Always muted while paused, whatever the stored flag; onResume restores it.
        playerController.setMuted(consumed);

        if (playerController.isPlaying() &&
                playerController.isPlaying()) {
            pausePlaybackIfNeeded();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume");
        // Reapplies the stored mute flag that onPause overrode.
        playerController.setMuted(deviceSettings.isEnabled());
        registerSensorListener();
        currentController.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug(TAG, "onStart()");
        // Keeps the screen on only between onStart and onStop.
        getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
        currentController.onStart();

        // Paired with onRockerReleased in onStop.
        onvifMonitor.onRockerPressed();
        registerPlayerListeners();

        // Playback starts on every onStart, after the listeners are registered, so none of the
        // player's first callbacks are missed.
        onSurfaceAvailable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug(TAG, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
        // Steps run in the reverse of onStart, and listeners are cleared before playback stops so
        // stopping does not call back into this activity.
        onvifMonitor.onRockerReleased();
        clearPlayerListeners();
        stopPlayback();
        currentController.onStop();
        // Drops any pending restart so the player is not started again after the activity stops.
        handler.removeCallbacksAndMessages(null);
    }
}
