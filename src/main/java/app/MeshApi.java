/*
 * Declares authorization and device-identity requests that report results through ValueCallback2
 * rather than ResultCallback. Each method takes an authInfo string as its first argument, followed
 * by product, device or app identifiers. Results are plain strings or small models from app.model,
 * delivered to onSuccess, or a code and message delivered to onFailure.
 */
package app;

import androidx.annotation.NonNull;

import app.model.ActiveData;
import app.model.DeviceIdData;
import app.model.DeviceVersionInfo;
import app.model.EmptyData;

public interface MeshApi {
    void requestAuthRandomIdByType(@NonNull String authInfo, @NonNull String productId,
                                   @NonNull String deviceId, ValueCallback2<String> cb);

    /**
     * Same arguments as requestDeviceSecret minus the digest, plus a deviceType string.
     */
    void requestDeviceSecretByType(@NonNull String authInfo, @NonNull String productId,
                                   @NonNull String deviceId, @NonNull String deviceType,
                                   ValueCallback2<String> cb);

    void requestDeviceSecret(@NonNull String authInfo, @NonNull String productId,
                             @NonNull String deviceId,
                             @NonNull String digest, ValueCallback2<String> cb);

    void requestAuthRandomId(@NonNull String authInfo, @NonNull String productId,
                             @NonNull String deviceId, ValueCallback2<String> cb);

    void requestAppAuth(@NonNull String authInfo, @NonNull String uuid,
                        @NonNull String appVersion, ValueCallback2<DeviceVersionInfo> cb);

    void reportUpgradeProgress(@NonNull String authInfo, @NonNull String productId,
                               @NonNull String deviceId, @NonNull String version,
                               @NonNull ValueCallback2<EmptyData> cb);

    void requestDeviceByMac(@NonNull String authInfo, @NonNull String productId,
                            @NonNull String macAddress, ValueCallback2<DeviceIdData> cb);

    void requestSoftwareAuth(@NonNull String authInfo, @NonNull String uuid,
                             @NonNull String softwareVersion, ValueCallback2<ActiveData> cb);
}
