/*
 * Runs a camera's firmware upgrade screen as a state machine driven by one confirm button. Once
 * the device capacity loads, an inner UpgradeFlow reads the current firmware version, queries the
 * available OTA version, and polls upgrade progress through delayed WeakHandler messages, mapping
 * each server status onto upgradeState. updateConfirmButton renders upgradeState and onClick
 * advances it: idle or recheck starts a version check, while confirm sets the device OTA status
 * and then sends the cloud upgrade request. Network callbacks run on the UI thread and return
 * early once the activity is destroyed, and onDestroy clears Rx subscriptions and pending handler
 * messages.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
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
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.UpgradeStatusView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements WeakHandler.MessageListener so delayed poll messages come back to handleMessage, and
 * View.OnClickListener for the single confirm button.
 */
public class SettingUpgradeNoBurnActivity extends BaseActivity implements WeakHandler.MessageListener, View.OnClickListener, PlayerActions {

    /**
     * Values of upgradeState; updateConfirmButton maps each to button text and enabled state, and
     * advanceUpgradeState acts only on STATE_IDLE, STATE_RECHECK and STATE_CONFIRM.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_CONFIRM = 2;
    public static final int STATE_UPGRADING = 3;
    public static final int STATE_RECHECK = 5;

    /**
     * The what codes dispatched by handleMessage.
     */
    public static final int MSG_POLL_STATE = 1001;
    public static final int MSG_ROTATE_ICON = 1002;
    /**
     * Number of status-0 polls tolerated after startUpgrade succeeds; at a 1500 ms delay per poll
     * that is roughly 30 s before the screen falls back to STATE_CONFIRM.
     */
    public static final int MAX_RETRY_COUNT = 20;

    private static final String TAG = SettingUpgradeNoBurnActivity.class.getSimpleName();

    private RelativeLayout newestHintLayout;

    private CommonSettingItemView3 currentVersionItem;

    private CommonSettingItemWithHintView newVersionItem;

    private ProgressBar progressBar;

    private DonutProgress donutProgress;

    private ImageView upgradeAnimView;

    private TextView progressText;

    private TextView confirmButton;

    private TextView upgradeStateHint;

    private UpgradeStatusView upgradeStatusView;

    /**
     * Created in hideError, so it is null until that runs; onDestroy removes its pending messages.
     */
    private WeakHandler messageHandler;

    private String iotId;
    private CameraInfo cameraInfo;
    /**
     * Current step of the screen, read by updateConfirmButton and advanceUpgradeState and
     * rewritten by the network callbacks.
     */
    private int upgradeState = STATE_IDLE;
    /**
     * Remaining status-0 polls that still count as upgrading; set to MAX_RETRY_COUNT in
     * startUpgrade and reset to 0 on failure statuses and on status 1 unless isOtaStatusSuccess
     * returns early.
     */
    private int retryCount = 0;
    private BaseIotDevice deviceModel;
    private Timer progressTimer = new Timer();
    private TimerTask progressTimerTask = null;

    private String currentVersion; // 当前版本
    /**
     * Target firmware version from the OTA query; sent with each progress poll and compared on the
     * next query to decide whether the new-version row stays shown.
     */
    private String newVersion;

    private LoadingView loadingView = null;
    /**
     * Null until device capacity loads, so advanceUpgradeState ignores check presses before then.
     */
    private UpgradeFlow upgradeFlow = null;

    /**
     * Launches the screen for one camera; the device id extra is read back in onPrepare and the
     * auto-upgrade flag in pollUpgradeState, so the key strings must match there.
     */
    public static void start(Context context, CameraInfo info, boolean autoUpgrade) {
        Intent intent = new Intent(context, SettingUpgradeNoBurnActivity.class);
        AppLog.error(TAG, "start: " + info.getAliDeviceId());
        intent.putExtra("extra_iot_id", info.getAliDeviceId());
        intent.putExtra("extra_upgrade_auto", autoUpgrade);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        checkDeviceCapacity();
    }

    @Override
    protected void onPrepare() {
        // checkDeviceCapacity, reached through initViews at the end of this block, uses cameraInfo
        // and loadingView, so cameraInfo is looked up first and loadingView must already be bound
        // by updateControls.
        if (getIntent() != null) {
            iotId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "getData: " + iotId);
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            deviceModel = DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_upgrade_no_burn);
        // onPrepare runs after the layout is set because it ends by starting the capacity request
        // that touches views.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        // Clearing disposables stops the capacity subscription and progress timers, and removing
        // handler messages cancels any queued poll, so no callback reaches views of a destroyed
        // activity.
        super.onDestroy();
        disposables.clear();
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void updateControls() {
        // Binds every view field; the other methods assume these lookups have already run.
        currentVersionItem = findViewById(R.id.view_current_version);
        newVersionItem = findViewById(R.id.view_new_version);
        progressBar = findViewById(R.id.view_progressbar);
        donutProgress = findViewById(R.id.view_circle_progress);
        upgradeAnimView = findViewById(R.id.view_upgrade_anim);
        progressText = findViewById(R.id.view_progress_text);
        confirmButton = findViewById(R.id.view_confirm);
        upgradeStateHint = findViewById(R.id.view_upgrade_state_hint);
        upgradeStatusView = findViewById(R.id.view_upgrade_status);
        newestHintLayout = findViewById(R.id.layout_hint_newest);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void initViews2() {
        // Views are bound before hideError, which configures the confirm button and creates
        // messageHandler.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        donutProgress.setText("0%");
        confirmButton.setOnClickListener(this);
        // Disabled first; updateConfirmButton then sets text and enabled state from upgradeState,
        // so with the initial STATE_IDLE the button ends enabled with the check-upgrade text.
        confirmButton.setEnabled(false);
        messageHandler = new WeakHandler(this);
        updateConfirmButton();
    }

    @Override
    public void showError() {

    }

    @Override
    public void onClick(View v) {
        // The isEnabled check drops presses while the button is disabled during a request.
        if (v.getId() == R.id.view_confirm && v.isEnabled()) {
            advanceUpgradeState();
        }
    }

    /**
     * Renders upgradeState onto the button. For example STATE_CONFIRM yields the confirm text,
     * enabled and visible, while STATE_UPGRADING hides the button; an unknown state leaves the
     * button untouched.
     */
    public void updateConfirmButton() {
        switch (upgradeState) {
            case STATE_CHECKING: {
                confirmButton.setText(R.string.upgrade_checking);
                confirmButton.setEnabled(false);
                break;
            }
            case STATE_UPGRADING: {
                confirmButton.setText(R.string.device_upgrading);
                confirmButton.setEnabled(false);

                // INVISIBLE keeps the button's layout space while upgrading; the early return
                // skips the VISIBLE at the end.
                confirmButton.setVisibility(View.INVISIBLE);
                return;
            }
            case STATE_RECHECK:
                confirmButton.setText(R.string.recheck_upgrade);
                confirmButton.setEnabled(true);
                break;

            case STATE_CONFIRM:
                confirmButton.setText(R.string.confirm_upgrade);
                confirmButton.setEnabled(true);
                break;

            case STATE_IDLE: {
                confirmButton.setText(R.string.check_upgrade);
                confirmButton.setEnabled(true);
                break;
            }
            default:
                return;
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMessage(Message msg) {
        AppLog.debug(TAG, "handle message:" + msg.what);
        switch (msg.what) {
            case MSG_POLL_STATE: {
                // pollUpgradeState posts the next message itself when it wants to continue, so
                // each message yields one request.
                upgradeFlow.pollUpgradeState();
                break;
            }
            case MSG_ROTATE_ICON: {
                upgradeStatusView.setStatusImageView(R.drawable.item_clock_rotate);
                break;
            }
        }
    }

    /**
     * Holds the version-check, progress-poll and upgrade-preparation steps for one device; created
     * once capacity is known, and its request callbacks run on the UI thread and write back into
     * the activity's state and views.
     */
    private class UpgradeFlow implements TaskCallback {
        final SettingUpgradeNoBurnActivity outerActivity = SettingUpgradeNoBurnActivity.this;
        protected CameraSettingsClient controller = null;
        protected SettingUpgradeNoBurnActivity activity = SettingUpgradeNoBurnActivity.this;
        private CommonDeviceCapacity capacity;

        public UpgradeFlow(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
            // Cast to CameraSettingsClient because prepareUpgrade needs its setOtaStatus call; by
            // Java rules the cast throws if the factory returns another type.
            controller = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void onStart4() {

        }

        @Override
        public void onFinish2() {
            // Starts the chain: current firmware version first, then OTA info, then progress
            // polling.
            requestUpgradeInfo();
        }

        // Versions longer than four characters get a dot after every even-indexed character.
        protected String formatVersion(String s) {
            StringBuilder version = new StringBuilder();

            if (s != null) {
                int len = s.length();
                if (len > 4) {
                    for (int i = 0; i < len; ++i) {
                        char item = s.charAt(i);
                        version.append(item);
                        if ((i % 2 == 0) && (i != len - 1)) {
                            version.append(".");
                        }
                    }
                    s = version.toString();
                }
            }
            return s;
        }

        /**
         * Reads the device's reported firmware version for the current-version row; only a 200
         * response continues to requestVersionInfo, so a failure shows a toast and a timeout or
         * other code leaves the chain stopped.
         */
        protected void requestUpgradeInfo() {
            RequestSender<ThingInfoGetRequest, DeviceInfo2> requestSender;
            requestSender = new RequestSender<>();
            ThingInfoGetRequest request = new ThingInfoGetRequest();
            request.setIotId(cameraInfo.getAliDeviceId());
            requestSender.setRequestInfo(request).send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
                @Override
                public void onTimeout(ApiRequest<ThingInfoGetRequest> request) {

                }

                @Override
                public void onFailure(ApiRequest<ThingInfoGetRequest> request, Exception ex) {
                    // The request can finish after the activity is gone, when views and resources
                    // must no longer be touched.
                    if (isDestroyed()) {
                        return;
                    }
                    ToastHelper2.showToast(getString(R.string.retrieve_firmware_failed));
                }

                @Override
                public boolean runOnUiThread() {
                    // True so each callback here runs on the UI thread and may update views
                    // directly.
                    return true;
                }

                @Override
                public Class<DeviceInfo2> getDataType() {
                    return DeviceInfo2.class;
                }

                @Override
                public void onResponse(ApiRequest<ThingInfoGetRequest> request, IoTResult<DeviceInfo2> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.getCode() == 200) {
                        DeviceInfo2 info = response.getData();
                        currentVersion = info.getFirmwareVersion();
                        currentVersionItem.setRightTitle(formatVersion(currentVersion));
                        requestVersionInfo();
                    }
                }
            });
        }

        /**
         * Queries the OTA service for the device's current and available versions, then either
         * shows the new version and starts polling, or shows the up-to-date hint with
         * STATE_RECHECK.
         */
        protected void requestVersionInfo() {
            AppLog.error(TAG, "requestUpgradeSoftwareInfo: ");
            RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo> requestSender;
            requestSender = new RequestSender<>();
            QueryOtaInfoByUserRequest request = new QueryOtaInfoByUserRequest();
            request.setIotId(cameraInfo.getAliDeviceId());
            requestSender.setRequestInfo(request).send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {

                @Override
                public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> request) {

                }

                @Override
                public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> request, Exception ex) {
                    // A failed query falls back to the recheck button so the user can try again.
                    upgradeState = STATE_RECHECK;
                    updateConfirmButton();
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public Class<FirmwareInfo> getDataType() {
                    return FirmwareInfo.class;
                }

                @Override
                public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> request, IoTResult<FirmwareInfo> response) {
                    AppLog.debug(TAG, "response:" + (response != null ? new String(response.getRawData()) : "null"));

                    if (isDestroyed()) {
                        return;
                    }
                    boolean hideNewVersionItem = false;
                    // Any code other than 200 shows the up-to-date hint and moves to
                    // STATE_RECHECK.
                    if (response.getCode() == 9132 || response.getCode() != 200) {
                        newestHintLayout.setVisibility(View.VISIBLE);
                        upgradeState = STATE_RECHECK;
                    } else {
                        FirmwareInfo firmwareInfo = response.getData();
                        // The OTA answer overrides the version read in requestUpgradeInfo, so both
                        // rows come from this response.
                        currentVersion = firmwareInfo.getCurrentVersion();
                        currentVersionItem.setRightTitle(formatVersion(currentVersion));
                        // A recheck that returns the same target already stored in newVersion
                        // hides the row instead of polling again.
                        if (TextUtils.equals(newVersion, firmwareInfo.getVersion())) {
                            hideNewVersionItem = true;
                        } else {
                            newVersion = firmwareInfo.getVersion();
                            AppLog.debug(TAG, "currentVersion:" + currentVersion + ", newVersion:" + newVersion);
                            // A first-seen target equal to the running version, e.g. both "1.2.3",
                            // means there is nothing to install.
                            if (TextUtils.equals(currentVersion, newVersion)) {
                                hideNewVersionItem = true;
                            }
                        }

                        // With an upgrade available, polling decides the button state, so this
                        // branch returns before updateConfirmButton and the poll callback calls it
                        // instead.
                        if (!hideNewVersionItem) {
                            newestHintLayout.setVisibility(View.GONE);
                            newVersionItem.setValueText(formatVersion(newVersion));
                            newVersionItem.setHintText(firmwareInfo.getDesc());
                            newVersionItem.setVisibility(View.VISIBLE);
                            pollUpgradeState();
                            return;
                        } else {
                            newVersionItem.setVisibility(View.GONE);
                            upgradeState = STATE_RECHECK;
                            newestHintLayout.setVisibility(View.VISIBLE);
                            upgradeStatusView.setVisibility(View.GONE);
                            hideProgressViews();
                        }
                    }
                    updateConfirmButton();
                }
            });
        }

        /**
         * Asks for the device's upgrade status for newVersion and maps it onto upgradeState;
         * status 1, and status 0 with retries left, reschedule through MSG_POLL_STATE after 1500
         * ms, while other statuses end polling.
         */
        protected void pollUpgradeState() {
            AppLog.error(TAG, "requestUpgradeState: ");
            GetUpgradeProgressByUserRequest request = new GetUpgradeProgressByUserRequest();
            request.setIotId(cameraInfo.getAliDeviceId());
            request.setVersion(newVersion);

            RequestSender<GetUpgradeProgressByUserRequest, UpgradeStep> requestSender;
            requestSender = new RequestSender<>();
            requestSender.setRequestInfo(request).send(new RequestCallback<GetUpgradeProgressByUserRequest, UpgradeStep>() {
                @Override
                public void onTimeout(ApiRequest<GetUpgradeProgressByUserRequest> request) {

                }

                @Override
                public void onFailure(ApiRequest<GetUpgradeProgressByUserRequest> request, Exception ex) {
                    if (isDestroyed()) {
                        return;
                    }
                    // A failed poll ends polling and offers the recheck button.
                    upgradeState = STATE_RECHECK;
                    updateConfirmButton();
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public Class<UpgradeStep> getDataType() {
                    return UpgradeStep.class;
                }

                @Override
                public void onResponse(ApiRequest<GetUpgradeProgressByUserRequest> request, IoTResult<UpgradeStep> response) {
                    if (isDestroyed()) {
                        return;
                    }

                    // Non-200 responses change nothing and schedule no further poll.
                    if (response.getCode() == 200) {
                        UpgradeStep stepInfo = response.getData();
                        int status = stepInfo.getUpgradeStatus();
                        AppLog.debug(TAG, "upgradeStatus:" + status);
                        switch (status) {
                            // Status 0 waits for confirmation. Right after startUpgrade retryCount
                            // is MAX_RETRY_COUNT, so the screen keeps showing progress and polls
                            // again; once retries reach 0 the user is offered confirm.
                            case 0: {
                                AppLog.error(TAG, "onResponse: STATUS_WAIT_FOR_CONFIRM");
                                if (retryCount > 0) {
                                    // Starts the progress timer only on the transition into
                                    // STATE_UPGRADING.
                                    if (upgradeState != STATE_UPGRADING) {
                                        startProgressTimer();
                                    }
                                    upgradeState = STATE_UPGRADING;
                                    --retryCount;

                                    messageHandler.sendEmptyMessageDelayed(MSG_POLL_STATE, 1500);
                                } else {
                                    upgradeState = STATE_CONFIRM;
                                    // With the auto-upgrade extra, reaching STATE_CONFIRM runs the
                                    // confirm step at once, as if the button were pressed.
                                    if (getIntent().getBooleanExtra("extra_upgrade_auto", false)) {
                                        advanceUpgradeState();
                                    }
                                }
                                break;
                            }
                            // Status 1 means the upgrade is running; polling continues every 1500
                            // ms.
                            case 1: {
                                AppLog.error(TAG, "checkUpgradeState, state:" + upgradeState + ", new step:" + stepInfo.getStep());
                                if (upgradeState != STATE_UPGRADING) {
                                    upgradeState = STATE_UPGRADING;
                                    startProgressTimer();
                                }

                                messageHandler.sendEmptyMessageDelayed(MSG_POLL_STATE, 1500);
                                // When the cached device property reports OTA status 1, the hint
                                // and button are left as they are and only the scheduled poll
                                // continues.
                                if (isOtaStatusSuccess()) {
                                    AppLog.error(TAG, "isOtaStatusSuccess: true");
                                    return;
                                }
                                if (upgradeState != STATE_UPGRADING) {
                                    return;
                                }
                                // Swaps the status view for the do-not-disconnect hint and clears
                                // retries, so a later status 0 leads to STATE_CONFIRM instead of
                                // more polling.
                                upgradeStateHint.setVisibility(View.VISIBLE);
                                upgradeStatusView.setVisibility(View.INVISIBLE);
                                upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power_1));
                                retryCount = 0;
                                break;
                            }
                            // Statuses 2 and 3 are failures: no poll is scheduled, the server's
                            // description is appended to the failed text, and STATE_CONFIRM lets
                            // the user retry.
                            case 2:
                            case 3: {
                                AppLog.error(TAG, "onResponse: STATUS_FAILED");
                                retryCount = 0;
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.VISIBLE);
                                upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                                upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed) + stepInfo.getDesc());
                                upgradeState = STATE_CONFIRM;
                                break;
                            }
                            // Status 4 is success: progress views are hidden and the version query
                            // runs again so the rows reflect the installed firmware.
                            case 4: {
                                AppLog.error(TAG, "onResponse: STATUS_SUCCESS");
                                upgradeState = STATE_RECHECK;
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.GONE);
                                newVersionItem.setVisibility(View.GONE);
                                newestHintLayout.setVisibility(View.VISIBLE);
                                upgradeFlow.requestVersionInfo();
                                break;
                            }
                        }
                        updateConfirmButton();
                    }
                }
            });
        }

        /**
         * First step of an upgrade: asks the device to set its OTA status to 1 and only on a
         * successful 200 reply sends the cloud upgrade request; otherwise the confirm button is
         * restored.
         */
        protected void prepareUpgrade() {
            confirmButton.setEnabled(false);
            controller.setOtaStatus(1, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "updateOtaStatus:" + response);
                    if (isDestroyed()) {
                        return;
                    }
                    // Both the response's success flag and code 200 are required before the cloud
                    // request goes out.
                    if (response.isSuccess() && response.getCode() == 200) {
                        startUpgrade();
                    } else {
                        upgradeState = STATE_CONFIRM;
                        updateConfirmButton();
                        confirmButton.setEnabled(true);
                    }
                }
            });
            // The progress timer starts right away, without waiting for the device reply.
            startProgressTimer();
        }
    }

    /**
     * Sends the upgrade request for this one device. On 200 it shows the animation and hint, arms
     * MAX_RETRY_COUNT status-0 retries and schedules the first poll after 1000 ms; a failure
     * returns to STATE_CONFIRM, while a timeout or non-200 code is only logged.
     */
    private void startUpgrade() {
        AppLog.error(TAG, "confirmUpgrade: ");
        confirmButton.setEnabled(false);
        RequestSender<BatchUpgradeByUserRequest, Object> requestSender;
        requestSender = new RequestSender<>();
        BatchUpgradeByUserRequest request = new BatchUpgradeByUserRequest();
        request.addIotId(cameraInfo.getAliDeviceId());

        requestSender.setRequestInfo(request).send(new RequestCallback<BatchUpgradeByUserRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<BatchUpgradeByUserRequest> request) {
                AppLog.warn(TAG, "onResponse: Timeout ");
            }

            @Override
            public void onFailure(ApiRequest<BatchUpgradeByUserRequest> request, Exception ex) {
                Log.e(TAG, "onFailed: ", ex);
                if (isDestroyed()) {
                    return;
                }
                // Puts the button back to confirm so the upgrade can be retried.
                upgradeState = STATE_CONFIRM;
                updateConfirmButton();
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onResponse(ApiRequest<BatchUpgradeByUserRequest> request, IoTResult<Object> response) {
                if (isDestroyed()) {
                    return;
                }
                if (response.getCode() == 200) {
                    // Glide plays the upgrade GIF in upgradeAnimView while the upgrade runs.
                    upgradeAnimView.setVisibility(View.VISIBLE);
                    Glide.with(SettingUpgradeNoBurnActivity.this)
                            .asGif()
                            .load(R.drawable.upgrade_anim)
                            .into(upgradeAnimView);
                    upgradeStateHint.setVisibility(View.VISIBLE);
                    upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power_1));
                    // Gives pollUpgradeState up to MAX_RETRY_COUNT status-0 answers before it
                    // offers confirm again.
                    retryCount = MAX_RETRY_COUNT;
                    messageHandler.sendEmptyMessageDelayed(MSG_POLL_STATE, 1000);
                } else {
                    AppLog.warn(TAG, "onResponse: code = " + response.getCode() + ", msg = " + response.getMessage());
                }
            }
        });
    }

    private UpgradeFlow createUpgradeFlow(CommonDeviceCapacity capacity) {
        return new UpgradeFlow(capacity);
    }

    /**
     * Handles a confirm-button press according to upgradeState; presses in STATE_CHECKING or
     * STATE_UPGRADING are only logged.
     */
    private void advanceUpgradeState() {
        AppLog.debug(TAG, "state:" + upgradeState);
        switch (upgradeState) {
            case STATE_IDLE:
            case STATE_RECHECK: {
                // Until device capacity has loaded there is no flow to check with, so the press is
                // ignored.
                if (upgradeFlow == null) {
                    break;
                }
                UmengEventReporter.reportIpcSettingUpgradeCheckClick(this);
                upgradeState = STATE_CHECKING;
                resetProgressViews();
                updateConfirmButton();
                upgradeFlow.requestVersionInfo();
                break;
            }

            case STATE_CONFIRM: {
                // An offline camera gets a toast and the state stays STATE_CONFIRM, so the user
                // can press again later.
                if (!cameraInfo.isOnline()) {
                    ToastHelper2.showToast(getString(R.string.device_offline));
                    return;
                }
                upgradeState = STATE_UPGRADING;
                resetProgressViews();
                updateConfirmButton();
                upgradeFlow.prepareUpgrade();
                break;
            }
            default: {
                AppLog.debug(TAG, "not response state:" + upgradeState);
                break;
            }
        }
    }

    /**
     * Hides every progress-related view except upgradeStatusView, which callers show or hide
     * themselves.
     */
    private void hideProgressViews() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        donutProgress.setVisibility(View.GONE);
        upgradeStateHint.setVisibility(View.GONE);
        upgradeAnimView.setVisibility(View.GONE);
    }

    /**
     * Loads the device capacity on an IO thread and, on success, starts UpgradeFlow with the
     * camera's cloud state cast to CommonDeviceCapacity; on failure only a toast appears and
     * upgradeFlow stays null. The subscription joins disposables so onDestroy cancels it.
     */
    private void checkDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (SettingUpgradeNoBurnActivity.this.isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            startUpgradeFlow((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Resets the donut to 0% and hides the status and progress views before a new check or
     * upgrade.
     */
    private void resetProgressViews() {
        donutProgress.setProgress(0);
        donutProgress.setText("0%");
        upgradeStatusView.setVisibility(View.GONE);
        hideProgressViews();
    }

    /**
     * Returns true only when the camera's cached device status holds an OTA status code of 1; a
     * missing status object or code counts as false. The cast assumes the status is
     * DeviceProperties.
     */
    private boolean isOtaStatusSuccess() {
        BasePropertyValue property = cameraInfo.getDeviceStatus();

        if (property == null) {
            AppLog.error(TAG, "isOtaStatusSuccess property: null;");
            return false;
        }

        DeviceProperties deviceProperties = (DeviceProperties) property;

        IntProperty otaStatusCode = deviceProperties.getOtaStatusCode();
        AppLog.debug(TAG, "isOtaStatusSuccess otaStatusCode:" + otaStatusCode);
        if (otaStatusCode == null) {
            return false;
        }

        int status = otaStatusCode.getValue();
        if (status == 1) {
            return true;
        }
        return false;
    }

    /**
     * Requests the device properties with the loading view shown and hides it again on success or
     * failure; the returned property is not read here.
     */
    private void loadOtaStatus() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onSucceeded(@NonNull BasePropertyValue property) {
                if (SettingUpgradeNoBurnActivity.this.isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                if (SettingUpgradeNoBurnActivity.this.isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Creates the flow, starts the version chain through onFinish2, and alongside it loads device
     * properties.
     */
    private void startUpgradeFlow(CommonDeviceCapacity capacity) {
        upgradeFlow = createUpgradeFlow(capacity);
        upgradeFlow.onFinish2();

        loadOtaStatus();
    }

    /**
     * Called on each timer tick; makes the animation view visible.
     */
    private void updateProgress(int progress) {
        upgradeAnimView.setVisibility(View.VISIBLE);
    }

    /**
     * Ticks once per second on the main thread; ticks 0 to 99 call updateProgress, and the tick
     * with value 100, about 101 s after start, disposes the subscription. Each subscription is
     * added to disposables so onDestroy also stops it.
     */
    private void startProgressTimer() {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (aLong <= 99) {
                            updateProgress((int) (donutProgress.getProgress() + 1));
                        } else {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                        disposables.remove(disposable);
                    }
                });

    }
}
