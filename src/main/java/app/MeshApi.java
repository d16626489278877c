package app;

import androidx.annotation.NonNull;

import app.model.ActiveData;
import app.model.DeviceIdData;
import app.model.DeviceVersionInfo;
import app.model.EmptyData;

/**
 * Asynchronous calls. Results arrive through the ValueCallback2 passed last, not through return
 * values; a failure carries a string code and a message.
 */
public interface MeshApi {
    void queryGroupName(@NonNull String accessToken, @NonNull String userId,
                        @NonNull String deviceId, ValueCallback2<String> cb);

    void updateDeviceName(@NonNull String accessToken, @NonNull String userId,
                          @NonNull String deviceId, @NonNull String newName,
                          ValueCallback2<String> cb);

    void requestToken(@NonNull String clientId, @NonNull String pwd,
                      @NonNull String endpoint,
                      @NonNull String authToken, ValueCallback2<String> cb);

    void queryDeviceName(@NonNull String accessToken, @NonNull String userId,
                         @NonNull String deviceId, ValueCallback2<String> cb);

    void queryDeviceStatus(@NonNull String accessToken, @NonNull String userId,
                           @NonNull String productKey, ValueCallback2<DeviceVersionInfo> cb);

    void queryDeviceDetail(@NonNull String accessToken, @NonNull String userId,
                           @NonNull String productKey, @NonNull String channel,
                           @NonNull ValueCallback2<EmptyData> cb);

    void queryNodeInfo(@NonNull String accessToken, @NonNull String i3id,
                       @NonNull String productKey, ValueCallback2<DeviceIdData> cb);

    void queryModelList(@NonNull String accessToken, @NonNull String deviceName,
                        @NonNull String i3id, ValueCallback2<ActiveData> cb);
}
