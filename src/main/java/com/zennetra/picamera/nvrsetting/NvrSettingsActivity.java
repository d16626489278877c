/*
 * Main NVR settings screen: resolves the device from the intent, loads its capacity, then turns on
 * the items that depend on it. When loadDeviceCapacity succeeds, setupDeviceInfo creates a
 * SettingsClickHandler, whose onFinish2 wires the alarm, storage and password items and shows
 * storage only when the device has a hard disk or TF card. initDeviceProperties then makes sure
 * the device status is known before onStart4 disables items for an offline device. Name, advanced
 * and IPC items are wired at view setup and open their screens directly, and each resume refreshes
 * the name, reloads capacity if a load finished while stopped, and updates the upgrade red dot.
 */
package com.zennetra.picamera.nvrsetting;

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
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.nvr2.NvrDeviceCapacity;
import com.zennetra.picamera.nvrsetting.sky.SkyIPCSettingActivity;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrSettingsActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = NvrSettingsActivity.class.getSimpleName();

    private CommonSettingItemView nameItem = null;
    private CommonSettingItemView alarmItem = null;
    private CommonSettingItemView storageItem = null;
    private CommonSettingItemView passwordItem = null;
    private CommonSettingItemView ipcItem = null;
    private CommonSettingItemView advanceItem = null;
    private LoadingView loadingView = null;

    private CameraInfo device = null;
    private SettingsClickHandler clickHandler = null;
    /**
     * Channel passed on to the alarm and IPC screens; 1 when the launch gives none.
     */
    private int selectedChannel;
    /**
     * Set when a capacity load finishes while the activity is stopped; onResume clears it and
     * loads again.
     */
    private boolean capacityReloadPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nvr_setting);

        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read from the device record on every resume.
        nameItem.setValueText(device.getDisplayName());
        if (capacityReloadPending) {
            capacityReloadPending = false;
            loadDeviceCapacity();
        }
        // refresh status
        requestUpgradeInfo();
    }

    /**
     * Holds back the alarm, storage and password listeners until capacity is loaded, and disables
     * items for offline devices once the device status is known.
     */
    private class SettingsClickHandler implements TaskCallback, View.OnClickListener {
        final NvrSettingsActivity settingsActivity = NvrSettingsActivity.this;
        protected NvrSettingsActivity activity = NvrSettingsActivity.this;
        private NvrDeviceCapacity nvrDevice;

        public SettingsClickHandler(NvrDeviceCapacity device) {
            nvrDevice = device;
        }

        @Override
        public void onStart4() {
            disableItemsWhenOffline();
        }

        @Override
        public void onFinish2() {
            // These three items only get listeners here, so taps on them do nothing until capacity
            // has loaded.
            settingsActivity.alarmItem.setOnClickListener(this);
            settingsActivity.storageItem.setOnClickListener(this);
            settingsActivity.passwordItem.setOnClickListener(this);

            // Reads the capacity that loadDeviceCapacity left in the device's cloud state; storage
            // is shown when there is a hard disk or a TF card to manage.
            NvrDeviceCapacity nvrDeviceState = (NvrDeviceCapacity)settingsActivity.device.getCloudState();
            if (nvrDeviceState.hasHd() || nvrDeviceState.hasTfCard()) {
                settingsActivity.storageItem.setVisibility(View.VISIBLE);
            } else {
                settingsActivity.storageItem.setVisibility(View.GONE);
            }
        }

        protected void disableItemsWhenOffline() {
            // Online devices keep their items enabled. For any other device, alarm, storage,
            // password and IPC are disabled here.
            if (settingsActivity.device.isOnline()) {
                return;
            } else {
                settingsActivity.alarmItem.setEnabled(false);
                settingsActivity.storageItem.setEnabled(false);
                settingsActivity.passwordItem.setEnabled(false);
                settingsActivity.ipcItem.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Storage and password screens get the device; the alarm screen also gets the channel
            // chosen at launch.
            int id = v.getId();
            if (id == R.id.view_setting_storage) {
                NvrSettingStorageActivity.start(activity, settingsActivity.device);
            } else if (id == R.id.view_setting_password) {
                NvrSettingPasswordActivity.start(activity, settingsActivity.device);
            } else if (id == R.id.view_setting_alarm_switch) {
                NvrSettingAlarmActivity.launch(activity, settingsActivity.device, settingsActivity.selectedChannel);
            }
        }
    }

    /**
     * Order matters: the handler must exist before initDeviceProperties, which calls its onStart4.
     */
    private void setupDeviceInfo(NvrDeviceCapacity device) {
        clickHandler = createClickHandler(device);
        clickHandler.onFinish2();

        initDeviceProperties();
    }

    private SettingsClickHandler createClickHandler(NvrDeviceCapacity device) {
        return new SettingsClickHandler(device);
    }

    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // Emits true or false for the capacity request; only on true is the device's cloud state
        // cast to NvrDeviceCapacity.
        DeviceRx.singleOfDeviceCapacity(device)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    if (!success) {
                        AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                    }
                    // Views are touched only while the activity is started. The failure is still
                    // logged after it stops, and the capacity is loaded again on the next resume.
                    if (!isStarted()) {
                        capacityReloadPending = true;
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (success) {
                        setupDeviceInfo((NvrDeviceCapacity)device.getCloudState());
                    } else {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                    }
                }
            });

    }

    /**
     * With a cached device status, the offline check runs at once; otherwise the properties are
     * fetched first. On failure only a toast shows and onStart4 is not called, so the items stay
     * enabled.
     */
    private void initDeviceProperties() {
        if (device.getDeviceStatus() != null) {
            loadingView.setVisibility(View.INVISIBLE);
            clickHandler.onStart4();
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue property) {
                clickHandler.onStart4();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void requestUpgradeInfo() {
        // Devices the account does not own are not checked for upgrades.
        if (!device.isOwner()) {
            return;
        }

        AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
        // Kinds for which isNvrSettingsSupported is true get their red dot hidden and no upgrade
        // check.
        if (CommonUtils.isNvrSettingsSupported(device.getDeviceKind())) {
            nameItem.setRedDotVisible(false);
            return;
        }
        UpgradeChecker.requestUpgradeSoftwareInfo(device, new UpgradeChecker.UpgradeCheckCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onDeviceId(String s) {
            }

            @Override
            public void onResult(boolean upgradeEnabled, FirmwareInfo info, UpgradeResponse upgradeResponse, UpgradeInfo bean) {
                nameItem.setRedDotVisible(upgradeEnabled);
            }
        });
    }

    /**
     * Passes no channel extra, so onPrepare uses channel 1.
     */
    public static void start(final Context launchContext, final CameraInfo device) {
        Intent i = new Intent(launchContext, NvrSettingsActivity.class);
        i.putExtra("extra_iot_id", device.getAliDeviceId());
        launchContext.startActivity(i);
    }

    public static void startWithChannel(final Context launchContext, final CameraInfo device, int channel) {
        Intent i = new Intent(launchContext, NvrSettingsActivity.class);
        i.putExtra("extra_iot_id", device.getAliDeviceId());
        i.putExtra("extra_nvr_selected_channel", channel);
        launchContext.startActivity(i);
    }

    @Override
    protected void onPrepare() {
        Intent i = getIntent();
        if (i != null) {
            final String deviceId = i.getStringExtra("extra_iot_id");
            selectedChannel = i.getIntExtra("extra_nvr_selected_channel", 1);
            device = App.getInstance().getAppState().getCameraById(deviceId);
            // An unknown id closes the screen before any load starts.
            if (device == null) {
                finish();
                return;
            }

            loadDeviceCapacity();
        } else {
            AppLog.info(TAG, "getIntent is null");
        }
    }

    @Override
    protected void initViews2() {
        nameItem = findViewById(R.id.view_setting_name);
        alarmItem = findViewById(R.id.view_setting_alarm_switch);
        storageItem = findViewById(R.id.view_setting_storage);
        passwordItem = findViewById(R.id.view_setting_password);
        ipcItem = findViewById(R.id.view_setting_ipc);
        advanceItem = findViewById(R.id.view_setting_advance);
        loadingView = findViewById(R.id.view_loading);

        // Name, advanced and IPC are handled by this activity's onClick at once; the other items
        // wait for SettingsClickHandler.
        nameItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        ipcItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_setting_advance) {
            NvrSettingAdvanceActivity.start(this, device);
        } else if (id == R.id.view_setting_ipc) {
            SkyIPCSettingActivity.start(this, device, selectedChannel);
        } else if (id == R.id.view_setting_name) {
            NvrSettingDeviceInfoActivity.launch(this, device);
        }
    }
}
