/*
 * Shows one NVR channel's live video next to its image controls and sends edits to the device.
 * When a channel is chosen, onSubDeviceSelected stores its CameraInfo, builds the device used for
 * writes, asks for capability data, restarts muted playback and fetches the value ranges. A
 * successful range reply then chains into fetching the current values. imageResponse holds the
 * last settings read from the device; the flip, seek bar and default handlers edit it in place,
 * send the whole object with SK_SETTING_SET_IMAGE, and each undoes its own change in its own way
 * when the write fails. Playback follows the lifecycle: it starts in onStart, stops in onStop and
 * is released in onDestroy.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.ImageConfig;
import com.zennetra.picamera.bean.config.ImageOptions;
import com.zennetra.picamera.bean.config.ImageSettings;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * nvr图像设置界面
 *
 */
public class SkyNvrImageSettingActivity extends BaseNvrChannelSettingActivity implements PlayerActions,
        View.OnClickListener, OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener,
        PlayerEventListener {
    private static final String TAG = SkyNvrImageSettingActivity.class.getSimpleName();

    // views
    private CameraConnectingView connectingView = null;
    /**
     * Surface handed to the player in initPlayer; it is bound in updateControls, so initPlayer
     * must run after that.
     */
    private TextureView playerView = null;

    private CommonTitleView titleView;//标题
    /**
     * Range bars whose min and max come from the device in requestImageOptions and whose progress
     * comes from requestImageSettingInfo.
     */
    private SeekBarSettingItemView brightnessBar;
    private SeekBarSettingItemView contrastBar;
    private SeekBarSettingItemView saturationBar;
    private SeekBarSettingItemView sharpnessBar;

    /**
     * Flip choices, which map to flip values 0 normal, 1 diagonal, 2 horizontal and 3 vertical,
     * both in onClick and when refreshing from the device.
     */
    private CheckSettingItemView2 mirrorNormalView;
    private CheckSettingItemView2 mirrorVerticalView;
    private CheckSettingItemView2 mirrorHorizontalView;
    private CheckSettingItemView2 mirrorDiagonalView;

    /**
     * Light mode choices: they are wired to onClick and enabled or disabled together with the
     * other controls.
     */
    private CheckSettingItemView2 autoLightView;
    private CheckSettingItemView2 whiteLightView;
    private CheckSettingItemView2 filamentLightView;
    private CheckSettingItemView2 naturalLightView;
    private CheckSettingItemView2 warmLightView;

    private View useDefaultView;
    private View syncAllChannelView;

    /**
     * Shown when a device request starts and hidden by that request's reply handler.
     */
    private LoadingView loadingView;

    // data
    private AliLivePlayerHelper player = null;
    /**
     * Channel currently shown. It is replaced in onSubDeviceSelected, and the read callbacks
     * compare against it by identity to drop replies meant for an earlier channel.
     */
    private CameraInfo cameraInfo = null;
    private CameraInfo initialCameraInfo;
    /**
     * Device used by the three write paths. It is created once per channel selection, whereas each
     * read path builds a new device per call.
     */
    private BaseIotDevice settingRequester = null;

    // response object
    private ImageSettings imageResponse;

    /**
     * 请求设备能力集
     */
    private void checkDeviceCapacity() {
        // Fetches on an IO thread and delivers on the main thread, so views can be touched inside
        // accept.
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // Once the activity is no longer started, the reply changes nothing on
                        // screen; the failure above is still logged.
                        if (!isStarted()) return;
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // The emitted value is only a flag, so on success the capability
                            // object is read back from cameraInfo.getCloudState(); the cast
                            // requires that object to be a CommonDeviceCapacity.
                            onDeviceCapacityReady((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void onDeviceCapacityReady(CommonDeviceCapacity capacity) {
        // The property request is chained only from here, so properties are fetched only after a
        // successful capability reply.
        onDeviceCapacityParsed(capacity);
        initDevicePropertyValue();
    }

    private void onDeviceCapacityParsed(CommonDeviceCapacity deviceCapacity) {
    }

    /**
     * Both outcomes hide the loading indicator; failure also shows the same error toast as a
     * failed capability request.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue value) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Created once per activity instance when initViews2 runs; onSubDeviceSelected calls
        // stopPlayer and resetPlayer without a null check, so it depends on this having happened.
        player = new AliLivePlayerHelper();
        player.setTextureView(playerView);//设置播放view
    }

    /**
     * 修改图像翻转的UI状态
     */
    private void refreshImageFlipStatus(ImageSettings settings) {
        // Maps device flip codes to views: 0 normal, 1 diagonal, 2 horizontal, 3 vertical, the
        // same mapping that onClick and the rollback in setImageFlip use. Unknown codes only log a
        // warning and change no view.
        switch (settings.getFlip()) {
            case 0:
                mirrorNormalView.setSelected(true);
                break;
            case 1:
                mirrorDiagonalView.setSelected(true);
                break;
            case 2:
                mirrorHorizontalView.setSelected(true);
                break;
            case 3:
                mirrorVerticalView.setSelected(true);
                break;
            default:
                AppLog.warn(TAG, String.format("refreshImageFlipStatus: illegal flip value:%s,please check!", settings.getFlip()));
        }
    }

    private void refreshImageExtra(ImageSettings imageSettings) {

    }

    /**
     * 修改所有图像参数UI状态
     */
    private void refreshUiStatus(ImageSettings settings) {
        // 做非空检测
        if (settings == null) {
            // Called with imageResponse after a successful read; a null argument is logged and
            // nothing on screen changes.
            AppLog.info(TAG, "refreshUIStatus: param GetImageResponse is null.");
            return;
        }
        // 设置亮度,对比度,饱和度,锐度进度
        brightnessBar.setProgress(settings.getBrightness());
        contrastBar.setProgress(settings.getContrast());
        saturationBar.setProgress(settings.getSaturation());
        sharpnessBar.setProgress(settings.getSharpness());

        // 设置翻转UI状态
        refreshImageFlipStatus(settings);
        refreshImageExtra(settings);
    }

    /**
     * 获取图像配置项
     */
    private void requestImageOptions(final CameraInfo cameraInfo) {
        // The range request runs first and triggers requestImageSettingInfo only when it succeeds,
        // so each bar's max and min are set before refreshUiStatus places its progress.
        loadingView.setVisibility(View.VISIBLE);

        String setting = CommandBuilder.build("SK_SETTING_GET_IMAGE_OPTION").toString();

        // A new device wrapper is built for each call from the captured cameraInfo; if cameraInfo
        // is null or no device is returned, nothing is sent.
        BaseIotDevice device = null;
        if (cameraInfo != null) {
            device = DeviceFactory.createDevice(cameraInfo);
        }
        if (device != null) {
            device.invokeSkCommand(setting, new ObjectPanelCallback<ImageConfig>() {
                @Override
                public Class<ImageConfig> getType() {
                    return ImageConfig.class;
                }

                // Asks for onResult on the UI thread, which the view updates below need.
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<ImageConfig> response) {
                    AppLog.debug(TAG, "requestImageOptions:" + response);

                    // Replies can arrive after the activity is gone or another channel was
                    // selected. Returning here keeps the callback away from destroyed views.
                    if (isDestroyed() || cameraInfo != SkyNvrImageSettingActivity.this.cameraInfo) return;
                    loadingView.setVisibility(View.GONE);

                    // Two levels of success are checked: first the transport reply and its
                    // parsing, then the device's own success flag inside the payload.
                    if (response.isSuccess() && response.isParseSuccess()) {
                        ImageConfig config = response.getData();

                        if (config != null && config.isSuccess()) {
                            // ImageOptions is built from the raw images list and exposes one range
                            // per parameter; each range's max and min are copied onto the matching
                            // bar.
                            ImageOptions settings = new ImageOptions(config.getImages());

                            brightnessBar.setMax(settings.getBrightness().getMax());
                            contrastBar.setMax(settings.getContrast().getMax());
                            saturationBar.setMax(settings.getSaturation().getMax());
                            sharpnessBar.setMax(settings.getSharpness().getMax());

                            brightnessBar.setMin(settings.getBrightness().getMin());
                            contrastBar.setMin(settings.getContrast().getMin());
                            saturationBar.setMin(settings.getSaturation().getMin());
                            sharpnessBar.setMin(settings.getSharpness().getMin());

                            // Passes the same captured cameraInfo, so the stale-channel check in
                            // the next reply compares against the channel this chain started for.
                            requestImageSettingInfo(cameraInfo);

                            return;
                        }
                        AppLog.error(TAG, "requestImageOptions failed:" + (config == null ? "response is null" : config.getMsg()));
                    }
                    // Any failure disables every control and zeroes the bars, so values from an
                    // earlier reply are not left on screen looking editable.
                    setControlsEnabled(false);
                    ToastHelper2.showToast(getString(R.string.request_fail));
                }
            });
        }
    }

    /**
     * 获取图像设置信息
     */
    private void requestImageSettingInfo(final CameraInfo cameraInfo) {

        // Reads the current image values; it is called only from a successful range reply.
        loadingView.setVisibility(View.VISIBLE);

        String setting = CommandBuilder.build("SK_SETTING_GET_IMAGE").toString();

        BaseIotDevice device = null;
        if (cameraInfo != null) {
            device = DeviceFactory.createDevice(cameraInfo);
        }
        if (device != null) {
            device.invokeSkCommand(setting, new ObjectPanelCallback<ImageSettings>() {
                @Override
                public Class<ImageSettings> getType() {
                    return ImageSettings.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<ImageSettings> response) {
                    AppLog.debug(TAG, "requestImageSettingInfo:" + response);

                    // Same identity check as in the range reply: unless the captured cameraInfo is
                    // still the current channel, the reply is dropped, loading indicator included.
                    if (isDestroyed() || cameraInfo != SkyNvrImageSettingActivity.this.cameraInfo) return;
                    loadingView.setVisibility(View.GONE);

                    if (response.isSuccess() && response.isParseSuccess()) {
                        // The reply becomes the shared editable copy that the flip, seek bar and
                        // default handlers modify and resend.
                        imageResponse = response.getData();

                        if (imageResponse != null && imageResponse.isSuccess()) {
                            // Controls are enabled only here, once values for this channel are
                            // known.
                            setControlsEnabled(true);

                            refreshUiStatus(imageResponse);
                            return;
                        }
                        AppLog.error(TAG, "requestImageSettingInfo failed:" + (imageResponse == null ? "response is null" : imageResponse.getMsg()));
                    }
                    setControlsEnabled(false);
                    ToastHelper2.showToast(getString(R.string.request_fail));
                }
            });
        }
    }

    /**
     * 重置播放器
     */
    private void resetPlayer() {
        // Points the player and the connecting overlay at the current cameraInfo, then starts
        // playback; this runs on a channel change and on every onStart once a channel is set.
        AppLog.info(TAG, "resetPlayer: " + (cameraInfo == null ? "null" : cameraInfo.getDisplayName() + " dn:" + cameraInfo.getDeviceName()));
        player.setDevice(cameraInfo);
        connectingView.setCameraInfo(cameraInfo);
        startPlayer();
    }

    /**
     * 开始播放
     */
    private void startPlayer() {
        // Listeners are attached before start3 so the first-frame callback can hide the overlay;
        // stopPlayer detaches them again.
        player.setOnPreparedListener(this);
        player.setOnRenderedFirstFrameListener(this);
        player.setOnPlayerStateChangedListener(this);

        player.setPlayerEventListener(this);
        //播放
        player.start3();
        // Playback on this screen is muted, and the overlay stays visible until
        // onRenderedFirstFrame.
        player.setMute(true);
        connectingView.onResume();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置图像翻转
     */
    private void setImageFlip(int flip) {
        // Optimistic write: onClick has already selected the view, and the new flip is stored
        // before the device answers.
        AppLog.debug(TAG, "setImageFlip:" + flip);
        // Before a successful read there is no object to send, so clicks made earlier only log.
        if (imageResponse == null) {
            AppLog.warn(TAG, "object getImageResponse is null");
            return;
        }
        // The old flip is kept for rollback. Example: current value 2, the user taps vertical so 3
        // is sent; on failure flip goes back to 2 and the horizontal view is selected again.
        int currentData = imageResponse.getFlip();
        imageResponse.setFlip(flip);
        // Zero marks an ordinary edit. setUseDefault sets 1 on the same shared object, so every
        // write sets the flag again before sending.
        imageResponse.setDefaultValue(0);

        loadingView.setVisibility(View.VISIBLE);

        // The whole settings object is serialized, so brightness, contrast, saturation and
        // sharpness are resent with their current values too.
        String setting = CommandBuilder.build("SK_SETTING_SET_IMAGE", imageResponse);
        settingRequester.invokeSkCommand(setting, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                // Only destruction is checked before views are touched.
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);

                if (response.isSuccess() && response.isParseSuccess()) {
                    BaseResponse setRsp = response.getData();
                    if (setRsp != null && setRsp.isSuccess()) {

                        return;
                    }
                }

                // Any failure, whether transport, parse or device, restores the saved flip and
                // reselects its view; no toast is shown.
                imageResponse.setFlip(currentData);
                switch (currentData) {
                    case 0:
                        mirrorNormalView.setSelected(true);
                        break;
                    case 1:
                        mirrorDiagonalView.setSelected(true);
                        break;
                    case 2:
                        mirrorHorizontalView.setSelected(true);
                        break;
                    case 3:
                        mirrorVerticalView.setSelected(true);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 设置图像亮度,对比度,饱和度,锐度
     */
    private void setImageProgress(final SeekBarType type, final int progress, final int oldProgress) {
        // type picks the field that takes progress; oldProgress is the value imageResponse held
        // before this drag, supplied by onStopTrackingTouch.
        AppLog.debug(TAG, "setImageProgress:" + progress + " oldProgress:" + oldProgress + " seekbar type:" + type);
        if (imageResponse == null) {
            AppLog.warn(TAG, "object getImageResponse is null");
            return;
        }
        // The chosen field is updated first. Then all four fields, not only this one, are capped
        // at their bars' maximums, because the whole object is sent. Example: a stored contrast of
        // 120 with a contrast bar max of 100 goes out as 100 when brightness is moved. No lower
        // bound is applied.
        if (type == SeekBarType.brightness) {
            imageResponse.setBrightness(progress);
        } else if (type == SeekBarType.contrast) {
            imageResponse.setContrast(progress);
        } else if (type == SeekBarType.saturation) {
            imageResponse.setSaturation(progress);
        } else if (type == SeekBarType.sharpness) {
            imageResponse.setSharpness(progress);
        }

        // 防止参数超出最大范围
        imageResponse.setBrightness(Math.min(imageResponse.getBrightness(), brightnessBar.getMax()));
        imageResponse.setContrast(Math.min(imageResponse.getContrast(), contrastBar.getMax()));
        imageResponse.setSaturation(Math.min(imageResponse.getSaturation(), saturationBar.getMax()));
        imageResponse.setSharpness(Math.min(imageResponse.getSharpness(), sharpnessBar.getMax()));

        // Marks this as an ordinary edit, clearing any 1 left behind by setUseDefault.
        imageResponse.setDefaultValue(0);
        loadingView.setVisibility(View.VISIBLE);

        String setting = CommandBuilder.build("SK_SETTING_SET_IMAGE", imageResponse);
        settingRequester.invokeSkCommand(setting, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);

                // Success needs all four checks; the null check on the data guards the isSuccess
                // call.
                if (response.isSuccess() && response.isParseSuccess() && response.getData() != null && response.getData().isSuccess()) {
                    return;
                }
                // On failure only the dragged parameter is restored, both in imageResponse and on
                // its bar; fields capped above keep their capped values.
                if (type == SeekBarType.brightness) {
                    imageResponse.setBrightness(oldProgress);
                    brightnessBar.setProgress(oldProgress);
                } else if (type == SeekBarType.contrast) {
                    imageResponse.setContrast(oldProgress);
                    contrastBar.setProgress(oldProgress);
                } else if (type == SeekBarType.saturation) {
                    imageResponse.setSaturation(oldProgress);
                    saturationBar.setProgress(oldProgress);
                } else if (type == SeekBarType.sharpness) {
                    imageResponse.setSharpness(oldProgress);
                    sharpnessBar.setProgress(oldProgress);
                }
            }
        });
    }

    /**
     * 设置所有控件是否可用
     */
    private void setControlsEnabled(boolean enabled) {
        // Covers the bars, flip choices and light choices; the default and sync views are not
        // included.
        brightnessBar.setEnabled(enabled);
        contrastBar.setEnabled(enabled);
        saturationBar.setEnabled(enabled);
        sharpnessBar.setEnabled(enabled);

        mirrorNormalView.setEnabled(enabled);
        mirrorHorizontalView.setEnabled(enabled);
        mirrorVerticalView.setEnabled(enabled);
        mirrorDiagonalView.setEnabled(enabled);

        autoLightView.setEnabled(enabled);
        whiteLightView.setEnabled(enabled);
        filamentLightView.setEnabled(enabled);
        naturalLightView.setEnabled(enabled);
        warmLightView.setEnabled(enabled);
        // Disabling also zeroes the four bars, so a failed read leaves no earlier values showing.
        if (!enabled) {
            brightnessBar.setProgress(0);
            contrastBar.setProgress(0);
            saturationBar.setProgress(0);
            sharpnessBar.setProgress(0);
        }
    }

    /**
     * 启动该Activity
     */
    public static void launch(Context context, CameraInfo cameraInfo, int channel) {
        // Passes the device id and the selected channel as intent extras under these keys.
        Intent intent = new Intent(context, SkyNvrImageSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    /**
     * 停止播放
     */
    private void stopPlayer() {
        // stop2 runs before the listeners are detached; once they are detached, later player
        // events no longer reach this activity.
        player.stop2();
        player.setOnPreparedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setPlayerEventListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first; updateControls looks up every view in it with findViewById.
        setContentView(R.layout.activity_nvr_setting_image);
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        // With no intent nothing is prepared. super.onPrepare runs first, and refreshUi, initViews
        // and showError here have empty bodies.
        if (getIntent() != null) {
            super.onPrepare();
            refreshUi();
            initViews();
            showError();
        }
    }

    @Override
    protected void initViews2() {
        // Order matters: updateControls binds the views, hideError then attaches listeners to
        // them, and initPlayer needs playerView already bound.
        super.initViews2();
        updateControls();
        hideError();
        initPlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Until a channel is selected, cameraInfo is null and onStart begins no playback;
        // onSubDeviceSelected starts it instead.
        if (player != null && cameraInfo != null) {
            resetPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Playback stops whenever the activity leaves the foreground and restarts in onStart
        // through resetPlayer.
        super.onStop();
        if (player != null) {
            stopPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Set to null after release so that any later onStart or onStop skips the player.
            player.release2();
            player = null;
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPlayError(PlayerException e) {
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    public void onRetryFailed(PlayerException e, long retryNum) {
    }

    @Override
    public void onPlayerStateChange(int playerState) {
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame ends the connecting animation and hides the overlay that
        // startPlayer showed.
        connectingView.onPause();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    public void updateControls() {
        // Binds every view field; none of the methods that use the views null-check them, so this
        // has to run first.
        titleView = findViewById(R.id.view_title);
        playerView = findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);

        brightnessBar = findViewById(R.id.view_brightness);
        contrastBar = findViewById(R.id.view_contrast);
        saturationBar = findViewById(R.id.view_saturation);
        sharpnessBar = findViewById(R.id.view_sharpness);

        mirrorNormalView = findViewById(R.id.view_video_mirror_normal);
        mirrorVerticalView = findViewById(R.id.view_video_mirror_vertical);
        mirrorHorizontalView = findViewById(R.id.view_video_mirror_horizontal);
        mirrorDiagonalView = findViewById(R.id.view_video_mirror_diagonal);

        autoLightView = findViewById(R.id.view_setting_image_auto);
        whiteLightView = findViewById(R.id.view_setting_image_white_light);
        filamentLightView = findViewById(R.id.view_setting_image_filament_light);
        naturalLightView = findViewById(R.id.view_setting_image_natural_light);
        warmLightView = findViewById(R.id.view_setting_image_warm_light);

        useDefaultView = findViewById(R.id.view_use_default_params);
        syncAllChannelView = findViewById(R.id.view_sync_all_channel);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void showError() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void hideError() {
        // Attaches the click and seek bar listeners; each bar gets its own ImageSeekBarListener
        // carrying that bar's SeekBarType.
        mirrorNormalView.setOnClickListener(this);
        mirrorVerticalView.setOnClickListener(this);
        mirrorHorizontalView.setOnClickListener(this);
        mirrorDiagonalView.setOnClickListener(this);

        autoLightView.setOnClickListener(this);
        whiteLightView.setOnClickListener(this);
        filamentLightView.setOnClickListener(this);
        naturalLightView.setOnClickListener(this);
        warmLightView.setOnClickListener(this);

        titleView.setOnClickListener(this);
        useDefaultView.setOnClickListener(this);
        syncAllChannelView.setOnClickListener(this);

        brightnessBar.setOnSeekBarChangeListener(new ImageSeekBarListener(SeekBarType.brightness));
        contrastBar.setOnSeekBarChangeListener(new ImageSeekBarListener(SeekBarType.contrast));
        saturationBar.setOnSeekBarChangeListener(new ImageSeekBarListener(SeekBarType.saturation));
        sharpnessBar.setOnSeekBarChangeListener(new ImageSeekBarListener(SeekBarType.sharpness));
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onClick(View v) {
        // Flip clicks select the view first and then send; setImageFlip reselects the earlier
        // flip's view if the write fails. The sync and light cases do nothing but stay listed so
        // they skip the warning in default.
        switch (v.getId()) {
            case R.id.view_title:
                onBackPressed();
                break;
            case R.id.view_use_default_params:
                setUseDefault();
                break;
            case R.id.view_sync_all_channel:
                break;
            case R.id.view_setting_image_auto:
                break;
            case R.id.view_setting_image_white_light:
                break;
            case R.id.view_setting_image_filament_light:
                break;
            case R.id.view_setting_image_natural_light:
                break;
            case R.id.view_setting_image_warm_light:
                break;
            case R.id.view_video_mirror_normal:
                mirrorNormalView.setSelected(true);
                setImageFlip(0);
                break;
            case R.id.view_video_mirror_diagonal:
                mirrorDiagonalView.setSelected(true);
                setImageFlip(1);
                break;
            case R.id.view_video_mirror_horizontal:
                mirrorHorizontalView.setSelected(true);
                setImageFlip(2);
                break;
            case R.id.view_video_mirror_vertical:
                mirrorVerticalView.setSelected(true);
                setImageFlip(3);
                break;
            default:
                AppLog.warn(TAG, "onClick: unHandle click event,please check!");
        }
    }

    /**
     * 请求设备恢复默认图像参数
     */
    private void setUseDefault() {
        AppLog.debug(TAG, "setUseDefault");
        if (imageResponse == null) {
            AppLog.warn(TAG, "object getImageResponse is null");
            return;
        }
        // 1 flags a restore-defaults request; the flag stays on imageResponse until the next flip
        // or seek bar write sets it to 0.
        imageResponse.setDefaultValue(1);
        loadingView.setVisibility(View.VISIBLE);
        String setting = CommandBuilder.build("SK_SETTING_SET_IMAGE", imageResponse);
        settingRequester.invokeSkCommand(setting, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<?> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> response) {
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);

                if (response.isSuccess() && response.isParseSuccess()) {
                    BaseResponse setRsp = response.getData();
                    if (setRsp != null && setRsp.isSuccess()) {
                        //重新获取
                        requestImageOptions(cameraInfo);
                        return;
                    }
                }

                // On failure the screen keeps its current state and only a toast is shown.
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });

    }

    /**
     * Called with the chosen channel; the player must already exist because stopPlayer and
     * resetPlayer use it without a null check.
     */
    @Override
    protected void onSubDeviceSelected(CameraInfo camera) {
        // 先停止播放
        stopPlayer();

        // 收集camera信息
        this.cameraInfo = camera;

        // Assigned before any request, so writes made once the read completes go to this channel.
        settingRequester = DeviceFactory.createDevice(camera);

        // 请求能力集
        checkDeviceCapacity();

        // 刷新播放器，开始播放
        resetPlayer();

        //重新请求图像信息
        requestImageOptions(camera);
    }

    @Override
    protected void onSubDeviceLoadFailed() {
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onSubDeviceLoaded() {

    }

    /**
     * Selects which ImageSettings field and which bar a seek bar change or rollback touches.
     */
    private enum SeekBarType {
        brightness,
        contrast,
        saturation,
        sharpness,

    }

    /**
     * 图像参数进度条监听类
     */
    private class ImageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private SeekBarType seekBarType;

        public ImageSeekBarListener(SeekBarType seekBarType) {
            this.seekBarType = seekBarType;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Acts only when a drag ends, so a whole drag sends one write rather than one per progress
         * step.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (imageResponse == null) {
                AppLog.warn(TAG, "onStopTrackingTouch, object getImageResponse is null");
                return;
            }
            // The old value comes from imageResponse, the last value read or sent, rather than
            // from the bar, so a failed write can restore it.
            int oldProgress;
            if (seekBarType == SeekBarType.brightness) {
                oldProgress = imageResponse.getBrightness();
            } else if (seekBarType == SeekBarType.contrast) {
                oldProgress = imageResponse.getContrast();
            } else if (seekBarType == SeekBarType.saturation) {
                oldProgress = imageResponse.getSaturation();
            } else if (seekBarType == SeekBarType.sharpness) {
                oldProgress = imageResponse.getSharpness();
            } else {
                AppLog.warn(TAG, "onStopTrackingTouch: illegal seekBarType:" + seekBarType);
                return;
            }
            setImageProgress(seekBarType, seekBar.getProgress(), oldProgress);
        }
    }


}
