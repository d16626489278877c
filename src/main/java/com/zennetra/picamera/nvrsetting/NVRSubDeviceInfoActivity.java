/*
 * Shows the details of one NVR channel's sub-device (model, protocol, port, firmware, IP and
 * serial number) and lets its owner reboot that device. When onSubDeviceSelected receives a
 * different camera, it stores the camera and requests the camera's properties. On either success
 * or failure, the fields are refilled from the camera's cached device status, and the reboot
 * button appears only when the data is valid and the device is owned. A reboot asks for
 * confirmation first, then chooses its command by the device class that DeviceFactory returns,
 * with the loading view shown until the reply arrives.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.query.DeviceInfo2;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NVRSubDeviceInfoActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {

    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 protocolItem;
    private CommonSettingItemView3 portItem;
    private CommonSettingItemView3 firmwareItem;
    private CommonSettingItemView3 ipAddressItem;
    private CommonSettingItemView3 snItem;
    private LoadingView loadingView;
    private TextView rebootButton;
    /**
     * The sub-device on screen. It stays null until the first selection.
     */
    private CameraInfo device;
    /**
     * Created the first time it is needed and reused after that.
     */
    private ConfirmDialog rebootDialog;

    private void loadSubDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                // Once the activity is no longer started, the reply is dropped without touching
                // the views.
                if (!isStarted()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                ToastHelper2.showToast(getString(R.string.request_fail));
                // A failed request still refills the fields from whatever status the camera
                // already holds, so older values or blanks are shown.
                updateDeviceInfo((IPCPropertyValue) device.getDeviceStatus());
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue deviceStatus) {
                if (!isStarted()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                // Reads the camera's own stored status rather than the deviceStatus argument.
                updateDeviceInfo((IPCPropertyValue) device.getDeviceStatus());
            }
        });
    }

    private void updateDeviceInfo(IPCPropertyValue deviceStatus) {
        DeviceInfo2 info;
        boolean validData = false;
        // All four checks must pass; for example, a status whose info reports port 0 clears every
        // field and hides reboot.
        if (null != deviceStatus && null != deviceStatus.getDeviceInfo()
                && null != (info = (DeviceInfo2) deviceStatus.getDeviceInfo().getValue())
                && info.getPort() > 0) {
            modelItem.setRightTitle(stripModelSuffix(info.getModel()));
            protocolItem.setRightTitle(info.getProtocol());
            portItem.setRightTitle("" + info.getPort());
            firmwareItem.setRightTitle(extractSegment(info.getVersion()));
            ipAddressItem.setRightTitle(info.getIp());
            snItem.setRightTitle(info.getSn());
            validData = true;
        } else {
            // Blanking every field keeps values from a previously shown channel from staying on
            // screen.
            modelItem.setRightTitle("");
            protocolItem.setRightTitle("");
            portItem.setRightTitle("");
            firmwareItem.setRightTitle("");
            ipAddressItem.setRightTitle("");
            snItem.setRightTitle("");
        }

        updateRebootVisibility(validData);
    }

    private void updateRebootVisibility(boolean hasValidData) {
        boolean owner = null != device && device.isOwner();

        // INVISIBLE keeps the button's space in the layout. It needs both valid data and an
        // owned device.
        int visibility = (hasValidData && owner) ? View.VISIBLE : View.INVISIBLE;
        rebootButton.setVisibility(visibility);
    }

    private void showRebootDialog() {
        if (null == rebootDialog) {
            rebootDialog = new ConfirmDialog();
            rebootDialog.setTitle(getString(R.string.reminder))
                    .setHintText(getString(R.string.confirm_reboot_device))
                    .setConfirmText(getString(R.string.confirm))
                    .setCancelText(getString(R.string.cancel))
                    .setGravity(Gravity.CENTER);
            rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancel(BaseDialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                }

                @Override
                public void onConfirm(BaseDialogFragment dialogFragment) {
                    // The dialog is dismissed before the reboot starts, so it is gone while the
                    // loading view is up.
                    dialogFragment.dismiss();
                    rebootDevice();
                }
            });
        }

        rebootDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "reboot");
    }

    /**
     * Keeps the part before the first dash, so "ABC-123-X" becomes "ABC". A value with no dash, an
     * empty value and null are all returned unchanged.
     */
    private String stripModelSuffix(String model) {
        if (!TextUtils.isEmpty(model)) {
            int index = model.indexOf("-");
            if (index >= 0) {
                return model.substring(0, index);
            }
        }

        return model;
    }

    /**
     * Returns the text between the first two underscores, so "V_1.2.3_build" becomes "1.2.3". An
     * empty value or null is returned as is.
     */
    private String extractSegment(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        try {
            String segment = value;
            int lineIndex = value.indexOf("_");
            int lineIndex2 = value.indexOf("_", lineIndex + 1);
            if (lineIndex >= 0 && lineIndex2 >= 0) {
                segment = value.substring(lineIndex + 1, lineIndex2);
            } else if (lineIndex2 < 0) {
                segment = value.substring(lineIndex);
            }
            return segment;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Puts the camera's device id and the chosen channel into the extras under the keys shown.
     */
    public static void start(Context context, CameraInfo camera, int selectChannel) {
        Intent intent = new Intent(context, NVRSubDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", camera.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", selectChannel);
        context.startActivity(intent);
    }

    @Override
    protected void onSubDeviceSelected(CameraInfo camera) {
        // Reselecting the same device id does nothing. The first selection, when device is still
        // null, always loads.
        if (null != device && TextUtils.equals(camera.getAliDeviceId(), device.getAliDeviceId())) {
            AppLog.debug(tag, "current is select");
            return;
        }

        device = camera;
        loadSubDeviceInfo();
    }

    protected void rebootDevice() {
        BaseIotDevice baseIotDevice = DeviceFactory.createDevice(device);
        // A JCO/JCP camera reboots by its system command, a Sky camera by the Reboot service (off
        // the main thread, as its own info screen does). For any other type nothing happens.
        if (baseIotDevice instanceof CommonDevice) {
            final CommonDevice jcoDevice = (CommonDevice) baseIotDevice;
            loadingView.setVisibility(View.VISIBLE);
            jcoDevice.sendSysCtrlCmd0(new ResultBeanBase() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> result) {
                    AppLog.error(tag, "rebootDevice:" + result);
                    // A reply that arrives after the activity is destroyed is only logged.
                    if (isDestroyed()) {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    // Only a non-null result with code 200 counts as success; a null result or any
                    // other code shows the failure toast.
                    if (null != result && result.getCode() == 200) {
                        ToastHelper2.showToast(getString(R.string.reboot_success));
                    } else {
                        AppLog.warn(tag, "jco device reboot failure.");
                        ToastHelper2.showToast(getString(R.string.reboot_fail));
                    }
                }
            });
        } else if (baseIotDevice instanceof CameraSettingsClient) {
            loadingView.setVisibility(View.VISIBLE);
            // reboot runs on the io scheduler and its result is handled on the main thread. The
            // subscription is kept in disposables.
            disposables.add(Single.fromCallable(baseIotDevice::reboot).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (success) {
                            ToastHelper2.showToastWithDuration(getString(R.string.reboot_success), Toast.LENGTH_LONG);
                        } else {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }));
        }
    }

    @Override
    protected void onSubDeviceLoaded() {
    }

    @Override
    protected void onSubDeviceLoadFailed() {
        // Hides the loading view that onCreate showed and reports the failure.
        loadingView.setVisibility(View.GONE);
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void initViews2() {
        // The base views are bound first; the reboot button is then routed to onClick.
        super.initViews2();

        modelItem = findViewById(R.id.view_model);
        protocolItem = findViewById(R.id.view_protocol);
        portItem = findViewById(R.id.view_port);
        firmwareItem = findViewById(R.id.view_firmware_version);
        ipAddressItem = findViewById(R.id.view_ip_address);
        snItem = findViewById(R.id.view_sn);
        loadingView = findViewById(R.id.view_loading);
        rebootButton = findViewById(R.id.view_reboot);
        rebootButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_reboot) {
            showRebootDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_sub_device_info);

        // loadingView must already be bound when this line runs, so initViews2 has to have been
        // called by this point or the call throws.
        loadingView.setVisibility(View.VISIBLE);

        onPrepare();
    }
}
