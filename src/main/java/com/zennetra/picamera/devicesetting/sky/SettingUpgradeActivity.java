/*
 * Runs the firmware upgrade screen for one camera, found by the device id passed to start().
 * Startup loads the device's capacity off the main thread; on success an UpgradeTask runs a chain:
 * read the device's firmware version, query the cloud for an offered version, then poll upgrade
 * progress through delayed MSG_POLL_STATE handler messages. The single confirm button drives
 * everything through the shared state field: startUpgradeFlow picks the action from it, network
 * callbacks rewrite it, and updateButtonState turns it into the button's label, enabled flag and
 * visibility. While an upgrade is in progress a Timer separately polls device properties for the
 * burn stage and the final OTA status.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.ota.BatchUpgradeByUserRequest;
import com.zennetra.picamera.ota.GetUpgradeProgressByUserRequest;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.devices.UpgradeStep;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.UpgradeStatusView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements WeakHandler.MessageListener so handleMessage receives the delayed poll and
 * success-animation messages posted through handler.
 */
public class SettingUpgradeActivity extends BaseActivity implements WeakHandler.MessageListener, View.OnClickListener, PlayerActions {
    private static final String TAG = SettingUpgradeActivity.class.getSimpleName();

    private CommonSettingItemView3 currentVersionView;
    private CommonSettingItemWithHintView newVersionView;
    private TextView confirmButton;

    private DonutProgress circleProgress;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView upgradeStateHint;
    private UpgradeStatusView upgradeStatusView;

    private RelativeLayout newestHintLayout;

    private WeakHandler handler;
    private CameraInfo cameraInfo;
    private String iotId;
    private BaseIotDevice device;

    private String currentVersion;
    private String newVersion;
    /**
     * Always one of the STATE_ constants. Network callbacks write it, and both startUpgradeFlow
     * and updateButtonState read it, so any new state needs a case in both.
     */
    private int state = STATE_IDLE;
    /**
     * Number of extra polls allowed while the cloud still reports "waiting for confirm" after the
     * batch request was accepted. confirmUpgrade sets it to MAX_WAIT_COUNT (20), which at one poll
     * per 1500 ms gives about 30 seconds before the screen falls back to the confirm state.
     */
    private int waitCount = 0;
    /**
     * The single timer thread for burn polling. onDestroy cancels it, and a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private Timer pollTimer = new Timer();
    /**
     * Non-null exactly while a burn-progress task is scheduled. startBurnPolling and
     * stopBurnPolling use it as the running flag.
     */
    private TimerTask burnTimerTask = null;
    private LoadingView loadingView = null;

    /**
     * What values handleMessage dispatches on: poll the cloud upgrade state, or swap the success
     * image.
     */
    public static final int MSG_POLL_STATE = 1001;
    public static final int MSG_SUCCESS_ANIM = 1002;
    public static final int MAX_WAIT_COUNT = 20;

    /**
     * Button states for the upgrade flow, from the initial "check" through checking, confirm,
     * download, burn and "check again".
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_CONFIRM = 2;
    public static final int STATE_UPGRADING = 3;
    public static final int STATE_BURNING = 4;
    public static final int STATE_RECHECK = 5;

    /**
     * Stays null until onDeviceCapacityLoaded creates it. startUpgradeFlow ignores check taps
     * while it is null.
     */
    private UpgradeTask upgradeTask = null;

    /**
     * Passes the camera's Ali device id as extra_iot_id, which onPrepare uses to look the camera
     * up again. The extra_upgrade_auto flag is read later in checkUpgradeState: once the confirm
     * state is reached, the upgrade starts without a tap.
     */
    public static void start(Context context, CameraInfo cameraInfo, boolean upgradeAuto) {
        Intent intent = new Intent(context, SettingUpgradeActivity.class);
        AppLog.error(TAG,"start: " + cameraInfo.getAliDeviceId());
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_upgrade_auto", upgradeAuto);
        context.startActivity(intent);
    }

    /**
     * Sends the cloud batch-upgrade request for this one device. A 200 shows the download hint,
     * grants MAX_WAIT_COUNT polls and posts the first state poll after 1 s. A failure or non-200
     * code returns to STATE_CONFIRM so the user can retry. A timeout only logs, so the button
     * stays disabled.
     */
    private void confirmUpgrade() {
        AppLog.error(TAG,"confirmUpgrade: ");
        // Disabled first so a second tap cannot send another batch request while this one is
        // pending.
        confirmButton.setEnabled(false);
        RequestSender<BatchUpgradeByUserRequest, Object> sender = new RequestSender<>();
        BatchUpgradeByUserRequest request = new BatchUpgradeByUserRequest();
        request.addIotId(cameraInfo.getAliDeviceId());

        sender.setRequestInfo(request).send(new RequestCallback<BatchUpgradeByUserRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<BatchUpgradeByUserRequest> apiRequest) {
                AppLog.warn(TAG,"onResponse: Timeout ");
            }

            @Override
            public void onFailure(ApiRequest<BatchUpgradeByUserRequest> apiRequest, Exception e) {
                Log.e(TAG, "onFailed: ", e);
                // Results that arrive after the activity has stopped are dropped, so no views are
                // touched.
                if (!isStarted()) {
                    return;
                }
                state = STATE_CONFIRM;
                updateButtonState();
            }

            @Override
            public void onResponse(ApiRequest<BatchUpgradeByUserRequest> apiRequest, IoTResult<Object> ioTResult) {
                if (!isStarted()) {
                    return;
                }

                if (ioTResult.getCode() == 200) {
                    circleProgress.setVisibility(View.VISIBLE);
                    upgradeStateHint.setVisibility(View.VISIBLE);
                    upgradeStateHint.setText(getString(R.string.download_fireware));
                    // Polling the cloud state can report status 0 right after the request. This
                    // budget keeps the flow waiting, with 20 polls at 1.5 s each, instead of
                    // dropping straight back to confirm.
                    waitCount = MAX_WAIT_COUNT;
                    handler.sendEmptyMessageDelayed(MSG_POLL_STATE, 1000);
                } else {
                    AppLog.warn(TAG,"onResponse: code = " + ioTResult.getCode() + ", msg = " + ioTResult.getMessage());
                    state = STATE_CONFIRM;
                    updateButtonState();
                }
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
     * Only called from onDeviceCapacityLoaded, after the capacity request succeeds.
     */
    private UpgradeTask createUpgradeTask(CommonDeviceCapacity capacity) {
        return new UpgradeTask(capacity);
    }

    /**
     * Holds the loaded capacity and a settings client built for this camera. Its methods form the
     * request chain fetchDeviceInfo, then fetchUpgradeInfo, then checkUpgradeState, which repeats
     * through handler messages. startUpgrade writes the OTA status on the device and then calls
     * the outer confirmUpgrade.
     */
    private class UpgradeTask implements TaskCallback {
        protected CameraSettingsClient settingsClient = null;
        protected SettingUpgradeActivity hostActivity = SettingUpgradeActivity.this;
        private CommonDeviceCapacity capacity;

        public UpgradeTask(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
            // The cast expects DeviceFactory to return a CameraSettingsClient for this camera. Any
            // other type throws ClassCastException here, during capacity loading.
            this.settingsClient = (CameraSettingsClient)DeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void onStart4() {
        }

        /**
         * Entry point for the chain. The outer class calls it once the capacity has loaded.
         */
        @Override
        public void onFinish2() {
            fetchDeviceInfo();
        }

        // Versions longer than four characters get a dot after every even-indexed character.
        protected String formatVersion(String version) {
            final StringBuilder builder = new StringBuilder();
            if (version != null) {
                final int len = version.length();
                if (len > 4){
                    for (int i = 0; i < len; ++i) {
                        builder.append(version.charAt(i));
                        // The last-index check prevents a trailing dot when the length is odd, so
                        // "12345" gives "1.23.45", not "1.23.45.".
                        if (i % 2 == 0 && i != len - 1){
                            builder.append(".");
                        }
                    }
                    version = builder.toString();
                }
            }
            return version;
        }

        /**
         * Reads the device's reported firmware version and shows it, then moves on to the OTA
         * query. Only a 200 continues the chain. A failure shows a toast, while a timeout or
         * non-200 code stops the chain silently and leaves state and the button unchanged.
         */
        protected void fetchDeviceInfo() {
            RequestSender<ThingInfoGetRequest, DeviceInfo2> sender = new RequestSender<>();
            ThingInfoGetRequest request = new ThingInfoGetRequest();
            request.setIotId(cameraInfo.getAliDeviceId());

            sender.setRequestInfo(request).send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
                @Override
                public void onTimeout(ApiRequest<ThingInfoGetRequest> apiRequest) {
                }

                @Override
                public void onFailure(ApiRequest<ThingInfoGetRequest> apiRequest, Exception e) {
                    if (!isStarted()) {
                        return;
                    }
                    ToastHelper2.showToast(getString(R.string.retrieve_firmware_failed));
                }

                @Override
                public void onResponse(ApiRequest<ThingInfoGetRequest> apiRequest, IoTResult<DeviceInfo2> ioTResult) {
                    if (!isStarted()) {
                        return;
                    }

                    if (ioTResult.getCode() == 200) {
                        DeviceInfo2 deviceInfo = ioTResult.getData();
                        // Only a first value. fetchUpgradeInfo's response overwrites it with the
                        // cloud's current version.
                        currentVersion = deviceInfo.getFirmwareVersion();
                        currentVersionView.setRightTitle(formatVersion(currentVersion));
                        fetchUpgradeInfo();
                    }
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public Class<DeviceInfo2> getDataType() {
                    return DeviceInfo2.class;
                }
            });
        }

        /**
         * Asks the cloud which version is offered and decides between the "already newest"
         * display, which sets STATE_RECHECK and stops burn polling, and showing the new version
         * and checking upgrade progress.
         */
        protected void fetchUpgradeInfo() {
            AppLog.error(TAG,"requestUpgradeSoftwareInfo: ");
            RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo> sender = new RequestSender<>();
            QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
            request.setIotId(cameraInfo.getAliDeviceId());

            sender.setRequestInfo(request).send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
                @Override
                public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> apiRequest) {
                }

                @Override
                public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> apiRequest, Exception e) {
                    // With the query failed, the button offers "check again" so the user can
                    // repeat it.
                    state = STATE_RECHECK;
                    updateButtonState();
                }

                @Override
                public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> apiRequest, IoTResult<FirmwareInfo> ioTResult) {
                    AppLog.debug(TAG,"response:" + (ioTResult != null ? new String(ioTResult.getRawData()) : "null"));
                    if (!isStarted()) {
                        return;
                    }

                    if (ioTResult.getCode() != 200) {
                        state = STATE_RECHECK;
                    } else {
                        FirmwareInfo info = ioTResult.getData();
                        currentVersion = info.getCurrentVersion();
                        currentVersionView.setRightTitle(formatVersion(currentVersion));

                        // Compares the offered version with the one recorded from an earlier
                        // response on this screen. Since newVersion starts as null, the first
                        // response only takes this branch if its version is also null. After a
                        // success (case 4 below) re-queries, it takes this branch when the same
                        // version is still offered, and shows the newest-version hint.
                        if (TextUtils.equals(newVersion, info.getVersion())) {
                            newVersionView.setVisibility(View.GONE);
                            state = STATE_RECHECK;
                            newestHintLayout.setVisibility(View.VISIBLE);
                            upgradeStatusView.setVisibility(View.GONE);
                            hideProgressViews();
                            stopBurnPolling();
                            updateButtonState();
                            return;
                        }

                        // Recorded so checkUpgradeState asks for progress on this exact version
                        // and the next response can be compared against it.
                        newVersion = info.getVersion();
                        AppLog.debug(TAG,"currentVersion:" + currentVersion + ", newVersion:" + newVersion);
                        // An offered version different from the installed one means an upgrade is
                        // available. The state is left for checkUpgradeState's response to set, so
                        // this branch returns before updateButtonState.
                        if (!TextUtils.equals(currentVersion, newVersion)) {
                            newestHintLayout.setVisibility(View.GONE);
                            newVersionView.setValueText(formatVersion(newVersion));
                            newVersionView.setHintText(info.getDesc());
                            newVersionView.setVisibility(View.VISIBLE);
                            checkUpgradeState();
                            return;
                        } else {
                            newVersionView.setVisibility(View.GONE);
                            state = STATE_RECHECK;
                            newestHintLayout.setVisibility(View.VISIBLE);
                            upgradeStatusView.setVisibility(View.GONE);
                            hideProgressViews();
                            stopBurnPolling();
                        }
                    }
                    // Reached for a non-200 code and for an offered version equal to the installed
                    // one. Both set STATE_RECHECK first.
                    updateButtonState();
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
         * Fetches the cloud's upgrade status for newVersion. fetchUpgradeInfo calls it first, then
         * each MSG_POLL_STATE message calls it again. It reschedules itself only for status 0
         * while waitCount lasts, and for status 1. Every status that ends the flow posts no
         * further poll.
         */
        protected void checkUpgradeState() {
            AppLog.error(TAG,"requestUpgradeState: ");
            GetUpgradeProgressByUserRequest request = new GetUpgradeProgressByUserRequest();
            request.setIotId(cameraInfo.getAliDeviceId());
            request.setVersion(newVersion);
            RequestSender<GetUpgradeProgressByUserRequest, UpgradeStep> sender = new RequestSender<>();
            sender.setRequestInfo(request).send(new RequestCallback<GetUpgradeProgressByUserRequest, UpgradeStep>() {
                @Override
                public void onTimeout(ApiRequest<GetUpgradeProgressByUserRequest> apiRequest) {
                }

                @Override
                public void onFailure(ApiRequest<GetUpgradeProgressByUserRequest> apiRequest, Exception e) {
                    if (!isStarted()) {
                        return;
                    }
                    state = STATE_RECHECK;
                    updateButtonState();
                }

                @Override
                public void onResponse(ApiRequest<GetUpgradeProgressByUserRequest> apiRequest, IoTResult<UpgradeStep> ioTResult) {
                    if (!isStarted()) {
                        return;
                    }

                    if (ioTResult.getCode() == 200) {
                        UpgradeStep upgradeStep = ioTResult.getData();
                        int upgradeStatus = upgradeStep.getUpgradeStatus();
                        AppLog.debug(TAG,"upgradeStatus:" + upgradeStatus);
                        // The case log lines name the codes: 0 is waiting for confirm, 1 is in
                        // progress, 2 and 3 are failed, 4 is success. Any other code changes
                        // nothing but the button refresh.
                        switch (upgradeStatus) {
                            case 0: {
                                AppLog.error(TAG,"onResponse: STATUS_WAIT_FOR_CONFIRM");
                                // Example: after confirmUpgrade, waitCount is 20, so up to 20
                                // polls of status 0 keep the UI in the upgrading state. On the
                                // first check from fetchUpgradeInfo, waitCount is 0 and the flow
                                // goes straight to STATE_CONFIRM.
                                if (waitCount > 0) {
                                    state = STATE_UPGRADING;
                                    --waitCount;
                                    handler.sendEmptyMessageDelayed(MSG_POLL_STATE, 1500);
                                } else {
                                    state = STATE_CONFIRM;
                                    // With the auto flag, startUpgradeFlow runs at once in
                                    // STATE_CONFIRM and calls startUpgrade if the camera is
                                    // online.
                                    if (getIntent().getBooleanExtra("extra_upgrade_auto", false)) {
                                        startUpgradeFlow();
                                    }
                                }
                                break;
                            }

                            case 1: {
                                AppLog.error(TAG,"checkUpgradeState, state:" + state + ", new step:" + upgradeStep.getStep());
                                // The next poll is posted before the early returns below, so
                                // polling continues even when the download views are not updated.
                                handler.sendEmptyMessageDelayed(MSG_POLL_STATE, 1500);
                                // Once burn progress has been seen, the state stays STATE_BURNING
                                // rather than going back to the download stage.
                                if (state != STATE_BURNING) {
                                    state = STATE_UPGRADING;
                                }

                                // Starts the burn-property timer if it is not already running. The
                                // guard inside makes repeated calls harmless.
                                startBurnPolling();
                                // Both returns skip the download view update and the final
                                // updateButtonState. This leaves the burn or result display that
                                // handleDeviceProperties controls in place.
                                if (isOtaStatusSuccess()) {
                                    AppLog.error(TAG,"isOtaStatusSuccess: true");
                                    return;
                                } else if (state != STATE_UPGRADING) {
                                    return;
                                }
                                upgradeStateHint.setVisibility(View.VISIBLE);
                                upgradeStatusView.setVisibility(View.INVISIBLE);
                                upgradeStateHint.setText(getString(R.string.download_fireware));
                                // Once the download is seen to be in progress, a later status 0
                                // goes straight to confirm instead of using the wait budget.
                                waitCount = 0;
                                // The cloud's step value is shown directly as the download
                                // percentage.
                                updateDownloadProgress(upgradeStep.getStep());
                                break;
                            }

                            case 4: {
                                AppLog.error(TAG,"onResponse: STATUS_SUCCESS");
                                state = STATE_RECHECK;
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.GONE);
                                newVersionView.setVisibility(View.GONE);
                                newestHintLayout.setVisibility(View.VISIBLE);
                                // Re-querying refreshes the installed-version label. If the cloud
                                // still offers newVersion, the equal-version branch in
                                // fetchUpgradeInfo keeps the newest-version hint.
                                upgradeTask.fetchUpgradeInfo();
                                break;
                            }

                            case 2:
                            // Shows the failure image with the step value appended to the message.
                            // STATE_CONFIRM lets the user retry, and no poll is posted, so cloud
                            // polling stops here.
                            case 3: {
                                AppLog.error(TAG,"onResponse: STATUS_FAILED");
                                waitCount = 0;
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.VISIBLE);
                                upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                                upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed) + upgradeStep.getStep());
                                state = STATE_CONFIRM;
                                stopBurnPolling();
                                break;
                            }
                        }
                        updateButtonState();
                    }
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public Class<UpgradeStep> getDataType() {
                    return UpgradeStep.class;
                }
            });
        }

        /**
         * Writes OTA status 1 to the device through the settings client first. Only a successful
         * response with code 200 goes on to the cloud batch request in confirmUpgrade. Any other
         * response restores STATE_CONFIRM and re-enables the button.
         */
        protected void startUpgrade() {
            confirmButton.setEnabled(false);
            settingsClient.setOtaStatus(1, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG,"updateOtaStatus:" + response);
                    if (!isStarted()) {
                        return;
                    }
                    if (response.isSuccess() && response.getCode() == 200) {
                        confirmUpgrade();
                    } else {
                        state = STATE_CONFIRM;
                        updateButtonState();
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Looks at the camera's cached device status, not a fresh request. It returns true only when
     * an otaStatusCode property is present with value 1. The cast expects the status to be a
     * DeviceProperties.
     */
    private boolean isOtaStatusSuccess() {
        BasePropertyValue propertyValue = cameraInfo.getDeviceStatus();
        DeviceProperties statuProperty = null;
        if (propertyValue != null) {
            statuProperty = (DeviceProperties) propertyValue;
        } else {
            AppLog.error(TAG,"isOtaStatusSuccess property: null;");
            return false;
        }

        IntProperty status = statuProperty.getOtaStatusCode();
        AppLog.debug(TAG,"isOtaStatusSuccess otaStatusCode:" + status);
        if (status == null) {
            return false;
        } else {
            if (status.getValue() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Click dispatcher driven by state. IDLE and RECHECK start a version check, and CONFIRM starts
     * the upgrade. CHECKING, UPGRADING and BURNING only log, and their button is disabled or
     * hidden anyway.
     */
    private void startUpgradeFlow() {
        AppLog.debug(TAG,"state:" + state);
        switch (state) {
            case STATE_IDLE:
            case STATE_RECHECK: {
                if (upgradeTask == null) {
                    break;
                }
                UmengEventReporter.reportIpcSettingUpgradeCheckClick(this);
                state = STATE_CHECKING;
                // Clears the previous round's percentage and result views before a new check.
                resetProgress();
                updateButtonState();
                upgradeTask.fetchUpgradeInfo();
                break;
            }
            case STATE_CONFIRM: {
                // Only online devices go on to the upgrade request; any other device gets the
                // offline toast.
                if (cameraInfo.isOnline()){
                    // The state is set before the request so the button hides at once.
                    // startUpgrade restores STATE_CONFIRM if the device write fails.
                    state = STATE_UPGRADING;
                    resetProgress();
                    updateButtonState();
                    upgradeTask.startUpgrade();
                }else {
                    ToastHelper2.showToast(getString(R.string.device_offline));
                }
                break;
            }
            default:{
                AppLog.debug(TAG,"not response state:"+state);
                break;
            }
        }
    }

    /**
     * Shows the final OTA result reported by device properties. Code 1 shows success once and
     * posts MSG_SUCCESS_ANIM after 2.5 s. Any other code except -1 shows a failure with the code
     * appended and stops burn polling. Code -1 only hides the progress views. Every branch returns
     * true.
     */
    private boolean showUpgradeStatus(int upgradeStatusCode) {
        hideProgressViews();
        if (upgradeStatusCode == 1) {
            // Burn polling repeats every 1.5 s, so this check keeps the success animation message
            // from being posted again on each tick.
            if (upgradeStatusView.getVisibility() != View.VISIBLE) {
                upgradeStatusView.setVisibility(View.VISIBLE);
                upgradeStatusView.setStatusHintView(getString(R.string.finish_upgrade));
                upgradeStatusView.setStatusImageView(R.drawable.upgrade_success);
                handler.sendEmptyMessageDelayed(MSG_SUCCESS_ANIM, 2500);
            }
            return true;
        } else if (upgradeStatusCode != -1) {
            upgradeStatusView.setVisibility(View.VISIBLE);
            upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
            upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed) + upgradeStatusCode);
            stopBurnPolling();
            return true;
        }
        return true;
    }

    /**
     * Hides both the download ring and the burn bar with their texts. The result and
     * newest-version views are left to the callers.
     */
    private void hideProgressViews() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);
        upgradeStateHint.setVisibility(View.GONE);
    }

    /**
     * Loads the device capacity on the io scheduler and handles the result on the main thread.
     * Success hands the camera's cloud state, cast to CommonDeviceCapacity, to
     * onDeviceCapacityLoaded, and failure shows a toast. The disposable goes into disposables,
     * which onStop clears, so a result arriving after that is dropped.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        final Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // The failure is logged before the started check, so it is recorded even
                        // when the screen is already gone.
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            onDeviceCapacityLoaded((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });

        if (disposable != null) disposables.add(disposable);
    }

    /**
     * Order matters: the task must exist before onFinish2 starts the request chain. Property
     * observation then runs alongside it.
     */
    private void onDeviceCapacityLoaded(CommonDeviceCapacity capacity) {
        upgradeTask = createUpgradeTask(capacity);
        upgradeTask.onFinish2();
        observeDeviceProperty();
    }

    /**
     * Resets the download ring to 0% and hides result and progress views before a new check or
     * upgrade.
     */
    private void resetProgress() {
        circleProgress.setProgress(0);
        circleProgress.setText("0%");
        upgradeStatusView.setVisibility(View.GONE);
        hideProgressViews();
    }

    /**
     * Makes one property request through the shared dispatcher. Here the result only hides the
     * loading view, and the value itself is not used.
     */
    private void observeDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                if (!isStarted()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                if (!isStarted()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Starts the burn-progress poll with no delay, repeating every 1500 ms on pollTimer's thread.
     * A cancelled TimerTask cannot be scheduled again, so a new BurnProgressTask is created each
     * time polling restarts.
     */
    private void startBurnPolling() {
        if (burnTimerTask != null) {
            AppLog.error(TAG,"timerTask is running");
            return;

        }
        burnTimerTask = new BurnProgressTask();
        pollTimer.schedule(burnTimerTask, 0, 1500);
    }

    /**
     * Cancels and forgets the current task, so the next startBurnPolling creates a fresh one.
     */
    private void stopBurnPolling() {
        if (burnTimerTask != null) {
            burnTimerTask.cancel();
            burnTimerTask = null;
        }
    }

    /**
     * The ring shows the download percentage. Values are shown as given, so 42 gives "42%".
     */
    private void updateDownloadProgress(int percent) {
        circleProgress.setVisibility(View.VISIBLE);
        circleProgress.setProgress(percent);
        circleProgress.setText(percent + "%");
    }

    /**
     * The horizontal bar and its text show the burn percentage once burning has started.
     */
    private void updateBurnProgress(int progress) {
        AppLog.error(TAG,"updateProgress: " + progress);
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progress + "%");
    }

    /**
     * Each run executes on the Timer thread and only issues a property request. View work happens
     * in the listener, reached through handleDeviceProperties.
     */
    private class BurnProgressTask extends TimerTask {
        @Override
        public void run() {
            AppLog.debug(TAG,"timer start");
            // Guards the background run against a camera that was never found.
            if (cameraInfo == null) {
                Log.e(TAG, "BurnProgressTimerTask failed. cameraInfo is null");
                return;
            }
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                @Override
                public void onFailed() {
                }

                @Override
                public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                    if (!isStarted()) {
                        return;
                    }
                    // Values that fail PropertyTypeChecks.isDeviceProperties are logged and dropped;
                    // only values that pass are cast to DeviceProperties.
                    if (!PropertyTypeChecks.isDeviceProperties(propertyValue)) {
                        ValidationLog.logInvalidProperty(TAG, propertyValue, "BurnProgressTimerTask::run()");
                        return;
                    }
                    final DeviceProperties properties = (DeviceProperties) propertyValue;
                    handleDeviceProperties(properties);
                }
            });
        }
    }

    /**
     * A final OTA result takes priority over burn progress. For example, otaStatus 1 with code 1
     * shows success and returns. otaStatus 1 with code -1 falls through, so a burnProgress of 37
     * sets STATE_BURNING, shows the burn hint and fills the bar to 37%.
     */
    private void handleDeviceProperties(DeviceProperties properties) {
        if (properties != null) {
            final IntProperty upgradeStatusCode = properties.getOtaStatusCode();
            final IntProperty upgradeStatus = properties.getOtaStatus();
            if (upgradeStatus != null && upgradeStatusCode != null) {
                AppLog.error(TAG,"otaStatus:" + upgradeStatus.getValue() + ", otaStatusCode:" + upgradeStatusCode.getValue());
                if (upgradeStatus.getValue() == 1) {
                    if (upgradeStatusCode.getValue() != -1) {
                        showUpgradeStatus(upgradeStatusCode.getValue());
                        return;
                    }
                } else {
                    AppLog.error(TAG,"not in update status");
                }
            }

            IntProperty burnProgress = properties.getOtaBurnProgress();
            AppLog.error(TAG,"burnProgress:" + burnProgress);
            // Zero or a missing value counts as "burn not started", so the download display stays
            // as it is.
            if (burnProgress != null && burnProgress.getValue() > 0) {
                // checkUpgradeState's status 1 case keeps this state and then skips the download
                // view update.
                state = STATE_BURNING;
                circleProgress.setVisibility(View.GONE);
                upgradeStateHint.setVisibility(View.VISIBLE);
                upgradeStateHint.setText(getString(R.string.burn_fireware));
                upgradeStatusView.setVisibility(View.INVISIBLE);
                updateBurnProgress(burnProgress.getValue());
            }
        } else {
            AppLog.debug(TAG,"propertyValue in null");
        }
    }

    /**
     * Starts capacity loading, which leads to the upgrade task and its request chain.
     */
    @Override
    public void initViews() {
        loadDeviceCapacity();
    }

    /**
     * Reads the iot id extra, resolves the camera from the app's shared state, and builds a device
     * for it before loading capacity.
     */
    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            iotId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG,"getData: " + iotId);
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            device = DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Views must be bound by updateControls before hideError configures the button.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void refreshUi() {
    }

    /**
     * Sets up the button listener and the WeakHandler. It then shows the initial state, IDLE, as
     * an enabled "check upgrade" button.
     */
    @Override
    public void hideError() {
        circleProgress.setText("0%");
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        handler = new WeakHandler(this);
        updateButtonState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_confirm: {
                // Taps on a disabled button are ignored, which blocks repeat actions during
                // checking and upgrading.
                if (view.isEnabled()) {
                    startUpgradeFlow();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds every view field used by the rest of the class.
     */
    @Override
    public void updateControls() {
        currentVersionView = (CommonSettingItemView3) findViewById(R.id.view_current_version);
        newVersionView = (CommonSettingItemWithHintView) findViewById(R.id.view_new_version);
        progressBar = (ProgressBar) findViewById(R.id.view_progressbar);
        circleProgress = (DonutProgress) findViewById(R.id.view_circle_progress);
        progressText = (TextView) findViewById(R.id.view_progress_text);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
        upgradeStateHint = (TextView) findViewById(R.id.view_upgrade_state_hint);
        upgradeStatusView = (UpgradeStatusView) findViewById(R.id.view_upgrade_status);
        newestHintLayout = (RelativeLayout) findViewById(R.id.layout_hint_newest);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Maps state to the button. UPGRADING and BURNING hide the button and return early. The other
     * known states set a label and enabled flag, then make the button visible again. An unknown
     * state returns without changing anything.
     */
    public void updateButtonState() {
        switch (state) {
            case STATE_IDLE: {
                confirmButton.setText(R.string.check_upgrade);
                confirmButton.setEnabled(true);
                break;
            }
            case STATE_CHECKING: {
                confirmButton.setText(R.string.upgrade_checking);
                confirmButton.setEnabled(false);
                break;
            }
            case STATE_RECHECK: {
                confirmButton.setText(R.string.recheck_upgrade);
                confirmButton.setEnabled(true);
                break;
            }
            case STATE_CONFIRM: {
                confirmButton.setText(R.string.confirm_upgrade);
                confirmButton.setEnabled(true);
                break;
            }
            case STATE_UPGRADING:
            case STATE_BURNING: {
                confirmButton.setText(R.string.device_upgrading);
                confirmButton.setEnabled(false);
                confirmButton.setVisibility(View.INVISIBLE);
                return;
            }
            default:
                return;
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMessage(Message msg) {
        AppLog.debug(TAG,"handle message:" + msg.what);
        switch (msg.what) {
            case MSG_POLL_STATE: {
                // MSG_POLL_STATE is only posted by code reached through upgradeTask, so the task
                // exists by the time this runs.
                upgradeTask.checkUpgradeState();
                break;
            }
            case MSG_SUCCESS_ANIM: {
                // Replaces the success image 2.5 s after showUpgradeStatus showed it.
                upgradeStatusView.setStatusImageView(R.drawable.item_clock_rotate);
                break;
            }
        }
    }

    /**
     * Sets the layout before onPrepare so the views it needs can be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_upgrade);
        onPrepare();
    }

    /**
     * Stops the burn task, ends the timer thread and removes pending handler messages, so no poll
     * or animation runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBurnPolling();
        pollTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clearing the disposables drops a pending capacity load. Network and property callbacks
     * instead check isStarted themselves.
     */
    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }
}
