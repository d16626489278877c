/*
 * Declares the device operations of the mesh layer as void methods that deliver their outcome
 * through a ResultCallback, either onSuccess with a typed model from app.mesh.model or onFailure
 * with a string code and message. Many calls take an access token and an endpoint string, and the
 * result types are the plain models defined alongside. The @NonNull marks are androidx annotations
 * read by lint and the IDE, not checks made at run time, so an implementation still receives
 * whatever a caller passes. The interface fixes no order among the calls.
 */
package app;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;

import app.mesh.model.DeviceResponse;
import app.mesh.model.GroupDetail;
import app.mesh.model.ModelConfig;
import app.mesh.model.ModelQuery;
import app.mesh.model.NodeDetail;
import app.mesh.model.NodeResult;
import app.mesh.model.ProvisionInfo;
import app.mesh.model.ResponseWrapper;
import app.mesh.model.TokenInfo;
import app.mesh.model.VersionInfo;

import java.util.List;

public interface DeviceApi {
    void getDeviceStatus(@NonNull String productKey, String userId,
                         ResultCallback<GroupDetail> cb);

    /**
     * The only method here without a callback, so a caller gets no success or failure signal
     * through this interface.
     */
    void setUserProfile(String userId, ResponseWrapper params);

    void queryDevices(String endpoint, ModelQuery query,
                      ResultCallback<List<NodeResult>> callback);

    void listDevicesByGroup(@NonNull String accessToken, @NonNull String i3id,
                            @NonNull String endpoint, @NonNull String groupAddr,
                            ResultCallback<List<NodeResult>> cb);

    void getDeviceInfo(@NonNull String accessToken, @NonNull String endpoint,
                       @NonNull String userId, @NonNull String macAddress,
                       ResultCallback<ModelConfig> cb);

    /**
     * The whole list of ProvisionInfo entries goes in one call, and a single String result comes
     * back for the batch rather than one per entry.
     */
    void batchUpdateDevices(@NonNull String accessToken, @NonNull String endpoint,
                            @NonNull List<ProvisionInfo> configs,
                            ResultCallback<String> callback);

    void getDeviceList(String accessToken, String endPoint,
                       String userId, ResultCallback<List<NodeResult>> callback);

    void getDeviceVersion(@NonNull String accessToken, @NonNull String userId,
                          @NonNull String lang, ResultCallback<VersionInfo> cb);

    /**
     * Takes six String arguments in a row, so the compiler cannot catch two of them swapped; keep
     * the argument order exactly as declared.
     */
    void resetDevice(@NonNull String accessToken, @NonNull String productKey, @NonNull String i3id,
                     @NonNull String macAddress, @NonNull String endpoint,
                     @NonNull String userId, ResultCallback<DeviceResponse> callback);

    void listNodes(@NonNull String endpoint, ResultCallback<List<NodeDetail>> callback);

    /**
     * The result is a boxed Boolean, so auto-unboxing a null passed to onSuccess would throw
     * NullPointerException; accessToken is its only unannotated string.
     */
    void checkDeviceOnline(String accessToken, @NonNull String productKey,
                           @NonNull String groupAddr, @NonNull String userId,
                           @NonNull String macAddress, @NonNull String modelId,
                           @NonNull String endpoint, ResultCallback<Boolean> cb);

    /**
     * The result is typed Object, so the receiver must check its runtime type before casting.
     */
    void sendRawCommand(String hexData, JSONArray model,
                        ResultCallback<Object> callback);

    void fetchFirmwareUrl(@NonNull String deviceId, @NonNull String productKey,
                          @NonNull String macAddress, @NonNull String userId,
                          ResultCallback<String> cb);

    void provisionDevice(@NonNull String accessToken, @NonNull String endpoint,
                         @NonNull String deviceName, @NonNull String macAddress,
                         @NonNull String appKey, ResultCallback<DeviceResponse> callback);

    void updateDeviceSettings(@NonNull String accessToken, @NonNull String i3id,
                              @NonNull String appKey, @NonNull String deviceName,
                              @NonNull String macAddress, @NonNull String nodeId,
                              ResultCallback<TokenInfo> cb);
}
