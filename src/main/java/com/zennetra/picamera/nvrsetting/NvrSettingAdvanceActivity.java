/*
 * Runs the advanced settings screen for one recorder device, found by the IoT id passed in the
 * launch intent. onPrepare looks up the CameraInfo in app state, sets item visibility by ownership
 * and device kind, and starts a capacity request; when that request succeeds it creates a
 * DeviceSessionTask and loads property values. Each resume checks an owned device for firmware
 * updates, either with a device-info command followed by a signed OTA server query or with a cloud
 * OTA query, and the result only toggles the version item's red dot. Clicks open sub-screens or
 * dialogs: confirming restore sends a factory reset, and confirming delete unbinds the device,
 * sometimes after unbinding every sub-device on a worker thread that waits on a latch. Several
 * UI-thread callbacks return early once isStarted() is false.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.DeviceHeaderInfo;
import com.zennetra.picamera.bean.config.DeviceInfo2;
import com.zennetra.picamera.bind.UnbindAccountDeviceRequest;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.device.query.SubDeviceLoader;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvr2.NvrDeviceCapacity;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrInfraredSettingActivity;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.UpgradeData;
import com.zennetra.picamera.skyhttp.model.UpgradePackage;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.SignUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Implementing DialogListener sends the delete dialog's confirm and cancel to this activity's
 * onConfirm and onCancel. The restore dialog uses its own anonymous listener instead.
 */
public class NvrSettingAdvanceActivity extends BaseActivity implements PlayerActions, View.OnClickListener, BaseDialogFragment.DialogListener {
    private static final String TAG = NvrSettingAdvanceActivity.class.getSimpleName();

    private Button deleteDeviceButton;
    private Button restoreFactoryButton;

    private CommonSettingItemView2 coverPictureItem;
    private CommonSettingItemView2 checkVersionItem;
    private CommonSettingItemView2 subDeviceUpgradeItem;
    private CommonSettingItemView2 shareItem;
    private CommonSettingItemView2 shutdownItem;
    private CommonSettingItemView2 timeSettingItem;

    /**
     * Set once in onPrepare from app state, using the intent's id. Later methods read it as
     * non-null, so the device must already be present in app state when the screen opens.
     */
    private CameraInfo device;

    private LoadingView loadingView = null;
    private DeleteDialogFragment deleteDialog;
    private BottomDialog restoreDialog;

    /**
     * Created only after the capacity request succeeds. It stays null if that request fails or
     * never returns, which is why onDestroy checks it.
     */
    private DeviceSessionTask deviceSessionTask = null;

    /**
     * Filled from the device-info command's reply in queryDeviceInfo. It is the device-side half
     * of the comparison in isSameOtaVersion.
     */
    private DeviceHeaderInfo deviceVersionInfo;
    /**
     * Filled from the OTA server's upgrade info in queryNewOtaVersion. It is the server-side half
     * of the comparison in isSameOtaVersion.
     */
    private UpgradePackage otaVersionInfo;

    /**
     * Returns false until both versions are known. After that it compares the server package
     * version with the device version as strings, so "1.2.0" and "1.2.0" match and the red dot
     * stays off, while "1.2.0" and "1.2.1" do not match.
     */
    private boolean isSameOtaVersion() {
        if (deviceVersionInfo == null || otaVersionInfo == null) {
            return false;
        }
        if (TextUtils.equals(otaVersionInfo.getPkgversion(), deviceVersionInfo.getVersion())) {
            return true;
        }
        return false;
    }

    /**
     * Maps the cover config's code to a label: 1 shows the custom cover text, and 0, 2 and 3 show
     * the default text. Any other code, or a null config, leaves the current label unchanged. It
     * runs in onPrepare and again in onResume, so the label updates after returning from the cover
     * screen.
     */
    private void updateCoverOption() {
        DeviceRecord deviceConfig = device.getCoverConfig();
        if (deviceConfig != null) {
            switch (deviceConfig.getAppVersionCode()) {
                case 0:
                    coverPictureItem.setOptionText(getString(R.string.default_cover));
                    break;
                case 1:
                    coverPictureItem.setOptionText(getString(R.string.custom_cover));
                    break;
                case 2:
                case 3:
                    coverPictureItem.setOptionText(getString(R.string.default_cover));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the cloud for firmware info by the device's IoT id. Timeouts and failures are ignored,
     * so the red dot keeps its previous state.
     */
    private void checkUpgradeInfo() {
        AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
        RequestSender sender = new RequestSender();
        QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
        request.setIotId(this.device.getAliDeviceId());
        sender.setRequestInfo(request).send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {

            @Override
            public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> apiRequest) {

            }

            @Override
            public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> apiRequest, Exception exception) {

            }

            @Override
            public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> request, IoTResult<FirmwareInfo> result) {
                // The reply can arrive after the screen has stopped; touching the item then is
                // skipped.
                if (!isStarted()) {
                    return;
                }
                // With code 200, the dot shows only when the current and available versions
                // differ. For example, current "3.1" and available "3.2" turn it on, while equal
                // strings turn it off.
                if (result.getCode() == 200) {
                    FirmwareInfo firmwareInfo = result.getData();
                    if (TextUtils.equals(firmwareInfo.getCurrentVersion(), firmwareInfo.getVersion())) {
                        checkVersionItem.setRedDotVisible(false);
                    } else {
                        checkVersionItem.setRedDotVisible(true);
                    }
                }

            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<FirmwareInfo> getDataType() {
                return FirmwareInfo.class;
            }
        });
    }

    /**
     * The factory builds a device wrapper for this camera and the result is cast to NvrIotDevice.
     * If the factory returns null, nothing is sent.
     */
    private void restoreFactorySettings() {
        NvrIotDevice nvrIotDevice = (NvrIotDevice) DeviceFactory.createDevice(this.device);
        if (nvrIotDevice == null) {
            return;
        }
        nvrIotDevice.factoryReset(new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                if (!isStarted()) {
                    return;
                }
                // response.isSuccess reflects whether the command got a reply. The JcpResult
                // inside says whether the device accepted the reset. A reply with a rejected reset
                // shows the failure toast, and no reply shows the network toast.
                if (response.isSuccess()) {
                    JcpResult jcpResult = response.getData();
                    if (jcpResult.isSuccess()) {
                        restoreDialog.dismiss();
                        ToastHelper2.showToast(getString(R.string.restore_factory_success));
                        // After a successful reset the app goes back to the home screen, because
                        // this device's settings no longer apply.
                        HomeActivity.startHome(NvrSettingAdvanceActivity.this, false);
                        return;
                    }
                    ToastHelper2.showToast(getString(R.string.restore_factory_failed));
                } else {
                    ToastHelper2.showToast(getString(R.string.request_timeout_please_check_your_network));
                }
            }
        });
    }

    /**
     * A fresh fragment is built on each tap, with this activity as its listener. Confirming
     * therefore reaches onConfirm below.
     */
    private void showDeleteDialog() {
        this.deleteDialog = new DeleteDialogFragment();
        this.deleteDialog.setListener(this);
        this.deleteDialog.showDialog(this.getSupportFragmentManager(), R.id.fragment_dialog, "deleteDialog");
    }

    /**
     * The dialog is kept in restoreDialog so restoreFactorySettings can dismiss it when the reset
     * succeeds. Confirming dismisses the dialog first and then starts the reset.
     */
    private void showRestoreDialog() {
        (restoreDialog = new BottomDialog().setTitle(getString(R.string.restore_factory_setting))
                .setConfirmText(getString(R.string.confirm))
                .setContent(getString(R.string.restore_factory_setting_hint))
                .setCancelText(getString(R.string.cancel)))
                .setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onCancel(BaseDialogFragment dialog) {
                        AppLog.error(TAG, "restoreDialog onCancel");
                    }

                    @Override
                    public void onConfirm(BaseDialogFragment dialog) {
                        dialog.dismiss();
                        restoreFactorySettings();
                    }
                });
        restoreDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    /**
     * Only the IoT id goes into the intent. The receiving activity looks up the full CameraInfo in
     * app state, so the device must already be registered there.
     */
    public static void start(Context context, CameraInfo device) {
        Intent activity = new Intent(context, NvrSettingAdvanceActivity.class);
        activity.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(activity);
    }

    /**
     * Binds every view field used by showError, hideError and onClick. Those methods dereference
     * these fields, so this must run before them.
     */
    @Override
    public void updateControls() {
        coverPictureItem = findViewById(R.id.view_setting_cover_picture);
        checkVersionItem = findViewById(R.id.view_check_new_version);
        subDeviceUpgradeItem = findViewById(R.id.view_sub_device_upgrade);
        shareItem = findViewById(R.id.view_share_device);
        shutdownItem = findViewById(R.id.view_reboot);
        timeSettingItem = findViewById(R.id.view_time_setting);
        deleteDeviceButton = findViewById(R.id.view_delete_device);
        restoreFactoryButton = findViewById(R.id.view_restore_factory);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Unbinds the device itself with a 10-second timeout. onConfirm calls it directly for owned
     * devices, and unbindSubDevices calls it from its worker thread after the sub-devices are
     * done. Its callbacks ask for the UI thread.
     */
    private void unbindDevice() {
        loadingView.setVisibility(View.VISIBLE);
        final String iotId = this.device.getAliDevice().getIotId();
        RequestSender sender = new RequestSender();
        UnbindAccountDeviceRequest accountDeviceRequest = new UnbindAccountDeviceRequest();
        accountDeviceRequest.setIotId(iotId);
        sender.setRequestInfo(accountDeviceRequest)
                .setTimeout(10 * 1000)
                .send(new RequestCallback<UnbindAccountDeviceRequest, Object>() {

            // A timeout shows a connection message and hides the spinner, but leaves the screen
            // open.
            @Override
            public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> apiRequest) {
                if (!isStarted()) {
                    return;
                }
                ToastHelper2.showToast(getString(R.string.connect_failed));
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(ApiRequest<UnbindAccountDeviceRequest> apiRequest, Exception exception) {
                if (!isStarted()) {
                    return;
                }
                String str = getString(R.string.unbind_failure);
                ToastHelper2.showToast(str);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ApiRequest<UnbindAccountDeviceRequest> request, IoTResult<Object> result) {
                if (!isStarted()) {
                    return;
                }
                // On code 200 the device's unread count is removed before the refresh broadcast is
                // sent. The refresh it triggers therefore runs after the count has changed. The
                // app then returns home and this screen closes.
                if (result.getCode() == 200) {
                    String str = getString(R.string.unbind_success);
                    ToastHelper2.showToast(str);

                    //移除绑定设备消息未读计数
                    MessageUnreadCounter.getInstance().removeCount(iotId);
                    //发送更新消息数广播
                    Intent broadCast = new Intent("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT");
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(broadCast);

                    //通知首页刷新
                    HomeActivity.startHome(getBaseContext(), true);
                    // The guard avoids calling finish on an activity that is already finishing.
                    if (!NvrSettingAdvanceActivity.this.isFinishing()) {
                        NvrSettingAdvanceActivity.this.finish();
                    }
                }
                // Reached for every code. A non-200 reply only hides the spinner and shows no
                // message.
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
     * Collecting ids and waiting on the latch run on a new thread because both the loader call and
     * await block. The NVR is unbound at the end whatever the sub-device results were.
     */
    private void unbindSubDevices() {
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> subDeviceIds = new ArrayList<>();

                SparseArray array = device.getChildCameras();
                // Cached child cameras are preferred. SubDeviceLoader is used only when the cache
                // is null or empty.
                if (array != null && device.getChildCameras().size() != 0) {
                    SparseArray<CameraInfo> cameras = device.getChildCameras();
                    for (int i = 0; i < cameras.size(); i++) {
                        CameraInfo cameraInfo = cameras.get(cameras.keyAt(i));
                        // Null entries are skipped, so the list size, and with it the latch count,
                        // matches the number of requests actually sent.
                        if (cameraInfo != null) {
                            subDeviceIds.add(cameraInfo.getAliDeviceId());
                        }
                    }
                } else {
                    List<DeviceCard> list = SubDeviceLoader.loadSubDevices(device.getAliDeviceId(), 64);
                    if (list != null && list.size() != 0) {
                        for (DeviceCard card : list) {
                            subDeviceIds.add(card.getIotId());
                        }
                    }
                }
                // An empty list skips the latch entirely and goes straight to unbinding the NVR.
                // Otherwise the latch starts at the list size, and each request's callback counts
                // it down once.
                if (!subDeviceIds.isEmpty()) {
                    // wait until every sub device request has finished before unbinding the NVR itself
                    CountDownLatch countDownLatch = new CountDownLatch(subDeviceIds.size());
                    for (int i = 0; i < subDeviceIds.size(); i++) {
                        unbindSubDevice(subDeviceIds.get(i), countDownLatch);
                    }
                    try {
                        countDownLatch.await();
                        AppLog.error(TAG, "unbind sub device finish, unbind NVR device");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        AppLog.info(TAG, "unbindSubDevice:" + e.toString());
                    }
                }
                unbindDevice();
            }
        }).start();
    }

    /**
     * One instance is created per sub-device request. Timeout, failure and response each count the
     * shared latch down exactly once, so every sent request brings await closer to returning,
     * whatever its outcome.
     */
    private class UnbindCallback implements RequestCallback<UnbindAccountDeviceRequest, Object> {

        private String deviceId;
        private CountDownLatch latch;

        public UnbindCallback(String id, CountDownLatch countDownLatch) {
            deviceId = id;
            latch = countDownLatch;
        }

        @Override
        public void onTimeout(ApiRequest<UnbindAccountDeviceRequest> apiRequest) {
            AppLog.warn(TAG, "unbind time out:" + deviceId);
            latch.countDown();
        }

        @Override
        public void onFailure(ApiRequest<UnbindAccountDeviceRequest> apiRequest, Exception exception) {
            AppLog.warn(TAG, "unbind failure:" + deviceId);
            latch.countDown();
        }

        @Override
        public void onResponse(ApiRequest<UnbindAccountDeviceRequest> apiRequest, IoTResult<Object> result) {
            AppLog.error(TAG, "response:" + result);
            latch.countDown();
        }

        /**
         * Returning false means these results are not posted to the main thread. None of the
         * callbacks touch views.
         */
        @Override
        public boolean runOnUiThread() {
            return false;
        }

        @Override
        public Class<Object> getDataType() {
            return Object.class;
        }
    }

    /**
     * Uses a 5-second timeout, against 10 seconds for the NVR itself. All sub requests are sent
     * back to back before the worker thread waits.
     */
    private void unbindSubDevice(String iotId, CountDownLatch latch) {
        AppLog.error(TAG, "unbindSubDevice:" + iotId);
        RequestSender sender = new RequestSender();
        UnbindAccountDeviceRequest accountDeviceRequest = new UnbindAccountDeviceRequest();
        accountDeviceRequest.setIotId(iotId);
        sender.setRequestInfo(accountDeviceRequest).setTimeout(5000).send(new UnbindCallback(iotId, latch));
    }

    /**
     * The layout is set before onPrepare, so its views exist when onPrepare runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_advance);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        // The task exists only if the capacity request succeeded, hence the null check.
        if (null != deviceSessionTask) {
            deviceSessionTask.setCancelled(false);
        }
        super.onDestroy();
    }

    /**
     * The task must be assigned before initDevicePropertyValue runs, because that method calls
     * onStart4 on it. onFinish2 sets the task's cancelled flag to true.
     */
    private void startDeviceSession(NvrDeviceCapacity sessionInfo) {
        deviceSessionTask = createSessionTask(sessionInfo);
        deviceSessionTask.onFinish2();
        this.initDevicePropertyValue();
    }

    private DeviceSessionTask createSessionTask(NvrDeviceCapacity deviceStatus) {
        return new DeviceSessionTask(deviceStatus);
    }

    /**
     * Capacity is fetched on the io scheduler and handled on the main thread. A failed fetch is
     * logged even if the screen has stopped, because the log comes before the isStarted check.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        DeviceRx.singleOfDeviceCapacity(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean res) throws Exception {
                        if (!res) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (res) {
                            // On success the device's cloud state is cast to NvrDeviceCapacity and
                            // becomes the session task's snapshot.
                            startDeviceSession((NvrDeviceCapacity) device.getCloudState());
                        } else {
                            ToastHelper2.showToast(NvrSettingAdvanceActivity.this.getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * When the device status is already cached, no request is sent. Otherwise the dispatcher
     * fetches property values and reports on the main thread. Both success paths end with onStart4
     * and a hidden spinner; failure only shows a toast.
     */
    private void initDevicePropertyValue() {
        if (device.getDeviceStatus() != null) {
            this.loadingView.setVisibility(View.INVISIBLE);
            this.deviceSessionTask.onStart4();
            return;
        }
        this.loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(this.device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastHelper2.showToast(NvrSettingAdvanceActivity.this.getString(R.string.error_request_device_info));
                NvrSettingAdvanceActivity.this.loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue response) {
                deviceSessionTask.onStart4();
                NvrSettingAdvanceActivity.this.loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Serializes the device info to JSON with Gson and Base64-encodes it (the DEFAULT flag inserts
     * line breaks). SignUtils signs the encoded text with a fixed key string, and the signature
     * and payload are posted to the OTA API. Errors are only printed, so the red dot keeps its
     * state.
     */
    public void queryNewOtaVersion(DeviceInfo2 deviceInfo) {
        if (deviceInfo == null) {
            AppLog.warn(TAG, "queryNewOtaVersion: current ota info is null.");
            return;
        }
        Gson gson = new Gson();
        String message = gson.toJson(deviceInfo);
        message = android.util.Base64.encodeToString(message.getBytes(), android.util.Base64.DEFAULT);
        String md5 = SignUtils.sign(message, "OTA_SIGN_KEY_PLACEHOLDER");

        RetrofitClients.getOtaApi()
                .checkUpgrade(md5, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpgradeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UpgradeResponse upgradeResponse) {
                        // Code 0 with upgrade info stores the server package and shows the dot
                        // only when its version differs from the device's. For example, device
                        // "2.0.1" and package "2.0.3" turn it on. Any non-zero code clears the
                        // dot, and a missing payload leaves it unchanged.
                        if (upgradeResponse.getCode() == 0) {
                            UpgradeData upgradeData = upgradeResponse.getData();
                            if (upgradeData == null || upgradeData.getUpgradeInfo() == null) {
                                AppLog.warn(TAG, "onNext: new ota version info get failure.");
                                return;
                            }
                            //记录ota信息
                            otaVersionInfo = upgradeData.getUpgradeInfo();
                            if (isSameOtaVersion()) {
                                return;
                            }
                            AppLog.error(TAG, "onNext: has a new version");
                            checkVersionItem.setRedDotVisible(true);
                        } else {
                            checkVersionItem.setRedDotVisible(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the device-info command through the device wrapper and parses the reply as
     * DeviceHeaderInfo on the UI thread. If the factory returns null, no query is made.
     */
    public void queryDeviceInfo() {
        String command = CommandBuilder.build("SK_SETTING_GET_DEVICE_INFO").toString();
        BaseIotDevice device = (NvrIotDevice) DeviceFactory.createDevice(this.device);
        if (device != null) {
            device.invokeSkCommand(command, new ObjectPanelCallback<DeviceHeaderInfo>() {

                @Override
                public Class<DeviceHeaderInfo> getType() {
                    return DeviceHeaderInfo.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<DeviceHeaderInfo> response) {
                    // Both a reply and a successful parse are needed; otherwise neither version
                    // field nor the dot changes.
                    if (response.isSuccess() && response.isParseSuccess()) {
                        // Stored before the owner check, so the device version is known even when
                        // no OTA query follows.
                        deviceVersionInfo = response.getData();
                        // Only owned devices ask the OTA server for a newer version.
                        if (!NvrSettingAdvanceActivity.this.device.isOwner()) {
                            return;
                        }
                        //主人设备，查询最新版本
                        DeviceInfo2 deviceInfo2 = new DeviceInfo2();
                        deviceInfo2.fillFrom(deviceVersionInfo);
                        queryNewOtaVersion(deviceInfo2);
                    }
                }
            });
        }
    }

    /**
     * Holds the capacity snapshot taken when the session starts. Its only changing state is the
     * cancelled flag, which onFinish2 sets to true and onDestroy overwrites. onStart4 and onClick
     * do nothing.
     */
    private class DeviceSessionTask implements TaskCallback, View.OnClickListener {
        final NvrSettingAdvanceActivity hostActivity = NvrSettingAdvanceActivity.this;
        protected NvrSettingAdvanceActivity activityRef = NvrSettingAdvanceActivity.this;
        private boolean cancelled = false;
        private NvrDeviceCapacity sessionInfo;

        public DeviceSessionTask(NvrDeviceCapacity device) {
            this.sessionInfo = device;
        }

        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
            this.cancelled = true;
        }

        @Override
        public void onClick(View view) {
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /**
     * With no intent, nothing is set up. Otherwise the device is looked up first, because
     * showError and updateCoverOption read it immediately, and initViews then starts the capacity
     * request.
     */
    @Override
    protected void onPrepare() {
        if (getIntent() == null) {
            return;
        }
        String deviceId = getIntent().getStringExtra("extra_iot_id");
        AppLog.debug(TAG, "deviceId: " + deviceId);
        device = App.getInstance().getAppState().getCameraById(deviceId);
        showError();
        refreshUi();
        initViews();
        updateCoverOption();
    }

    /**
     * Starts the capacity request, whose success leads to the session task and the property load.
     */
    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    @Override
    public void showError() {
        // Ownership sets the defaults first. Device kind then overrides them: NVR kinds hide
        // restore and time settings, and other kinds that support NVR settings hide version check
        // and sub-device upgrade.
        if (device.isOwner()) {
            shareItem.setVisibility(View.VISIBLE);
            checkVersionItem.setVisibility(View.VISIBLE);
            subDeviceUpgradeItem.setVisibility(View.VISIBLE);
            restoreFactoryButton.setVisibility(View.VISIBLE);
        } else {
            shareItem.setVisibility(View.GONE);
            checkVersionItem.setVisibility(View.GONE);
            subDeviceUpgradeItem.setVisibility(View.GONE);
            restoreFactoryButton.setVisibility(View.GONE);
        }

        // For example, an owned NVR-kind device keeps share, version check and sub-device upgrade
        // visible but hides restore and time settings. A non-owned device of another supported
        // kind hides share, version check, sub-device upgrade and restore.
        if (CommonUtils.isNvrDevice(device.getDeviceKind())) {
            restoreFactoryButton.setVisibility(View.GONE);
            timeSettingItem.setVisibility(View.GONE);
        } else if (CommonUtils.isNvrSettingsSupported(device.getDeviceKind())) {
            checkVersionItem.setVisibility(View.GONE);
            subDeviceUpgradeItem.setVisibility(View.GONE);
        }

        // These two items end up hidden whatever the ownership or kind, though their click cases
        // remain in onClick.
        shutdownItem.setVisibility(View.GONE);
        coverPictureItem.setVisibility(View.GONE);
    }

    @Override
    public void refreshUi() {
    }

    /**
     * View fields are bound before listeners are attached, because hideError dereferences them.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    /**
     * Every item, including hidden ones, routes clicks to this activity's onClick. The infrared
     * item has no field, so it is looked up directly.
     */
    @Override
    public void hideError() {
        coverPictureItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);
        subDeviceUpgradeItem.setOnClickListener(this);
        shutdownItem.setOnClickListener(this);
        timeSettingItem.setOnClickListener(this);
        findViewById(R.id.view_setting_infrared).setOnClickListener(this);
        restoreFactoryButton.setOnClickListener(this);
        deleteDeviceButton.setOnClickListener(this);
    }

    /**
     * Cancelling the delete dialog does nothing further.
     */
    @Override
    public void onCancel(BaseDialogFragment dialog) {
    }

    /**
     * Confirming the delete dialog unbinds an owned device directly. Any other device has
     * its sub-devices unbound first, then the NVR itself.
     */
    @Override
    public void onConfirm(BaseDialogFragment dialog) {
        dialog.dismiss();
        if (device.isOwner()) {
            unbindDevice();
        } else {
            unbindSubDevices();
        }
    }

    /**
     * The update check repeats on every resume, and only for owned devices. Manufacturer code "03"
     * takes the device-info and OTA server path. Any other code, or a null device kind, takes the
     * cloud OTA query.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (device.isOwner()) {
            DeviceDetail deviceConfig = device.getDeviceKind();
            if (deviceConfig != null && "03".equals(deviceConfig.getManufacturerCode())) {
                queryDeviceInfo();
            } else {
                checkUpgradeInfo();
            }
        }
        updateCoverOption();
    }

    /**
     * Dispatches on view id, and ids with no case are ignored. Version check returns early when
     * the device kind is null, and picks the Sky upgrade screen for manufacturer code "03".
     * Infrared opens the Sky screen with argument 1 for NVR kinds and the generic screen
     * otherwise.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: " + view);
        switch (view.getId()) {
            case R.id.view_check_new_version:
                DeviceDetail deviceConfig = device.getDeviceKind();
                if (deviceConfig == null) {
                    AppLog.warn(TAG, "onClick: DeviceProductInfo is null");
                    return;
                }
                if ("03".equals(deviceConfig.getManufacturerCode())) {
                    SkyNvrSettingUpgradeActivity.launch(this, device, false);
                } else {
                    NvrSettingUpgradeActivity.startAuto(this, device, false);
                }
                break;
            case R.id.view_delete_device:
                showDeleteDialog();
                break;
            case R.id.view_reboot:
                NvrSettingRebootActivity.start(this, device);
                break;
            case R.id.view_restore_factory:
                showRestoreDialog();
                break;
            case R.id.view_setting_cover_picture:
                NvrSettingCoverActivity.launch(this, device);
                break;
            case R.id.view_setting_infrared:
                if (CommonUtils.isNvrDevice(device.getDeviceKind())) {
                    SkyNvrInfraredSettingActivity.start(this, device, 1);
                } else {
                    NvrSettingInfraredActivity.start(this, device);
                }
                break;
            case R.id.view_share_device:
                FriendShareActivity.start(this, device);
                break;
            case R.id.view_sub_device_upgrade:
                NVRSubDeviceUpgradeActivity.start(this, device);
                break;
            case R.id.view_time_setting:
                NvrSettingTimeSettingActivity.start(this, device);
                break;
        }
    }
}
