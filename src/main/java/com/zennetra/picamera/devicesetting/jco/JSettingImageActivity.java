/*
 * Shows and edits a camera's image settings: mirror mode, wide dynamic range (WDR), face marking
 * and infrared mode, plus a link to the sound settings. start passes the camera id, and onPrepare
 * looks up the camera and builds a device controller before loading the device capacity in the
 * background. When the capacity loads, an inner presenter is created. It registers the click
 * handlers and hides rows the capacity lacks. After a device property request, it reads the video,
 * face-detect and light configs into the rows. The presenter field marks whether capacity has
 * loaded: onResume re-reads values only when it exists, and onRestart requests capacity again when
 * it does not.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.ImageConfig;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingImageActivity extends BaseActivity implements PlayerActions {

    private static final String TAG = JSettingImageActivity.class.getSimpleName();

    /**
     * Looked up by id from the app state in onPrepare. It is passed to every device request and to
     * the sub-setting screens.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Built from cameraInfo in onPrepare. The presenter uses it for every config read and write.
     */
    private CommonDevice deviceController = null;

    /**
     * Null until the device capacity loads successfully and applyCapacity assigns it. onResume and
     * onRestart test it to choose between refreshing values and requesting capacity again.
     */
    private TaskCallback settingPresenter = null;

    private CommonSettingItemView2 videoMirrorItem;
    private TurnOnOffSettingItemView wideDynamicSwitch;
    private TurnOnOffSettingItemView markFaceSwitch;
    private CommonSettingItemView2 infraredItem;
    private CommonSettingItemView2 volumeItem;

    /**
     * Shown while a capacity, property or toggle request is pending, and hidden when that request
     * completes.
     */
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_image);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before capacity has loaded there is no presenter. After that, each return to the screen
        // re-reads the mirror, WDR, face-mark and infrared values from the device.
        if (settingPresenter != null) {
            settingPresenter.onStart4();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A capacity request dropped in onStop is issued again when the screen comes back.
        if (settingPresenter == null) {
            loadDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the pending capacity subscription, so its callback does not run against a stopped
        // screen.
        disposables.clear();
    }

    private ImageSettingPresenter createPresenter(CommonDeviceCapacity cap) {
        return new ImageSettingPresenter(cap);
    }

    /**
     * Puts the camera's id under the same extra key that onPrepare reads back to find the camera.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingImageActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void updateControls() {
        // Binds the five setting rows and the loading view to fields. The presenter and the load
        // methods use these fields, so this must run before them.
        videoMirrorItem = findViewById(R.id.view_video_mirror);
        wideDynamicSwitch = findViewById(R.id.view_wide_dynamic);
        markFaceSwitch = findViewById(R.id.view_mark_face);
        infraredItem = findViewById(R.id.view_setting_infrared);
        volumeItem = findViewById(R.id.view_setting_volume);

        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void refreshUi() {
        // Refreshing restarts from the capacity request, which rebuilds the presenter and re-reads
        // every value.
        loadDeviceCapacity();
    }

    @Override
    protected void onPrepare() {
        // Without an intent nothing is looked up and no request is made.
        if (getIntent() != null) {
            String aliDeviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + aliDeviceId);

            cameraInfo = App.getInstance().getAppState().getCameraById(aliDeviceId);
            // The cast throws ClassCastException if the factory returns a device that is not a
            // CommonDevice.
            deviceController = (CommonDevice) DeviceFactory.createDevice(cameraInfo);

            showError();
            // refreshUi starts the capacity load. showError and initViews do nothing in this
            // class.
            refreshUi();
            initViews();
        }
    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    private void loadDeviceProperties() {
        // Stays visible until the property request finishes, whether it fails or succeeds.
        loadingView.setVisibility(View.VISIBLE);

        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));

                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue response) {
                // settingPresenter is non-null here, because this method is only called from
                // applyCapacity after the assignment. On success, every current value is read into
                // the rows.
                settingPresenter.onStart4();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private boolean fetchPropertiesIfMissing() {
        if (cameraInfo.getDeviceStatus() == null) {
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                @Override
                public void onFailed() {
                    // Nothing to do.
                }

                @Override
                public void onSucceeded(@NonNull BasePropertyValue response) {
                    settingPresenter.onStart4();
                }
            });

            return true;
        }

        return false;
    }

    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        // The capacity request runs on an io thread, and its Boolean result is delivered on the
        // main thread, so the view updates in the consumer run on the UI thread.
        Disposable d = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A failure is logged even when the screen is no longer started.
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // On a stopped screen the result is ignored and the loading view stays
                        // visible. settingPresenter stays null, so onRestart requests capacity
                        // again.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (success) {
                            // The Boolean only reports success. The capacity itself is read from
                            // cameraInfo's cloud state and cast to CommonDeviceCapacity.
                            applyCapacity((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (d != null) {
            disposables.add(d);
        }
    }

    /**
     * Order matters here. The presenter must exist and register its listeners before the property
     * request starts, because that request's success callback calls onStart4 on it.
     */
    private void applyCapacity(CommonDeviceCapacity cap) {
        settingPresenter = createPresenter(cap);
        settingPresenter.onFinish2();
        loadDeviceProperties();
    }

    /**
     * Holds the loaded capacity and decides which rows appear. It also reads the current settings
     * from the device into the rows and handles clicks on them.
     */
    private class ImageSettingPresenter implements TaskCallback, View.OnClickListener {

        // 设备能力集
        private CommonDeviceCapacity capacity;

        public ImageSettingPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        /**
         * Maps the light config to a label index. IR switch mode 2 with light control 2, 0 or 1
         * gives 0, 1 or 2 (day, night, auto), IR switch mode 3 gives 3 (timing), and any other
         * combination gives -1. For example, mode 2 with control 0 yields 1, the night label.
         */
        private int infraredModeIndex(LightConfig lightConfig) {
            int index = -1;
            if (lightConfig.getIrSwitchMode() == 2) {
                if (lightConfig.getLightControl() == 2) {
                    index = 0;
                } else if (lightConfig.getLightControl() == 0) {
                    index = 1;
                } else if (lightConfig.getLightControl() == 1) {
                    index = 2;
                }
            } else if (lightConfig.getIrSwitchMode() == 3) {
                index = 3;
            }

            return index;
        }

        /**
         * Maps reverse values 0 to 3 to the normal, horizontal, vertical or diagonal mirror label.
         * Any other value gives an empty label.
         */
        private String videoMirrorText(int mode) {
            String text = "";
            switch (mode) {
                case 0:
                    text = JSettingImageActivity.this.getString(R.string.video_mirror_normal);
                    break;
                case 1:
                    text = JSettingImageActivity.this.getString(R.string.video_mirror_horizontal);
                    break;
                case 2:
                    text = JSettingImageActivity.this.getString(R.string.video_mirror_vertical);
                    break;
                case 3:
                    // Diagonal
                    text = JSettingImageActivity.this.getString(R.string.video_mirror_diagonal);
                    break;
            }

            return text;
        }

        private void showInfraredMode(LightConfig lightConfig) {
            // A null config clears the option text. An index of -1 sets nothing and leaves
            // whatever text was shown before.
            String opt = null;
            if (lightConfig == null) {
                infraredItem.setOptionText(opt);
                return;
            }
            int index = infraredModeIndex(lightConfig);
            if (index == 0) {
                opt = JSettingImageActivity.this.getString(R.string.infrared_day_mode);
                infraredItem.setOptionText(opt);
            } else if (index == 1) {
                opt = JSettingImageActivity.this.getString(R.string.infrared_night_mode);
                infraredItem.setOptionText(opt);
            } else if (index == 2) {
                opt = JSettingImageActivity.this.getString(R.string.infrared_auto_mode);
                infraredItem.setOptionText(opt);
            } else if (index == 3) {
                opt = JSettingImageActivity.this.getString(R.string.timing_model);
                infraredItem.setOptionText(opt);
            }
        }

        private void loadInfraredMode() {
            // Reads the light config, with the result delivered on the UI thread.
            deviceController.getLightExtCfg(new ObjectPanelCallback<LightConfig>() {
                @Override
                public Class<LightConfig> getType() {
                    return LightConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<LightConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        // A successful read is also stored in the camera's settings config, so the
                        // cached light setting matches what is shown.
                        cameraInfo.getSettingsConfig().getLightConfig().setValue(response.getData());
                        showInfraredMode(response.getData());
                    } else {
                        // On failure the cached light setting is kept and the option text is
                        // cleared. A successful read updates the cache.
                        showInfraredMode(null);
                    }
                }
            });
        }

        @Override
        public void onStart4() {
            // Three independent reads. Each one updates only its own row, so a failed read leaves
            // the other rows filled.
            refreshVideoInfo();
            refreshMarkFace();
            loadInfraredMode();
        }

        @Override
        public void onFinish2() {
            // One presenter handles clicks for all five rows and dispatches them by view id in
            // onClick.
            videoMirrorItem.setOnClickListener(ImageSettingPresenter.this);
            infraredItem.setOnClickListener(ImageSettingPresenter.this);
            volumeItem.setOnClickListener(ImageSettingPresenter.this);
            wideDynamicSwitch.setOnClickListener(ImageSettingPresenter.this);
            markFaceSwitch.setOnClickListener(ImageSettingPresenter.this);

            // Each feature row is hidden when the capacity lacks that feature. The infrared and
            // volume rows keep their layout visibility.
            if (capacity.hasImageFlip()) {
                videoMirrorItem.setVisibility(View.VISIBLE);
            } else {
                videoMirrorItem.setVisibility(View.GONE);
            }

            if (capacity.hasMarkFace()) {
                markFaceSwitch.setVisibility(View.VISIBLE);
            } else {
                markFaceSwitch.setVisibility(View.GONE);
            }

            if (capacity.hasWdr()) {
                wideDynamicSwitch.setVisibility(View.VISIBLE);
            } else {
                wideDynamicSwitch.setVisibility(View.GONE);
            }
        }

        protected void onMarkFaceToggled() {
            AppLog.error(TAG, "onFaceFrameSwitchClick");

            loadingView.setVisibility(View.VISIBLE);

            // The switch's checked state at click time is sent as 1 or 0 under the screenenable
            // key.
            int enable = markFaceSwitch.isChecked() ? 1 : 0;

            CommandArgs commandArgs = new CommandArgs();
            commandArgs.putInt("screenenable", enable);

            deviceController.setHumanDetectFromMap(commandArgs, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getType() {
                    return JcpResult.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    AppLog.error(TAG, "onFaceFrameSwitchClick:" + response);

                    // After the activity is destroyed, the result is dropped without touching any
                    // views.
                    if (isDestroyed()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()) {
                        // On failure, the switch is flipped back to its state before the click and
                        // a toast reports the failure.
                        markFaceSwitch.setChecked(!markFaceSwitch.isChecked());

                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        protected void onWdrToggled() {
            loadingView.setVisibility(View.VISIBLE);

            // The switch's state at click time is sent directly as the WDR on/off flag.
            boolean enable = wideDynamicSwitch.isChecked();
            deviceController.setViStrength(enable, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getType() {
                    return JcpResult.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    AppLog.error(TAG, "onWDRSwitchClick:" + response);

                    // The destroyed check keeps the callback away from views that no longer exist.
                    if (isDestroyed()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    // On failure, the switch is flipped back without a toast, unlike the face-mark
                    // toggle.
                    if (!response.isSuccess()) {
                        wideDynamicSwitch.setChecked(!wideDynamicSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * 人像检测
         */
        protected void refreshMarkFace() {
            AppLog.error(TAG, "refreshMarkFaceUI");

            // Reads the human detection config. The face-mark switch is checked only when
            // screenEnable is exactly 1.
            deviceController.getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
                @Override
                public Class<DetectConfig> getType() {
                    return DetectConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DetectConfig> response) {
                    if (isDestroyed()) {
                        return;
                    }

                    // On a failed or empty response, the switch keeps whatever state it already
                    // shows.
                    if (!response.isSuccess() || response.getData() == null) {
                        AppLog.warn(TAG, "refreshMarkFaceUI: response failure.");
                        return;
                    }

                    boolean faceMarkEnable = response.getData().getScreenEnable() == 1;
                    markFaceSwitch.setChecked(faceMarkEnable);
                }
            });
        }

        /**
         * 宽动态范围与画面翻转
         */
        protected void refreshVideoInfo() {
            AppLog.error(TAG, "refreshVideoInfoUI");

            // Reads the image config, which carries both the WDR strength and the reverse value.
            deviceController.getViCfg(new ObjectPanelCallback<ImageConfig>() {
                @Override
                public Class<ImageConfig> getType() {
                    return ImageConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                // strength: 宽动态范围; reverse: 画面翻转
                @Override
                public void onResult(TypedPanelResponse<ImageConfig> response) {
                    if (isDestroyed()) {
                        return;
                    }

                    if (!response.isSuccess() || response.getData() == null) {
                        AppLog.warn(TAG, "refreshMarkFaceUI: response failure.");
                        return;
                    }

                    // Show wide dynamic.
                    boolean wdrEnable = response.getData().getStrength() > 128;
                    // A strength above 128 counts as on. For example, 200 checks the switch, while
                    // 128 or less unchecks it.
                    wideDynamicSwitch.setChecked(wdrEnable);

                    // Show video mirror.
                    int reverse = response.getData().getReverse();
                    // The reverse value goes through videoMirrorText, so values outside 0 to 3
                    // show an empty label.
                    videoMirrorItem.setOptionText(videoMirrorText(reverse));
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The mirror, infrared and volume rows open their own screens with the camera, and the
            // volume row reports an analytics click first. The WDR and face-mark rows send the new
            // state straight to the device.
            switch (view.getId()) {
                case R.id.view_video_mirror:
                    JSettingVideoMirrorActivity.start(JSettingImageActivity.this, cameraInfo);
                    break;
                case R.id.view_setting_infrared:
                    JSettingInfraredActivity.start(JSettingImageActivity.this, cameraInfo);
                    break;
                case R.id.view_setting_volume:
                    UmengEventReporter.reportIpcSettingSoundClick(JSettingImageActivity.this);
                    JSettingSoundActivity.start(JSettingImageActivity.this, cameraInfo);
                    break;
                case R.id.view_wide_dynamic:
                    onWdrToggled();
                    break;
                case R.id.view_mark_face:
                    onMarkFaceToggled();
                    break;
                default:
                    // A click from any view other than the five registered rows is only logged.
                    AppLog.warn(TAG, "onClick: unHandle event, please check!");
                    break;
            }
        }
    }
}
