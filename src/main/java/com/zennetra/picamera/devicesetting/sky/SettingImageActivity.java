/*
 * Shows a camera's image settings screen and keeps its switches in step with the device's cached
 * properties. The camera is looked up by the id passed in the launching intent. Its capacity is
 * then requested in the background, and on success an inner presenter shows or hides rows to match
 * it. After that the properties are loaded and drawn into the switches. Flip, wide-dynamic and
 * face-frame taps change the cached value first, send it to the device, and put back both the
 * value and the switch state on a non-200 reply. Other rows open their own screens.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.annotation.SuppressLint;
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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import java.net.HttpURLConnection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own click listener for the flip, mirror, infrared and image-parameter rows; the
 * wide-dynamic and face-frame rows are routed to the presenter instead.
 */
public class SettingImageActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = SettingImageActivity.class.getSimpleName();

    private TurnOnOffSettingItemView imageFlipView;
    private CommonSettingItemView2 videoMirrorView;
    private TurnOnOffSettingItemView wideDynamicView;
    private TurnOnOffSettingItemView markFaceView;
    private CommonSettingItemView2 infraredView;
    private CommonSettingItemView2 imageParamView; //图像参数设置

    private LoadingView loadingView;

    /**
     * Set in onPrepare from the app state. Its device status is the shared property cache that
     * every refresh method reads and every toggle writes.
     */
    private CameraInfo deviceInfo = null;
    /**
     * Built from deviceInfo by the factory. Toggles act only when it is a CameraSettingsClient and
     * return early otherwise.
     */
    private BaseIotDevice device = null;

    /**
     * Stays null until the capacity request succeeds, so onResume and the property callbacks check
     * it before use.
     */
    private ImagePresenter imagePresenter = null;


    /**
     * Flips the image-flip state. If properties are not cached yet, this tap only starts loading
     * them, and the user must tap again.
     */
    private void flipImage() {
        if (loadPropertiesIfMissing()) {
            AppLog.error(TAG, "onImageFlipClick() properties is empty, not respond onImageFlipClick");
            return;
        }
        if(!(device instanceof CameraSettingsClient)){
            AppLog.error(TAG, "onImageFlipClick() device not skyworth");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The cache is written before the request is sent, so a redraw during the request already
        // shows the new value.
        final DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
        //自取反
        int preValue = properties.getImageFlipState().getValue();
        // Any value other than 1 counts as off. For example, 1 becomes 0, while 0 or 2 becomes 1.
        int updateValue = preValue == 1 ? 0 : 1;
        properties.getImageFlipState().setValue(updateValue);
        ((CameraSettingsClient) device).setImageFlip(updateValue, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                // The loading view is hidden and the cached value restored even while the activity
                // is not resumed; only the toast is skipped then. onResume later redraws the
                // switches from the cached properties.
                AppLog.error(TAG, "onImageFlipClick:" + response);

                loadingView.setVisibility(View.INVISIBLE);

                // Only an HTTP 200 code is success. Any other code puts back the captured
                // preValue, which the anonymous class can read because it is effectively final.
                if (HttpURLConnection.HTTP_OK != response.getCode()) {
                    properties.getImageFlipState().setValue(preValue);//恢复value

                    // Inverts whatever the switch now shows, taking it back to the state it had
                    // before the tap.
                    imageFlipView.setChecked(!imageFlipView.isChecked());
                    if (isResumed() == false) return;
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }



    /**
     * The device id goes under "extra_iot_id", the same key onPrepare reads, so the two must stay
     * in step.
     */
    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, SettingImageActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        context.startActivity(intent);
    }





    /**
     * Gives false when the status is not a DeviceProperties. Otherwise it gives true only when the
     * light property is missing or invalid and the capacity does not report both an IR cutter and
     * a fill light. The click handler uses this to choose between the two infrared screens.
     */
    private boolean isInfraredModeSupported() {
        boolean isInfraredModeSupported = false;
        BasePropertyValue basePropertyValue = this.deviceInfo.getDeviceStatus();
        if (basePropertyValue instanceof DeviceProperties) {
            DeviceProperties propertyValue = (DeviceProperties)basePropertyValue;
            CommonDeviceCapacity commonDeviceCapacity = (CommonDeviceCapacity) deviceInfo.getCloudState();
            boolean isPropertyInfraredMode =  propertyValue.getLight() != null && propertyValue.getLight().isValid();
            // A null cloud state counts as having no fill light, so the check can still give true.
            boolean isCapacityAndHasFillLight = commonDeviceCapacity != null && commonDeviceCapacity.hasIrCutter() && commonDeviceCapacity.hasFillLight();
            isInfraredModeSupported = !isPropertyInfraredMode
                    && !isCapacityAndHasFillLight;
        }
        return isInfraredModeSupported;


    }

    /**
     * Order matters here. onFinish2 sets row visibility first, and only then does
     * loadDeviceProperty end in onStart4, whose refreshImageFlip picks a branch by that
     * visibility.
     */
    private void initPresenter(CommonDeviceCapacity commonDeviceCapacity) {
        imagePresenter = createPresenter(commonDeviceCapacity);
        imagePresenter.onFinish2();

        loadDeviceProperty();
    }

    private ImagePresenter createPresenter(CommonDeviceCapacity commonDeviceCapacity) {
        return new ImagePresenter(commonDeviceCapacity);
    }

    @SuppressLint("CheckResult")
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        // Runs the capacity request on the io scheduler and returns on the main thread, so the
        // views can be touched in the consumer.
        DeviceRx.singleOfDeviceCapacity(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // The failure is logged even when the screen is no longer started.
                        if (!success) { // request device capacity failed.
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                        }
                        // If the screen has stopped, the result is dropped and the loading view
                        // stays as it is.
                        if (!isStarted()) return;

                        loadingView.setVisibility(View.INVISIBLE);

                        if (success) {
                            // init view
                            initPresenter((CommonDeviceCapacity) deviceInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Always asks for properties, even when some are cached. Success redraws through the
     * presenter, and failure shows an error toast. Either way the loading view is hidden.
     */
    private void loadDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);

        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
                deviceInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue basePropertyValue) {
                        // set view
                        imagePresenter.onStart4();

                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     *  loads properties from cloud if missing from cache. then return true.
     *  if it's already had properties, then not load again and return false.
     * @return true when it's loading properties. false when it's not loading and had already get properties.
     */
    private boolean loadPropertiesIfMissing() {
        // A null status is the only case treated as missing. A status that is present but partly
        // empty is used as it is.
        if (deviceInfo.getDeviceStatus() == null) {
            // The failure callback is empty, and a success only redraws if the presenter exists.
            // Nothing re-sends the tap that triggered the load.
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
                    deviceInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onSucceeded(@NonNull BasePropertyValue basePropertyValue) {
                            if (imagePresenter != null) {
                                imagePresenter.onStart4();
                            }
                        }
                    });
            return true;
        }

        return false;
    }

    @Override
    public void initViews() {
    }


    /**
     * Reads the device id, resolves the camera and device, sets the starting flip and mirror
     * visibility, and starts the capacity request. Nothing runs when there is no intent.
     */
    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            String aliDeviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + aliDeviceId);
            // Whatever the app state returns for this id is used as is. The rest of the screen
            // expects a non-null camera.
            deviceInfo = App.getInstance().getAppState().getCameraById(aliDeviceId);
            device = DeviceFactory.createDevice(deviceInfo);
            // Despite its name, this sets the starting row visibility: the flip switch is shown
            // and the mirror row is hidden.
            showError();

            refreshUi();

            initViews();
        }
    }

    @Override
    public void showError() {

        imageFlipView.setVisibility(android.view.View.VISIBLE);
        videoMirrorView.setVisibility(android.view.View.GONE);
    }

    /**
     * Binds the view fields through updateControls and then attaches the row listeners through
     * hideError, so the fields are set before the listeners.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }


    /**
     * Despite its name, this only attaches this activity as the listener for the four rows it
     * handles itself.
     */
    @Override
    public void hideError() {
        imageFlipView.setOnClickListener(this);
        videoMirrorView.setOnClickListener(this);
        imageParamView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
    }

    /**
     * Refreshing the screen means asking for the capacity again, which rebuilds the presenter on
     * success.
     */
    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_image_flip:
                // Reports the state the switch is moving to, the inverse of what it shows now,
                // before the flip request is sent.
                UmengEventReporter.reportIpcSettingFlipClick(this, !imageFlipView.isChecked());
                flipImage();
                break;

            case R.id.view_video_mirror:
                SettingVideoMirrorActivity.start(this, deviceInfo);
                break;

            // isInfraredModeSupported decides which of the two infrared screens opens.
            case R.id.view_setting_infrared:
                /**
                 *  if device support infrared mode, then start InfraredModeActivity.
                 *  else start SettingInfraredActivity.
                 */
                if (isInfraredModeSupported()) {
                    SettingInfraredModeActivity.start(this, deviceInfo);
                } else {
                    SettingInfraredActivity.start(this, deviceInfo);
                }
                break;

            case R.id.view_setting_image_param:
                SettingImageParamActivity.start(this, deviceInfo);
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_image);

        // onPrepare runs right after the layout is set, so setup depends on the layout views
        // already existing.
        onPrepare();
    }




    @Override
    protected void onResume() {
        super.onResume();

        // Redraws from the cache when coming back, for example after a sub-screen changed values,
        // or after a toggle reply that arrived while the screen was paused.
        if (imagePresenter != null) {
            imagePresenter.onStart4();
        }
    }




    /**
     * Binds every view field from the layout. Later methods assume these fields are set before
     * they use them.
     */
    @Override
    public void updateControls() {
        imageFlipView = (TurnOnOffSettingItemView) findViewById(R.id.view_image_flip);
        videoMirrorView = (CommonSettingItemView2) findViewById(R.id.view_video_mirror);
        wideDynamicView = (TurnOnOffSettingItemView) findViewById(R.id.view_wide_dynamic);
        markFaceView = (TurnOnOffSettingItemView) findViewById(R.id.view_mark_face);
        infraredView = (CommonSettingItemView2) findViewById(R.id.view_setting_infrared);
        imageParamView = (CommonSettingItemView2) findViewById(R.id.view_setting_image_param);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }



    /**
     * Owns the capacity-driven part of the screen. onFinish2 applies the capacity once, onStart4
     * redraws from the cached properties, and its own click handler runs the wide-dynamic and
     * face-frame toggles.
     */
    private class ImagePresenter implements TaskCallback, View.OnClickListener {
        private CommonDeviceCapacity capacity = null;

        public ImagePresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        /**
         * Maps the cached flip value to a mirror label. Values 0 to 3 give normal, diagonal,
         * horizontal and vertical; any other value gives an empty string.
         */
        private String getVideoMirrorText(int type) {
            switch (type) {
                case 0:
                    return getString(R.string.video_mirror_normal);
                case 1:
                    return getString(R.string.video_mirror_diagonal);
                case 2:
                    return getString(R.string.video_mirror_horizontal);
                case 3:
                    return getString(R.string.video_mirror_vertical);
                default:
                    return "";
            }
        }

        /**
         * Sets the infrared row's option text from the day/night mode. Modes 0 to 3 give day,
         * night, auto and timed. Any other value is logged and leaves the text unchanged.
         */
        private void refreshInfraredMode() {
            DeviceProperties property = (DeviceProperties)deviceInfo.getDeviceStatus();

            if (property == null){
                AppLog.debug(TAG, "property is null, return");
                return;
            }

            // if mode is valid, then refresh UI
            IntProperty mode = property.getDayNightMode();
            if (mode != null) {

                int modelValue = mode.getValue();

                switch (modelValue) {
                    case 0:
                        infraredView.setOptionText(getString(R.string.infrared_day_mode));
                        break;
                    case 1:
                        infraredView.setOptionText(getString(R.string.infrared_night_mode));
                        break;
                    case 2:
                        infraredView.setOptionText(getString(R.string.infrared_auto_mode));
                        break;
                    case 3:
                        infraredView.setOptionText(getString(R.string.timing_model));
                        break;
                    default:
                        AppLog.warn(TAG, String.format("refreshInfraredModeUI: unHandle mode:%s,please check!", modelValue));
                        break;
                }
            }


        }

        /**
         * Runs every refresh and then shows the image-parameter row only when the image property
         * exists and is valid. A null cache hides that row.
         */
        @Override
        public void onStart4() {
            refreshImageFlip();
            refreshWideDynamic();
            refreshMarkFace();
            refreshInfraredMode();
            DeviceProperties property = (DeviceProperties) deviceInfo.getDeviceStatus();
            if(property != null && property.getImage() != null && property.getImage().isValid()){
                imageParamView.setVisibility(android.view.View.VISIBLE);
            }else{
                imageParamView.setVisibility(android.view.View.GONE);
            }

        }

        /**
         * Needs a non-null capacity, which requestDeviceCapacity passes in from the cloud state.
         * Without image flip, both the flip and mirror rows are hidden.
         */
        @Override
        public void onFinish2() {
            wideDynamicView.setOnClickListener(this);
            markFaceView.setOnClickListener(this);
            if (capacity.hasImageFlip()) {
                imageFlipView.setVisibility(android.view.View.VISIBLE);
            } else {
                imageFlipView.setVisibility(android.view.View.GONE);
                videoMirrorView.setVisibility(android.view.View.GONE);
            }
            if (capacity.hasWdr()) {
                wideDynamicView.setVisibility(android.view.View.VISIBLE);
            } else {
                wideDynamicView.setVisibility(android.view.View.GONE);
            }

            if (capacity.hasMarkFace()) {
                markFaceView.setVisibility(android.view.View.VISIBLE);
            } else {
                markFaceView.setVisibility(android.view.View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.view_wide_dynamic:
                    onWdrSwitchClick();
                    break;

                case R.id.view_mark_face:
                    onMarkFaceClick();
                    break;

                default:
                    AppLog.warn(TAG, "onClick: unHandle event, please check!");
                    break;
            }
        }

        /**
         * Toggles the face frame in the same way flipImage does. The report is sent even when the
         * tap is later dropped because properties are still loading.
         */
        protected void onMarkFaceClick(){

            UmengEventReporter.reportIpcSettingMarkFaceClick(SettingImageActivity.this, !markFaceView.isChecked());

            if (loadPropertiesIfMissing()) {
                AppLog.error(TAG, "properties is empty, not respond onMarkFaceClick");
                return;
            }

            if(!(device instanceof CameraSettingsClient)){
                AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            final DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            //改变
            IntProperty faceFrameSwitch = properties.getFaceFrameSwitch();
            // A missing face-frame property counts as 0, so the request sends 1 and no cached
            // value is changed.
            int originKey = 0;
            if (faceFrameSwitch != null) originKey = faceFrameSwitch.getValue();

            int updateKey = originKey == 1 ? 0 : 1;

            if (faceFrameSwitch != null) {
                faceFrameSwitch.setValue(updateKey);
            }

            // originKey is assigned twice, so it is not effectively final. This copy lets the
            // callback read it.
            final int originKey2 = originKey;
            ((CameraSettingsClient) device).setFaceFrameSwitch(updateKey, properties.getHumanDetect(), new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.error(TAG, "onFaceFrameSwitchClick:" + response);

                    loadingView.setVisibility(View.INVISIBLE);

                    // On a non-200 code the cached value goes back only when the property exists,
                    // but the switch is inverted back in every case.
                    if (HttpURLConnection.HTTP_OK != response.getCode()) {
                        if (faceFrameSwitch != null) {
                            faceFrameSwitch.setValue(originKey2);
                        }

                        markFaceView.setChecked(!markFaceView.isChecked());
                        if (isResumed() == false) return;
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * 超宽动态
         * */
        protected void onWdrSwitchClick() {

            // Handles wide dynamic range in the same way as onMarkFaceClick. A missing property
            // counts as 0, so 1 is sent.
            UmengEventReporter.reportIpcSettingWideDynamicClick(SettingImageActivity.this, !wideDynamicView.isChecked());

            if (loadPropertiesIfMissing()) {
                AppLog.error(TAG, "properties is empty, not respond onWDRSwitchClick");
                return;
            }

            if(!(device instanceof CameraSettingsClient)){
                AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            final DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();
            final IntProperty wdrSwitch = properties.getWdrSwitch();
            int preValue = 0;
            if (wdrSwitch != null) preValue = wdrSwitch.getValue();
            int updateValue = preValue == 1 ? 0 : 1;
            if (wdrSwitch != null) {
                wdrSwitch.setValue(updateValue);
            }
            // preValue is assigned twice, so this final copy is what the reply callback reads.
            final int preValue2 = preValue;
            ((CameraSettingsClient) device).setWdrSwitch(updateValue, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.error(TAG, "onWDRSwitchClick:" + response);

                    loadingView.setVisibility(View.INVISIBLE);

                    // A failed reply puts back the previous cached value and inverts the switch to
                    // undo the tap.
                    if (HttpURLConnection.HTTP_OK != response.getCode()) {
                        if (wdrSwitch != null) {
                            wdrSwitch.setValue(preValue2);
                        }

                        wideDynamicView.setChecked(!wideDynamicView.isChecked());
                        if (isResumed() == false) return;
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Picks its branch by which row is visible. A visible flip switch is checked only when the
         * value is 1; otherwise a visible mirror row gets its label from getVideoMirrorText. With
         * neither row visible, it logs and changes nothing.
         */
        protected void refreshImageFlip() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getDeviceStatus();

            if (properties != null) {
                if (imageFlipView.getVisibility() == View.VISIBLE) {
                    IntProperty intProperty = properties.getImageFlipState();
                    if (intProperty != null) {
                        int value = intProperty.getValue();
                        AppLog.debug(TAG, "value: " + value);
                        if (value == 1) {
                            imageFlipView.setChecked(true);
                        } else {
                            imageFlipView.setChecked(false);
                        }
                    }
                } else if (videoMirrorView.getVisibility() == View.VISIBLE) {
                    IntProperty intProperty = properties.getImageFlipState();
                    if (intProperty != null) {
                        int value = intProperty.getValue();
                        AppLog.debug(TAG, "value: " + value);
                        videoMirrorView.setOptionText(getVideoMirrorText(value));
                    }
                } else {
                    AppLog.warn(TAG, "not support video mirror!");
                }

            }
        }

        /**
         * Checks the face-frame switch only when the value is 1. If the property is missing, the
         * switch is left unchanged.
         */
        protected void refreshMarkFace() {
            DeviceProperties cloudData = (DeviceProperties)deviceInfo.getDeviceStatus();
            if (cloudData != null) {
                if (cloudData.getFaceFrameSwitch() != null) {
                    int value = cloudData.getFaceFrameSwitch().getValue();
                    boolean isChecked = value == 1;
                    markFaceView.setChecked(isChecked);
                }
            } else {
                AppLog.warn(TAG, "propertyValue is null");
            }
        }

        /**
         * Works the same way for wide dynamic range: a value of 1 checks the switch, and a missing
         * property or null cache leaves it unchanged.
         */
        protected void refreshWideDynamic() {

            DeviceProperties cloudData = (DeviceProperties) deviceInfo.getDeviceStatus();
            if (cloudData != null) {
                if (cloudData.getWdrSwitch() != null) {
                    int value = cloudData.getWdrSwitch().getValue();
                    boolean isChecked = value == 1;
                    wideDynamicView.setChecked(isChecked);
                }
            } else {
                AppLog.warn(TAG, "propertyValue is null");
            }
        }
    }
}
