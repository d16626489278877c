/*
 * Acts as the settings hub for an NVR found by its iot id, with an optional channel that defaults
 * to 1. `onPrepare` first asks `DeviceRx` for the device capacity. On success it builds a
 * `DeviceSettingsController`, which attaches click handling for the alarm, storage and password
 * items and shows storage only when a TF card or hard disk is reported. The controller then loads
 * device properties, using cached status when present, and disables four items for offline
 * devices. The name, advanced and IPC items are handled by the activity itself. Each `onResume`
 * refreshes the displayed name and, for owned devices, the upgrade red dot.
 */
package com.zennetra.picamera.nvrsetting.sky;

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
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.nvr2.NvrDeviceCapacity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvrsetting.NvrSettingAdvanceActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingAlarmActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingDeviceInfoActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingPasswordActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingStorageActivity;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SkyNvrSettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SkyNvrSettingsActivity.class.getSimpleName();

    private CommonSettingItemView settingNameItem = null;
    private CommonSettingItemView alarmSwitchItem = null;
    private CommonSettingItemView storageItem = null;
    private CommonSettingItemView passwordItem = null;
    private CommonSettingItemView ipcItem = null;
    private CommonSettingItemView advanceItem = null;
    private LoadingView loadingView = null;
    /**
     * Looked up from app state by the iot id in `onPrepare` and read by nearly every handler,
     * including those of the inner controller.
     */
    private CameraInfo cameraInfo = null;
    /**
     * The channel passed on to the IPC and alarm screens. It is 1 when the intent has no channel
     * extra.
     */
    private int selectedChannel;
    /**
     * Stays null until the capacity request succeeds. Until then the alarm, storage and password
     * items have no click listener from this class.
     */
    private DeviceSettingsController deviceController = null;

    /**
     * The order matters: listeners and storage visibility are set first, then property loading
     * applies the online check to the items.
     */
    private void initDeviceController(NvrDeviceCapacity deviceCapacity) {
        // 初始化设备控制器
        deviceController = createDeviceController(deviceCapacity);
        // 初始化其他子页面
        deviceController.onFinish2();
        // 初始化功能的值
        initDevicePropertyValue();
    }

    private DeviceSettingsController createDeviceController(NvrDeviceCapacity deviceCapacity) {
        return new DeviceSettingsController(deviceCapacity);
    }

    /**
     * When the request succeeds, the capacity is read back through `cameraInfo.getCloudState()`
     * and cast to `NvrDeviceCapacity`. On failure only a toast is shown and no controller is
     * built.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            // The failure is logged before the destroyed check, so it is recorded
                            // even if the page has already closed.
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // If the activity has been destroyed, the result is dropped and no views
                        // are touched.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            initDeviceController((NvrDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * When device status is already cached, `onStart4` runs at once; otherwise it runs only after
     * the property request succeeds. On failure `onStart4` is skipped, so the items keep their
     * current enabled state.
     */
    private void initDevicePropertyValue() {
        if (cameraInfo.getDeviceStatus() != null) {
            loadingView.setVisibility(View.INVISIBLE);
            deviceController.onStart4();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                @Override
                public void onFailed() {
                    Log.w(TAG, "initDevicePropertyValue() onFailed");
                    ToastHelper2.showToast(getString(R.string.error_request_device_info));
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onSucceeded(@NonNull BasePropertyValue deviceProperty) {
                    // The online check is applied before the loading view is hidden.
                    deviceController.onStart4();
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void requestUpgradeInfo() {
        // Devices the account does not own skip the check, leaving the red dot as it was.
        if (!cameraInfo.isOwner()) {
            return;
        }
        AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
        UpgradeChecker.requestUpgradeSoftwareInfo(cameraInfo, new UpgradeChecker.UpgradeCheckCallback() {

            @Override
            public void onError() {

            }

            @Override
            public void onResult(boolean hasUpgrade, FirmwareInfo firmwareInfo, UpgradeResponse orderInfo, UpgradeInfo upgradeRemoteInfo) {
                // The red dot is updated only here. `onError` and `onDeviceId` leave it as it was.
                settingNameItem.setRedDotVisible(hasUpgrade);
            }

            @Override
            public void onDeviceId(String error) {

            }


        });


    }

    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, SkyNvrSettingsActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Same as `start`, but also passes the NVR channel that the IPC and alarm screens should open
     * on.
     */
    public static void startWithChannel(Context context, CameraInfo deviceInfo, int channel) {
        Intent intent = new Intent(context, SkyNvrSettingsActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sky_nvr_setting);

        onPrepare();
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            // Falls back to channel 1 when the caller used `start` without a channel.
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            // Uses `loadingView`, which `initViews2` must have looked up before this call.
            requestDeviceCapacity();
        } else {
            AppLog.info(TAG, "getIntent is null");
        }
    }


    @Override
    protected void initViews2() {
        settingNameItem = findViewById(R.id.view_setting_name);
        alarmSwitchItem = findViewById(R.id.view_setting_alarm_switch);
        storageItem = findViewById(R.id.view_setting_storage);
        passwordItem = findViewById(R.id.view_setting_password);
        ipcItem = findViewById(R.id.view_setting_ipc);
        advanceItem = findViewById(R.id.view_setting_advance);
        loadingView = findViewById(R.id.view_loading);
        // Only these three items get the activity as listener. Alarm, storage and password get the
        // controller's listener later, in `onFinish2`.
        settingNameItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        ipcItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_setting_name:
                NvrSettingDeviceInfoActivity.launch(this, cameraInfo);
                break;
            case R.id.view_setting_advance:
                NvrSettingAdvanceActivity.start(this, cameraInfo);
                break;
            case R.id.view_setting_ipc:
                SkyIPCSettingActivity.start(this, cameraInfo, selectedChannel);
                break;
            case R.id.view_setting_alarm_switch:
                NvrSettingAlarmActivity.launch(this, cameraInfo, selectedChannel);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the display name on every resume so changes to `cameraInfo` made while another
        // screen was open appear here. The upgrade check is also repeated on each resume.
        settingNameItem.setValueText(cameraInfo.getDisplayName());
        requestUpgradeInfo();
    }

    /**
     * Holds the capacity from the request. `onFinish2` wires clicks and storage visibility;
     * `onStart4` applies the online state once properties are available.
     */
    private class DeviceSettingsController implements TaskCallback, View.OnClickListener {
        /**
         * 外部Activity
         */
        protected final SkyNvrSettingsActivity outerActivity = SkyNvrSettingsActivity.this;

        /**
         * Refers to the same outer instance as `outerActivity` and is used as the Context when
         * launching sub-screens.
         */
        protected SkyNvrSettingsActivity activity = SkyNvrSettingsActivity.this;

        /**
         * Kept from construction; `onFinish2` reads the capacity again from `cameraInfo`'s cloud
         * state instead of using this field.
         */
        private NvrDeviceCapacity deviceInfo;

        public DeviceSettingsController(NvrDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void onStart4() {
            disableUnsupportedSettings();
        }

        @Override
        public void onFinish2() {
            outerActivity.alarmSwitchItem.setOnClickListener(this);
            outerActivity.storageItem.setOnClickListener(this);
            outerActivity.passwordItem.setOnClickListener(this);
            // Casts the cloud state again. This relies on the capacity request having stored an
            // `NvrDeviceCapacity` there.
            NvrDeviceCapacity nvrDeviceCapacity = (NvrDeviceCapacity) cameraInfo.getCloudState();
            // Storage is shown when the device reports a TF card or a hard disk. With neither, the
            // item is hidden entirely, not just disabled.
            if (nvrDeviceCapacity.hasTfCard() || nvrDeviceCapacity.hasHd()) {
                outerActivity.storageItem.setVisibility(View.VISIBLE);
            } else {
                outerActivity.storageItem.setVisibility(View.GONE);
            }
        }


        /**
         * 禁用不支持的设置项
         */
        protected void disableUnsupportedSettings() {
            // Online devices keep these items enabled. For every other device, all four items are
            // disabled.
            if (outerActivity.cameraInfo.isOnline()) {
                return;
            }
            outerActivity.alarmSwitchItem.setEnabled(false);
            outerActivity.storageItem.setEnabled(false);
            outerActivity.passwordItem.setEnabled(false);
            outerActivity.ipcItem.setEnabled(false);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_setting_storage:
                    // Storage and password screens receive only `cameraInfo`, not the selected
                    // channel.
                    NvrSettingStorageActivity.start(activity, cameraInfo);
                    break;
                case R.id.view_setting_password:
                    NvrSettingPasswordActivity.start(activity, cameraInfo);
                    break;
                case R.id.view_setting_alarm_switch:
                    // The alarm screen receives the channel chosen at launch, which defaults to 1.
                    NvrSettingAlarmActivity.launch(activity, cameraInfo, selectedChannel);
                    break;
                default:
                    break;
            }
        }
    }

}
