/*
 * Lets the user pick a camera's fill light mode (full color, infrared or auto) and open the light
 * delay setting, which is shown only for auto. onCreate resolves the camera from the intent id,
 * builds a device handle and requests the device capacity in the background. A successful reply
 * creates the inner presenter, which wires the four rows and reads the current shine mode from the
 * camera. If the reply arrives while the screen is not started, a pending flag makes onResume send
 * the request again. Tapping a mode writes it to the camera and marks the row at once; on success
 * only that row stays selected and RESULT_OK is set for a caller that used startForResult.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.settings.JcpResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingFillLightModeActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = JSettingFillLightModeActivity.class.getSimpleName();

    private CheckSettingItemView2 fullColorView;
    private CheckSettingItemView2 infraredView;
    private CheckSettingItemView autoView;
    private CommonSettingItemWithHintView delayView;
    private LoadingView loadingView = null;
    /**
     * Set when a capacity reply arrives while the screen is not started; onResume clears it and
     * repeats the request.
     */
    private boolean capacityRequestPending = false;

    private FillLightPresenter fillLightPresenter = null;

    private FillLightPresenter createPresenter(CommonDeviceCapacity deviceInfo) {
        return new FillLightPresenter(deviceInfo);
    }

    private CameraInfo cameraInfo;
    private CommonDevice deviceApi;

    private void requestDeviceCapacity() {
        // 请求摄像头能力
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
                        // The reply can come after the screen has stopped; the request is then
                        // repeated on resume.
                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }

                        // Reached only on a started screen; hides the spinner shown when the
                        // request began, whatever the outcome.
                        loadingView.setVisibility(View.INVISIBLE);

                        if (success) {
                            // The capacity request fills the camera's cloud state, which is read
                            // back here as the capacity object.
                            initPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    public static void start(android.app.Activity context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingFillLightModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Lets the caller learn that a mode changed, because setFillLightMode sets RESULT_OK after a
     * successful write.
     */
    public static void startForResult(android.app.Activity context, CameraInfo cameraInfo, int requestCode) {
        Intent intent = new Intent(context, JSettingFillLightModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivityForResult(intent, requestCode);
    }

    private void initPresenter(CommonDeviceCapacity deviceInfo) {
        fillLightPresenter = createPresenter(deviceInfo);
        fillLightPresenter.onFinish2();
        // Listeners go on before the read, so a tap can reach setFillLightMode before the current
        // mode is shown.
        fillLightPresenter.onStart4();;
    }

    @Override
    public void initViews() {
        requestDeviceCapacity();
    }


    @Override
    protected void onPrepare() {

        if (getIntent() != null) {
            String cameraId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(cameraId);      // 根据摄像头的IOTID 获取摄像头的信息：设备模式信息
        }
        deviceApi = (CommonDevice) DeviceFactory.createDevice(cameraInfo);//根据设备类型去创建一个操作设备的对象
        initViews();
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {

    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_fill_light_mode);

        // Here preparation runs only from onCreate; onResume repeats just the capacity request,
        // and only when a reply was missed.
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capacityRequestPending) {
            capacityRequestPending = false;
            requestDeviceCapacity();
        }
    }

    @Override
    public void updateControls() {
        // requestDeviceCapacity and the presenter use these fields, so updateControls must run
        // before either of them.
        fullColorView = findViewById(R.id.view_fill_light_full_color);
        infraredView = findViewById(R.id.view_fill_light_infrared);
        autoView = findViewById(R.id.view_fill_light_auto);
        delayView = findViewById(R.id.view_fill_light_delay);
        loadingView = findViewById(R.id.view_loading);
    }

    private class FillLightPresenter implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity deviceInfo;
        /**
         * Outer activity reference used for every view and device access inside the presenter.
         */
        final JSettingFillLightModeActivity ownerActivity = JSettingFillLightModeActivity.this;
        protected JSettingFillLightModeActivity activity=JSettingFillLightModeActivity.this;
        public FillLightPresenter(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        // 0: full color, 1: infrared, 2: auto (delay option shown only for auto)
        private void updateShineMode(int mode) {
            ownerActivity.fullColorView.setSelected(false);
            ownerActivity.infraredView.setSelected(false);
            ownerActivity.autoView.setSelected(false);
            // All three rows are cleared first, so at most one stays selected; an unknown mode
            // leaves none selected and leaves the delay row's visibility unchanged.
            switch (mode)
            {
                case 0:
                    ownerActivity.fullColorView.setSelected(true);
                    ownerActivity.delayView.setVisibility(View.GONE);
                    break;
                case 1:
                    ownerActivity.infraredView.setSelected(true);
                    ownerActivity.delayView.setVisibility(View.GONE);
                    break;
                case 2:
                    ownerActivity.autoView.setSelected(true);
                    ownerActivity.delayView.setVisibility(View.VISIBLE);
                    break;
                default:
                    AppLog.info(TAG, "refreshUI: unHandle shineMode:" + mode);
            }
        }

        private void setFillLightMode(View view, int mode) {
            AppLog.error(TAG, "setFillLightMode: mode:" + mode);
            ownerActivity.loadingView.setVisibility(View.VISIBLE);
            // The item is marked selected before the reply and restored on failure.
            final boolean wasSelected = view.isSelected();
            // With full color selected, tapping infrared shows both rows selected until the reply;
            // success selects only infrared through updateShineMode, and failure puts infrared
            // back to its earlier state.
            view.setSelected(true);
            ownerActivity.deviceApi.setLightShineMode(mode, new ObjectPanelCallback<JcpResult>() {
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
                    // The spinner is hidden whatever the outcome, before the result is handled.
                    ownerActivity.loadingView.setVisibility(View.INVISIBLE);

                    if(response.isParseSuccess() && response.getData() != null)
                    {
                        ownerActivity.setResult(Activity.RESULT_OK);
                        updateShineMode(mode);
                    }else{
                        view.setSelected(wasSelected);
                        ToastHelper2.showToast(ownerActivity.getString(R.string.setting_failed));
                        AppLog.warn(TAG, "setFillLightInfo failure onResponse: " + response);
                    }
                }
            });
        }
        @Override
        public void onStart4() {
            // Reads the current light config; the callback runs on the UI thread, so the reply
            // updates the rows directly.
            ownerActivity.deviceApi.getLightExtCfg(new ObjectPanelCallback<LightConfig>() {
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
                    if(response.isParseSuccess() && response.getData() != null)
                    {
                        LightConfig data = response.getData();
                        if(data == null)
                        {
                            AppLog.warn(TAG, "refreshUI: data is null");
                            return;
                        }
                        // The reported shine mode uses the same 0, 1, 2 numbering that onClick
                        // writes.
                        updateShineMode(data.getShineMode());
                    }else{
                        AppLog.warn(TAG, "getLightInfo onResponse: " + response);
                    }
                }
            });

        }

        @Override
        public void onFinish2() {
            ownerActivity.fullColorView.setOnClickListener(this);
            ownerActivity.infraredView.setOnClickListener(this);
            ownerActivity.autoView.setOnClickListener(this);
            ownerActivity.delayView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            int clickId = view.getId();
            switch (clickId) {
                // These mode numbers must match updateShineMode: 0 is full color, 1 infrared, 2
                // auto.
                case R.id.view_fill_light_full_color:
                    setFillLightMode(ownerActivity.fullColorView, 0);
                    break;

                case R.id.view_fill_light_infrared:
                    setFillLightMode(ownerActivity.infraredView, 1);
                    break;

                case R.id.view_fill_light_auto:
                    setFillLightMode(ownerActivity.autoView, 2);
                    break;

                case R.id.view_fill_light_delay:
                   // Opens the delay screen without asking for a result, so a delay change does
                   // not set this screen's result.
                   JSettingLightDelayActivity.start(ownerActivity, ownerActivity.cameraInfo);
                    break;

                default:
                    AppLog.warn(TAG, "onClick: unHandle click event, please check!");
            }
        }
    }
}
