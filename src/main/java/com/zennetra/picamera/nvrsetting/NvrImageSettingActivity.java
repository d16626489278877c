/*
 * Shows a muted live preview of one NVR channel and lets the user change that channel's image
 * settings: four 0–255 sliders, four mirror modes and a reset to defaults. When a channel is
 * selected, the player is restarted for it, its capability and property data are requested, and
 * its image configuration is fetched into imageOptions, which then fills the sliders and the
 * mirror selection. Each user change sends one command to the device and puts the control back to
 * its earlier value if the device does not confirm it. updateControls must bind the views and
 * initPlayer must build the player before any channel is selected. One loading view is shared:
 * each request shows it, and its reply hides it once that reply is handled.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.api.encoder.ImageConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own click listener and player listener. The four player listeners are attached in
 * attachPlayerCallbacks and cleared in releasePlayer, so player events reach this activity only
 * while a channel's stream is running.
 */
public class NvrImageSettingActivity extends BaseNvrChannelSettingActivity
        implements PlayerActions,
        View.OnClickListener,
        OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerEventListener {

    private static final String TAG = NvrImageSettingActivity.class.getSimpleName();

    /**
     * Null until the first successful fetch in requestImageOptions. setImageFlip,
     * setImageProgress, setUseDefault and the slider listener all return early while it is null,
     * so no change can be sent before the device's values are known.
     */
    private ImageConfig imageOptions;

    //视频播放器相关
    private CameraConnectingView connectingView = null;                             //连接中视图
    private ConstraintLayout noSignalView = null;                                   //视频不存在时显示的视图（无信号视图）
    private TextureView playerView = null;
    /**
     * Built once in initPlayer and reused for every channel. onStop and onSubDeviceSelected stop
     * it, and onDestroy releases it and sets it to null.
     */
    private AliLivePlayerHelper cameraPlayer = null;                                //播放器
    /**
     * The channel shown now; it is replaced on every selection. Replies from requestImageOptions
     * compare against it to drop answers meant for an earlier channel.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Built from cameraInfo for each selection. Only a CommonDevice can take the image-config
     * requests; for any other type, or for null, those methods log and return.
     */
    private BaseIotDevice device = null;

    /* 布局中的子View */
    private CommonTitleView titleView;
    private SeekBarSettingItemView brightnessView;                                        //亮度

    private SeekBarSettingItemView contrastView;                                          //对比度
    private SeekBarSettingItemView saturationView;                                        //色彩饱和度
    private SeekBarSettingItemView sharpnessView;                                         //锐度
    private CheckSettingItemView2 normalMirrorView;                                           //原始镜像模式
    private CheckSettingItemView2 verticalMirrorView;                                         //垂直镜像模式
    private CheckSettingItemView2 horizontalMirrorView;                                       //水平镜像模式
    private CheckSettingItemView2 diagonalMirrorView;                                         //对角线镜像模式
    private CheckSettingItemView2 autoLightView;                                              //自动
    private CheckSettingItemView2 whiteLightView;                                             //白光模式
    private CheckSettingItemView2 filamentLightView;                                          //灯泡光模式
    private CheckSettingItemView2 naturalLightView;                                           //自然光模式
    private CheckSettingItemView2 warmLightView;                                              //暖光模式
    private View useDefaultParamsView;                                              //使用默认参数
    private View syncAllChannelView;                                                //同步给所有通道
    private LoadingView loadingView;                                                      //加载提示

    private CameraInfo deviceInfo;

    /**
     * Tells a listener or request which slider it concerns. setImageProgress maps each constant to
     * its command flag, for example contrast to "-contrast".
     */
    private enum ImageSeekBarType {
        brightness,         // 亮度
        contrast,           // 对比度
        saturation,         // 饱和度
        sharpness           // 锐度
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_image);

        // The base onPrepare, called from here, runs only when an intent is present, so the extras
        // written by start must be in place.
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        if (getIntent() == null) {
            return;
        }

        super.onPrepare();

        showError();
        refreshUi();
        initViews();
    }

    @Override
    protected void onSubDeviceSelected(CameraInfo cameraInfo) {
        // Stops the previous channel's stream before the fields switch, so the old feed cannot
        // keep rendering into the shared TextureView. The player must already exist, because
        // releasePlayer does not check for null.
        releasePlayer();

        this.cameraInfo = cameraInfo;
        this.device = DeviceFactory.createDevice(cameraInfo);

        // Runs alongside the image-config fetch below; both requests show the same loading view.
        requestDeviceCapacity();

        // A null channel, or a channel whose stream is not ready, gets the no-signal view and
        // leaves the player stopped.
        if (cameraInfo != null && cameraInfo.isStreamReady()) {
            noSignalView.setVisibility(View.GONE);
            resetPlayer();
        } else {
            noSignalView.setVisibility(View.VISIBLE);
        }

        // Passing the channel in lets the reply check that it still matches the field when it
        // arrives.
        requestImageOptions(cameraInfo);
    }

    @Override
    protected void onSubDeviceLoadFailed() {
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onSubDeviceLoaded() {

    }

    /**
     * Order matters here. updateControls binds the views, hideError then attaches listeners to
     * those bound views, and initPlayer needs playerView to be bound already.
     */
    @Override
    protected void initViews2() {
        super.initViews2();
        updateControls();
        hideError();
        initPlayer();
    }

    /**
     * Fetches the channel's capability data off the main thread and handles the result on it. The
     * consumer reads the cameraInfo field when the result arrives, so it acts on whichever channel
     * is selected at that moment.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // Once the activity is no longer started, the result is dropped and the
                        // loading view stays as it is.
                        if (isStarted() == false) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (result) {
                            // On success the capability is taken from cameraInfo.getCloudState(),
                            // which is cast to CommonDeviceCapacity without a type check.
                            CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getCloudState();
                            handleImageResponse(capacity);
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Called only after a successful capability fetch. It shows the loading view again and hides
     * it on either outcome; the returned property values are not applied to any view here.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);

        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo,
                new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSucceeded(@NonNull final BasePropertyValue cloudState) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // The player is given only its surface here. resetPlayer supplies a device later, once a
        // channel with a ready stream is selected.
        cameraPlayer = new AliLivePlayerHelper();
        cameraPlayer.setTextureView(playerView);
    }

    /**
     * Maps the device's reverse value to a mirror view: 0 normal, 1 horizontal, 2 vertical, 3
     * diagonal. Any other value is logged, and the default branch returns before setSelected, so
     * the null local is never dereferenced.
     */
    private void refreshImageFlipStatus(int flip) {
        CheckSettingItemView2 checkSettingItemView2 = null;

        switch (flip) {
            case 0:
                checkSettingItemView2 = normalMirrorView;
                break;
            case 1:
                checkSettingItemView2 = horizontalMirrorView;
                break;
            case 2:
                checkSettingItemView2 = verticalMirrorView;
                break;
            case 3:
                checkSettingItemView2 = diagonalMirrorView;
                break;
            default: {
                String errorMsg = String.format("refreshImageFlipStatus: illegal flip value:%s,please check!", flip);
                AppLog.warn(TAG, errorMsg);
            }
            return;
        }

        checkSettingItemView2.setSelected(true);
    }

    private void requestImageOptions(CameraInfo cameraInfo) {
        // The instanceof test also rejects a null device. In that case the loading view is never
        // shown, so nothing is left waiting to be hidden.
        if (!(device instanceof CommonDevice)) {
            AppLog.warn(TAG, "requestImageOptions: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        if (device != null) {
            ((CommonDevice)device).getViCfg(new ObjectPanelCallback<ImageConfig>() {

                @Override
                public Class<?> getType() {
                    return ImageConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<ImageConfig> response) {

                    // The reply can arrive after the activity is gone or another channel was
                    // selected. This return also skips hiding the loading view.
                    if (isDestroyed() || cameraInfo != NvrImageSettingActivity.this.cameraInfo) {
                        return;
                    }

                    // Hidden before the success check, so both outcomes clear the spinner.
                    loadingView.setVisibility(View.GONE);

                    if (response.isSuccess() && response.getData() != null) {
                        setControlsEnabled(true);

                        // imageOptions holds the values from the last successful fetch. Flip
                        // rollbacks take their old value from it, and a confirmed flip change is
                        // written back into it.
                        imageOptions = response.getData();

                        // Every slider is fixed to 0..255 before progress is set, so a device
                        // value such as 200 falls within range instead of being clamped by an
                        // earlier range.
                        brightnessView.setMax(255);
                        contrastView.setMax(255);
                        saturationView.setMax(255);
                        sharpnessView.setMax(255);

                        brightnessView.setMin(0);
                        contrastView.setMin(0);
                        saturationView.setMin(0);
                        sharpnessView.setMin(0);

                        brightnessView.setProgress(imageOptions.getBright());
                        contrastView.setProgress(imageOptions.getContrast());
                        saturationView.setProgress(imageOptions.getSaturation());
                        sharpnessView.setProgress(imageOptions.getSharpness());

                        // This only selects the view that matches the device value; it does not
                        // clear the other mirror views.
                        refreshImageFlipStatus(imageOptions.getReverse());

                        onImageOptionsApplied();
                    } else {
                        // 请求失败时，禁用控件，滑动条显示为没有进度
                        setControlsEnabled(false);
                        // setControlsEnabled(false) above has already moved all four sliders to 0,
                        // so the screen shows no stale values from the previous channel.
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                }
            });
        }

    }

    private void onImageOptionsApplied() {

    }

    private void refreshCapacityViews(CommonDeviceCapacity capacity) {

    }

    /**
     * Runs only after a successful capability fetch on a started activity. The capacity is passed
     * to refreshCapacityViews, and then the property values are requested.
     */
    private void handleImageResponse(CommonDeviceCapacity capacity) {
        refreshCapacityViews(capacity);
        initDevicePropertyValue();
    }

    private void resetPlayer() {
        // Builds a log label even for a null channel; "null" is logged instead of dereferencing
        // it. Callers pass only non-null, stream-ready channels.
        String playerValue = cameraInfo == null ? "null" : cameraInfo.getDisplayName() + " dn:" + cameraInfo.getDeviceName();
        AppLog.error(TAG, "resetPlayer: " + playerValue);

        cameraPlayer.setDevice(cameraInfo);

        connectingView.setCameraInfo(cameraInfo);
        // Attaching the listeners also starts playback, so every path that calls resetPlayer
        // restarts the stream.
        attachPlayerCallbacks();
    }

    /**
     * 将视频播放器，连接中视图等事件监听回调，绑定到当前类，以实现其回调函数，并进行事件响应
     */
    private void attachPlayerCallbacks() {
        // Listeners are set before start3, so the first prepared or rendered callback cannot
        // arrive with no listener attached.
        cameraPlayer.setOnPreparedListener(this);
        cameraPlayer.setOnRenderedFirstFrameListener(this);
        cameraPlayer.setOnPlayerStateChangedListener(this);
        cameraPlayer.setPlayerEventListener(this);

        cameraPlayer.start3();
        // Mute is applied right after start3, so the settings preview plays with no sound.
        cameraPlayer.setMute(true);

        connectingView.onResume();
        // The connecting view stays up until onRenderedFirstFrame hides it.
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onClick after the clicked mirror view is already selected. The change is
     * confirmed or rolled back when the device replies.
     */
    private void setImageFlip(int flip) {
        AppLog.debug(TAG, "setImageFlip:" + flip);

        if (imageOptions == null) {
            AppLog.warn(TAG, "object getImageResponse is null");
            return;
        }

        if (!(device instanceof CommonDevice)) {
            AppLog.warn(TAG, "setImageFlip: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        // Captured before the request so the reply can fall back to it. For example, with reverse
        // 0 and a click on horizontal, flip is 1 and oldFlip is 0; on failure normalMirrorView is
        // selected again.
        final int oldFlip = imageOptions.getReverse();

        ((CommonDevice)device).setViReverse(flip, new ResultBeanBase() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {

                // A reply that arrives after destroy does nothing, which also skips hiding the
                // loading view.
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                // Success needs all of the following: the transport succeeded, the reply parsed, a
                // result is present, and that result reports success. Any other case falls through
                // to the rollback below.
                if (response.isSuccess() && response.isParseSuccess()) {
                    final JcpResult result = response.getData();

                    // 成功
                    if (result != null && result.isSuccess()) {
                        // Only a confirmed change is written into imageOptions, so oldFlip for the
                        // next click is always the last value the device accepted.
                        imageOptions.setReverse(flip);
                        refreshImageFlipStatus(flip);
                        return;
                    }
                }

                // 恢复原有镜像状态
                imageOptions.setReverse(oldFlip);

                // This switch has no default, so an oldFlip outside 0..3 selects no view.
                switch (oldFlip) {
                    case 0:
                        normalMirrorView.setSelected(true);
                        break;
                    case 1:
                        horizontalMirrorView.setSelected(true);
                        break;
                    case 2:
                        verticalMirrorView.setSelected(true);
                        break;
                    case 3:
                        diagonalMirrorView.setSelected(true);
                        break;
                }
            }
        });
    }

    /**
     * Sends one slider's new value to the device; oldProgress is the value to restore if the
     * device rejects it. The cached values in imageOptions are not updated here on success.
     */
    private void setImageProgress(final ImageSeekBarType type, final int progress, final int oldProgress) {
        AppLog.debug(TAG, "setImageProgress:" + progress + " oldProgress:" + oldProgress + " seekbar type:" + type);

        if (imageOptions == null) {
            AppLog.warn(TAG, "object getImageResponse is null");
            return;
        }

        if (!(device instanceof CommonDevice)) {
            AppLog.warn(TAG, "setImageProgress: not jco device.");
            return;
        }

        // Each enum constant maps to one flag, so the else branch is reached only for a null type.
        // For example, contrast with progress 120 produces "-contrast 120".
        String options = "";

        if (type == ImageSeekBarType.brightness) {
            options = String.format("-bright %s", progress);
        } else if (type == ImageSeekBarType.contrast) {
            options = String.format("-contrast %s", progress);
        } else if (type == ImageSeekBarType.saturation) {
            options = String.format("-saturation %s", progress);
        } else if (type == ImageSeekBarType.sharpness) {
            options = String.format("-sharpness %s", progress);
        } else {
            AppLog.warn(TAG, "setImageProgress: unhandle seekbar type:" + type);
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        ((CommonDevice)device).setViCfgFromString(options, new ResultBeanBase() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {

                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                // The same four success conditions as in setImageFlip apply. On success the slider
                // keeps the value the user dragged to.
                if (response.isSuccess() && response.isParseSuccess()) {
                    final JcpResult result = response.getData();

                    // 成功
                    if (result != null && result.isSuccess()) {
                        return;
                    }
                }

                // 操作失败时，还原进度
                if (type == ImageSeekBarType.brightness) {
                    // Restores the slider the user moved. For example, a brightness drag from 100
                    // to 140 that fails is moved back to 100.
                    brightnessView.setProgress(oldProgress);
                } else if (type == ImageSeekBarType.contrast) {
                    contrastView.setProgress(oldProgress);
                } else if (type == ImageSeekBarType.saturation) {
                    saturationView.setProgress(oldProgress);
                } else if (type == ImageSeekBarType.sharpness) {
                    sharpnessView.setProgress(oldProgress);
                }
            }
        });

    }

    /**
     * Sends one request per drag, when the touch ends, rather than one per progress step;
     * onProgressChanged is left empty. Each slider has its own instance, so the start values of
     * different sliders do not mix.
     */
    private class ImageSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        private ImageSeekBarType seekBarType;

        // Slider value when the drag began.
        private int startProgress;

        public ImageSeekBarListener(ImageSeekBarType seekBarType) {
            this.seekBarType = seekBarType;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Recorded at touch-down so a failed request can return the slider to where the drag
            // began.
            startProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Before any successful fetch, the drag is not sent and the slider stays at its new
            // position.
            if (imageOptions == null) {
                AppLog.warn(TAG, "onStopTrackingTouch, object getImageResponse is null");
                return;
            }

            // Every enum constant takes startProgress, so -1 survives only for a null type, and
            // that case returns without sending.
            int oldProgress = -1;

            if (seekBarType == ImageSeekBarType.brightness) {
                oldProgress = startProgress;
            } else if (seekBarType == ImageSeekBarType.contrast) {
                oldProgress = startProgress;
            } else if (seekBarType == ImageSeekBarType.saturation) {
                oldProgress = startProgress;
            } else if (seekBarType == ImageSeekBarType.sharpness) {
                oldProgress = startProgress;
            } else {
                AppLog.warn(TAG, "onStopTrackingTouch: illegal seekBarType:" + seekBarType);
                return;
            }

            int newProgress = seekBar.getProgress();

            // 执行设备设置，失败时还原进度
            setImageProgress(seekBarType, newProgress, oldProgress);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the preview after onStop released it, but only when a channel with a ready
        // stream is already selected. On the first start cameraPlayer is still null if initViews2
        // has not yet run.
        if (cameraPlayer != null && cameraInfo != null && cameraInfo.isStreamReady()) {
            resetPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the stream whenever the activity leaves the foreground. onStart brings it back.
        if (cameraPlayer != null) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cameraPlayer != null) {
            // Releases the player, and nulling the field stops onStop and onStart from touching it
            // again.
            cameraPlayer.release2();
            cameraPlayer = null;
        }
    }

    /**
     * Stops playback and then clears all four listeners, so later player events do not reach this
     * activity. The player itself is kept for reuse.
     */
    private void releasePlayer() {
        cameraPlayer.stop2();
        cameraPlayer.setOnPreparedListener(null);
        cameraPlayer.setOnRenderedFirstFrameListener(null);
        cameraPlayer.setOnPlayerStateChangedListener(null);
        cameraPlayer.setPlayerEventListener(null);
    }

    @Override
    public void initViews() {


    }


    @Override
    public void refreshUi() {

    }

    @Override
    public void updateControls() {
        // Only looks views up and stores them. Every other method that touches these fields
        // depends on this running first.
        titleView = findViewById(R.id.view_title);
        playerView = findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
        noSignalView = findViewById(R.id.view_no_signal);

        brightnessView = findViewById(R.id.view_brightness);
        contrastView = findViewById(R.id.view_contrast);
        saturationView = findViewById(R.id.view_saturation);
        sharpnessView = findViewById(R.id.view_sharpness);
        normalMirrorView = findViewById(R.id.view_video_mirror_normal);
        verticalMirrorView = findViewById(R.id.view_video_mirror_vertical);
        horizontalMirrorView = findViewById(R.id.view_video_mirror_horizontal);
        diagonalMirrorView = findViewById(R.id.view_video_mirror_diagonal);
        autoLightView = findViewById(R.id.view_setting_image_auto);
        whiteLightView = findViewById(R.id.view_setting_image_white_light);
        filamentLightView = findViewById(R.id.view_setting_image_filament_light);
        naturalLightView = findViewById(R.id.view_setting_image_natural_light);
        warmLightView = findViewById(R.id.view_setting_image_warm_light);
        useDefaultParamsView = findViewById(R.id.view_use_default_params);
        syncAllChannelView = findViewById(R.id.view_sync_all_channel);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Toggles the four sliders and the nine mode views together. The reset-to-defaults and sync
     * views are not included and stay clickable.
     */
    private void setControlsEnabled(boolean enable) {
        brightnessView.setEnabled(enable);
        contrastView.setEnabled(enable);
        saturationView.setEnabled(enable);
        sharpnessView.setEnabled(enable);
        normalMirrorView.setEnabled(enable);
        horizontalMirrorView.setEnabled(enable);
        verticalMirrorView.setEnabled(enable);
        diagonalMirrorView.setEnabled(enable);
        autoLightView.setEnabled(enable);
        whiteLightView.setEnabled(enable);
        filamentLightView.setEnabled(enable);
        naturalLightView.setEnabled(enable);
        warmLightView.setEnabled(enable);

        // Only disabling changes progress: the sliders drop to 0. Enabling leaves them for the
        // caller to fill.
        if (!enable) {
            brightnessView.setProgress(0);
            contrastView.setProgress(0);
            saturationView.setProgress(0);
            sharpnessView.setProgress(0);
        }
    }

    @Override
    public void hideError() {
        // Attaches the click listener to twelve views and a separate ImageSeekBarListener to each
        // of the four sliders. It must run after updateControls, because the fields are null until
        // then.
        normalMirrorView.setOnClickListener(this);
        verticalMirrorView.setOnClickListener(this);
        horizontalMirrorView.setOnClickListener(this);
        diagonalMirrorView.setOnClickListener(this);
        autoLightView.setOnClickListener(this);
        whiteLightView.setOnClickListener(this);
        filamentLightView.setOnClickListener(this);
        naturalLightView.setOnClickListener(this);
        warmLightView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        useDefaultParamsView.setOnClickListener(this);
        syncAllChannelView.setOnClickListener(this);

        brightnessView.setOnSeekBarChangeListener(new ImageSeekBarListener(ImageSeekBarType.brightness));
        contrastView.setOnSeekBarChangeListener(new ImageSeekBarListener(ImageSeekBarType.contrast));
        saturationView.setOnSeekBarChangeListener(new ImageSeekBarListener(ImageSeekBarType.saturation));
        sharpnessView.setOnSeekBarChangeListener(new ImageSeekBarListener(ImageSeekBarType.sharpness));
    }

    @Override
    public void showError() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. An id with no case is logged and ignored.
        int id = v.getId();
        switch (id) {
            case R.id.view_title:
                onBackPressed();
                break;
            case R.id.view_use_default_params:
                // 使用默认参数
                setUseDefault();
                break;
            case R.id.view_setting_image_auto:
                // 自动

                break;
            case R.id.view_setting_image_white_light:
                // 白光模式

                break;
            case R.id.view_setting_image_filament_light:
                // 灯泡光模式

                break;
            case R.id.view_setting_image_natural_light:
                // 自然光模式

                break;
            case R.id.view_setting_image_warm_light:
                // 暖光模式

                break;
            case R.id.view_video_mirror_normal: {
                // 不镜像
                normalMirrorView.setSelected(true);
                setImageFlip(0);
            }
                break;
            case R.id.view_video_mirror_horizontal: {
                // 水平镜像
                horizontalMirrorView.setSelected(true);
                setImageFlip(1);
            }
                break;
            case R.id.view_video_mirror_vertical: {
                // 垂直镜像
                verticalMirrorView.setSelected(true);
                setImageFlip(2);
            }
                break;
            case R.id.view_video_mirror_diagonal: {
                // 对角线镜像
                diagonalMirrorView.setSelected(true);
                setImageFlip(3);
            }
                break;
            case R.id.view_sync_all_channel:
                // 同步到所有录像通道

                break;
            default: {
                AppLog.warn(TAG, "onClick: unHandle click event,please check!");
            }
            return;
        }
    }

    /**
     * Sends one command that sets all four sliders to 125 and the mirror mode to 0. It needs a
     * prior successful fetch and a CommonDevice, like the other setters.
     */
    private void setUseDefault() {
        AppLog.debug(TAG, "setUseDefault");

        if (imageOptions == null) {
            AppLog.warn(TAG, "object getImageResponse is null");
            return;
        }

        if (!(device instanceof CommonDevice)) {
            AppLog.warn(TAG, "setUseDefault: not jco device.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        final int defaultValue = 125;
        // Produces "-bright 125 -contrast 125 -saturation 125 -sharpness 125 -reverse 0", so one
        // request covers every setting.
        String options = String.format("-bright %s -contrast %s -saturation %s -sharpness %s -reverse %s", defaultValue, defaultValue, defaultValue, defaultValue, 0);

        ((CommonDevice)device).setViCfgFromString(options, new ResultBeanBase() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {

                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);

                if (response.isSuccess() && response.isParseSuccess()) {
                    final JcpResult result = response.getData();

                    // 成功
                    if (result != null && result.isSuccess()) {
                        // Instead of setting the views locally, this fetches the configuration
                        // again, so the sliders and mirror view show what the device now reports.
                        // The fetch uses the channel selected when the reply arrives.
                        requestImageOptions(cameraInfo);
                        return;
                    }
                }

                // 操作失败
                ToastHelper2.showToast(getString(R.string.request_fail));
            }
        });
    }

    ///////////////////// 播放器回调 start //////////////////

    @Override
    public void onPrepared() {
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame ends the connecting state, and the view is hidden until
        // attachPlayerCallbacks shows it again.
        connectingView.onPause();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerStateChange(int status) {
    }

    @Override
    public void onPlayError(PlayerException e) {
    }

    @Override
    public void onRetryFailed(PlayerException e, long status) {
    }

    @Override
    public void onPlayStopped() {
    }

    ///////////////////// 播放器回调 end //////////////////

    public static void start(Context context, CameraInfo cameraInfo, int selectedSubDeviceIndex) {
        // The caller's camera must be non-null, because its device id is read here. The device id
        // and the channel index are passed as extras for the new activity to use.
        Intent intent = new Intent(context, NvrImageSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", selectedSubDeviceIndex);
        context.startActivity(intent);
    }

}
