/*
 * Checks whether a camera has a newer firmware or software version and reports the outcome through
 * UpgradeCheckCallback. requestUpgradeSoftwareInfo picks one of three paths by device kind. NVR
 * devices are asked for their header info by a device command, and that info is sent to a signed
 * OTA check. Devices with NVR settings support report a SystemInfo, which is posted to the OTA
 * query API. All others use a cloud request keyed by the camera's iotId. Every path that reaches
 * onResult sets hasUpdate, fills only its own payload argument and leaves the others null.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.DeviceHeaderInfo;
import com.zennetra.picamera.bean.config.DeviceInfo2;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.ota.QueryOtaInfoByUserRequest;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.settings.device.SystemInfo;
import com.zennetra.picamera.ota2.OtaClient;
import com.zennetra.picamera.net.response.BaseResponse;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.UpgradeData;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class UpgradeChecker {
    private static final String TAG = "UpgradeChecker";

    /**
     * Depending on the path, onResult carries a FirmwareInfo (cloud path), an UpgradeResponse (NVR
     * path) or an UpgradeInfo (SystemInfo path). onDeviceId receives a version string taken from
     * the device or from the cloud response.
     */
    public interface UpgradeCheckCallback {
        void onResult(boolean hasUpdate, FirmwareInfo firmwareInfo,
                      UpgradeResponse upgradeResponse, UpgradeInfo upgradeInfo);

        void onDeviceId(String deviceId);

        void onError();
    }

    private static void queryCloudOtaInfo(CameraInfo cameraInfo, UpgradeCheckCallback callback) {
        // The sender delivers replies on the UI thread, because runOnUiThread returns true, and
        // parses the payload as FirmwareInfo, as getDataType specifies.
        RequestSender<QueryOtaInfoByUserRequest, FirmwareInfo> sender = new RequestSender<>();
        QueryOtaInfoByUserRequest request =
                new QueryOtaInfoByUserRequest();
        request.setIotId(cameraInfo.getAliDeviceId());
        sender.setRequestInfo(request)
                .send(new RequestCallback<QueryOtaInfoByUserRequest, FirmwareInfo>() {
                    @Override
                    public void onTimeout(ApiRequest<QueryOtaInfoByUserRequest> apiRequest) {
                        // A timeout, like a transport failure, is reported only as onError.
                        callback.onError();
                    }

                    @Override
                    public void onResponse(ApiRequest<QueryOtaInfoByUserRequest> apiRequest,
                                           IoTResult<FirmwareInfo> result) {
                        // Only code 200 is treated as success. An update exists when the new and
                        // current versions differ, and TextUtils.equals treats two nulls as equal.
                        if (result.getCode() == 200) {
                            FirmwareInfo firmwareInfo = result.getData();
                            String newVersion = firmwareInfo.getVersion();
                            String currentVersion = firmwareInfo.getCurrentVersion();
                            // The new version string goes to onDeviceId before the result is
                            // delivered.
                            callback.onDeviceId(newVersion);
                            callback.onResult(!TextUtils.equals(newVersion, currentVersion), firmwareInfo, null, null);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onFailure(ApiRequest<QueryOtaInfoByUserRequest> apiRequest, Exception e) {
                        callback.onError();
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

    private static void queryJcpOtaInfo(CameraInfo cameraInfo, UpgradeCheckCallback callback) {
        // The factory must return an NvrIotDevice for cameras on this path, or the cast throws a
        // ClassCastException.
        NvrIotDevice iotDevice = (NvrIotDevice) DeviceFactory.createDevice(cameraInfo);
        if (iotDevice == null) {
            AppLog.debug(TAG, "queryJcpOtaInfo: iotDevice is null");
            // With no device, the method returns without invoking any callback method.
            return;
        }
        iotDevice.getOtaInfoConfig(new ObjectPanelCallback<SystemInfo>() {
            @Override
            public Class<?> getType() {
                return SystemInfo.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<SystemInfo> response) {
                if (response.isParseSuccess()) {
                    SystemInfo data = response.getData();
                    if (data != null) {
                        // The device's reported version goes to onDeviceId, and the same
                        // SystemInfo is then posted to the OTA server.
                        callback.onDeviceId(data.getVersion());
                        reportOtaInfo(data, callback);
                    } else {
                        // A parsed but empty payload is only logged, and no callback method is
                        // invoked.
                        AppLog.warn(TAG, "onResponse: JCPOtaInfoConfig data is null");
                    }
                } else {
                    AppLog.debug(TAG, "onResponse: parse failed");
                    callback.onError();
                }
            }
        });
    }

    private static void queryDeviceOtaInfo(CameraInfo cameraInfo, UpgradeCheckCallback callback) {
        // The device is queried with the string form of the command built for
        // SK_SETTING_GET_DEVICE_INFO.
        String shadow = CommandBuilder.build("SK_SETTING_GET_DEVICE_INFO").toString();
        BaseIotDevice iotDevice = DeviceFactory.createDevice(cameraInfo);
        if (iotDevice != null) {
            iotDevice.invokeSkCommand(shadow, new ObjectPanelCallback<DeviceHeaderInfo>() {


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
                    // The command must succeed and its payload must parse into DeviceHeaderInfo
                    // before the version check continues.
                    if (response.isSuccess() && response.isParseSuccess()) {
                        DeviceHeaderInfo headerInfo = response.getData();

                        // The device's software version goes to onDeviceId, and the header info is
                        // then converted to DeviceInfo2 for the server-side version check.
                        callback.onDeviceId(headerInfo.getSoftVer());

                        DeviceInfo2 currentDeviceInfo = new DeviceInfo2();
                        currentDeviceInfo.fillFrom(headerInfo);
                        queryNewOtaVersion(currentDeviceInfo, callback);
                    } else {
                        // On failure the error is reported first, then onDeviceId receives null.
                        callback.onError();
                        callback.onDeviceId(null);
                    }
                }
            });
        }
    }

    private static void reportOtaInfo(SystemInfo info, UpgradeCheckCallback callback) {
        if (info == null) {
            return;
        }

        com.zennetra.picamera.ota2.OtaApi otaApi = OtaClient.getApi();
        Gson gson = new Gson();
        // A Gson round trip turns each SystemInfo field into a string-keyed query parameter:
        // serialize to JSON, then parse that JSON as Map<String, String>.
        String infoJson = gson.toJson(info);
        Map<String, String> params = gson.fromJson(infoJson, new TypeToken<Map<String, String>>() {
        }.getType());
        // The request runs on the IO scheduler, and results are delivered on the main thread.
        otaApi.queryOtaInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UpgradeInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UpgradeInfo> upgradeInfoBaseResponse) {
                        if (upgradeInfoBaseResponse.getCode() == 200) {
                            UpgradeInfo data = upgradeInfoBaseResponse.getData();
                            // For code 200, an update exists exactly when the returned upgrade URL
                            // is non-empty; any other code gives onError.
                            callback.onResult(!TextUtils.isEmpty(data.getUpgradeURL()),
                                    null, null, data);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError();
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }
                });
    }

    /**
     * 设备ota升级
     */
    private static void queryNewOtaVersion(DeviceInfo2 deviceInfo2, UpgradeCheckCallback callback) {

        // A null device info produces onError without any request.
        if (deviceInfo2 == null) {
            AppLog.warn(TAG, "queryNewOtaVersion: current ota info is null.");
            callback.onError();
            return;
        }

        String initStr = new Gson().toJson(deviceInfo2);
        // The JSON is sent Base64-encoded, and Base64.DEFAULT inserts line breaks into long
        // output; getBytes uses the platform default charset.
        initStr = Base64.encodeToString(initStr.getBytes(), Base64.DEFAULT);
        // The signature is computed over the same Base64 string that is sent, so the two must stay
        // in step.
        String sign = SignUtils.sign(initStr, "YOUR_OTA_SIGN_KEY");

        RetrofitClients.getOtaApi().checkUpgrade(sign, initStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpgradeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UpgradeResponse updateCheckResponse) {
                        // Code 0 counts as an update only when upgrade info is present; code 0
                        // without it, and any code other than 0 or 1, give onError.
                        if (updateCheckResponse.getCode() == 0) {
                            UpgradeData data = updateCheckResponse.getData();
                            if (data != null && data.getUpgradeInfo() != null) {
                                callback.onResult(true, null, updateCheckResponse, null);
                            } else {
                                AppLog.warn(TAG, "onNext: new ota version info get failure.");
                                callback.onError();
                            }

                        } else if (updateCheckResponse.getCode() == 1) {//已是新版本
                            callback.onResult(false, null, updateCheckResponse, null);
                        } else {
                            callback.onError();//请求出错
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onError();//请求出错
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void requestUpgradeSoftwareInfo(CameraInfo cameraInfo, UpgradeCheckCallback callback) {
        AppLog.info(TAG, "requestUpgradeSoftwareInfo: ");
        // A null camera returns without invoking any callback method.
        if (cameraInfo == null) {
            return;
        }

        // The NVR check comes first, so a kind that passes both checks takes the device-command
        // path.
        if (CommonUtils.isNvrDevice(cameraInfo.getDeviceKind())) {
            queryDeviceOtaInfo(cameraInfo, callback);
        } else if (CommonUtils.isNvrSettingsSupported(cameraInfo.getDeviceKind())) {
            queryJcpOtaInfo(cameraInfo, callback);
        } else {
            queryCloudOtaInfo(cameraInfo, callback);
        }
    }
}
