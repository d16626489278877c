/*
 * Bridges the MeshApi callback interface to BLE authentication requests sent through the ApiHelper
 * singleton. The two ByType methods each build one request object from deviceId and transactionId,
 * plus the payload for the cipher check, then send it and adapt the ApiCallBack result. An int
 * failure code becomes a String, and a success is forwarded only when the response is a String.
 * The other overrides shown here do no I/O and report failure right away, and no state is shared
 * between calls apart from the log tag.
 */
package app.auth;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;

import app.MeshApi;
import app.ValueCallback2;
import app.ble.request.AuthCipherCheckRequest;
import app.ble.request.BleRandomIdRequest;
import app.model.ActiveData;
import app.model.DeviceIdData;
import app.model.DeviceVersionInfo;
import app.model.EmptyData;
import common.android.core.util.log.Logger;

/**
 * Only requestAuthRandomIdByType and requestDeviceSecretByType do real work here, each by
 * sending one BLE auth request through ApiHelper. Every other MeshApi method fails at once with
 * code "-1".
 */
public class BleAuthServiceImpl implements MeshApi {

    /**
     * Like the five overrides after it, this calls onFailure synchronously, before returning, with
     * code "-1"; none of its other arguments are read.
     */
    @Override
    public void requestDeviceSecret(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String transactionId, @androidx.annotation.NonNull String requestPayload, ValueCallback2<String> valueCallback) {
        valueCallback.onFailure("-1", "method not support");
    }

    @Override
    public void requestAppAuth(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String type, ValueCallback2<DeviceVersionInfo> valueCallback) {
        valueCallback.onFailure("-1", "method not support");
    }

    @Override
    public void reportUpgradeProgress(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String payload, @androidx.annotation.NonNull String version, @androidx.annotation.NonNull ValueCallback2<EmptyData> valueCallback) {
        valueCallback.onFailure("-1", "method not support");
    }

    @Override
    public void requestAuthRandomId(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String transactionId, ValueCallback2<String> valueCallback) {
        valueCallback.onFailure("-1", "method not support");
    }

    @Override
    public void requestDeviceByMac(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String transactionId, ValueCallback2<DeviceIdData> valueCallback) {
        valueCallback.onFailure("-1", "method not support");
    }

    @Override
    public void requestSoftwareAuth(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String transactionId, ValueCallback2<ActiveData> valueCallback) {
        valueCallback.onFailure("-1", "method not support");
    }

    /**
     * Log tag shared by both request paths and their callbacks.
     */
    private static final String TAG = "BleAuthServiceImpl";


    /**
     * Asks for the random id used in device authentication, keyed by deviceId and
     * transactionId. The raw String response is handed to valueCallback unchanged.
     */
    @Override
    public void requestAuthRandomIdByType(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String transactionId, ValueCallback2<String> valueCallback) {

        // Search the logs for the prefix getAuthRandomIdForBLEDevice, not the method name;
        // accessToken is neither logged nor sent.
        Logger.log(TAG, "getAuthRandomIdForBLEDevice: " + deviceId + ", " + transactionId);

        // 请求设备认证用的 random id
        BleRandomIdRequest request = new BleRandomIdRequest(
                deviceId,
                transactionId);

        // Nothing is returned; the outcome reaches valueCallback only from inside the ApiCallBack
        // below.
        ApiHelper.getInstance().send(
                request,
                new ApiCallBack() {
                    @Override
                    public void onFail(int i, String resp) {
                        Logger.log(TAG, "getAuthRandomIdForBLEDevice: onFail code " + i + ", msg " + resp);
                        if (null != valueCallback) {
                            // The int code is turned into text by concatenation, so a code of 500
                            // reaches the caller as "500".
                            valueCallback.onFailure("" + i, resp);
                        }
                    }

                    @Override
                    public void onSuccess(Object resp) {
                        Logger.log(TAG, "getAuthRandomIdForBLEDevice: onSuccess--- ");

                        // With a null callback the response is dropped here before the type check,
                        // so a non-String result is not logged as a failure.
                        if (null != valueCallback) {
                            if (resp instanceof String) {
                                valueCallback.onSuccess((String) resp);
                            } else {
                                // A non-String response goes through this anonymous class's own
                                // onFail, so the caller gets code "-1" and message "resp is not
                                // string", and it is logged like a transport failure.
                                onFail(-1, "resp is not string");
                            }
                        }
                    }
                });
    }

    /**
     * Submits requestPayload for the authCipher check. On success it returns the String response
     * unchanged.
     */
    @Override
    public void requestDeviceSecretByType(@androidx.annotation.NonNull String accessToken, @androidx.annotation.NonNull String deviceId, @androidx.annotation.NonNull String transactionId,
                                 @androidx.annotation.NonNull String requestPayload, ValueCallback2<String> valueCallback) {


        // 提交 authCipher 校验，校验通过后获取密钥
        Logger.log(TAG, "authCipherCheckThenGetKeyForBLEDevice:-- " + deviceId + ", " + transactionId);
        // requestPayload goes into the request as given, next to deviceId and transactionId;
        // accessToken is not used.
        AuthCipherCheckRequest request = new AuthCipherCheckRequest(
                deviceId,
                transactionId,
                requestPayload);

        ApiHelper.getInstance().send(
                request,
                new ApiCallBack() {
                    @Override
                    public void onFail(int i, String resp) {
                        Logger.log(TAG, "authCipherCheckThenGetKeyForBLEDevice onFail code " + i + ", msg " + resp);
                        if (null != valueCallback) {
                            // Same conversion as above: an int code of 401 becomes the String
                            // "401".
                            valueCallback.onFailure("" + i, resp);
                        }
                    }

                    @Override
                    public void onSuccess(Object resp) {
                        Logger.log(TAG, "authCipherCheckThenGetKeyForBLEDevice onSuccess");

                        // Here the type check comes before the null check, unlike
                        // requestAuthRandomIdByType. A non-String response is therefore always
                        // logged through onFail, even with no callback.
                        if (resp instanceof String) {
                            if (null != valueCallback) {
                                valueCallback.onSuccess((String) resp);
                            } else {
                                // A String success with no callback is only logged and never
                                // reported anywhere else.
                                Logger.log(TAG, "authCipherCheckThenGetKeyForBLEDevice callback is null");
                            }
                        } else {
                            onFail(-1, "resp is not string");
                        }
                    }
                });
    }
}
