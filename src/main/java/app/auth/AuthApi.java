/*
 * Declares the authentication endpoints as annotated methods, each returning a Call typed by its
 * model class. On each method, @Parameters lists one name per argument in order, and @Request
 * pairs a request class with a handler class. AuthPluginBusinessProxy calls these methods and
 * relays the results to ValueCallback2 callbacks. The Java parameter names differ from the
 * annotation names, so an argument's position decides which annotation name it lines up with.
 */
package app.auth;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.tg.network.Call;
import com.alibaba.ailabs.tg.network.annotation.Parameters;
import com.alibaba.ailabs.tg.network.annotation.Request;

import app.auth.request.AppAuthRequest;
import app.auth.request.DeviceSecretByTypeRequest;
import app.auth.request.DeviceSecretRequest;
import app.auth.request.DeviceByMacRequest;
import app.auth.request.AuthRandomIdRequest;
import app.auth.request.AuthRandomIdByTypeRequest;
import app.auth.request.ReportProgressRequest;
import app.auth.request.SoftwareAuthRequest;
import app.auth.handler.AppAuthHandler;
import app.auth.handler.SoftwareAuthHandler;
import app.auth.handler.DeviceSecretHandler;
import app.auth.handler.DeviceByMacHandler;
import app.auth.handler.AuthRandomIdHandler;
import app.auth.handler.ReportProgressHandler;
import app.model.ActiveData;
import app.model.DeviceIdData;
import app.model.DeviceVersionInfo;
import app.model.EmptyData;
import app.model.TextData;
import app.model.TokenData;

public interface AuthApi {


    /**
     * The three arguments line up by position with authInfo, uuid and appVersion, so randomId
     * carries the uuid and type carries the app version.
     */
    @Parameters({"authInfo", "uuid", "appVersion"})
    @Request({AppAuthRequest.class, AppAuthHandler.class})
    Call<DeviceVersionInfo> requestAppAuth(@NonNull String authKey,
                                           @NonNull String randomId,
                                           @NonNull String type);


    /**
     * Same shape as requestAppAuth, but the third argument lines up with softwareVersion and the
     * result is ActiveData instead of DeviceVersionInfo.
     */
    @Parameters({"authInfo", "uuid", "softwareVersion"})
    @Request({SoftwareAuthRequest.class, SoftwareAuthHandler.class})
    Call<ActiveData> requestSoftwareAuth(@NonNull String authKey,
                                         @NonNull String randomId,
                                         @NonNull String type);

    /**
     * Shares DeviceSecretHandler with requestDeviceSecret, and both yield TextData. This variant
     * takes a fifth argument, which lines up with deviceType.
     */
    @Parameters({"authInfo", "productId", "deviceId", "digest","deviceType"})
    @Request({DeviceSecretByTypeRequest.class, DeviceSecretHandler.class})
    Call<TextData> requestDeviceSecretByType(@NonNull String authKey, @NonNull String randomId, @NonNull String type, @NonNull String macAddress, @NonNull String defaultMesh);

    //通过macAddress 获取设备id
    @Parameters({"authInfo", "productId", "macAddress"})
    @Request({DeviceByMacRequest.class, DeviceByMacHandler.class})
    Call<DeviceIdData> requestDeviceByMac(@NonNull String authKey, @NonNull String randomId, @NonNull String type);

    /**
     * Shares AuthRandomIdHandler with requestAuthRandomIdByType. Both return TokenData, and the
     * proxy passes on only its token.
     */
    @Parameters({"authInfo", "productId", "deviceId"})
    @Request({AuthRandomIdRequest.class, AuthRandomIdHandler.class})
    Call<TokenData> requestAuthRandomId(@NonNull String authKey,
                                        @NonNull String randomId,
                                        @NonNull String type);



    //report progress
    @Parameters({"authInfo", "deviceId", "appVersion", "progress"})
    @Request({ReportProgressRequest.class, ReportProgressHandler.class})
    Call<EmptyData> reportUpgradeProgress(@NonNull String authKey,
                                          @NonNull String randomId,
                                          @NonNull String type, @NonNull String digest);


    //获取设备secret
    @Parameters({"authInfo", "productId", "deviceId", "digest"})
    @Request({DeviceSecretRequest.class, DeviceSecretHandler.class})
    Call<TextData> requestDeviceSecret(@NonNull String authKey, @NonNull String randomId, @NonNull String type, @NonNull String readMePath);


    /**
     * The fourth argument lines up with deviceType. When called from AuthPluginBusinessProxy it is
     * always the fixed string "iot".
     */
    @Parameters({"authInfo", "productId", "deviceId", "deviceType"})
    @Request({AuthRandomIdByTypeRequest.class, AuthRandomIdHandler.class})
    Call<TokenData> requestAuthRandomIdByType(@NonNull String authKey,
                                        @NonNull String randomId,
                                        @NonNull String type,@NonNull String deviceType);
}
