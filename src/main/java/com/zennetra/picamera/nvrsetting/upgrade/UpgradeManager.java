/*
 * Drives the firmware upgrade of one sub device as a state machine, with one instance per device
 * id held in a static cache of soft references. Every transition goes through updateStatus, which
 * tells the listener that the device changed and then runs the action tied to the new status.
 * CHECKING reads the device properties and asks the OTA service for a package. UPGRADE_REQUESTED
 * sends the upgrade-channel command and then polls the device version, and REBOOTING falls back to
 * NEW_VERSION_FOUND after three seconds. The version the device reports and the package offered by
 * the service are shared fields: the check writes them, and hasNewVersion and the polling read
 * them. Property reads and network calls run on the io scheduler, and their results are handled on
 * the Android main thread.
 */
package com.zennetra.picamera.nvrsetting.upgrade;

import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.UpgradeData;
import com.zennetra.picamera.skyhttp.model.UpgradePackage;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.query.DeviceInfo2;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.SignUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

/**
 * 升级管理类，用于管理某台OTA设备的升级相关
 */
public final class UpgradeManager {
    /**
     * Keyed by the device's Ali device id. The soft references let the garbage collector drop idle
     * managers, and getInstance then builds a new one whose status starts over at STATUS_IDLE.
     */
    private static ArrayMap<String, SoftReference<UpgradeManager>> instanceCache = new ArrayMap<>();
    public static final int STATUS_IDLE = 0;                    //空闲中（已升级到最新版或未操作）
    public static final int STATUS_CHECKING = 1;                //检测更新
    public static final int STATUS_NEW_VERSION_FOUND = 2;       //发现新版本
    public static final int STATUS_UPGRADE_REQUESTED = 4;       //请求升级
    public static final int STATUS_REBOOTING = 5;               //重启中
    public static final int STATUS_SUCCESS = 6;                 //升级成功

    /**
     * Falls through to the default branch of dispatchStatusAction, which only logs a warning.
     */
    private static final int STATUS_FAILED = 3;                 //升级失败

    /**
     * Starts at 0, which is STATUS_IDLE. It changes only through updateStatus, so every change
     * also runs the matching action.
     */
    private int status;
    private boolean checking;

    private CameraInfo camera;
    /**
     * The version info the device reported during the last successful property read in
     * checkNewVersion. It stays null until that read finds a non-empty version.
     */
    private DeviceInfo2 deviceVersion;
    /**
     * The package returned by the last OTA check with code 0. Its pkgversion is compared with the
     * parsed device version to decide whether a new version exists.
     */
    private UpgradePackage versionInfo;

    private UpgradeListener listener;
    /**
     * Created once per manager and used for synchronous property reads in checkNewVersion and
     * pollUpgradeResult.
     */
    private BaseIotDevice deviceClient;
    /**
     * Holds the subscription of the current polling stream so that onNext can stop it once the
     * versions match.
     */
    private Disposable disposable;
    private static final String TAG = UpgradeManager.class.getSimpleName();

    public UpgradeManager(CameraInfo cameraInfo) {
        camera = cameraInfo;
        // The client may be null. Each user of deviceClient checks for that and then skips the
        // property read.
        deviceClient = DeviceFactory.createDevice(camera);
    }

    private void updateStatus(int status) {
        // Setting the same status twice is ignored, so its action, such as a check or an upgrade
        // request, does not run again. The listener is notified before the action runs, and the
        // action may call updateStatus again before this call returns.
        AppLog.error(TAG, "doNextStatus: status:" + status + ", cameraInfo:" + camera.getDeviceName());
        if (this.status ==  status) {
            AppLog.error(TAG, "doNextStatus: ignore.");
            return;
        }
        this.status = status;
        this.notifyStatusChanged(this.status);
        this.dispatchStatusAction(this.status);
    }

    /**
     * 请求升级渠道
     */
    private void requestUpgradeChannel() {
        // Reached only from dispatchStatusAction on STATUS_UPGRADE_REQUESTED. If the device
        // version or the package is unknown, or they already match, the status drops back to
        // STATUS_IDLE and no command is sent.
        if (!hasNewVersion()) {
            AppLog.error(TAG, "no new version:" + camera.getDeviceName());
            updateStatus(STATUS_IDLE);
            return;
        }
        JsonObject object = CommandBuilder.build("SK_SETTING_SET_UPGRADE_CHANNEL");
        // An empty sn is sent when no device version has been read yet.
        String deviceSN = deviceVersion != null ? deviceVersion.getSn() : "";
        object.addProperty("sn", deviceSN);
        object.addProperty("upgrade_version", versionInfo.getPkgversion());
        // This builds a fresh client for the command instead of using the field. If none is
        // created, no command is sent and the status stays at STATUS_UPGRADE_REQUESTED.
        BaseIotDevice deviceClient = DeviceFactory.createDevice(camera);
        if (deviceClient != null) {
            deviceClient.invokeSkCommand(object.toString(), new ObjectPanelCallback<BaseResponse>() {
                @Override
                public Class<BaseResponse> getType() {
                    return BaseResponse.class;
                }

                @Override
                public boolean runOnUiThread() {
                    // Delivers the result on the UI thread, so the status changes below happen
                    // there.
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<BaseResponse> response) {
                    AppLog.error(TAG, "response:" + response);
                    // Success only means the device accepted the command. The real result comes
                    // from polling the reported version. On a failure the user can request the
                    // upgrade again from STATUS_NEW_VERSION_FOUND.
                    if (response.isSuccess()) {
                        pollUpgradeResult();
                    } else {
                        updateStatus(STATUS_NEW_VERSION_FOUND);
                    }
                }
            });
        }
    }

    /**
     * 获取设备升级管理器
     * @param cameraInfo 设备信息
     * @return 返回升级管理器
     */
    public static UpgradeManager getInstance(CameraInfo cameraInfo) {
        // Creates a manager when no entry exists for the id or when its soft reference has been
        // cleared. Otherwise it returns the cached manager, so every caller shares its status and
        // listener.
        if (instanceCache.get(cameraInfo.getAliDeviceId()) == null
                || instanceCache.get(cameraInfo.getAliDeviceId()).get() == null) {
            AppLog.error(TAG, "create new SoftReference:" + cameraInfo.getAliDeviceId() + ", dn:" + cameraInfo.getDeviceName());
            instanceCache.put(cameraInfo.getAliDeviceId(), new SoftReference<>(new UpgradeManager(cameraInfo)));
        }
        return instanceCache.get(cameraInfo.getAliDeviceId()).get();
    }

    /**
     * 是否有 dm 正在升级中
     * @return 返回是否有正在升级中的设备
     */
    public static boolean hasUpgradingDevice() {
        // Counts both STATUS_NEW_VERSION_FOUND and STATUS_REBOOTING as upgrading.
        // STATUS_UPGRADE_REQUESTED and STATUS_CHECKING do not count. Cleared references are
        // skipped.
        for (SoftReference<UpgradeManager> softReference : instanceCache.values()) {
            if (softReference == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            UpgradeManager upgradeManager = softReference.get();
            if (upgradeManager == null) {
                AppLog.warn(TAG, "hasUpgradingDevice: has soft reference,but object is null.");
                continue;
            }
            if (upgradeManager.status == STATUS_NEW_VERSION_FOUND ||
                    upgradeManager.status == STATUS_REBOOTING) {
                return true;
            }
        }
        return false;
    }

    private void notifyStatusChanged(int status) {
        // The listener receives only the camera, not the new status, and reads the status through
        // getStatus.
        if (listener != null) {
            listener.onDeviceChanged(camera);
        }
    }

    /**
     * <pre>
     *     eg.升级包版本为：SK_IOT2018_C1P27S_V01_B01_20200507_150108
     *     在升级后获取版本为：
     *                  A.设备类型：IOT2018_C1P24                       使用融合版本   获取到的              移除
     *                  B.版本号  ：V01_B01_20200507_150108             升级成功版本                      移除
     *     故此处进行版本号的提取
     * </pre>
     * @param version 软件版本
     * @return 格式化后的版本
     */
    private String parseVersion(String version) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            // Keeps the text between the first and second underscore, starting one character after
            // the first underscore. For example, "A_BC_D" gives index 1 and index2 4, so the
            // result is substring(3, 4), which is "C". With only one underscore, the result runs
            // from that underscore to the end.
            int index = version.indexOf("_");
            int index2 = version.indexOf("_", index + 1);
            if (index >= 0 && index2 >= 0) {
                version = version.substring(index + 2, index2);
            } else if (index2 < 0) {
                version = version.substring(index);
            }

        } catch (Exception exception) {
            // With no underscore, index and index2 are both -1 and substring(-1) throws. The
            // exception is caught here, so the input comes back unchanged.
            exception.printStackTrace();
        }
        return version;
    }

    /**
     * 轮询查询升级结果
     */
    private void pollUpgradeResult() {
        // Emits 60 ticks, the first after 5 seconds and then one every 5 seconds, so polling lasts
        // about 5 minutes. The flatMap reads the properties on the io scheduler.
        Observable.intervalRange(0, 60, 5*1000, 5*1000, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Long integer) throws Exception {
                        boolean result = false;
                        if (deviceClient != null) {
                            BasePropertyValue propertyValue = deviceClient.getPropertiesSync();
                            AppLog.error(TAG, "propertyValue:" + propertyValue);
                            if (propertyValue != null) {
                                // The read refreshes the camera's cached status even when the
                                // version does not match yet.
                                camera.setDeviceStatus(propertyValue);
                                if (propertyValue instanceof IPCPropertyValue) {
                                    DeviceInfo2 deviceInfo = (DeviceInfo2) ((IPCPropertyValue) propertyValue)
                                            .getDeviceInfo().getValue();
                                    if (deviceInfo != null) {
                                        AppLog.error(TAG, "getVersion:" + parseVersion(deviceInfo.getVersion())
                                        + ", getPkgVersion:" + versionInfo.getPkgversion());
                                        // Success means the parsed reported version equals the
                                        // package version that was requested.
                                        result = TextUtils.equals(parseVersion(deviceInfo.getVersion()), versionInfo.getPkgversion());
                                    }
                                }
                            }
                        }
                        return Observable.just(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    // Disposing stops the remaining ticks, so onComplete does not run and the
                    // status does not move to STATUS_REBOOTING.
                    disposable.dispose();
                    updateStatus(STATUS_SUCCESS);
                }
            }

            // An exception while polling ends the stream and returns to NEW_VERSION_FOUND so the
            // user can ask again.
            @Override
            public void onError(Throwable e) {
                AppLog.error(TAG, "pollUpgradeResult error:" + e);
                updateStatus(STATUS_NEW_VERSION_FOUND);
            }

            @Override
            public void onComplete() {
                // Reached only when all 60 polls pass without a match. The device is then treated
                // as rebooting.
                updateStatus(STATUS_REBOOTING);
            }
        });
    }

    /**
     * 开始升级设备
     */
    public void startUpgrade() {
        // Calling this again while a request is pending is ignored.
        if (status == STATUS_UPGRADE_REQUESTED) {
            AppLog.error(TAG, "startUpgrade：" + status + ", dn：" + camera.getDeviceName());
            return;
        }
        if (!hasNewVersion()) {
            AppLog.error(TAG, "no new version:" + camera.getDeviceName());
            updateStatus(STATUS_IDLE);
            return;
        }
        // Entering this status sends the upgrade-channel command through dispatchStatusAction.
        updateStatus(STATUS_UPGRADE_REQUESTED);
    }

    /**
     * 设置升级监听器
     * @param listener 监听器
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public void onClick() {
        int nextStatus;
        // A click starts a check from STATUS_IDLE and requests the upgrade from
        // STATUS_NEW_VERSION_FOUND. In every other status it only logs.
        switch (status){
            case STATUS_IDLE:
                nextStatus = STATUS_CHECKING;
                break;
            case STATUS_NEW_VERSION_FOUND:
                nextStatus = STATUS_UPGRADE_REQUESTED;
                break;
            default:
                AppLog.warn(TAG, "doClick: invalid mStatus:" + status);
                return;
        }
        this.updateStatus(nextStatus);
    }

    /**
     * dispatch status action
     * @param status 状态
     */
    public void dispatchStatusAction(int status) {
        // Called by updateStatus after each real change. Each case either starts the work for that
        // status or reports the outcome to the listener.
        switch (status) {
            case STATUS_IDLE:
                break;
            case STATUS_CHECKING:
                checking = true;
                checkNewVersion();
                break;
            case STATUS_NEW_VERSION_FOUND:
                checking = false;
                if (listener != null) {
                    listener.onNewVersionChecked(true, UpgradeManager.this);
                }
                break;
            case STATUS_UPGRADE_REQUESTED:
                requestUpgradeChannel();
                break;
            case STATUS_REBOOTING:
                checking = false;
                if (listener != null) {
                    listener.onUpgradeFinished();
                }
                // After 3 seconds the status returns to STATUS_NEW_VERSION_FOUND, so the upgrade
                // can be requested again. The timer is not stored and cannot be cancelled.
                Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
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
                        updateStatus(STATUS_NEW_VERSION_FOUND);
                    }
                });
                break;
            case STATUS_SUCCESS:
                // STATUS_SUCCESS is final here: no further transition is scheduled, and the next
                // click is ignored because onClick handles only STATUS_IDLE and
                // STATUS_NEW_VERSION_FOUND.
                checking = false;
                if (listener != null) {
                    listener.onUpgradeFinished();
                }
                break;
            case STATUS_FAILED:
            default:
                AppLog.warn(TAG, String.format("doStatusAction: invalid mStatus:%d, please check!", status));
                break;
        }
    }

    /**
     * 获取当前状态
     * @return 返回当前状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取版本文本描述
     * @return 返回版本描述
     */
    public String getNewVersionText() {
        // The text is built from the version the device reported, parsed with parseVersion, not
        // from the offered package. It falls back to the no_new_version string resource until a
        // version has been read.
        if (deviceVersion == null
                || TextUtils.isEmpty(deviceVersion.getVersion())) {
            return App.getInstance().getString(R.string.no_new_version);
        }
        return parseVersion(deviceVersion.getVersion());
    }

    /**
     * 是否有新版本
     * @return 返回是否有新版本
     */
    public boolean hasNewVersion() {

        // Returns false until both a check has read the device version and the OTA service has
        // returned a package.
        if (deviceVersion == null) {
            return false;
        }

        if (versionInfo == null) {
            return false;
        }
        return !TextUtils.equals(parseVersion(deviceVersion.getVersion()), versionInfo.getPkgversion());
    }

    /**
     * 检查设备当前版本，更新信息
     */
    public void checkNewVersion() {
        // Returns without a request while an upgrade request is in progress.
        if (status == STATUS_UPGRADE_REQUESTED) {
            // The other two guards skip devices that are not sub devices and devices whose stream
            // info says they do not exist. In all three cases the status is left unchanged.
            AppLog.error(TAG, "startChecking：" + status);
            return;
        }
        if (!camera.isSubDevice()) {
            AppLog.error(TAG, "camera isn't sub device:" + camera.getDeviceName());
            return;
        }
        if (camera.getStreamInfo() != null
                && !camera.getStreamInfo().isDeviceExist()) {
            AppLog.error(TAG, "device not exist:" + camera.getDeviceName());
            return;
        }
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                if (deviceClient != null) {
                    // A failed or null read leaves the camera's previous status in place, and the
                    // request below is built from that.
                    BasePropertyValue propertyValue = deviceClient.getPropertiesSync();
                    AppLog.error(TAG, "propertyValue:" + propertyValue);
                    if (propertyValue != null) {
                        camera.setDeviceStatus(propertyValue);
                    }
                }
                String param = "";
                BasePropertyValue deviceStatus = camera.getDeviceStatus();
                if (deviceStatus instanceof IPCPropertyValue) {
                    DeviceInfo2 deviceInfo = (DeviceInfo2) ((IPCPropertyValue) deviceStatus)
                            .getDeviceInfo().getValue();
                    if (deviceInfo != null
                    && !TextUtils.isEmpty(deviceInfo.getVersion())) {
                        JsonObject object = new JsonObject();
                        object.addProperty("customerid", "30001");
                        object.addProperty("deviceDevType", deviceInfo.getInsideModel());
                        object.addProperty("deviceVerServer", deviceInfo.getVersion());
                        param = object.toString();
                        // deviceVersion is set here, on the io thread, before the OTA request is
                        // made.
                        deviceVersion = deviceInfo;
                    }
                }
                if (!TextUtils.isEmpty(param)) {
                    emitter.onSuccess(param);
                } else {
                    // Without a usable version the chain fails, and the error consumer returns the
                    // status to STATUS_IDLE.
                    emitter.onError(new Throwable("param is null"));
                }
            }
        }).flatMap(new Function<String, SingleSource<UpgradeResponse>>() {
            @Override
            public SingleSource<UpgradeResponse> apply(String paramString) throws Exception {
                AppLog.error(TAG, "paramString:" + paramString);
                // The JSON is Base64 encoded, and the signature is computed over the encoded text.
                // Both are passed to the OTA API.
                String param = Base64.encodeToString(paramString.getBytes(), Base64.DEFAULT);
                String token = SignUtils.sign(param,"YOUR_OTA_SIGN_KEY");
                return RetrofitClients.getOtaApi().checkUpgradeNvrSubset(token,param);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpgradeResponse>() {
                    @Override
                    public void accept(UpgradeResponse otaResponse) throws Exception {
                        AppLog.error(TAG, "otaResponse:" + otaResponse);
                        //先判断是否有新版本
                        if (otaResponse.getCode() == 0) {
                            UpgradeData data = otaResponse.getData();
                            if (data == null || data.getUpgradeInfo() == null) {
                                // 异常，表示没有新的升级包，忽略当前的检查信息
                                AppLog.warn(TAG, "onNext: new ota version info get failure.");
                                // Returning here leaves the status at STATUS_CHECKING.
                                return;
                            }
                            UpgradePackage thisInfo = data.getUpgradeInfo();
                            // The listener is told about a new version only when the package
                            // version differs from the one already known. The
                            // STATUS_NEW_VERSION_FOUND action may then notify it again.
                            if (versionInfo == null
                                    || !TextUtils.equals(versionInfo.getPkgversion(), thisInfo.getPkgversion())) {
                                if (listener != null) {
                                    listener.onNewVersionChecked(true, UpgradeManager.this);
                                }
                            }
                            versionInfo = thisInfo;
                            UpgradeManager.this.updateStatus(STATUS_NEW_VERSION_FOUND);
                        } else if (otaResponse.getCode() == 1) {
                            //没有新版本，发出状态改变通知
                            if (listener != null) {
                                listener.onNewVersionChecked(false, UpgradeManager.this);
                            }
                            // Response codes other than 0 and 1 change nothing, and the status
                            // stays at STATUS_CHECKING.
                            UpgradeManager.this.updateStatus(STATUS_IDLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(TAG, "throwable:" + throwable);
                         // A network or signing error and a missing device version all end the
                         // check in STATUS_IDLE.
                         updateStatus(STATUS_IDLE);
                    }
                });
    }


    /**
     * Called on the main thread by the status changes above. onDeviceChanged fires on every real
     * status change, and onUpgradeFinished fires on both STATUS_SUCCESS and STATUS_REBOOTING.
     */
    public interface UpgradeListener {
        /**
         * 检查到有新版本返回监听
         * @param hasNewVersion 是否有新版本
         * @param upgradeManager 设备管理类
         */
        void onNewVersionChecked(boolean hasNewVersion, UpgradeManager upgradeManager);

        /**
         * 恢复初始状态
         */
        void onReset();

        /**
         * 升级成功后重启监听
         */
        void onUpgradeFinished();

        /**
         * 当设备信息发生变化
         * @param cameraInfo 设备信息
         */
        void onDeviceChanged(CameraInfo cameraInfo);
    }


}
