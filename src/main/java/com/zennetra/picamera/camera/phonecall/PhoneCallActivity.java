/*
 * Runs the camera call screen: it resolves a device id from launch extras or a push message body,
 * finds that device's camera info (cached, or by paging the account's bindings on an io thread),
 * and then builds the live player, talk helper, presenter and pan-tilt delegate around it. onStart
 * starts the playback session and registers four downstream listeners for the device, and onStop
 * reverses both. A WeakHandler drives self-rescheduling two-second polls of the voice call status,
 * a delayed finish and a delayed player restart. The flags started, resumed, cameraInfoReady and
 * userAnswered are shared by every callback and decide whether it may act, and startSession does
 * nothing until cameraInfoReady is set.
 */
package com.zennetra.picamera.camera.phonecall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.sdk.android.push.PushInitStatus;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.bind.ListBindingsRequest;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.bean.VoiceCallStatus;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.AliSpeakerHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.RockerListenerAdapter;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.constants.CommandConstants;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.device.query.AccountDeviceLoader;
import com.zennetra.picamera.itempaging.ItemPage;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastHelper2;
import com.taobao.agoo.BaseNotifyClickActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Messages posted to handler arrive in handleMessage because the activity is the WeakHandler's
 * MessageListener; onRefresh2 and onItemChanged satisfy callbacks but do no work beyond logging.
 */
public class PhoneCallActivity extends BaseNotifyClickActivity implements WeakHandler.MessageListener, ListRefreshCallback {
    /**
     * Handler message codes: a delayed player restart, the two-second hangup status poll, the
     * two-second call status poll while ringing, and a delayed finish. MSG_HANGUP_STATE is public
     * so it can be posted through getHandler().
     */
    private static final int MSG_RESTART_PLAYER = 0x01;
    public static final int MSG_HANGUP_STATE = 0x02;
    private static final int MSG_REQUEST_CALL_STATE = 0x03;
    private static final int MSG_FINISH = 0x04;
    private static final String TAG = PhoneCallActivity.class.getSimpleName();
    /**
     * Extra keys written by start() and read back in getIotIdFromIntent; the two generic-looking
     * keys carry the ignoreHangup and userAnswered booleans.
     */
    private static final String EXTRA_IOT_ID = "extra_iot_id";
    private static final String EXTRA_IGNORE_HANGUP = "extra_data_key";
    private static final String EXTRA_USER_ANSWER = "extra_data_key_2";

    private String iotId;
    private PlayerView playerView = null;
    /**
     * onCreate assigns the same presenter instance to both callController and callPresenter, so
     * the two fields always refer to one object once onCreate has run.
     */
    private PortraitPhoneCallPresenter callController = null;
    private PortraitPhoneCallPresenter callPresenter = null;


    private AliLivePlayerHelper cameraPlayer = null;
    private AliSpeakerHelper cameraDevice = null;
    private BaseIotDevice iotDevice = null;

    /**
     * Only stored and returned through setCallState and getCallState.
     */
    private int callState = 0;
    private boolean orientationLocked = false;
    /**
     * Holds -1 until lockOrientation records the orientation that was requested at the moment of
     * the first lock.
     */
    private int originalOrientation = -1;
    private PreferenceFlag userInfo = null;
    private PtzControlDelegate controller = null;
    private VipInfo voiceStatus = null;
    /**
     * The handler keeps only a weak link to this activity; releaseSession clears every pending
     * message on it.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean autoStart = true;
    /**
     * Set once camera info exists, either from the app's cache in onCreate or after
     * requestCameraInfo succeeds; startSession and initCamera return early while it is false.
     */
    private boolean cameraInfoReady = false;
    private boolean ignoreHangup = false;
    /**
     * Starts true, but getIotIdFromIntent always overwrites it with the intent extra, which
     * defaults to false when absent, so a plain launch shows the ringing overlay.
     */
    private boolean userAnswered = true;
    private ConstraintLayout rootLayout;
    private ImageView hangupButton;
    private ImageView answerButton;
    private TextView answerText;
    private TextView cameraNameView;
    private TextView inviteHintView;

    /**
     * started is true between onStart and onStop; resumed is true between onResume and onPause.
     * Asynchronous callbacks check them so results arriving after the screen stops are dropped.
     */
    private boolean started = false;
    private boolean resumed = false;
    protected NetConnectivityHelper connectionManager = null;
    /**
     * Disposed in onDestroy; it receives the camera info lookup and every voice status poll.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Result handler for the ringing poll: status 1 finishes at once, status 2 turns the answer
     * label into a replay label and schedules a finish, and any other value, including the -1
     * default from dispatchVoiceCallStatus, leaves the screen as it is while polling continues.
     */
    public class CallFinishedCallback implements CallStatusListener {

        @Override
        public void onCallStatus(VoiceCallStatus callStatus) {
            if (callStatus == null) {
                return;
            }
            if (callStatus.getStatus() == 1) {
                finish();
            } else if (callStatus.getStatus() == 2) {
                answerText.setText(R.string.replay);
                inviteHintView.setText(R.string.caller_hangup);
                // Each poll that still reports 2 queues another MSG_FINISH, so the earliest one
                // finishes the activity 10000 ms after the first report, unless the answer button
                // removes them all.
                handler.sendEmptyMessageDelayed(MSG_FINISH, 10000);
            }
        }
    }

    /**
     * Result handler for the hangup poll: once the device reports status 2 while the talk helper
     * is active, the call is stopped and the MSG_HANGUP_STATE poll is cancelled, so no further
     * polls are scheduled.
     */
    public class CallHangupCallback implements CallStatusListener {

        @Override
        public void onCallStatus(VoiceCallStatus callStatus) {
            if (callStatus == null) {
                return;
            }
            if (callStatus.getStatus() == 2) {
                if (cameraDevice != null && cameraDevice.isActive()) {
                    cameraDevice.stopPhoneCall();
                    handler.removeMessages(MSG_HANGUP_STATE);
                }
            }
        }
    }

    public interface CallStatusListener {
        void onCallStatus(VoiceCallStatus voiceCallStatus);
    }

    // 处理播放画面的第一的pre事件
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            AppLog.debug(TAG, "onPrepared()");
            cameraPlayer.setMute(userInfo.isEnabled());
        }
    };

    /**
     * Tells the presenter that playback started when the first frame is drawn, but only while
     * resumed, because views are not updated in the background.
     */
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onFirstPicShow");
            if (!resumed) return;
            callPresenter.onPlayStarted();
            cameraPlayer.getDevice();
        }
    };

    /**
     * Player event handling: a stopped stream triggers a fresh status fetch, and errors or failed
     * retries choose which view the presenter shows based on network and device state.
     */
    private PlayerEventListener cameraCallback = new PlayerEventListener() {

        @Override
        public void onPlayStopped() {
            // Asks the cloud for the device's current status so that the cached online flag used
            // below is up to date before deciding whether to restart.
            ThingInfoGetRequest thingInfoRequest = new ThingInfoGetRequest();
            thingInfoRequest.setIotId(cameraPlayer.getDevice().getAliDeviceId());
            new RequestSender<ThingInfoGetRequest, DeviceInfo2>()
                    .setRequestInfo(thingInfoRequest)
                    .send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
                        @Override
                        public Class<DeviceInfo2> getDataType() {
                            return DeviceInfo2.class;
                        }

                        @Override
                        public void onTimeout(ApiRequest<ThingInfoGetRequest> req) {

                        }

                        @Override
                        public void onResponse(ApiRequest<ThingInfoGetRequest> req, IoTResult<DeviceInfo2> resp) {
                            // The response can arrive after onStop, when the player has been
                            // stopped on purpose; it is ignored then.
                            if (!isStarted()) {
                                return;
                            }

                            // Only code 200 updates the status; timeouts, failures and other codes
                            // leave the player and controls as they were.
                            if (resp.getCode() == 200) {
                                DeviceInfo2 info = resp.getData();
                                cameraPlayer.getDevice().getAliDevice().setStatus(info.getStatus());
                                AppLog.debug(TAG, "updateThingInfo status: " + info.getStatus());
                                // An online device is restarted unless it is already playing again;
                                // any other device has playback and recording stopped.
                                if (cameraPlayer.getDevice().isOnline()) {
                                    if (cameraPlayer.isPlaying()) {
                                        return;
                                    }
                                    cameraPlayer.restart();
                                } else {
                                    cameraPlayer.stop2();
                                    cameraPlayer.stopRecord();
                                }
                                callPresenter.resetControllerStates();
                            }
                        }

                        @Override
                        public void onFailure(ApiRequest<ThingInfoGetRequest> req, Exception e) {

                        }

                        // Returning true asks for delivery on the UI thread, which the player and
                        // presenter calls below rely on.
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                    });
        }

        @Override
        public void onPlayError(PlayerException playerException) {
            // A broken stream ends any recording first, and the presenter's recording callback is
            // told so its recording UI can be reset.
            if (cameraPlayer.isRecording()) {
                cameraPlayer.stopRecord();
                callPresenter.getRecordingCallback().onRecordingResume();
            }
            // Without a network connection the device state is not consulted at all; the
            // presenter's onPlayClicked handles that case.
            if (!connectionManager.isConnected()) {
                callPresenter.onPlayClicked();
                return;
            }
            if (cameraPlayer.getDevice().isOnline()) {
                int status = cameraPlayer.getDevice().getIpcDeviceStatus();
                // For online devices, status 2 shows the lease-due view, 3 the lease-expired view,
                // and anything else the generic play error. Offline devices always show
                // offline.
                if (2 == status) {
                    callPresenter.updateTime();
                } else if (3 == status) {
                    callPresenter.onPauseClicked();
                } else {
                    callPresenter.onPlayPauseClicked();
                }
            } else {
                callPresenter.hideError();
            }
        }

        @Override
        public void onRetryFailed(PlayerException playerException, long retryIntervalSec) {
            // Same device-status mapping as onPlayError, except that an online device in any other
            // status gets a queued restart instead of the generic error.
            AppLog.debug(TAG, "CameraInfo isOnline: " + cameraPlayer.getDevice().isOnline()
                    + ", delayTimeMillSec: " + retryIntervalSec);
            if (cameraPlayer.isRecording()) {
                cameraPlayer.stopRecord();
                callPresenter.getRecordingCallback().onRecordingResume();
            }

            // Clears an earlier queued restart so that at most one MSG_RESTART_PLAYER is pending
            // at a time.
            handler.removeMessages(MSG_RESTART_PLAYER);

            if (!connectionManager.isConnected()) {
                callPresenter.onPlayClicked();
                return;
            }

            if (cameraPlayer.getDevice().isOnline()) {
                int status = cameraPlayer.getDevice().getIpcDeviceStatus();
                if (2 == status) {
                    callPresenter.updateTime();
                } else if (3 == status) {
                    callPresenter.onPauseClicked();
                } else {
                    // For an online device in any other status, a retry is queued through the
                    // handler, using retryIntervalSec as the delay.
                    handler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, retryIntervalSec);
                    callPresenter.showControls();
                }
            } else {
                callPresenter.hideError();
            }
        }
    };

    // 处理播放器状态改变事件
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int playState) {
            if (!resumed) return;
            if (playState == 3 && cameraPlayer.isFirstFrameRendered()) {
                callPresenter.onPlayStarted();
            }
        }
    };

    /**
     * Forwards touches to the player view's own handler; exposed through getTouchListener for
     * views that need the same gestures.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };

    /**
     * One-second tick started by startSession with Long.MAX_VALUE as its length, so it runs until
     * releaseSession stops it. Each tick while resumed pushes the bitrate to the presenter and,
     * while recording and playing, the recording duration.
     */
    private IntervalTimer recordTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onTick(IntervalTimer timer, long millisUntilFinished) {
            if (!resumed) return;
            AppLog.debug(TAG, "StreamConnectType: " + cameraPlayer.getStreamConnectType());
            int bitrateValue = cameraPlayer.getBitRate();
            callPresenter.setSpeed(bitrateValue);
            if (cameraPlayer.isRecording() && cameraPlayer.isPlaying()) {
                cameraPlayer.legacyNoOp();
                RecordingCallback callback = callPresenter.getRecordingCallback();
                long duration = cameraPlayer.getStreamRecordingDuration();
                // A duration of -1 means the player could not report it; the recording is then
                // stopped and the presenter's recording UI reset instead of showing a wrong time.
                if (-1 != duration) {
                    callback.onRecordingInfo(duration, cameraPlayer.getStreamRecordingDurationText());
                } else {
                    Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                    callback.onRecordingResume();
                    cameraPlayer.stopRecord();
                }
            }
        }

        @Override
        public void onFinish(IntervalTimer timer) {
        }
    });


    /**
     * Reacts to online or offline changes pushed for this device. An online, idle player is
     * reloaded through ensureDeviceProperty and updatePlayerState; any other device is stopped and
     * its error view hidden.
     */
    private EventListener deviceStatusListener = new EventListener() {

        @Override
        public void onEvent(@NonNull String deviceId, @NonNull com.zennetra.picamera.channel.DeviceInfo2 statusChangeInfo) {
            AppLog.debug(TAG, "iotId: " + deviceId + ", statusChangeInfo: {" + DebugUtils.objectToString(statusChangeInfo) + "}");
            if (!isStarted()) {
                return;
            }

            if (cameraPlayer != null) {
                // A status change reloads an online device unless it is playing; any other device
                // is stopped and shown offline.
                if (cameraPlayer.getDevice().isOnline()) {
                    if (cameraPlayer.isPlaying()) {
                        return;
                    }
                    resetState();
                    ensureDeviceProperty();
                    updatePlayerState();
                } else {
                    cameraPlayer.stop2();
                    cameraPlayer.stopRecord();
                    callPresenter.hideError();
                }
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }
    };

    /**
     * A pushed stream quality change makes the presenter refresh its speaker state from the device
     * data.
     */
    private ValueChangeListener<IntProperty> streamQualityListener = new ValueChangeListener<IntProperty>() {

        @Override
        public void onValueChanged(@NonNull String deviceId, @NonNull String identifier, @NonNull ThingInfo changeInfo, @Nullable IntProperty oldProperty, @NonNull IntProperty newProperty) {
            AppLog.debug(TAG, "iotId: " + deviceId + ", changeInfo: {" + changeInfo.toString() + "}, oldProperty: {" + DebugUtils.objectToString(oldProperty) + "}, newProperty: {" + DebugUtils.objectToString(newProperty) + "}");
            if (!isStarted()) {
                return;
            }

            callPresenter.refreshSpeakerState();
        }

        @Override
        public boolean isValid() {
            return true;
        }
    };

    private ValueChangeListener<IntProperty> propertyListener = new ValueChangeListener<IntProperty>() {

        @Override
        public void onValueChanged(@NonNull String deviceId, @NonNull String identifier, @NonNull ThingInfo changeInfo, @Nullable IntProperty oldProperty, @NonNull IntProperty newProperty) {
            AppLog.debug(TAG, "iotId: " + deviceId + ", changeInfo: {" + changeInfo.toString() + "}, oldProperty: {" + DebugUtils.objectToString(oldProperty) + "}, newProperty: {" + DebugUtils.objectToString(newProperty) + "}");
            if (!isStarted()) {
                return;
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }
    };

    /**
     * Pushed device status: 1 reloads playback only on a change into 1 (null or another old
     * value), so repeated 1 values do nothing; 2 and 3 map to the same presenter calls as in the
     * error handlers; other values are ignored.
     */
    private ValueChangeListener<IntProperty> deviceStatusPropertyListener = new ValueChangeListener<IntProperty>() {

        @Override
        public void onValueChanged(@NonNull String deviceId, @NonNull String identifier, @NonNull ThingInfo changeInfo, @Nullable IntProperty oldProperty, @NonNull IntProperty newProperty) {
            if (!isStarted()) {
                return;
            }

            final int status = newProperty.getValue();
            switch (status) {
                case 1:
                    if (oldProperty == null || 1 != oldProperty.getValue()) {
                        callPresenter.showLoading();
                        // The loading view is already shown at this point, even when the player
                        // keeps playing and the reload is skipped.
                        if (cameraPlayer.isPlaying()) {
                            return;
                        }
                        resetState();
                        ensureDeviceProperty();
                        updatePlayerState();
                    }
                    break;
                case 2:
                    callPresenter.updateTime();
                    break;
                case 3:
                    callPresenter.onPauseClicked();
                    break;
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }
    };

    /**
     * Push counterpart of CallHangupCallback: a voice call status of 2 stops an active talk
     * session without waiting for the next poll.
     */
    private ValueChangeListener<GenericProperty<VoiceCallStatus>> voiceStatusListener = new ValueChangeListener<GenericProperty<VoiceCallStatus>>() {

        @Override
        public void onValueChanged(@NonNull String deviceId, @NonNull String identifier, @NonNull ThingInfo changeInfo,
                                   @Nullable GenericProperty<VoiceCallStatus> oldProperty,
                                   @NonNull GenericProperty<VoiceCallStatus> newProperty) {
            if (!isStarted()) {
                return;
            }
            VoiceCallStatus voiceCallStatus = newProperty.getValue();
            if (voiceCallStatus != null) {
                AppLog.error(TAG, "VoiceCallStatus" + voiceCallStatus);
                if (newProperty.getValue().getStatus() == 2) {
                    if (cameraDevice != null) {
                        if (cameraDevice.isActive()) {
                            cameraDevice.stopPhoneCall();
                        }
                    }
                }
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }
    };

    private void resetState() {

    }

    /**
     * Holds the subscription of the latest voice status poll; each new poll replaces it and is
     * also added to disposables.
     */
    private Disposable voiceStatusDisposable = null;

    /**
     * Makes sure the device holds a property snapshot. A cached snapshot returns at once;
     * otherwise the properties are fetched synchronously on an io thread, stamped with the current
     * time and stored on the device, and the presenter refreshes its speaker state on the main
     * thread only if the fetch worked and the screen is still resumed.
     */
    private void ensureDeviceProperty() {
        BasePropertyValue cached = cameraPlayer.getDevice().getDeviceStatus();
        if (cached != null) {
            AppLog.debug(TAG, "device property not null.");
            return;
        }

        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                boolean result = false;
                if (iotDevice != null) {
                    BasePropertyValue deviceStatus = iotDevice.getPropertiesSync();
                    if (deviceStatus != null) {
                        deviceStatus.setTimestamp(Calendar.getInstance().getTimeInMillis());
                        if (cameraPlayer.getDevice() != null) {
                            cameraPlayer.getDevice().setDeviceStatus(deviceStatus);
                        }
                        result = true;
                    } else {
                        Log.w(TAG, "request Device property failed.");
                    }
                } else {
                    Log.e(TAG, "create PanelDevice failed. productKey: "
                            + ", iotId: " + iotId);
                }
                // Always emits exactly one Boolean, false on any failure, so the main-thread
                // consumer runs in every case.
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        AppLog.error(TAG, "ensureDevicePropertyValue:" + result);
                        if (!resumed) {
                            return;
                        }
                        if (result && null != callPresenter) {
                            callPresenter.refreshSpeakerState();
                        }
                    }
                });

    }

    /**
     * Reads the device id from EXTRA_IOT_ID; if that is empty, it falls back to the JSON string
     * stored under extraMap and parses it with Gson into PhoneCallInfo. When extraMap is absent,
     * Gson returns null for the null input and the id stays empty. It also sets ignoreHangup and
     * userAnswered from their extras, each false when absent.
     */
    private String getIotIdFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        AppLog.error(TAG, "getIntent():" + bundle);
        String iotId = intent.getStringExtra(EXTRA_IOT_ID);
        if (TextUtils.isEmpty(iotId) && null != bundle) {
            String extra = (String) bundle.get("extraMap");
            for (String key : bundle.keySet()) {
                Log.i("Bundle Content", "Key=" + key + ", content=" + bundle.get(key));
            }
            AppLog.error(TAG, "extraMap:" + extra);
            PhoneCallInfo phoneCallInfo = new Gson().fromJson(extra, PhoneCallInfo.class);
            if (phoneCallInfo != null) {
                iotId = phoneCallInfo.getIotId();
            }
        }
        ignoreHangup = intent.getBooleanExtra(EXTRA_IGNORE_HANGUP, false);
        userAnswered = intent.getBooleanExtra(EXTRA_USER_ANSWER, false);
        AppLog.error(TAG, "iotId:" + iotId + ", answer:" + userAnswered);
        return iotId;
    }

    /**
     * Starts playback for the current camera and is called from onStart, after requestCameraInfo
     * succeeds and from the answer button. The talk helper is bound to the player first, listeners
     * are attached before updatePlayerState so the prepared and first-frame events of that start
     * are caught, and the tick timer starts last. It relies on initCamera having created
     * cameraDevice, which holds whenever cameraInfoReady is true on the shown paths.
     */
    private void startSession() {
        if (!cameraInfoReady) {
            return;
        }
        cameraDevice.init(cameraPlayer);
        controller.onRockerPressed();
        callPresenter.onStart();
        playerView.release();
        resetState();
        ensureDeviceProperty();
        bindPlayerCallbacks();
        updatePlayerState();
        recordTimer.start(Long.MAX_VALUE);
    }

    /**
     * Builds the per-camera objects: a talk helper for this camera, a settings client that also
     * becomes iotDevice for property and quality calls, and the pan-tilt delegate's device and
     * camera info. The presenter's onCreate is run here with no saved state, after the device
     * objects exist.
     */
    private void initCamera(CameraInfo cameraInfo) {
        AppLog.error(TAG, "cameraInfo:" + cameraInfo);
        if (!cameraInfoReady || cameraInfo == null) {
            return;
        }
        cameraDevice = new AliSpeakerHelper(cameraInfo);
        CameraSettingsClient settingsClient = new CameraSettingsClient("123456", cameraInfo.getAliDeviceId());
        iotDevice = settingsClient;
        controller.setDevice(settingsClient);
        controller.setCameraInfo(cameraInfo);
        callPresenter.onCreate(null);
        if (cameraPlayer.getDevice() != null) {
            cameraNameView.setText(cameraPlayer.getDevice().getDisplayName());
        }
    }

    /**
     * Handles a push message body. A body without ext.iotId finishes the screen; otherwise
     * listeners are moved from the old id to the new one, the old ones removed before iotId is
     * reassigned, and the camera info is loaded for the new id. Example: {"ext":{"iotId":"A1"}}
     * switches to A1.
     */
    private void handleMessageIntent(Intent messageIntent) {
        if (messageIntent != null) {
            String body = messageIntent.getStringExtra("body");
            AppLog.debug(TAG, "onMessage: " + body);
            if (!TextUtils.isEmpty(body)) {
                String tempIotId = parseIotIdFromJson(body);
                if (TextUtils.isEmpty(tempIotId)) {
                    finish();
                } else {
                    // Listeners are registered only between onStart and onStop, so they are
                    // swapped only while started; onStart registers them under whatever id is
                    // current.
                    if (isStarted()) {
                        ChannelDownstreamManager.getInstance().removeStatusListener(iotId, deviceStatusListener);
                        ChannelDownstreamManager.getInstance().removePropertyListener(iotId, "StreamVideoQuality", streamQualityListener);
                        ChannelDownstreamManager.getInstance().removePropertyListener(iotId, "DeviceStatus", deviceStatusPropertyListener);
                        ChannelDownstreamManager.getInstance().removePropertyListener(iotId, CommandConstants.CMD_VOICE_CALL_STATUS, voiceStatusListener);
                    }
                    iotId = tempIotId;
                    if (isStarted()) {
                        ChannelDownstreamManager.getInstance().addStatusListener(iotId, deviceStatusListener);
                        ChannelDownstreamManager.getInstance().addPropertyListener(iotId, "StreamVideoQuality", streamQualityListener);
                        ChannelDownstreamManager.getInstance().addPropertyListener(iotId, "DeviceStatus", deviceStatusPropertyListener);
                        ChannelDownstreamManager.getInstance().addPropertyListener(iotId, CommandConstants.CMD_VOICE_CALL_STATUS, voiceStatusListener);
                    }
                    requestCameraInfo();
                }
            }
        }
    }


    /**
     * Looks the device up by iotId on an io thread and stores a new CameraInfo on the player. On
     * the main thread a hit marks the info ready, runs initCamera and startSession and resumes the
     * presenter if answered; a miss or an exception shows a toast and finishes. Disposing
     * disposables in onDestroy drops a result that comes back later.
     */
    private void requestCameraInfo() {
        disposables.add(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                boolean result = false;

                DeviceEntity device = findDeviceByIotId(iotId);
                if (device != null) {
                    CameraInfo cameraInfo = new CameraInfo(device);
                    cameraPlayer.setDevice(cameraInfo);
                    result = true;
                }

                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            callController.setupListeners();
                            cameraInfoReady = true;
                            initCamera(cameraPlayer.getDevice());
                            startSession();
                            if (cameraInfoReady && userAnswered) {
                                callPresenter.onResume();
                            }
                            if (cameraPlayer.getDevice() != null) {
                                cameraNameView.setText(cameraPlayer.getDevice().getDisplayName());
                            }
                        } else {
                            ToastHelper2.showToast("request camera info failed!");
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastHelper2.showToast("request camera info failed!" + throwable.getMessage());
                        finish();
                    }
                }));
    }


    /**
     * Extracts the string at ext.iotId from a push body and returns null for empty input, a
     * non-object root, a missing or non-object ext, a missing or non-primitive iotId, or malformed
     * JSON. A numeric value is returned as text, so {"ext":{"iotId":42}} gives "42".
     */
    private String parseIotIdFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            AppLog.warn(TAG, "parseIotId parse failed. json is empty or null");
            return null;
        }
        JsonParser jsonParser = new JsonParser();
        JsonObject rootObject = null;
        try {
            JsonElement rootElement = jsonParser.parse(json);
            if (!rootElement.isJsonObject()) {
                AppLog.warn(TAG, "parseIotId parse failed. rootElement is not JsonObject. json --> " + json);
                return null;
            }
            rootObject = rootElement.getAsJsonObject();
            JsonElement extElement = rootObject.get("ext");
            if (extElement == null || !extElement.isJsonObject()) {
                AppLog.warn(TAG, "parseIotId parse failed. rootElement is not JsonObject. json --> " + json);
                return null;
            }
            JsonObject extObject = extElement.getAsJsonObject();
            JsonElement iotIdElement = extObject.get("iotId");
            if (iotIdElement == null || !iotIdElement.isJsonPrimitive()) {
                AppLog.warn(TAG, "parseIotId parse failed. rootElement is not isJsonPrimitive. json --> " + json);
                return null;
            }
            return iotIdElement.getAsString();
        } catch (JsonSyntaxException e) {
            AppLog.warn(TAG, "parseIotId parse failed. JsonSyntaxException message: " + e.getMessage() + ", json --> " + json);
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Attaches this activity's four player listeners; unbindPlayerCallbacks detaches the same
     * four.
     */
    private void bindPlayerCallbacks() {
        cameraPlayer.setOnRenderedFirstFrameListener(firstFrameListener);
        cameraPlayer.setOnPreparedListener(preparedListener);
        cameraPlayer.setPlayerEventListener(cameraCallback);
        cameraPlayer.setOnPlayerStateChangedListener(playerStateListener);
    }

    /**
     * Stops the session in reverse: the timer first so no tick touches a stopped player, listeners
     * next so stopping raises no callbacks here, then player, presenter, talk helper and pan-tilt
     * delegate. Finally all handler messages are cleared, including queued restarts and status
     * polls.
     */
    private void releaseSession() {
        recordTimer.stop();
        unbindPlayerCallbacks();
        stopPlayer();
        callPresenter.onStop();
        if (null != cameraDevice) {
            cameraDevice.stop();
            cameraDevice.release();
        }
        controller.onRockerReleased();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Blocking scan of the account's bindings, 30 per page, until the id matches or every page is
     * read; it is called here only from an io thread. total starts at Integer.MAX_VALUE so the
     * first page is always fetched. Example: with total 65, count becomes 30, 60, then 90, so at
     * most three requests run. A failed page request returns null at once.
     */
    @Nullable
    public static DeviceEntity findDeviceByIotId(String iotId) {
        int count = 0;
        int total = Integer.MAX_VALUE;
        int pageNo = 1;
        while (count < total) {
            ListBindingsRequest queryDevice = new ListBindingsRequest();
            queryDevice.setPageNo(pageNo);
            queryDevice.setPageSize(30);
            ItemPage devices = AccountDeviceLoader.requestDeviceList(queryDevice);
            if (null == devices) {
                Log.w(TAG, "List<Device> requestDeviceList(isSubDevice): request failed.");
                return null;
            }
            if (null != devices.getItems()) {
                for (DeviceEntity deviceInfo : devices.getItems()) {
                    Log.w(TAG, "AliDeviceInfo:" + deviceInfo.getDeviceName() + " , iotId:" + deviceInfo.getIotIdValue());
                    if (TextUtils.equals(iotId, deviceInfo.getIotIdValue())) {
                        return deviceInfo;
                    }
                }
            }
            // A page whose item list is null still advances the paging, so later pages are still
            // searched.
            total = devices.getTotal();
            count = pageNo * 30;
            pageNo++;
        }

        return null;
    }

    /**
     * Decides whether to start the stream. With no network the presenter's onPlayClicked handles
     * it; otherwise the stored mute flag is applied, a paused player only gets its controls reset,
     * and a call that has not been answered yet returns without starting playback.
     */
    private void updatePlayerState() {
        AppLog.debug(TAG, "surface is available: " + playerView.isAvailable());

        if (!connectionManager.isConnected()) {
            callPresenter.onPlayClicked();
            return;
        }

        // 恢复静音状态
        cameraPlayer.setMute(userInfo.isEnabled());

        if (cameraPlayer.isPaused()) {
            callPresenter.resetControllerStates();
            return;
        }

        AppLog.error(TAG, "is user answer:" + userAnswered);
        if (!userAnswered) {
            return;
        }
        cameraPlayer.start3();
        callPresenter.resetControllerStates();
    }


    /**
     * Launch helper that fills the three extras read in getIotIdFromIntent; FLAG_ACTIVITY_NEW_TASK
     * lets it be started from a context that is not an activity.
     */
    public static void start(Context context, String iotId, boolean ignoreHangup, boolean isAnswer) {
        Intent intent = new Intent(context, PhoneCallActivity.class);
        intent.putExtra(EXTRA_IOT_ID, iotId);
        intent.putExtra(EXTRA_IGNORE_HANGUP, ignoreHangup);
        intent.putExtra(EXTRA_USER_ANSWER, isAnswer);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Mutes a playing stream before stopping so no audio is heard while it shuts down; recording
     * is ended before the stream it records from.
     */
    private void stopPlayer() {
        if (cameraPlayer.isPlaying()) {
            cameraPlayer.setMute(true);
        }
        cameraPlayer.stopRecord();
        cameraPlayer.stop2();
    }

    private void unbindPlayerCallbacks() {
        cameraPlayer.setOnRenderedFirstFrameListener(null);
        cameraPlayer.setOnPreparedListener(null);
        cameraPlayer.setPlayerEventListener(null);
        cameraPlayer.setOnPlayerStateChangedListener(null);
    }


    /**
     * Reads the voice call status once on an io thread through a synchronous property fetch and
     * hands it to listener on the main thread. When iotDevice is null, the properties are not
     * DeviceProperties or no status is set, it sends a new status of -1, so the listener always
     * receives a non-null value matching none of its branches.
     */
    private void dispatchVoiceCallStatus(final CallStatusListener listener) {
        voiceStatusDisposable = Single.create(new SingleOnSubscribe<VoiceCallStatus>() {
            @Override
            public void subscribe(SingleEmitter<VoiceCallStatus> emitter) throws Exception {
                VoiceCallStatus callStatus = null;
                if (iotDevice != null) {
                    BasePropertyValue deviceStatus = iotDevice.getPropertiesSync();
                    if (deviceStatus instanceof DeviceProperties) {
                        DeviceProperties deviceProps = (DeviceProperties) deviceStatus;
                        AppLog.error(TAG, "VoiceCallStatus" + deviceProps.getVoiceCallStatus());
                        callStatus = deviceProps.getVoiceCallStatus() != null ?
                                (VoiceCallStatus) deviceProps.getVoiceCallStatus().getValue() : null;
                    }
                }
                if (callStatus == null) {
                    AppLog.warn(TAG, "use default voiceCallStatus");
                    callStatus = new VoiceCallStatus();
                    callStatus.setStatus(-1);
                }
                emitter.onSuccess(callStatus);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VoiceCallStatus>() {
                    @Override
                    public void accept(VoiceCallStatus voiceCallStatus) throws Exception {
                        listener.onCallStatus(voiceCallStatus);
                    }
                });
        disposables.add(voiceStatusDisposable);
    }

    public int getCallState() {
        return callState;
    }

    /**
     * These two accessors are synchronized on the activity, so voiceStatus reads and writes from
     * other threads see each other's values.
     */
    public synchronized VipInfo getVoiceStatus() {
        return voiceStatus;
    }


    public WeakHandler getHandler() {
        return handler;
    }

    public BaseIotDevice getIotDevice() {
        return iotDevice;
    }

    /**
     * Returns the player's current snapshot image.
     */
    public Bitmap getPlayerBitmap() {
        return cameraPlayer.snapshot();
    }

    public PreferenceFlag getUserInfo() {
        return userInfo;
    }

    public final PlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public RockerListenerAdapter getController() {
        return controller;
    }

    public AliSpeakerHelper getCameraDevice() {
        return cameraDevice;
    }

    /**
     * Finds the views and gives the player view's texture to the player, so cameraPlayer and the
     * presenter must exist first, as onCreate ensures. For a call not yet answered it shows the
     * ringing overlay, starts the two-second call status poll and wires hangup and answer; an
     * answered call just hides the overlay.
     */
    protected void bindViews() {
        playerView = (PlayerView) findViewById(R.id.view_player);
        cameraPlayer.setTextureView(playerView.getTextureView());
        rootLayout = (ConstraintLayout) findViewById(R.id.layout_phone_call);
        hangupButton = (ImageView) findViewById(R.id.view_hangup);
        answerButton = (ImageView) findViewById(R.id.view_answer);
        answerText = (TextView) findViewById(R.id.view_text_answer);
        cameraNameView = (TextView) findViewById(R.id.view_camera_name);
        inviteHintView = (TextView) findViewById(R.id.view_invite_hint);
        callController.setupListeners();
        callPresenter.resetControllerStates();
        if (!userAnswered) {
            rootLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000);
            AppLog.error(TAG, "handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000) 111;");
            hangupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hangup ends a talk session only when the cached device status already
                    // reports voice call status 0; no fresh status is fetched here. The screen is
                    // then closed either way.
                    if (null != cameraPlayer.getDevice()) {
                        if (null != cameraPlayer.getDevice().getDeviceStatus()) {
                            BasePropertyValue deviceStatus = cameraPlayer.getDevice().getDeviceStatus();
                            if (deviceStatus instanceof DeviceProperties) {
                                DeviceProperties deviceProps = (DeviceProperties) deviceStatus;
                                AppLog.error(TAG, "VoiceCallStatus" + deviceProps.getVoiceCallStatus());
                                if (deviceProps.getVoiceCallStatus() != null
                                        && deviceProps.getVoiceCallStatus().getValue() != null
                                        && ((VoiceCallStatus) deviceProps.getVoiceCallStatus().getValue()).getStatus() == 0) {
                                    if (null != cameraDevice) {
                                        cameraDevice.stopTalkSession();
                                    }
                                }
                            }
                        }
                    }
                    handler.removeMessages(MSG_REQUEST_CALL_STATE);
                    finish();
                }
            });
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Answering cancels the ringing poll and any scheduled finish before starting,
                    // so a pending caller-hangup finish cannot close an answered call.
                    handler.removeMessages(MSG_REQUEST_CALL_STATE);
                    handler.removeMessages(MSG_FINISH);
                    userAnswered = true;
                    // Without a device id startSession could not find a camera, so only the
                    // overlay is hidden in that case.
                    if (!TextUtils.isEmpty(iotId)) {
                        startSession();
                        if (cameraInfoReady && userAnswered) {
                            callPresenter.onResume();
                        }
                    }
                    rootLayout.setVisibility(View.GONE);

                }
            });
            return;
        }
        rootLayout.setVisibility(View.GONE);
    }


    /**
     * True when the talk helper's state is STATE_SPEAKING.
     */
    public boolean isVideoCall() {
        return cameraDevice.getState() == AliSpeakerHelper.STATE_SPEAKING;
    }


    public boolean isStarted() {
        return started;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    @Override
    public void onRefresh2() {
    }

    /**
     * Records the currently requested orientation at the first lock; calls while already locked
     * keep that first value, and unlockOrientation sets it back.
     */
    public void lockOrientation() {
        if (!orientationLocked) {
            orientationLocked = true;
            originalOrientation = getRequestedOrientation();
        }
    }

    public void unlockOrientation() {
        if (orientationLocked) {
            orientationLocked = false;
            setRequestedOrientation(originalOrientation);
        }
    }


    /**
     * 改变分辨率
     */
    public void changeResolution(IdNameItem item) {
        // Sends the chosen quality id to the device. The response is handled off the UI thread and
        // only calls ensureDeviceProperty, which fetches new properties just when the device has
        // no cached snapshot.
        AppLog.debug(TAG, "resolution id: " + item.getId());
        if (null == iotDevice) {
            AppLog.error(TAG, "changeResolution, iot device is null");
            return;
        }
        iotDevice.setStreamVideoQuality(item.getId(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                ensureDeviceProperty();
            }
        });

    }

    /**
     * 起App多语言切换，重新加载布局的方法
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Builds the activity's context with the language saved in preferences and the camera
        // theme. Any override configuration applied later is first overwritten with this localized
        // configuration, so the chosen language is kept instead of being replaced by the override.
        Context context = CommonUtils.wrapWithLocale(newBase, AppPreferences.getAppLanguage(newBase));
        final Configuration baseConfiguration = context.getResources().getConfiguration();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.cameraTheme) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(baseConfiguration);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };
        super.attachBaseContext(contextThemeWrapper);
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public synchronized void setVoiceStatus(VipInfo voiceStatus) {
        this.voiceStatus = voiceStatus;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Runs the four handler messages. Both polls remove their own pending copy and queue the next
     * one in 2000 ms before fetching, so each keeps one poll alive until a callback or a button
     * removes it.
     */
    @Override
    public void handleMessage(Message msg) {
        AppLog.error(TAG, "handleMessage:" + msg);
        if (MSG_RESTART_PLAYER == msg.what) {
            AppLog.debug(TAG, "MSG_RESTART_PLAYER");
            // A restart runs only while the activity is started and the player reports it is in
            // its restart state, so a restart queued before onStop does nothing.
            if (isStarted() && cameraPlayer.isOnRestartState()) {
                cameraPlayer.restart();
            }
        } else if (MSG_HANGUP_STATE == msg.what) {
            // With the ignore flag from the launch extras, hangup polling never starts, because no
            // next poll is queued.
            if (this.ignoreHangup) {
                AppLog.error(TAG, "ignore hangup status");
                return;
            }
            handler.removeMessages(MSG_HANGUP_STATE);
            handler.sendEmptyMessageDelayed(MSG_HANGUP_STATE, 2000);
            dispatchVoiceCallStatus(new CallHangupCallback());
        } else if (MSG_REQUEST_CALL_STATE == msg.what) {
            handler.removeMessages(MSG_REQUEST_CALL_STATE);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000);
            dispatchVoiceCallStatus(new CallFinishedCallback());
        } else if (MSG_FINISH == msg.what) {
            finish();
        }
    }

    /**
     * The network manager is fetched first because the session code reads it. The device id comes
     * from the intent; a cached camera marks the info ready, otherwise a non-empty id starts the
     * async lookup, whose result is delivered through the main thread. The player may be created
     * with null info, and initCamera then waits for the lookup.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionManager = App.getInstance().getNetworkManager();
        iotId = getIotIdFromIntent(getIntent());
        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        if (cameraInfo != null) {
            cameraInfoReady = true;
        } else if (!TextUtils.isEmpty(iotId)) {
            requestCameraInfo();
        }
        AppLog.debug(TAG, "onCreate isPushInit = " + PushInitStatus.getInstance().isInitPush);

        userInfo = App.getInstance().getPlayerMuteFlag();
        cameraPlayer = new AliLivePlayerHelper(cameraInfo);

        callController = new PortraitPhoneCallPresenter(this, cameraPlayer);
        callController.initData();
        callPresenter = callController;
        controller = new PtzControlDelegate();


        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_phone_call);
        bindViews();
        initCamera(cameraInfo);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy");
        // The presenter is destroyed and the player released only once; cameraPlayer is set to
        // null so a second call skips both.
        if (null != cameraPlayer) {
            callPresenter.onDestroy();
            cameraPlayer.release2();
            cameraPlayer = null;
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Push messages for this screen are moved onto the UI thread because handleMessageIntent
     * touches views, listeners and the player.
     */
    @Override
    public void onMessage(final Intent message) {
        AppLog.debug(TAG, "onMessage:" + message);
        runOnUiThread(() -> handleMessageIntent(message));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug(TAG, "onNewIntent");
    }

    /**
     * Clearing resumed stops the first-frame, state and timer callbacks from updating views while
     * hidden, and the stream is muted in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        AppLog.debug(TAG, "onPause");
        callPresenter.onPause();
        cameraPlayer.setMute(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        callPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores the user's mute choice; the presenter is resumed only once camera info is ready and
     * the call has been answered, matching the checks in requestCameraInfo and the answer button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        AppLog.debug(TAG, "onResume");

        cameraPlayer.setMute(userInfo.isEnabled());
        if (cameraInfoReady && userAnswered) {
            callPresenter.onResume();
        }
    }

    /**
     * Stores the player's device id under the same key used for the launch extra.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(EXTRA_IOT_ID, cameraPlayer.getDevice().getAliDeviceId());
    }

    /**
     * started is set before startSession so its asynchronous results pass their isStarted checks.
     * The network manager is acquired and listened to, the screen is kept on, and the four
     * downstream listeners are registered under the current iotId.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug(TAG, "onStart()");
        started = true;
        connectionManager.acquire();
        connectionManager.addListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startSession();

        ChannelDownstreamManager.getInstance().addStatusListener(iotId, deviceStatusListener);
        ChannelDownstreamManager.getInstance().addPropertyListener(iotId, "StreamVideoQuality", streamQualityListener);
        ChannelDownstreamManager.getInstance().addPropertyListener(iotId, "DeviceStatus", deviceStatusPropertyListener);
        ChannelDownstreamManager.getInstance().addPropertyListener(iotId, CommandConstants.CMD_VOICE_CALL_STATUS, voiceStatusListener);

    }


    /**
     * started is cleared first so results that arrive during teardown are dropped; then every step
     * of onStart is undone, including releasing the session and removing the four listeners under
     * the current iotId.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug(TAG, "onStop");
        started = false;
        connectionManager.removeListener(this);
        connectionManager.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releaseSession();
        ChannelDownstreamManager.getInstance().removeStatusListener(iotId, deviceStatusListener);
        ChannelDownstreamManager.getInstance().removePropertyListener(iotId, "StreamVideoQuality", streamQualityListener);
        ChannelDownstreamManager.getInstance().removePropertyListener(iotId, "DeviceStatus", deviceStatusPropertyListener);
        ChannelDownstreamManager.getInstance().removePropertyListener(iotId, CommandConstants.CMD_VOICE_CALL_STATUS, voiceStatusListener);
    }

    /**
     * Only logs the connectivity change; the next player event or status update picks up the new
     * network state.
     */
    @Override
    public void onItemChanged(int id, boolean isConnected) {
        AppLog.debug(TAG, "isConnected: " + isConnected + ", player.isPlaying: " + cameraPlayer.isPlaying());
    }
}
