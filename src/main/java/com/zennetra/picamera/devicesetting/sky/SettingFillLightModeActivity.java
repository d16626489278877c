/*
 * Shows and changes a camera's fill-light mode: full color, infrared, or auto with a delay
 * setting. onCreate sets the layout and calls onPrepare, which finds the camera by the id in the
 * intent and starts a capacity request. Only when that request succeeds is a FillLightPresenter
 * created; it wires the click listeners and marks the current mode. Each mode tap sends the new
 * ModeSetting to the device and updates the selection only after a successful reply.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingFillLightModeActivity extends BaseActivity implements PlayerActions {

    private static final String TAG = SettingFillLightModeActivity.class.getSimpleName();
    /**
     * Camera looked up in onPrepare; its device status holds the fill-light ModeSetting that the
     * presenter reads and edits.
     */
    private CameraInfo device;

    private CheckSettingItemView2 fullColorView;
    private CheckSettingItemView2 infraredView;
    private CheckSettingItemView autoView;
    private CommonSettingItemWithHintView delayView;
    private LoadingView loadingView = null;

    /**
     * Sends the setFillLight request; onPrepare builds it from the camera and casts it to
     * IpcDetectDevice.
     */
    private IpcDetectDevice detectDevice;
    /**
     * Stays null until the capacity request succeeds, so taps do nothing before then because no
     * click listener is set.
     */
    private FillLightPresenter fillLightPresenter = null;

    /**
     * Passes only the Ali device id, under "extra_iot_id", which onPrepare uses to find the camera
     * again.
     */
    public static void start(Activity activity, CameraInfo info, int requestCode) {
        Intent intent = new Intent(activity, SettingFillLightModeActivity.class);
        intent.putExtra("extra_iot_id", info.getAliDeviceId());
        activity.startActivityForResult(intent, requestCode);
    }

    private FillLightPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new FillLightPresenter(capacity);
    }

    /**
     * Click listeners are wired first, then the current mode is shown.
     */
    private void bindPresenter(CommonDeviceCapacity capacity) {
        fillLightPresenter = createPresenter(capacity);
        fillLightPresenter.onFinish2();
        fillLightPresenter.onStart4();
    }

    /**
     * 拉取设备能力
     */
    private void requestDeviceCapacity() {
        // The loading view stays visible until the result arrives; the request runs on the io
        // scheduler and the result is handled on the main thread.
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            AppLog.error(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }

                        // The failure is logged and the views are updated even when the screen is
                        // no longer started, but the toast is shown only while it is started.
                        loadingView.setVisibility(View.INVISIBLE);
                        if (isSuccess) {
                            // After a successful request the camera's cloud state is cast to
                            // CommonDeviceCapacity and given to the presenter.
                            bindPresenter((CommonDeviceCapacity) device.getCloudState());
                        } else if (isStarted()) {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    /**
     * The camera must be resolved before DeviceFactory builds the device and before initViews
     * starts the capacity request that uses it.
     */
    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
        }
        detectDevice = (IpcDetectDevice) DeviceFactory.createDevice(device);
        initViews();
    }

    /**
     * Acts as the click listener for all four rows and keeps the three mode rows showing one
     * selection.
     */
    private class FillLightPresenter implements TaskCallback,
            View.OnClickListener {

        private CommonDeviceCapacity capacity;

        protected SettingFillLightModeActivity hostActivity;
        /**
         * Both this field and hostActivity refer to the enclosing activity; the methods below
         * reach the views through this one.
         */
        final SettingFillLightModeActivity activity = SettingFillLightModeActivity.this;

        public FillLightPresenter(CommonDeviceCapacity capacity) {
            this.hostActivity = SettingFillLightModeActivity.this;
            this.capacity = capacity;
        }

        /**
         * Mode 0 selects full color and mode 1 selects infrared, each hiding the delay row. Mode 2
         * selects auto and shows the delay row. Any other value is only logged, and the views stay
         * as they were.
         */
        private void refreshUi(int shineMode) {
            switch (shineMode) {
                case 0:
                    activity.fullColorView.setSelected(true);
                    activity.infraredView.setSelected(false);
                    activity.autoView.setSelected(false);
                    activity.delayView.setVisibility(View.GONE);
                    break;
                case 1:
                    activity.infraredView.setSelected(true);
                    activity.fullColorView.setSelected(false);
                    activity.autoView.setSelected(false);
                    activity.delayView.setVisibility(View.GONE);
                    break;
                case 2:
                    activity.autoView.setSelected(true);
                    activity.fullColorView.setSelected(false);
                    activity.infraredView.setSelected(false);
                    activity.delayView.setVisibility(View.VISIBLE);
                    break;
                default:
                    AppLog.info(TAG, "refreshUI: " + "unHandle shineMode:" + shineMode);
                    break;
            }
        }

        /**
         * Example: the current mode is 1 and the user taps auto. The auto row is selected at once
         * and the mode is set to 2. On success, refreshUi(2) clears infrared and shows the delay
         * row. On failure, the mode goes back to 1 and auto is cleared again.
         */
        private void setFillLightMode(View triggerView, int mode) {
            AppLog.debug(TAG, "setFillLightMode: mode:" + mode);
            activity.loadingView.setVisibility(View.VISIBLE);
            triggerView.setSelected(true);
            // This ModeSetting is the object held in the device status, so setMode below changes
            // the cached state before the device confirms it.
            ModeSetting modeSetting = ((DeviceProperties) activity.device.getDeviceStatus()).getFillLight().getValue();
            // With no stored setting there is nothing to send, so the optimistic selection and the
            // loading view are undone right away.
            if (modeSetting == null) {
                activity.loadingView.setVisibility(View.INVISIBLE);
                triggerView.setSelected(false);
                ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                return;
            }
            // Saved so the cached mode can be restored if the request fails.
            final int lastMode = modeSetting.getMode();
            modeSetting.setMode(mode);
            activity.detectDevice.setFillLight(modeSetting, new JsonPanelCallback() {

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setFillLightMode:" + response);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both the success flag and code 200. RESULT_OK tells the
                    // launching screen that the mode changed.
                    if (response.isSuccess() && response.getCode() == 200) {
                        activity.setResult(Activity.RESULT_OK);
                        refreshUi(mode);
                    } else {
                        // Only the tapped row is cleared. The row that was selected before keeps
                        // its selection because it was never cleared.
                        modeSetting.setMode(lastMode);
                        triggerView.setSelected(false);
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Shows the stored mode; if there is none, no row is selected.
         */
        @Override
        public void onStart4() {
            ModeSetting modeSetting = ((DeviceProperties) activity.device.getDeviceStatus()).getFillLight().getValue();
            if (modeSetting != null) {
                refreshUi(modeSetting.getMode());
            }
        }

        @Override
        public void onFinish2() {
            activity.fullColorView.setOnClickListener(this);
            activity.infraredView.setOnClickListener(this);
            activity.autoView.setOnClickListener(this);
            activity.delayView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.view_fill_light_full_color:
                    setFillLightMode(activity.fullColorView, 0);
                    break;
                case R.id.view_fill_light_infrared:
                    setFillLightMode(activity.infraredView, 1);
                    break;
                case R.id.view_fill_light_auto:
                    setFillLightMode(activity.autoView, 2);
                    break;
                case R.id.view_fill_light_delay:
                    // The delay row does not change the mode. It opens a separate screen for the
                    // same camera.
                    SettingLightDelayActivity.start(activity, device);
                    break;
                default:
                    AppLog.error(TAG, "onClick: unHandle click event, please check!");
                    break;
            }
        }

    }

    /**
     * Binds the view fields; hideError has an empty body here.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {

    }

    /**
     * This no-argument override has an empty body; it is separate from the presenter's
     * refreshUi(int), which updates the rows.
     */
    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before onPrepare, because the capacity request and the
        // presenter work on views from this layout.
        setContentView(R.layout.activity_jco_camera_setting_fill_light_mode);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * These fields must be set before requestDeviceCapacity shows the loading view and before the
     * presenter touches the rows.
     */
    @Override
    public void updateControls() {
        fullColorView = findViewById(R.id.view_fill_light_full_color);
        infraredView = findViewById(R.id.view_fill_light_infrared);
        autoView = findViewById(R.id.view_fill_light_auto);
        delayView = findViewById(R.id.view_fill_light_delay);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }
}
