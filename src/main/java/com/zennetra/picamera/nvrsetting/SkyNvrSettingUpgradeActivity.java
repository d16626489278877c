/*
 * Runs the firmware upgrade screen for an NVR or gateway camera. onCreate calls onPrepare, which
 * finds the camera from the id in the intent and asks UpgradeChecker for two versions: the one the
 * device is running and the newest package. If a newer package is offered and not yet installed,
 * queryOtaStatus reads the device's ota status to choose between offering an upgrade and following
 * one already running. requestUpgrade sends the upgrade command. pollUpgradeProgress then checks
 * the version again every few seconds until the device reports the package version or a time limit
 * ends. The shared upgradeState field decides what the single button does and keeps more than one
 * poll from starting.
 */
package com.zennetra.picamera.nvrsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.query.NvrPropertyValue;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.skyhttp.model.UpgradeData;
import com.zennetra.picamera.skyhttp.model.UpgradePackage;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.UpgradeStatusView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SkyNvrSettingUpgradeActivity extends BaseActivity implements WeakHandler.MessageListener, View.OnClickListener {
    private static final String TAG = SkyNvrSettingUpgradeActivity.class.getSimpleName();
    /**
     * Created in onCreate with this activity as its listener; handleMessage ignores every message.
     */
    private WeakHandler clientSession;
    /**
     * Device wrapper built from the camera in onPrepare; requestUpgrade sends the upgrade command
     * through it.
     */
    private NvrIotDevice nvrDevice;

    /**
     * Newest package from the server, set only when a check reports a new version;
     * isVersionMatched compares against it.
     */
    private UpgradePackage versionInfo;

    private CameraInfo device;
    /**
     * Null until the first version or status result arrives, and onClick ignores presses while it
     * is null.
     */
    private UpgradeState upgradeState;

    private CommonSettingItemView3 currentVersionView;
    private CommonSettingItemWithHintView newVersionView;
    private TextView confirmButton;
    private RelativeLayout newestHintLayout;
    private UpgradeStatusView upgradeStatusView;
    private ImageView upgradeAnimView;
    private TextView upgradeStateHintView;

    /**
     * Version the device says it is running, filled in by onDeviceId; an empty report later never
     * clears a value already known.
     */
    private String newVersion;

    private void initViews() {
        currentVersionView = (CommonSettingItemView3) findViewById(R.id.view_current_version);
        newVersionView = (CommonSettingItemWithHintView)findViewById(R.id.view_new_version);
        confirmButton = (TextView)findViewById(R.id.view_confirm);
        newestHintLayout = (RelativeLayout)findViewById(R.id.layout_hint_newest);
        upgradeStatusView = (UpgradeStatusView)findViewById(R.id.view_upgrade_status);
        upgradeAnimView = (ImageView)findViewById(R.id.view_upgrade_anim);
        upgradeStateHintView = (TextView)findViewById(R.id.view_upgrade_state_hint);

        confirmButton.setOnClickListener(this);
        // Recheck is the starting label, though pressing the button does nothing until
        // upgradeState is first set.
        confirmButton.setText(R.string.recheck_upgrade);
    }

    private void initDevice() {
    }

    private void initData() {
    }

    private void initSettings() {
    }

    /**
     * True once the device's running version equals the package version after formatVersion. For
     * example, a package version of 12345 becomes 1.23.45, so the device must report exactly
     * 1.23.45. False while either side is still unknown.
     */
    private boolean isVersionMatched() {
        if (newVersion != null
                && versionInfo != null) {
            return TextUtils.equals(formatVersion(versionInfo.getPkgversion()), newVersion);
        }
        return false;
    }

    /**
     * Passing startUpgrade as true makes onPrepare send the upgrade command right after it starts
     * the version check.
     */
    public static void launch(Context context, CameraInfo device, boolean startUpgrade) {
        Intent intent = new Intent(context, SkyNvrSettingUpgradeActivity.class);
        AppLog.error(TAG, "start: " + device.getAliDeviceId());
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        intent.putExtra("extra_upgrade_auto", startUpgrade);
        context.startActivity(intent);
    }


    /**
     * Puts no auto-upgrade extra, so onPrepare reads it as false and only checks versions.
     */
    public static void launchForResult(Activity activity, CameraInfo device, int requestCode) {
        Intent intent = new Intent(activity, SkyNvrSettingUpgradeActivity.class);
        AppLog.error(TAG, "start: " + device.getAliDeviceId());
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + iotId);
            device = App.getInstance().getAppState().getCameraById(iotId);
            // The wrapper is cast to NvrIotDevice; the device-type check below runs only after
            // this cast.
            nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);
            initDevice();
            initSettings();
            // The check is only started here; requestUpgrade below does not wait for any of its
            // callbacks.
            checkDeviceType();

            boolean startUpgrade = intent.getBooleanExtra("extra_upgrade_auto", false);
            if (startUpgrade) {
                requestUpgrade();
            }
        }
    }
    private void checkDeviceType() {
        // Only NVRs and gateways are handled; any other camera gets a toast and the activity
        // finishes.
        if (device.isNvrOrGateway()) {
            checkNewVersion(true);
        } else {
            ToastHelper2.showToast(getString(R.string.device_type_not_match));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientSession = new WeakHandler(this);
        setContentView(R.layout.activity_nvr_setting_upgrade);
        onPrepare();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initViews2() {
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            if (upgradeState == null) {
                AppLog.warn(TAG, "onClick: have not get any version info");
                return;
            }
            AppLog.debug(TAG, "onClick: " + upgradeState);
            // Both paths into UPGRADING hide the button first, so only CONFIRM and RECHECK have an
            // action here.
            switch (upgradeState) {
                case CONFIRM:
                    requestUpgrade();
                    break;
                case RECHECK:
                    checkNewVersion(true);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + upgradeState);
            }
        }
    }

    // Inserts a dot after every even-indexed character of versions longer than four characters
    protected String formatVersion(String version) {
        StringBuilder str = new StringBuilder();

        // Null is returned unchanged, and versions of four characters or fewer come back as given,
        // so 1234 stays 1234.
        if (version != null) {
            int strLength = version.length();
            if (strLength > 4) {
                for (int i = 0; i < strLength; i++) {
                    str.append(version.charAt(i));
                    if (i % 2 == 0 && i != strLength - 1) {
                        str.append(".");
                    }
                }
                version = str.toString();
            }
        }

        return version;
    }

    /**
     * toastFail is true for checks the user starts. The poll passes false, so a failed check
     * during an upgrade shows no toast and leaves the button label alone.
     */
    public void checkNewVersion(final boolean toastFail) {
        UpgradeChecker.requestUpgradeSoftwareInfo(device, new UpgradeChecker.UpgradeCheckCallback() {
            @Override
            public void onError() {
                if (toastFail) {
                    upgradeState = UpgradeState.RECHECK;
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setText(R.string.recheck_upgrade);
                }
            }

            @Override
            public void onResult(boolean hasNew, FirmwareInfo firmwareInfo, UpgradeResponse response, UpgradeInfo info) {
                // A new-version result does nothing visible when the package is already the
                // running version. Otherwise it shows the package and asks the device whether an
                // upgrade is under way before offering one.
                if (hasNew) {
                    UpgradeData data = response.getData();
                    // Without package details nothing is shown and upgradeState stays as it was.
                    if (data == null || data.getUpgradeInfo() == null) {
                        AppLog.warn(TAG, "onNext: new ota version info get failure.");
                        return;
                    }
                    versionInfo = data.getUpgradeInfo();
                    if (!isVersionMatched()) {
                        AppLog.error(TAG, "onNext: has a new version");
                        newVersionView.setVisibility(View.VISIBLE);
                        newVersionView.setValueText(formatVersion(versionInfo.getPkgversion()));
                        newVersionView.setHintText(versionInfo.getPkgdesc());
                        newestHintLayout.setVisibility(View.GONE);
                        // During a poll this runs again after each check that still finds a
                        // mismatch. The UPGRADING guards in queryOtaStatus keep those repeat calls
                        // from resetting the screen.
                        queryOtaStatus();
                    }
                } else {
                    // With no newer package the device counts as up to date, and the button offers
                    // another check.
                    newVersionView.setVisibility(View.GONE);
                    upgradeState = UpgradeState.RECHECK;
                    confirmButton.setText(R.string.recheck_upgrade);
                    newestHintLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDeviceId(String deviceVersion) {
                // An empty version shows a toast only on checks the user started.
                if (TextUtils.isEmpty(deviceVersion) && toastFail) {
                    ToastHelper2.showToast(getString(R.string.get_new_version_failed));
                }
                if (!TextUtils.isEmpty(deviceVersion)) {
                    newVersion = deviceVersion;
                    currentVersionView.setRightTitle(deviceVersion);
                }
            }
        });
    }


    private void queryOtaStatus() {
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                AppLog.debug(TAG, "getProperty Failed:");
                // A failed read sets recheck only when no state exists yet, so it never overrides
                // CONFIRM or UPGRADING.
                if (upgradeState == null) {
                    upgradeState = UpgradeState.RECHECK;
                }
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                // The activity may already be destroyed when the reply arrives, and then no view
                // is touched.
                if (isDestroyed()){
                    return;
                }

                NvrPropertyValue nvrPropertyValue = ((NvrPropertyValue) propertyValue);

                if (nvrPropertyValue == null) {
                    AppLog.debug(TAG, "propertyValue in null");
                    return;
                }

                IntProperty otaStatus = nvrPropertyValue.getOtaStatus();

                if(otaStatus!=null){
                    AppLog.error(TAG, "otaStatus:" + otaStatus.getValue());
                    // Any status other than 0, 1 or 2, or 0 or 2 while progress is polled, leaves
                    // the screen as it is.
                    if(otaStatus.getValue()==1){ //0，未在升级 1 升级中 2 升级失败
                        // A running upgrade is followed by the same poll that requestUpgrade uses.
                        // The button is hidden first because onClick has no action for UPGRADING.
                        confirmButton.setVisibility(View.GONE);
                        pollUpgradeProgress();
                    }else if(otaStatus.getValue()==0 && upgradeState != UpgradeState.UPGRADING){
                        upgradeState = UpgradeState.CONFIRM;
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(R.string.confirm_upgrade);
                        upgradeAnimView.setVisibility(View.GONE);
                        upgradeStateHintView.setVisibility(View.GONE);
                    }else if(otaStatus.getValue()==2 && upgradeState != UpgradeState.UPGRADING){
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.confirm_upgrade));
                        upgradeState = UpgradeState.CONFIRM;

                        upgradeAnimView.setVisibility(View.GONE);
                        upgradeStateHintView.setVisibility(View.GONE);

                        upgradeStatusView.setVisibility(View.VISIBLE);
                        upgradeStatusView.setStatusImageView(com.zennetra.picamera.R.drawable.upgrade_failed);
                        upgradeStatusView.setStatusHintView(getString(com.zennetra.picamera.R.string.upgrade_failed));
                    }
                }
            }
        });
    }

    /**
     * Sends SK_SETTING_SET_UPGRADE to the device. runOnUiThread returns true because onResult
     * changes views directly.
     */
    public void requestUpgrade() {

        String cmd = CommandBuilder.build("SK_SETTING_SET_UPGRADE").toString();

        nvrDevice.invokeSkCommand(cmd, new ObjectPanelCallback<BaseResponse>() {
            @Override
            public Class<BaseResponse> getType() {
                return BaseResponse.class;
            }

            @Override
            public boolean runOnUiThread() {
                return  true ;
            }

            @Override
            public void onResult(TypedPanelResponse<BaseResponse> data) {
                // A failed call and a response whose own success flag is false both end in
                // setUpgradeState(CONFIRM). That shows the failure status and lets the user try
                // again.
                if (!data.isSuccess()) {
                    AppLog.warn(TAG, "onResponse: fail.");
                    setUpgradeState(UpgradeState.CONFIRM);
                    return;
                }

                BaseResponse upgrade = data.getData();
                if (upgrade != null && upgrade.isSuccess()) {

                    Log.d(TAG, "onNext: upgrade success");
                    confirmButton.setVisibility(View.GONE);
                    upgradeAnimView.setVisibility(View.VISIBLE);
                    Glide.with(SkyNvrSettingUpgradeActivity.this)
                            .asGif().load(R.drawable.upgrade_anim)
                            .into(upgradeAnimView);
                    upgradeStateHintView.setVisibility(View.VISIBLE);

                    upgradeStatusView.setVisibility(View.GONE);

                    // The animation and hint are set here and again inside pollUpgradeProgress;
                    // the poll itself is skipped if one is already running.
                    pollUpgradeProgress();
                } else {
                    AppLog.warn(TAG, "onResponse:" + upgrade);
                    setUpgradeState(UpgradeState.CONFIRM);
                }
            }
        });
    }

    /**
     * Whatever state is passed, the failure image and text are shown; its only callers pass
     * CONFIRM after a failed upgrade request.
     */
    private void setUpgradeState(UpgradeState state) {
        upgradeState = state;
        if (upgradeState == UpgradeState.CONFIRM) {
            confirmButton.setText(getString(R.string.confirm_upgrade));
        } else if (upgradeState == UpgradeState.RECHECK) {
            confirmButton.setText(getString(R.string.recheck_upgrade));
        }
        confirmButton.setVisibility(View.VISIBLE);
        upgradeAnimView.setVisibility(View.GONE);
        upgradeStateHintView.setVisibility(View.GONE);

        upgradeStatusView.setVisibility(View.VISIBLE);
        upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
        upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed));
    }

    private void pollUpgradeProgress() {
        // UPGRADING also acts as a guard, since queryOtaStatus and requestUpgrade can each start a
        // poll.
        if (upgradeState == UpgradeState.UPGRADING) {
            AppLog.debug(TAG, "startUpgradeProgress: has started, ignore.");
            return;
        }
        upgradeState = UpgradeState.UPGRADING;
        upgradeAnimView.setVisibility(View.VISIBLE);
        Glide.with(SkyNvrSettingUpgradeActivity.this)
                .asGif().load(R.drawable.upgrade_anim)
                .into(upgradeAnimView);
        upgradeStateHintView.setVisibility(View.VISIBLE);

        // interval emits 0, 1, 2 and so on, with the first tick after 1.5 s, so tick n arrives at
        // (n + 1) × 1.5 s. Ticks 3, 6, 9 and so on check the version again, once every 4.5 s. Tick
        // 200, at about 301.5 s, ends the poll as timed out.
        Observable.interval(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // Added to the activity's disposables, so clearing that set also stops
                        // this poll.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        AppLog.error(TAG, "startUpgradeProgress:" + aLong);

                        // newVersion is refreshed by the checkNewVersion(false) calls below. A
                        // match therefore means the device now reports the package version and the
                        // upgrade has finished.
                        if (isVersionMatched()) {
                            upgradeAnimView.setVisibility(View.GONE);
                            upgradeStateHintView.setVisibility(View.GONE);
                            newVersionView.setVisibility(View.GONE);
                            newestHintLayout.setVisibility(View.VISIBLE);

                            confirmButton.setVisibility(View.VISIBLE);
                            upgradeState = UpgradeState.RECHECK;
                            confirmButton.setText(getString(R.string.recheck_upgrade));
                            confirmButton.setEnabled(true);
                            // Clearing the whole set stops this interval, and upgradeState has
                            // already left UPGRADING, so a later poll can start.
                            disposables.clear();
                            return;
                        }

                        // Tested before the periodic check, so tick 200 only times out. The state
                        // goes back to CONFIRM so the user can try again.
                        if (aLong >= 200) {
                            AppLog.info(TAG, "startUpgradeProgress time out");

                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setText(getString(R.string.confirm_upgrade));
                            upgradeState = UpgradeState.CONFIRM;

                            upgradeAnimView.setVisibility(View.GONE);
                            upgradeStateHintView.setVisibility(View.GONE);

                            upgradeStatusView.setVisibility(View.VISIBLE);
                            upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                            upgradeStatusView.setStatusHintView(getString(R.string.upgrade_timeout));

                            disposable.dispose();
                        } else if (aLong > 0 && aLong % 3 == 0) {
                            checkNewVersion(false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream, so the subscription is only removed from the
                        // set, and the screen shows the failed state with the confirm button.
                        disposables.remove(disposable);

                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.confirm_upgrade));
                        upgradeState = UpgradeState.CONFIRM;

                        upgradeAnimView.setVisibility(View.GONE);
                        upgradeStateHintView.setVisibility(View.GONE);

                        upgradeStatusView.setVisibility(View.VISIBLE);
                        upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                        upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed));
                    }

                    @Override
                    public void onComplete() {
                        disposables.remove(disposable);
                    }
                });
    }

    /**
     * CONFIRM makes the button send the upgrade command, RECHECK makes it check versions again,
     * and UPGRADING marks a running progress poll.
     */
    private enum UpgradeState {
        CONFIRM,
        RECHECK,
        UPGRADING
    }
}
