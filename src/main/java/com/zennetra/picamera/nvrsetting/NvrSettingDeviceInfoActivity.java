/*
 * Shows an NVR's details (name, model, firmware version, serial) and offers rename, firmware
 * upgrade, reboot and unbind. onCreate resolves the CameraInfo from the intent's iot id, and
 * initViews2 then binds views, builds the dialogs and starts the model and firmware queries.
 * Clicks route through onClick to the dialogs, and their confirmations reach rebootDevice or the
 * unbind paths; on success these show a toast, start the home screen and finish. Unbind for
 * non-owners first unbinds every sub-device on a worker thread, waits on a latch, then unbinds the
 * NVR itself.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bind.UnbindAccountDeviceRequest;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo3;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.device.query.SubDeviceLoader;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.ota2.OtaApi;
import com.zennetra.picamera.ota2.OtaClient;
import com.zennetra.picamera.net.response.BaseResponse;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.settings.device.DeviceInfo2;
import com.zennetra.picamera.settings.device.SystemInfo;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class NvrSettingDeviceInfoActivity extends BaseActivity implements View.OnClickListener, PlayerActions,
        BaseDialogFragment.DialogListener {
    private static final String LOG_TAG = NvrSettingDeviceInfoActivity.class.getSimpleName();
    /**
     * Request code passed to both upgrade screens; onActivityResult2 re-queries the firmware
     * version whenever a result with this code arrives.
     */
    private static final int REQUEST_CODE_REFRESH = 1;

    private CommonSettingItemView2 nameItem;
    private CommonSettingItemView3 groupItem;
    private CommonSettingItemView3 modelItem, insideModelItem;
    private CommonSettingItemView3 firmwareVersionItem;
    private CommonSettingItemView3 deviceSnItem;
    private TextView confirmButton;
    private TextView unbindButton;
    private ConfirmDialog rebootConfirmDialog;
    private DeleteDialogFragment deleteDialog;
    /**
     * Resolved from app state in onPrepare; most methods dereference it without a null check, so
     * the iot id must map to a known camera.
     */
    private CameraInfo device;
    private SystemInfo requestParams;
    /**
     * Bound in updateControls and shown only while an NVR unbind request is in flight.
     */
    private LoadingView loadingView = null;

    /**
     * Devices with NVR settings support reboot through the typed NvrIotDevice callback; all others
     * fall back to checkDeviceAndFinish.
     */
    private void rebootDevice() {
        if (CommonUtils.isNvrSettingsSupported(device.getDeviceKind())) {
            // The factory must return an NvrIotDevice for such devices or this cast throws; only a
            // null result is handled below.
            NvrIotDevice iotDevice = (NvrIotDevice) DeviceFactory.createDevice(device);
            if (iotDevice == null) {
                ToastHelper2.showToast(getString(R.string.setting_failed));
                return;
            }
            iotDevice.reboot(new ResultBeanBase() {

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // Success needs all three: transport success, a non-null payload, and the JCP
                    // result's own success flag.
                    if (response.isSuccess() && response.getData() != null && response.getData().isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                        HomeActivity.startHome(NvrSettingDeviceInfoActivity.this, false);
                        // finish is skipped when the activity is already finishing.
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        } else {
            checkDeviceAndFinish();
        }
    }

    private void showRebootDialog() {
        rebootConfirmDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "rebootDialog");
    }

    /**
     * Only the ali device id travels in the intent; the target activity looks the CameraInfo up
     * again in onPrepare.
     */
    public static void launch(Context context, CameraInfo device) {
        Intent intent = new Intent(context, NvrSettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Sends one unbind request for the NVR with a 10 second timeout; the loading view stays
     * visible until one of the callbacks hides it.
     */
    private void unbindNvr() {
        loadingView.setVisibility(View.VISIBLE);
        // The request uses the ali device's iot id value, not getAliDeviceId as the sub-device
        // path does.
        String iotId = device.getAliDevice().getIotIdValue();
        RequestSender sender = new RequestSender<>();
        UnbindAccountDeviceRequest requestInfo = new UnbindAccountDeviceRequest();
        requestInfo.setIotId(iotId);
        sender.setRequestInfo(requestInfo).setTimeout(10000L)
                .send(new RequestCallback<UnbindAccountDeviceRequest, Object>() {

                    @Override
                    public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> req) {
                        ToastHelper2.showToast(getString(R.string.connect_failed));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(ApiRequest<UnbindAccountDeviceRequest> req, Exception e) {
                        ToastHelper2.showToast(getString(R.string.unbind_failure));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ApiRequest<UnbindAccountDeviceRequest> req, IoTResult<Object> response) {
                        // Only code 200 counts as success; any other code just hides the loading
                        // view without a toast, leaving the user on this screen.
                        if (response.getCode() == 200) {
                            ToastHelper2.showToast(getString(R.string.unbind_success));
                            HomeActivity.startHome(getBaseContext(), true);
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }
                });
    }

    /**
     * 先解绑所有子设备，再解绑NVR设备
     */
    private void unbindAllSubDevices() {
        // The loading view is shown on the UI thread before the worker starts, because the worker
        // later blocks on the latch.
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> subDevices = new ArrayList<>();
                // Child cameras cached on the device are used when present; otherwise the
                // sub-device list is loaded from the cloud, with an empty or null result leaving
                // the list empty.
                if (device.getChildCameras() == null || device.getChildCameras().size() == 0) {
                    List<DeviceCard> deviceCards = SubDeviceLoader.loadSubDevices(device.getAliDeviceId(), 64);
                    if (deviceCards != null && !deviceCards.isEmpty()) {
                        for (DeviceCard card : deviceCards) {
                            subDevices.add(card.getIotId());
                        }
                    }
                } else {
                    SparseArray<CameraInfo> cameraInfoSparseArray = device.getChildCameras();
                    // The sparse array is walked by index and read by key; null entries are
                    // skipped so the latch count equals the number of requests sent.
                    for (int i = 0; i < cameraInfoSparseArray.size(); i++) {
                        CameraInfo info = cameraInfoSparseArray.get(cameraInfoSparseArray.keyAt(i));
                        if (info != null) {
                            subDevices.add(info.getAliDeviceId());
                        }
                    }
                }

                // With no sub-devices the latch is skipped and the NVR unbind starts at once.
                if (!subDevices.isEmpty()) {
                    // Sized to the list, since each callback counts down exactly once on timeout,
                    // failure or response; await returns once every request has settled. For three
                    // sub-devices the count goes 3, 2, 1, 0.
                    CountDownLatch countDownLatch = new CountDownLatch(subDevices.size());
                    for (int i = 0; i < subDevices.size(); i++) {
                        unbindSubDevice(subDevices.get(i), countDownLatch);
                    }
                    try {
                        // The outcome of each sub-device unbind is not checked; the NVR unbind
                        // follows even if some failed.
                        countDownLatch.await();
                        AppLog.error(LOG_TAG, "unbind sub device finish, unbind NVR device");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        AppLog.info(LOG_TAG, "unbindSubDevice:" + e.toString());
                    }
                }

                // unbindNvr touches loadingView, so it is posted back to the UI thread.
                NvrSettingDeviceInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unbindNvr();
                    }
                });
            }
        }).start();
    }

    /**
     * Requests for all sub-devices are sent back to back from the loop, each with its own 5 second
     * timeout, so they run concurrently.
     */
    private void unbindSubDevice(String subIotId, CountDownLatch countDownLatch) {
        AppLog.error(LOG_TAG, "unbindSubDevice:" + subIotId);
        RequestSender sender = new RequestSender<>();
        UnbindAccountDeviceRequest requestInfo = new UnbindAccountDeviceRequest();
        requestInfo.setIotId(subIotId);
        sender.setRequestInfo(requestInfo).setTimeout(5000L)
                .send(new SubDeviceUnbindCallback(subIotId, countDownLatch));
    }

    /**
     * Holds the sub-device id for logging and the latch shared by one unbind batch; every outcome
     * counts down once, so a request that never calls back would leave the worker waiting.
     */
    private class SubDeviceUnbindCallback implements RequestCallback<UnbindAccountDeviceRequest, Object> {
        private String subDeviceId;
        private CountDownLatch latch;

        public SubDeviceUnbindCallback(String subDeviceId, CountDownLatch latch) {
            this.subDeviceId = subDeviceId;
            this.latch = latch;
        }

        @Override
        public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> req) {
            AppLog.warn(LOG_TAG, "unbind time out:" + subDeviceId);
            latch.countDown();
        }

        @Override
        public void onFailure(ApiRequest<UnbindAccountDeviceRequest> req, Exception e) {
            AppLog.warn(LOG_TAG, "unbind failure:" + subDeviceId);
            latch.countDown();
        }

        @Override
        public void onResponse(ApiRequest<UnbindAccountDeviceRequest> req, IoTResult<Object> response) {
            AppLog.error(LOG_TAG, "response:" + response);
            latch.countDown();
        }

        @Override
        public boolean runOnUiThread() {
            // Returning false keeps the countdown off the UI thread, so releasing the worker does
            // not depend on the main thread.
            return false;
        }

        @Override
        public Class<Object> getDataType() {
            return Object.class;
        }
    }

    /**
     * Fills both model rows at once from the cached device kind, then queries the cloud by product
     * key and device name on an io thread and replaces the outside model on success.
     */
    private void initModelView() {
        modelItem.setRightTitle(device.getDeviceKind().getOutsideModel());
        insideModelItem.setRightTitle(device.getDeviceKind().getInsideModel());
        final DeviceEntity deviceEntity = device.getAliDevice();
        DeviceRx.queryAliyunDeviceInfo(deviceEntity.getProductKeyValue(), deviceEntity.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<DeviceDetail>>() {
                    @Override
                    public void accept(ApiResult<DeviceDetail> deviceInfo3) throws Exception {

                        // The failure is logged before the resumed check, so it is recorded even
                        // when the screen is no longer in front.
                        if (!deviceInfo3.isSuccess())
                            AppLog.warn(LOG_TAG, "initModelView. request skyworth device info failed. code: " + deviceInfo3.getCode() + ", message: " + deviceInfo3.getMessage() + ", pk: " + deviceEntity.getProductKeyValue() + ", dn: " + deviceEntity.getDeviceName());

                        // Results arriving after the activity has left the resumed state leave the
                        // rows untouched.
                        if (!isResumed())
                            return;

                        if (deviceInfo3.isSuccess()) {
                            modelItem.setRightTitle(deviceInfo3.getData().getOutsideModel());
                        }
                    }
                });

    }

    /**
     * 查询OTA信息
     */
    private void queryOtaInfo() {
        // Fetches DeviceInfo2 from the device and writes its serial number and device type into
        // the serial and model rows.
        NvrIotDevice iotDevice = (NvrIotDevice) DeviceFactory.createDevice(device);
        if (iotDevice == null) {
            Log.d(LOG_TAG, "queryOtaInfo: iotDevice is null");
            return;
        }
        iotDevice.getDeviceInfo(new ObjectPanelCallback<DeviceInfo2>() {
            @Override
            public Class<?> getType() {
                return DeviceInfo2.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<DeviceInfo2> response) {
                // On a parse failure both rows keep their previous values.
                if (response.isParseSuccess()) {
                    DeviceInfo2 data = response.getData();
                    Log.d(LOG_TAG, "onResponse: " + data);
                    deviceSnItem.setRightTitle(data.getSerialNo());
                    modelItem.setRightTitle(data.getDevType());
                } else {
                    AppLog.debug(LOG_TAG, "onResponse: parse failed");
                }
            }
        });
    }

    /**
     * Returns at once while requestParams is null; otherwise it queries the OTA service and
     * toggles the firmware row's red dot and click handler.
     */
    private void refreshFirmwareState() {
        if (requestParams == null) {
            return;
        }
        OtaApi api = OtaClient.getApi();
        Gson gson = new Gson();
        // Serializing to JSON and parsing back as Map<String, String> flattens the request params
        // into the key-value form the query takes.
        Map<String, String> map = gson.fromJson(gson.toJson(requestParams), new TypeToken<Map<String, String>>() {
        }.getType());
        api.queryOtaInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UpgradeInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the activity's disposables when that
                        // container exists.
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<UpgradeInfo> upgradeInfoBaseResponse) {
                        // Only code 200 changes the row; a non-empty upgrade URL means an upgrade
                        // is offered, an empty one clears the dot and the handler.
                        if (upgradeInfoBaseResponse.getCode() == 200) {
                            if (!TextUtils.isEmpty(upgradeInfoBaseResponse.getData().getUpgradeURL())) {
                                firmwareVersionItem.setRedDotVisible(true);
                                firmwareVersionItem.setOnClickListener(NvrSettingDeviceInfoActivity.this);
                            } else {
                                firmwareVersionItem.setRedDotVisible(false);
                                firmwareVersionItem.setOnClickListener(null);
                            }
                        }
                    }

                    // Errors leave the firmware row as it was.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Log.d(LOG_TAG, "onComplete: ");
                    }
                });

    }

    /**
     * UpgradeChecker reports the current version through onDeviceId and the upgrade state through
     * onResult; both update the firmware row.
     */
    private void refreshFirmwareVersion() {
        UpgradeChecker.requestUpgradeSoftwareInfo(device, new UpgradeChecker.UpgradeCheckCallback() {

            @Override
            public void onError() {

            }

            @Override
            public void onResult(boolean query, FirmwareInfo firmwareInfo, UpgradeResponse nvrApkInfo, UpgradeInfo originalInfo) {
                // Devices with NVR settings support never get the red dot or the click handler
                // from this check. Other devices get them only when the account owns them and an
                // upgrade was reported.
                if (CommonUtils.isNvrSettingsSupported(device.getDeviceKind())) {
                    firmwareVersionItem.setRedDotVisible(false);
                    firmwareVersionItem.setOnClickListener(null);
                } else {
                    if (device.isOwner() && query) {
                        firmwareVersionItem.setRedDotVisible(true);
                        firmwareVersionItem.setOnClickListener(NvrSettingDeviceInfoActivity.this);
                    } else {
                        firmwareVersionItem.setRedDotVisible(false);
                        firmwareVersionItem.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void onDeviceId(String version) {
                CommonUtils.isNvrSettingsSupported(device.getDeviceKind());

                // The version string is shown exactly as reported.
                firmwareVersionItem.setRightTitle(version);
            }
        });
    }

    @Override
    public void initViews() {
        // The serial row is filled with the device name here.
        deviceSnItem.setRightTitle(device.getDeviceName());
        refreshFirmwareVersion();
    }

    @Override
    protected void onPrepare() {
        // device is null when the id is unknown to app state.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getAppState().getCameraById(iotId);
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        // updateControls must come first: it binds every view the later steps use, and hideError's
        // offline check overrides the visibility it sets.
        updateControls();
        hideError();
        showError();
        initViews();
    }

    @Override
    public void hideError() {

        // Builds the delete and reboot dialogs and hides the reboot button for offline devices
        // before starting the model query.
        deleteDialog = new DeleteDialogFragment();
        // The activity itself listens to the delete dialog, so its confirmation reaches onConfirm
        // below and its cancel reaches the empty onCancel.
        deleteDialog.setListener(this);
        rebootConfirmDialog = new ConfirmDialog();
        rebootConfirmDialog.setTitle(getString(R.string.reminder))
                .setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setGravity(Gravity.CENTER);
        // The reboot runs when this dialog is confirmed.
        rebootConfirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                //重启设备
                rebootDevice();

                dialog.dismiss();
            }
        });

        // This runs after updateControls, so for offline devices it overrides the visibility
        // chosen there.
        if (!device.isOnline()) {
            confirmButton.setVisibility(View.INVISIBLE);
        }

        initModelView();
    }

    @Override
    public void onCancel(BaseDialogFragment dialog) {

    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onClick(View v) {
        // The view_button id is the unbind button. It opens the delete dialog, and this activity
        // receives its confirmation in onConfirm.
        if (v.getId() == R.id.view_button) {
            if (deleteDialog != null)
                deleteDialog.showDialog(this.getSupportFragmentManager(), R.id.fragment_delete_dialog, "deleteDialog");

        } else if (v.getId() == R.id.view_firmware_version) {

            DeviceDetail deviceDetail = device.getDeviceKind();
            // A manufacturer code equal to "03" opens SkyNvrSettingUpgradeActivity; any other
            // code, or a null device kind, opens NvrSettingUpgradeActivity, both with
            // REQUEST_CODE_REFRESH.
            if (deviceDetail != null && "03".equals(deviceDetail.getManufacturerCode())) {
                SkyNvrSettingUpgradeActivity.launchForResult(this, device, REQUEST_CODE_REFRESH);
            } else {
                NvrSettingUpgradeActivity.startForResult(this, device, REQUEST_CODE_REFRESH);
            }

        } else if (v.getId() == R.id.view_confirm) {
            //重启设备
            showRebootDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device is resolved before the layout is set, so it is available when the views are
        // initialized.
        onPrepare();
        setContentView(R.layout.activity_nvr_setting_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the row shows the current display name when the screen
        // returns to the front, for example from the rename screen.
        String displayName = device.getDisplayName();
        nameItem.setOptionText(displayName);
    }

    protected String insertDots(String raw) {
        StringBuilder sb = new StringBuilder();
        if (raw != null) {
            int len = raw.length();
            if (len > 4) {
                for (int i = 0; i < len; i++) {
                    sb.append(raw.charAt(i));

                    if (i % 2 == 0 && i != len - 1) {
                        sb.append(".");
                    }
                }
                raw = sb.toString();
            }
        }

        return raw;
    }

    @Override
    public void updateControls() {
        // Binds all setting rows; every later step that touches these fields depends on this
        // running first.
        nameItem = findViewById(R.id.view_setting_name);
        groupItem = findViewById(R.id.view_group);
        modelItem = findViewById(R.id.view_model);
        insideModelItem = findViewById(R.id.view_inside_model);
        firmwareVersionItem = findViewById(R.id.view_firmware_version);
        deviceSnItem = findViewById(R.id.view_device_sn);
        loadingView = findViewById(R.id.view_loading);

        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rename screen with the current id and display name; the new name shows
                // up through onResume.
                RenamedDeviceActivity.startSingleRename(NvrSettingDeviceInfoActivity.this, device.getAliDeviceId(), device.getDisplayName());
            }
        });

        unbindButton = findViewById(R.id.view_button);
        unbindButton.setOnClickListener(this);

        SharedDevice sharedDevice = FriendCache.getInstance().getFriend(device.getAliDeviceId());
        // The unbind button is hidden for owned devices and for shared devices the friend
        // entry allows to control.
        if (device.isOwner() || sharedDevice.canControlDevice()) {
            unbindButton.setVisibility(View.GONE);
        } else {
            unbindButton.setVisibility(View.VISIBLE);
        }

        confirmButton = findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(this);

        // The reboot button is shown only for owned devices.
        if (device.isOwner()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult2(BaseActivity context, int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so any return from either upgrade screen refreshes the
        // firmware row.
        if (requestCode == REQUEST_CODE_REFRESH) {
            refreshFirmwareVersion();
        }
    }

    /**
     * This is the delete dialog's confirmation. Owned devices unbind directly, while the
     * others unbind their sub-devices first.
     */
    @Override
    public void onConfirm(BaseDialogFragment dialog) {
        // The dialog is dismissed before either unbind path shows the loading view.
        dialog.dismiss();

        if (device.isOwner()) {
            unbindNvr();
        } else {
            unbindAllSubDevices();
        }
    }

    protected void checkDeviceAndFinish() {
        // Runs the blocking reboot call on an io thread and delivers the boolean on the main
        // thread.
        Disposable disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                if (device != null) {
                    final DeviceEntity aliDeviceInfo = device.getAliDevice();
                    AppLog.debug(LOG_TAG, "subscribe : " + aliDeviceInfo);
                    if (aliDeviceInfo != null) {
                        BaseIotDevice iotDevice = DeviceFactory.createDevice(device);
                        // A null device from the factory counts as failure, just as a false return
                        // from reboot does.
                        boolean result = iotDevice != null && iotDevice.reboot();
                        emitter.onSuccess(result);
                        return;
                    } else {
                        AppLog.debug(LOG_TAG, "subscribe: aliDeviceInfo = null");
                    }
                } else {
                    AppLog.debug(LOG_TAG, "subscribe: cameraInfo = null");
                }
                // Reached when the device or its ali device entry is missing, so those cases
                // report failure instead of completing empty.
                emitter.onSuccess(false);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean aBoolean) throws Exception {
                                   AppLog.debug(LOG_TAG, "success:" + aBoolean);
                                   if (aBoolean) {
                                       ToastHelper2.showToast(getString(R.string.setting_success));
                                       HomeActivity.startHome(NvrSettingDeviceInfoActivity.this, false);
                                       if (!isFinishing()) {
                                           finish();
                                       }
                                   } else {
                                       ToastHelper2.showToast(getString(R.string.setting_failed));
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   ToastHelper2.showToast(getString(R.string.setting_failed));
                                   throwable.printStackTrace();
                               }
                           }
                );
        // Registers the disposable with the activity through addDisposable.
        addDisposable(disposable);
    }
}
