/*
 * Connects the upgrade flow to the update service and to the local package cache.
 * queryOttCurrentInfo looks up the device by serial number, builds a request from that record and
 * the device's reported firmware version, and hands it to requestUpgradeCheck. That method signs
 * the request and reports through the UpgradeCheckCallback on the main thread. Packages are cached
 * under the app's external cache directory in files named by their md5, and isPackageValid and
 * downloadPackage share that path so a download can be found again later.
 */
package com.zennetra.picamera.onvif.upgrade;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.HashUtils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.config.DeviceInfo2;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;
import com.zennetra.picamera.skyhttp.model.ActivationResponse;
import com.zennetra.picamera.skyhttp.model.DeviceActivationInfo;
import com.zennetra.picamera.skyhttp.model.UpgradeData;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.panorama.PanoramaConfigUtils;
import com.zennetra.picamera.utils.SignUtils;
import com.zennetra.picamera.utils.UpgradeChecker;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class OtaUpgradeHelper {

    private final static String TAG = "OtaUpgradeHelper";

    private static final String OTA_DIR = "ota";

    /**
     * True only if the cached file exists, is a regular file, and its computed md5 equals the
     * given one ignoring case.
     */
    public static boolean isPackageValid(String md5) {
        String packagePath = getPackagePath(md5);
        File file = new File(packagePath);
        if (file.exists() && file.isFile()) {
            String localMd5 = HashUtils.md5File(file);
            return TextUtils.equals(localMd5.toLowerCase(), md5.toLowerCase());
        }
        return false;
    }

    /**
     * Blocking download on the caller's thread (fetchPackage calls it on an io thread); a non-2xx
     * response or an IOException gives false, and the body is written to the md5-named cache path.
     */
    public static boolean downloadPackage(String packageUrl, String md5) {
        AppLog.error(TAG, "downloadPackage.");
        try {
            Response<ResponseBody> response = RetrofitClients.createBucketApi().downloadStream(packageUrl).execute();
            if (!response.isSuccessful()) {
                AppLog.warn(TAG, "downloadPackage: ota package download failure.");
                return false;
            }

            return PanoramaConfigUtils.writeResponseBodyToDisk(response.body(), getPackagePath(md5));
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.info(TAG, "downloadPackage: " + e.getMessage());
        }
        return false;
    }

    /**
     * The path is the external cache dir, then "ota", then the md5 as given, so upper-case and
     * lower-case hashes name different files.
     */
    public static String getPackagePath(String md5) {
        return App.getInstance().getExternalCacheDir().getAbsolutePath() + File.separator + "ota" + File.separator + md5;
    }

    /**
     * The device info is serialized to JSON and Base64-encoded with Android's DEFAULT flags; the
     * signature is computed over that exact encoded string, which is sent with it.
     */
    private static void requestUpgradeCheck(@NonNull DeviceInfo2 deviceInfo2, UpgradeChecker.UpgradeCheckCallback callback) {
        final String jsonStr = new Gson().toJson(deviceInfo2);
        String encodeToString = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
        String sign = SignUtils.sign(encodeToString, "OTA_SIGN_KEY_PLACEHOLDER");

        RetrofitClients.getOtaApi().checkUpgrade(sign, encodeToString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpgradeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UpgradeResponse upgradeResponse) {

                        // Code 0 carries upgrade data, code 1 means no upgrade, and any other code
                        // is reported as an error.
                        if (upgradeResponse.getCode() == 0) {
                            UpgradeData upgradeData = upgradeResponse.getData();
                            if (upgradeData == null || upgradeData.getUpgradeInfo() == null) {
                                AppLog.warn(TAG, "onNext: new ota version info get failure.");
                                callback.onError();
                                return;
                            }
                            String target = deviceInfo2.getFirmwareVersion();
                            String current = upgradeData.getUpgradeInfo().getPkgversion();
                            // Any difference counts as new, not only a higher version: a device on
                            // "1.2" offered "1.1" still gets hasNew true.
                            boolean hasNew = !TextUtils.equals(target, current);
                            callback.onResult(hasNew, null, upgradeResponse, null);

                        } else if (upgradeResponse.getCode() == 1) {
                            // The response is passed as null here, so callers read it only when
                            // hasNew is true.
                            callback.onResult(false, null, null, null);
                        } else {
                            callback.onError();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Needs the device's ONVIF information with a serial number; without it the callback gets
     * onError at once and no request is made.
     */
    static void queryOttCurrentInfo(OnvifDevice device, UpgradeChecker.UpgradeCheckCallback callback) {

        if (device.getInformation() == null || TextUtils.isEmpty(device.getInformation().getSerialNumber())) {
            AppLog.error(TAG, "querySkyOttCurrentInfo: miss device information.");
            callback.onError();
            return;
        }
        // First request: fetches the device record for the serial number, whose deviceNo the
        // upgrade check needs.
        RetrofitClients.getOtaApi().getUpgradeByUrl(SkyHttpConstants.resolve("https://ott.example/devicev2/publicInterface/findDeviceInfo"), device.getInformation().getSerialNumber())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ActivationResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ActivationResponse response) {
                        if (response.getCode() == 0) {
                            DeviceActivationInfo info = response.getData();
                            if (info == null) {
                                AppLog.warn(TAG, "onNext: device current info get failure.");
                                callback.onError();
                                return;
                            }

                            // Channel, MAC, user and model are sent empty, and type and platform
                            // are fixed to "1"; only deviceNo, firmware version and serial number
                            // come from the device.
                            DeviceInfo2 deviceInfo2 = new DeviceInfo2();
                            deviceInfo2.setChannel("");
                            deviceInfo2.setMac("");
                            deviceInfo2.setUserId("");
                            deviceInfo2.setModel("");
                            deviceInfo2.setDeviceNo(info.getDeviceNo());
                            deviceInfo2.setFirmwareVersion(device.getInformation().getFirmwareVersion());
                            deviceInfo2.setSerialNumber(device.getInformation().getSerialNumber());
                            deviceInfo2.setUpgradeType("1");
                            deviceInfo2.setPlatform("1");
                            // Chained call: requestUpgradeCheck completes the callback, not this
                            // method.
                            requestUpgradeCheck(deviceInfo2, callback);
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

                    }
                });
    }
}
