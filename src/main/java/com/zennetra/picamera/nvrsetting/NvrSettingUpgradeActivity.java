/*
 * Shows an NVR or gateway's current firmware version, asks an OTA service whether a newer one
 * exists, and drives the upgrade. onPrepare resolves the device from the intent, and for NVRs and
 * gateways requestUpgradeInfo reads the device's OTA info. checkNewVersion sends that info to the
 * OTA service, which fills versionInfo. The confirm button's tag picks its action: CONFIRM runs
 * startUpgrade, which gets a download token and hands the URL to the device, and
 * pollUpgradeProgress then animates progress and queries the device until its version matches the
 * offered one or about five minutes pass. Every subscription is added to the shared disposables.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.settings.device.SystemInfo;
import com.zennetra.picamera.ota2.OtaApi;
import com.zennetra.picamera.ota2.OtaClient;
import com.zennetra.picamera.net.response.AuthResult;
import com.zennetra.picamera.net.response.BaseResponse;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.UpgradeStatusView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NvrSettingUpgradeActivity extends BaseActivity implements WeakHandler.MessageListener, View.OnClickListener {
    private static final int MSG_UPGRADE = 1001;
    private final static String TAG = NvrSettingUpgradeActivity.class.getSimpleName();

    private TextView confirmButton;
    private CommonSettingItemView3 viewCurrentVersion;
    private CommonSettingItemWithHintView viewNewVersion;
    private RelativeLayout hintNewestLayout;
    private UpgradeStatusView statusView;
    private DonutProgress progressView;
    private TextView progressText;

    /**
     * Resolved from the extra_iot_id intent extra in onPrepare; each device call builds an
     * NvrIotDevice from it through DeviceFactory.
     */
    private CameraInfo device;
    private WeakHandler upgradeHelper;

    /**
     * Created lazily in checkNewVersion and reused for each later version check.
     */
    private Gson gson;
    /**
     * Last OTA info read from the device in requestUpgradeInfo; its fields become the query sent
     * to the OTA service.
     */
    private SystemInfo upgradeInfo;
    /**
     * Answer of the OTA service from checkNewVersion; startUpgrade takes the download URL from it
     * and the progress poll compares the device's version with its upgrade version, so it must be
     * set before either runs.
     */
    private UpgradeInfo versionInfo;
    /**
     * Set from the extra_upgrade_auto extra; when true, checkNewVersion starts the upgrade as soon
     * as a newer version is found and then clears it, so rechecks never start one on their own.
     */
    private boolean autoUpgrade = false;

    /**
     * Stored as the confirm button's tag; onClick switches on it to either start the offered
     * upgrade or query the device and OTA service again.
     */
    private enum UpgradeButtonAction {
        CONFIRM,
        RECHECK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        upgradeHelper = new WeakHandler(this);

        setContentView(R.layout.activity_nvr_setting_upgrade);

        onPrepare();
    }

    private void initViews() {
        viewCurrentVersion = findViewById(R.id.view_current_version);
        viewNewVersion = findViewById(R.id.view_new_version);
        confirmButton = findViewById(R.id.view_confirm);
        hintNewestLayout = findViewById(R.id.layout_hint_newest);
        statusView = findViewById(R.id.view_upgrade_status);
        progressView = findViewById(R.id.view_circle_progress);
        progressText = findViewById(R.id.view_progress_text);

        // Only the confirm button gets a listener here; what a click does is decided by the tag
        // set later from the version check.
        confirmButton.setOnClickListener(this);
    }

    private void initListeners() {
    }

    /**
     * Only NVRs and gateways are checked for upgrades; any other device shows a mismatch toast and
     * closes the screen.
     */
    private void checkDeviceType() {
        if (device.isNvrOrGateway()) {
            requestUpgradeInfo();
        } else {
            ToastHelper2.showToast(getString(R.string.device_type_not_match));
            finish();
        }
    }

    /**
     * Launches with auto upgrade chosen by the caller; startForResult never passes
     * extra_upgrade_auto, so onPrepare falls back to false there.
     */
    public static void startAuto(final Context launchContext, final CameraInfo device, boolean autoUpgrade) {
        Intent i = new Intent(launchContext, NvrSettingUpgradeActivity.class);
        AppLog.error(TAG, "start: " + device.getAliDeviceId());
        i.putExtra("extra_iot_id", device.getAliDeviceId());
        i.putExtra("extra_upgrade_auto", autoUpgrade);
        launchContext.startActivity(i);
    }

    /**
     * Ticks every 1.5 seconds, tick n arriving about (n+1)*1.5 s after start. Ticks 0 to 99 are
     * shown directly as the progress, so the donut reaches 99 after about 150 s and stays there.
     * Every third tick from 3 on, every 4.5 s, asks the device for its version. Tick 200, about
     * 301.5 s in, ends the poll with a TimeoutException, and all other ticks map to an empty
     * source.
     */
    private void pollUpgradeProgress() {
        // Switching to the main thread before flatMap lets the progress view be updated inside the
        // mapping function.
        Observable.interval(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Long, ObservableSource<SystemInfo>>() {
                    @Override
                    public ObservableSource<SystemInfo> apply(Long aLong) throws Exception {
                        if (aLong <= 99) {
                            progressView.setDonut_progress(aLong.toString());
                        }
                        if (aLong >= 200) {
                            return Observable.error(new TimeoutException(""));
                        } else if (aLong > 0 && aLong % 3 == 0) {
                            return queryUpgradeStatus();
                        } else {
                            return Observable.empty();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SystemInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (disposables != null) {
                    disposables.add(d);
                }
            }

            @Override
            public void onNext(SystemInfo systemInfo) {
                // A match with the version the OTA service offered counts as success; anything
                // else, such as the old version still reported mid-upgrade, only logs and lets
                // polling continue.
                String newVersion = versionInfo.getUpgradeVersion();
                final String version = systemInfo.getVersion();
                if (TextUtils.equals(newVersion, version)) {
                    Log.d(TAG, "onNext: success");
                    progressView.setVisibility(View.GONE);
                    hintNewestLayout.setVisibility(View.VISIBLE);
                    viewNewVersion.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setTag(UpgradeButtonAction.RECHECK);
                    confirmButton.setText(getString(R.string.recheck_upgrade));
                    // Clearing the shared disposables stops the interval, and with it every other
                    // subscription this activity added there.
                    disposables.clear();
                } else {
                    Log.d(TAG, "onNext: failed");
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "onError: ");
                e.printStackTrace();
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setTag(UpgradeButtonAction.RECHECK);
                confirmButton.setText(getString(R.string.recheck_upgrade));
                progressView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setStatusImageView(R.drawable.upgrade_failed);
                statusView.setStatusHintView(getString(R.string.upgrade_failed));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Same launch as startAuto without the auto flag, so the upgrade waits for the user's confirm.
     */
    public static void startForResult(Activity activity, CameraInfo device, int requestCode) {
        Intent i = new Intent(activity, NvrSettingUpgradeActivity.class);
        AppLog.error(TAG, "start: " + device.getAliDeviceId());
        i.putExtra("extra_iot_id", device.getAliDeviceId());
        activity.startActivityForResult(i, requestCode);
    }

    private void prepareUpgradeState() {

    }

    private void clearUpgradeState() {

    }

    /**
     * Asks the OTA service whether the android client may download, then gives the device the
     * offered upgrade URL with the returned token appended as a token query parameter. Needs
     * versionInfo from checkNewVersion; the CONFIRM tag and the auto path are both set only after
     * it is assigned.
     */
    public void startUpgrade() {
        OtaClient.getApi().querySupportDownload("android")
                .observeOn(Schedulers.io())
                .flatMap(new Function<AuthResult, ObservableSource<JcpResult>>() {
                    @Override
                    public ObservableSource<JcpResult> apply(AuthResult authResult) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<JcpResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<JcpResult> emitter) throws Exception {
                                // A null device or an unsupported auth result fails the chain with
                                // IllegalStateException, which the subscriber turns into a failure
                                // toast.
                                final NvrIotDevice nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);
                                if (nvrDevice != null && authResult.isSupported()) {
                                    nvrDevice.setOtaUpgradeUrl(versionInfo.getUpgradeURL() + "&token=" + authResult.getToken(), new ResultBeanBase() {
                                        @Override
                                        public boolean runOnUiThread() {
                                            return false;
                                        }

                            @Override
                            public void onResult(TypedPanelResponse<JcpResult> resp) {
                                // A failed device response completes without an item, so the
                                // subscriber shows neither the progress nor a toast; only
                                // onComplete runs.
                                if (resp.isSuccess()) {
                                    emitter.onNext(resp.getData());
                                }
                                emitter.onComplete();
                            }
                        });
                    } else {
                        emitter.onError(new IllegalStateException("upgrade not supported"));
                    }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JcpResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onNext(JcpResult jcpResult) {
                        // The device accepted the URL: hide the button, reset the donut to 0 and
                        // start polling for the new version.
                        if (jcpResult.isSuccess()) {
                            Log.d(TAG, "onNext: upgrade success");
                            confirmButton.setVisibility(View.GONE);
                            progressView.setDonut_progress("0");
                            progressView.setVisibility(View.VISIBLE);
                            statusView.setVisibility(View.GONE);
                            pollUpgradeProgress();
                        } else {
                            Log.d(TAG, "onNext: upgrade failed");
                            ToastHelper2.showToast(getString(R.string.upgrade_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: failed");
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.upgrade_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Serializes the device's SystemInfo with Gson and reads it back as a flat string map, which
     * is sent as the OTA query parameters.
     */
    public void checkNewVersion(SystemInfo systemInfo) {
        final OtaApi otaApi = OtaClient.getApi();
        if (gson == null) {
            gson = new Gson();
        }
        final String bodyJson = gson.toJson(systemInfo);
        final Map<String, String> map = gson.fromJson(bodyJson, new TypeToken<Map<String, String>>() {
        }.getType());

        otaApi.queryOtaInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<UpgradeInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (disposables != null) {
                    disposables.add(d);
                }
            }

            @Override
            public void onNext(BaseResponse<UpgradeInfo> response) {
                // Only code 200 is acted on; any other code leaves the views and versionInfo as
                // they were.
                if (response.getCode() == 200) {
                    UpgradeInfo upgradeInfo = response.getData();
                    versionInfo = upgradeInfo;
                    // A non-empty upgrade URL means a newer version exists; an empty one means the
                    // device is up to date and the button becomes a recheck.
                    if (!TextUtils.isEmpty(upgradeInfo.getUpgradeURL())) {
                        viewNewVersion.setVisibility(View.VISIBLE);
                        viewNewVersion.setValueText(versionInfo.getUpgradeVersion());
                        viewNewVersion.setHintText(versionInfo.getUpgradeLog());
                        confirmButton.setTag(UpgradeButtonAction.CONFIRM);
                        confirmButton.setText(R.string.confirm_upgrade);
                        hintNewestLayout.setVisibility(View.GONE);
                        if (autoUpgrade) {
                            startUpgrade();
                            // Cleared after the first automatic start, so a later recheck only
                            // offers the upgrade.
                            autoUpgrade = false;
                        }
                    } else {
                        viewNewVersion.setVisibility(View.GONE);
                        confirmButton.setTag(UpgradeButtonAction.RECHECK);
                        confirmButton.setText(R.string.recheck_upgrade);
                        hintNewestLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper2.showToast(getString(R.string.get_new_version_failed));
                confirmButton.setTag(UpgradeButtonAction.RECHECK);
                confirmButton.setText(R.string.recheck_upgrade);
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete: ");
            }
        });
    }

    /**
     * Wraps one read of the device's OTA info as an Observable: a parsed success emits that
     * SystemInfo and returns without completing, any other response completes empty, and with no
     * device nothing is emitted.
     */
    public Observable<SystemInfo> queryUpgradeStatus() {
        return Observable.create(new ObservableOnSubscribe<SystemInfo>() {
            @Override
            public void subscribe(ObservableEmitter<SystemInfo> emitter) throws Exception {
                final NvrIotDevice nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);
                if (nvrDevice != null) {
                    nvrDevice.getOtaInfoConfig(new ObjectPanelCallback<SystemInfo>() {
                        @Override
                        public Class<?> getType() {
                            return SystemInfo.class;
                        }

                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void onResult(TypedPanelResponse<SystemInfo> resp) {
                            if (resp.isSuccess()) {
                                if (resp.isParseSuccess()) {
                                    SystemInfo systemInfo = resp.getData();
                                    emitter.onNext(systemInfo);
                                    return;
                                }
                            }
                            emitter.onComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the device's current OTA info, shows its version and passes it on to checkNewVersion;
     * a failed or unparsed read only shows a toast, and without a device nothing happens.
     */
    public void requestUpgradeInfo() {
        final NvrIotDevice nvrDevice = (NvrIotDevice) DeviceFactory.createDevice(device);
        if (nvrDevice != null) {
            nvrDevice.getOtaInfoConfig(new ObjectPanelCallback<SystemInfo>() {
                @Override
                public Class<?> getType() {
                    return SystemInfo.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<SystemInfo> resp) {
                    if (resp.isSuccess() && resp.isParseSuccess()) {
                        upgradeInfo = resp.getData();
                        viewCurrentVersion.setRightTitle(upgradeInfo.getVersion());
                        checkNewVersion(upgradeInfo);
                        return;
                    }
                    ToastHelper2.showToast(getString(R.string.get_new_version_failed));
                }
            });
        }
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            Intent i = getIntent();
            final String deviceId = i.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + deviceId);
            device = App.getInstance().getAppState().getCameraById(deviceId);

            prepareUpgradeState();
            clearUpgradeState();
            checkDeviceType();

            // Read after checkDeviceType has already sent the device request; the flag is only
            // used once checkNewVersion gets the OTA service's answer.
            autoUpgrade = i.getBooleanExtra("extra_upgrade_auto", false);
        }
    }

    @Override
    protected void initViews2() {
        initViews();
        initListeners();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            // The tag stays null until a version check or poll result sets it, so clicks before
            // then are ignored.
            final UpgradeButtonAction tag = (UpgradeButtonAction) v.getTag();
            Log.d(TAG, "onClick: " + tag);
            if (tag == null) {
                return;
            }
            switch (tag) {
                case CONFIRM:
                    startUpgrade();
                    break;
                case RECHECK:
                    requestUpgradeInfo();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + tag);
            }
        }
    }
}
