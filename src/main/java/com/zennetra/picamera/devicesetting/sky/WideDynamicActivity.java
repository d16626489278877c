/*
 * Shows and changes a camera's wide dynamic range switch. start puts the device id in the intent,
 * and onPrepare reads it back, looks up the CameraInfo, builds the settings client and requests
 * the device capacity. On success a DevicePropertyListener is bound and the device properties are
 * loaded, after which the switch is set from the cached status. Tapping the switch flips the
 * cached value, sends it through the settings client and rolls it back on failure, with
 * loadingView shown during each request.
 */
package com.zennetra.picamera.devicesetting.sky;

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
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView3;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class WideDynamicActivity extends BaseActivity implements PlayerActions, View.OnClickListener{
    private static final String TAG = WideDynamicActivity.class.getSimpleName();

    private CameraInfo cameraInfo = null;
    private CameraSettingsClient deviceController = null;

    private TaskCallback propertyPresenter = null;
    private LoadingView loadingView;
    private TurnOnOffSettingItemView3 autoSwitch;

    /**
     * The extra key must match the one onPrepare reads, since only the device id travels and the
     * CameraInfo is looked up again from the app state.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, WideDynamicActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_wide_dynamic);
        onPrepare();
    }

    @Override
    public void initViews() {

    }

    /**
     * Nothing runs without a launch intent. The factory result is cast to CameraSettingsClient, so
     * any other type for this camera throws ClassCastException here.
     */
    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");

            AppLog.debug(TAG, "deviceId: " + deviceId);
            cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
            deviceController = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);

            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        updateControls();
    }

    @Override
    public void hideError() {

    }

    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    /**
     * The presenter must be assigned before loadDeviceProperty, because that request's success
     * callback calls propertyPresenter.onStart4.
     */
    private void bindPresenter(CommonDeviceCapacity deviceProperty) {
        propertyPresenter = newPresenter(deviceProperty);
        propertyPresenter.onFinish2();
        loadDeviceProperty();
    }

    @Override
    public void onClick(View v) {
        // The auto switch is the one view that updateControls registers with this listener.
        if (v.getId() == autoSwitch.getId()) {
            toggleAutoMode();
        }

    }

    /**
     * The capacity request runs on an io thread and its result arrives on the main thread, so the
     * callback may touch views.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // When isStarted is false the result is only logged and the views are left
                        // untouched.
                        if (!isStarted())
                            return;

                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // The capacity just fetched is read back from cameraInfo's cloud state
                            // and cast to CommonDeviceCapacity.
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));

                        }
                    }
                });
    }

    /**
     * Both paths of the main-thread listener hide the loading view again. On success the presenter
     * redraws the switch from cameraInfo's device status.
     */
    private void loadDeviceProperty() {

        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                propertyPresenter.onStart4();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void toggleAutoMode() {

        // Without a cached status no change is sent: the properties are fetched, the switch is
        // redrawn if a presenter exists, and this tap is dropped.
        if (cameraInfo.getDeviceStatus() == null) {
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                    if (propertyPresenter != null) {
                        propertyPresenter.onStart4();
                    }
                }
            });
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        DeviceProperties deviceProperty = (DeviceProperties) cameraInfo.getDeviceStatus();
        // The device reports no WDR switch, so there is nothing to change and the loading view is
        // hidden again.
        if (deviceProperty.getWdrSwitch() == null) {
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }
        // A value of 1 becomes 0, and any other value, such as 0, becomes 1.
        int onOff = 0;
        if (deviceProperty.getWdrSwitch().getValue() == 1) {
            onOff = 0;
        } else {
            onOff = 1;
        }
        // The cached status is changed before the device call. It is put back, with the switch,
        // if the device refuses or fails the request.
        final int oldValue = deviceProperty.getWdrSwitch().getValue();
        deviceProperty.getWdrSwitch().setValue(onOff);

        deviceController.setWdrSwitch(onOff, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse resultResponse) {
                // Success needs both the response flag and code 200, so isSuccess true with code
                // 500 still counts as a failure.
                final boolean failed = !(resultResponse.isSuccess() && resultResponse.getCode() == 200);
                if (failed) {
                    deviceProperty.getWdrSwitch().setValue(oldValue);
                    autoSwitch.setChecked(oldValue == 1);
                }

                // The rollback above runs even when the activity is not resumed, so the cached
                // status stays correct. Only the loading view and the toast are skipped.
                if (!isResumed())
                    return;

                loadingView.setVisibility(View.INVISIBLE);
                if (failed) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });

    } 

    /**
     * loadingView and autoSwitch stay null until this runs, and requestDeviceCapacity and
     * toggleAutoMode both use them.
     */
    @Override
    public void updateControls() {
        loadingView = findViewById(R.id.view_loading);
        autoSwitch = findViewById(R.id.view_auto);
        autoSwitch.setOnClickListener(this);

    }

    private DevicePropertyListener newPresenter(CommonDeviceCapacity deviceProperty) {
        return new DevicePropertyListener(deviceProperty);
    }

    /**
     * Bound once the capacity is known. onFinish2 does nothing, and onStart4 redraws the switch.
     */
    private class DevicePropertyListener implements TaskCallback {
        private CommonDeviceCapacity deviceProperty;

        public DevicePropertyListener(CommonDeviceCapacity property) {
            deviceProperty = property;
        }

        @Override
        public void onFinish2() {

        }

        @Override
        public void onStart4() {
            refreshAutoSwitch();
        }

        /**
         * The switch is checked only for value 1. A missing switch property leaves it as it is,
         * and a missing status only logs a warning.
         */
        protected void refreshAutoSwitch() {
            DeviceProperties propertyValue = (DeviceProperties) cameraInfo.getDeviceStatus();
            if (propertyValue != null) {
                if(propertyValue.getWdrSwitch() != null) {
                    boolean wdrOn = propertyValue.getWdrSwitch().getValue() == 1;
                    autoSwitch.setChecked(wdrOn);
                }
            } else {
                AppLog.warn(TAG, "propertyValue is null");
            }
        }
    }
}
