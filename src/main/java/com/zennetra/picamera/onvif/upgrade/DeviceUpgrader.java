/*
 * Drives a per-device firmware upgrade as a state machine. A check asks the update service whether
 * a new version exists. The package is then taken from the local cache or downloaded, pushed to
 * the camera, and the camera is polled until it reports the new firmware. Every transition goes
 * through doNextStatus, which stores the status, notifies the listener and runs that status's
 * action; network and file work runs on the io scheduler, and results return to the main thread
 * before the next transition. Instances are kept per device UUID in a static map of soft
 * references, which static queries scan to tell whether any device is mid-upgrade.
 */
package com.zennetra.picamera.onvif.upgrade;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * 多设备升级
 * 以设备UUID为键，用软引用保存每台设备对应的升级对象。
 */

public final class DeviceUpgrader {

    private static final String TAG = "DeviceUpgrader";

    public static final int STATUS_IDLE = 0; // 0: 初始状态，点击升级，切换到1

    public static final int STATUS_CHECKING_VERSION = 1; // 1：检查版本，成功后切到2 ，有任何失败到0

    public static final int STATUS_NEW_VERSION_FOUND = 2; // 2: 版本发现，点击后切换到3

    public static final int STATUS_DOWNLOADING = 3; // 3: 下载中，成功切换到4，失败切换到5

    public static final int STATUS_SENDING_PACKAGE = 4; // 4: 发送包，成功切换到6，失败切换到5

    public static final int STATUS_FAILED = 5; // 5: 失败，3秒后切换到2

    public static final int STATUS_SUCCESS = 6; // 6: 成功

    /**
     * Alias of STATUS_DOWNLOADING (same value 3), so both names select the same switch case and
     * take part in the same range checks.
     */
    private static final int STATUS_GETTING_PACKAGE = 3;

    /**
     * Alias of STATUS_FAILED (value 5), so the range 3..5 used by the static queries spans
     * fetching, sending and the failed wait.
     */
    private static final int STATUS_ERROR = 5;

    /**
     * Receives status, device and result callbacks; it may be null, so every call is guarded, and
     * some calls arrive on the io thread during sendPackage.
     */
    private UpgradeListener listener;

    private OnvifDevice device;

    /**
     * Set by bindListener or by a click from idle; it decides whether check results are shown as
     * toasts, and in bindListener it lets a found version go straight to fetching.
     */
    private boolean autoDownload;

    /**
     * True while a check, fetch or send runs; bindListener without auto-download starts no new
     * check while it is set.
     */
    private boolean upgrading;

    /**
     * When set at the moment a check finds a new version, the check goes straight to fetching
     * instead of stopping at STATUS_NEW_VERSION_FOUND; isAnyDeviceBusy counts it as busy, and
     * every finished check clears it.
     */
    private boolean pendingDownload;

    /**
     * Update-service response from the last check that found a new version; fetchPackage and
     * sendPackage read the package md5, URL and version from it, so they must run only after such
     * a check.
     */
    private UpgradeResponse upgradeInfo;

    /**
     * Current state, starting at STATUS_IDLE (0) and changed only through doNextStatus.
     */
    private int status;

    /**
     * Private, so instances come only from getInstance, one per device UUID.
     */
    private DeviceUpgrader(OnvifDevice device) {
        this.device = device;
    }

    /**
     * Asks OtaUpgradeHelper for the device's update info; the callback arrives on the main thread
     * and chooses the next status.
     */
    private void checkNewVersion() {
        OtaUpgradeHelper.queryOttCurrentInfo(device, new UpgradeChecker.UpgradeCheckCallback() {
            @Override
            public void onResult(boolean hasNew, FirmwareInfo info, UpgradeResponse responseBody, UpgradeInfo responseInfo) {
                AppLog.error("DeviceAdapter", "onSuccess: hasNew:" + hasNew);
                if (hasNew) {
                    // Kept for the later fetch and send steps.
                    upgradeInfo = responseBody;
                    if (pendingDownload) {
                        pendingDownload = false;
                        doNextStatus(STATUS_GETTING_PACKAGE);
                    } else {
                        doNextStatus(STATUS_NEW_VERSION_FOUND);
                    }
                } else {
                    // No new version: the busy flags are cleared and the state returns to idle, so
                    // a later bind or click can start a fresh check.
                    pendingDownload = false;
                    upgrading = false;
                    doNextStatus(STATUS_IDLE);
                    if (autoDownload) {
                        ToastHelper2.showToast(App.getInstance().getString(R.string.version_already_newest));
                    }
                }
            }

            @Override
            public void onError() {
                // Any check failure, including missing device information, also ends at idle.
                pendingDownload = false;
                upgrading = false;
                doNextStatus(STATUS_IDLE);
                if (autoDownload) {
                    ToastHelper2.showToast(App.getInstance().getString(R.string.upgrade_check_failure));
                }

            }

            @Override
            public void onDeviceId(String message) {
            }
        });

    }

    /**
     * Gets the package on an io thread and moves to sending when a cached file matching the md5
     * exists or the download succeeds; otherwise it moves to failed.
     */
    private void fetchPackage() {
        AppLog.error(TAG, "startGetPackage");
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String md5 = upgradeInfo.getData().getUpgradeInfo().getPkgmd5();
                String otaPackageUrl = upgradeInfo.getData().getUpgradeInfo().getPkgurl();

                if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(otaPackageUrl)) {
                    Boolean getResult;
                    // A cached file with a matching md5 is reused, so a retry after a failed send
                    // skips the download.
                    if (OtaUpgradeHelper.isPackageValid(md5)) {
                        AppLog.error(TAG, "startGetPackage: has local package.");
                        getResult = true;
                    } else {
                        getResult = OtaUpgradeHelper.downloadPackage(otaPackageUrl, md5);
                    }
                    emitter.onSuccess(getResult);
                } else {
                    // A missing md5 or URL counts as a failed fetch rather than an error.
                    emitter.onSuccess(false);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean getResult) {
                        if (getResult) {
                            doNextStatus(STATUS_SENDING_PACKAGE);
                        } else {
                            doNextStatus(STATUS_FAILED);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Thrown exceptions, such as a response without data, also lead to
                        // STATUS_FAILED and its 3-second return to STATUS_NEW_VERSION_FOUND.
                        doNextStatus(STATUS_FAILED);
                    }
                });
    }

    /**
     * Pushes the package to the camera, then waits for it to report the target firmware version;
     * the whole body runs on one io thread and can block for about five minutes.
     */
    private void sendPackage() {
        AppLog.error(TAG, "startSendPackage");
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // The device address is parsed as a URL and only its host is used as the TCP
                // target; a malformed address gives an empty host.
                String ip = DeviceUpgrader.this.getHost(device.getAddress());
                // The second argument is the package md5, which PackageSender maps to the cached
                // file path.
                PackageSender sender = new PackageSender(ip, upgradeInfo.getData().getUpgradeInfo().getPkgmd5());
                sender.sendFile();
                // Runs on the io thread, before observeOn applies, so the listener is called off
                // the main thread here.
                if (listener != null) {
                    listener.onDeviceUpdated(device);
                }
                // Success depends only on the reported version matching the package version; an
                // exception from sendFile goes to onError instead.
                boolean sendResult = waitForFirmwareVersion(upgradeInfo.getData().getUpgradeInfo().getPkgversion());
                emitter.onSuccess(sendResult);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean sendResult) {
                        if (sendResult) {
                            doNextStatus(STATUS_SUCCESS);
                        } else {
                            doNextStatus(STATUS_FAILED);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        doNextStatus(STATUS_FAILED);
                    }
                });
    }

    /**
     * Polls the device every 5 seconds against a 300-second budget: i starts at 300 and drops by 5
     * per poll, so there are at most 60 polls. Each successful reply replaces the device's stored
     * information.
     */
    private boolean waitForFirmwareVersion(String expectedVersion) {
        int i = 5 * 60;
        while (i > 0) {
            try {
                Thread.sleep(5 * 1000);
                DeviceInformation information = (DeviceInformation) OnvifUtils.getDeviceInformation(device);
                AppLog.debug(this.TAG, device.getAddress() + ", information:" + information + ", " + i);
                if (information != null && information.isSuccess()) {
                    device.setInformation(information);
                    // Exact string match: an expected "2.1.0" is met only by a reported "2.1.0",
                    // and anything else keeps polling.
                    if (TextUtils.equals(information.getFirmwareVersion(), expectedVersion)) {
                        if (listener != null) {
                            listener.onFirmwareVerified(false, device);
                        }
                        return true;
                    }
                }
                i-=5;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        // Timeout or interrupt: the listener is called with true and the method returns false, so
        // the send step fails.
        if (listener != null) {
            listener.onFirmwareVerified(true, device);
        }
        return false;
    }

    /**
     * Single entry point for transitions; a request for the current status is dropped, so a
     * repeated callback cannot run an action twice.
     */
    private void doNextStatus(int nextStatus) {
        AppLog.error(TAG, "doNextStatus: status:" + nextStatus + ", onvifDevice:" + device);
        if (status == nextStatus) {
            AppLog.error(TAG, "doNextStatus: ignore.");
            return;
        }
        // The status is set before the listener is notified, so getStatus already returns the new
        // value inside onStatusChanged.
        status = nextStatus;
        notifyStatusChanged(status);
        doStatusAction(status);
    }

    /**
     * Runs the side effect of a newly entered status; fetch and send return at once and call back
     * into doNextStatus when their async work finishes.
     */
    private void doStatusAction(int status) {
        switch (status) {
            case STATUS_IDLE:
                break;
            case STATUS_CHECKING_VERSION:
                upgrading = true;
                this.checkNewVersion();
                break;
            // Waits here for a click or an auto-download bind; upgrading is cleared so
            // bindListener is not blocked.
            case STATUS_NEW_VERSION_FOUND:
                upgrading = false;
                if (listener != null) {
                    listener.onUpgradeReady(this);
                }
                break;
            case STATUS_GETTING_PACKAGE:
                upgrading = true;
                if (listener != null) {
                    listener.onPackageFetching();
                }
                this.fetchPackage();
                break;
            // upgrading is left true from the fetch step.
            case STATUS_SENDING_PACKAGE:
                this.sendPackage();
                break;
            case STATUS_SUCCESS:
                upgrading = false;
                if (listener != null) {
                    listener.onUpgradeFinished();
                }
                break;
            case STATUS_FAILED:
                upgrading = false;
                if (listener != null) {
                    listener.onUpgradeFinished();
                }
                // After 3 seconds the state returns to STATUS_NEW_VERSION_FOUND, so the same
                // upgradeInfo can be retried without a new check.
                Observable.timer(3, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        doNextStatus(STATUS_NEW_VERSION_FOUND);
                    }
                });
                break;
            default:
                AppLog.warn(TAG, String.format("doStatusAction: invalid mStatus:%d, please check!" + status));
        }
    }

    /**
     * Returns only the host part of a URL string, dropping scheme, port and path; an unparsable
     * string yields an empty string.
     */
    private String getHost(String otaPackageUrl) {
        String host = "";
        try {
            URL ottUrl = new URL(otaPackageUrl);
            host = ottUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * Soft references let idle upgraders be collected under memory pressure, so every lookup
     * treats a cleared reference like a missing entry.
     */
    private static ArrayMap<String, SoftReference<DeviceUpgrader>> instances = new ArrayMap<>();

    /**
     * Returns the upgrader for the device's UUID, creating one when the entry is missing or its
     * reference was cleared; a recreated upgrader restarts at STATUS_IDLE.
     */
    public static DeviceUpgrader getInstance(OnvifDevice device) {
        if (instances.get(device.getUuid()) == null || instances.get(device.getUuid()).get() == null) {
            AppLog.error(DeviceUpgrader.TAG, device.getAddress() + "create new SoftReference:" + device.getUuid());
            instances.put(device.getUuid(), new SoftReference<>(new DeviceUpgrader(device)));
        }
        return instances.get(device.getUuid()).get();
    }

    /**
     * Returns true if any live upgrader waits at STATUS_NEW_VERSION_FOUND or is in STATUS_ERROR
     * (the failed state); null and cleared references are skipped.
     */
    public static boolean hasUpgradingDevice() {

        Collection<SoftReference<DeviceUpgrader>> values = instances.values();
        Iterator<SoftReference<DeviceUpgrader>> iterator = values.iterator();
        while (iterator.hasNext()) {
            SoftReference<DeviceUpgrader> next = iterator.next();
            if (next == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            DeviceUpgrader upgrader = next.get();
            if (upgrader == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: has soft reference,but object is null.");
                continue;
            }
            if (upgrader.status == STATUS_NEW_VERSION_FOUND || upgrader.status == STATUS_ERROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any live upgrader has a pending download or a status from 3 to 5: fetching,
     * sending, or the failed wait before retry.
     */
    public static boolean isAnyDeviceBusy() {
        Collection<SoftReference<DeviceUpgrader>> values = instances.values();
        Iterator<SoftReference<DeviceUpgrader>> iterator = values.iterator();
        while (iterator.hasNext()) {
            SoftReference<DeviceUpgrader> next = iterator.next();
            if (next == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            DeviceUpgrader upgrader = next.get();
            if (upgrader == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: has soft reference,but object is null.");
                continue;
            }
            if (upgrader.pendingDownload) {
                return true;
            }
            if (upgrader.status >= STATUS_GETTING_PACKAGE && upgrader.status <= STATUS_ERROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an entry exists and its upgrader has not been collected.
     */
    public static boolean hasInstance(OnvifDevice device) {
        return !(instances.get(device.getUuid()) == null || instances.get(device.getUuid()).get() == null);
    }

    private void notifyStatusChanged(int status) {
        if (listener != null) {
            listener.onStatusChanged(device);
        }
    }

    /**
     * Rebuilds the map keeping only upgraders in statuses 3 to 5; idle, found, succeeded and
     * collected entries are dropped, and getInstance recreates them on demand.
     */
    public static void clearIdleInstances() {
        Collection<SoftReference<DeviceUpgrader>> values = instances.values();
        ArrayMap<String, SoftReference<DeviceUpgrader>> currentInstances = new ArrayMap<>();
        Iterator<SoftReference<DeviceUpgrader>> iterator = values.iterator();
        while (iterator.hasNext()) {
            SoftReference<DeviceUpgrader> next = iterator.next();
            if (next == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            DeviceUpgrader upgrader = next.get();
            if (upgrader == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: has soft reference,but object is null.");
                continue;
            }
            if (upgrader.status >= STATUS_GETTING_PACKAGE && upgrader.status <= STATUS_ERROR) {
                currentInstances.put(upgrader.getDevice().getUuid(), next);
            }
        }
        instances.clear();
        // The static field is replaced by the new map rather than edited while its values are
        // being iterated.
        instances = currentInstances;
    }

    public interface UpgradeListener {
        void onUpgraderBound(DeviceUpgrader upgrader);

        void onDeviceUpdated(OnvifDevice device);

        void onStatusChanged(OnvifDevice device);

        void onFirmwareVerified(boolean verified, OnvifDevice device);

        void onPackageFetching();

        void onUpgradeReady(DeviceUpgrader deviceUpgrader);

        void onUpgradeFinished();
    }

    /**
     * Swaps in a refreshed device object; the entry under its UUID is removed and put back, so
     * that UUID keeps the same soft reference.
     */
    public void updateDevice(OnvifDevice device) {
        this.device = device;
        instances.put(device.getUuid(), instances.remove(device.getUuid()));
    }

    /**
     * With autoDownload, an upgrader already at STATUS_NEW_VERSION_FOUND goes straight to
     * fetching; without it, a fresh check starts from idle, success or failed unless an upgrade
     * step is running.
     */
    public void bindListener(boolean autoDownload, DeviceUpgrader.UpgradeListener listener) {
        this.listener = listener;
        this.autoDownload = autoDownload;
        if (autoDownload) {
            AppLog.error(TAG, "bindUpgradeListener: auto download.");
            if (status == STATUS_NEW_VERSION_FOUND) {
                doNextStatus(STATUS_GETTING_PACKAGE);
            }
        } else {
            if (upgrading) {
                AppLog.error(TAG, "bindUpgradeListener: status:" + status);
                return;
            }
            AppLog.error(TAG, "bindUpgradeListener: normal enter.:" + status);
            if (status == STATUS_IDLE || status == STATUS_SUCCESS || status == STATUS_FAILED) {
                doNextStatus(STATUS_CHECKING_VERSION);
            }
        }
    }

    /**
     * From idle a click starts a check, from STATUS_NEW_VERSION_FOUND it starts fetching, and from
     * any other status it resets to idle.
     */
    public void onUpgradeClick() {
        int nextStatus;
        if (status == STATUS_IDLE) {
            autoDownload = true;
            nextStatus = STATUS_CHECKING_VERSION;
        } else if (status == STATUS_NEW_VERSION_FOUND) {
            nextStatus = STATUS_GETTING_PACKAGE;
        } else {
            AppLog.warn(TAG, "doClick: invalid mStatus:" + status);
            nextStatus = STATUS_IDLE;
        }
        doNextStatus(nextStatus);
    }

    public UpgradeListener getListener() {
        return listener;
    }

    public OnvifDevice getDevice() {
        return device;
    }

    public int getStatus() {
        return status;
    }

}
