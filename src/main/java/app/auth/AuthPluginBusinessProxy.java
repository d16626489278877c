/*
 * Adapts AuthApi to the MeshApi interface. Each method forwards its arguments to the matching
 * AuthApi call, enqueues it, and relays the outcome to a ValueCallback2. In every anonymous
 * Callback, c hands the response, or one field of it, to onSuccess, and b hands the code and
 * description to onFailure. Four calls are bound to this object with bindTo(this), while the other
 * four are enqueued unbound, and i() exposes this owner's NetworkLifecycle.
 */
package app.auth;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.tg.network.Callback;
import com.alibaba.ailabs.tg.network.NetworkLifecycle;
import com.alibaba.ailabs.tg.network.NetworkLifecycleOwner;

import app.MeshApi;
import app.ValueCallback2;
import app.model.ActiveData;
import app.model.DeviceIdData;
import app.model.DeviceVersionInfo;
import app.model.EmptyData;
import app.model.TextData;
import app.model.TokenData;
import common.android.core.util.log.Logger;

public class AuthPluginBusinessProxy implements NetworkLifecycleOwner, MeshApi {
    /**
     * Assigned once in the constructor and used by every request method. It is not final, though
     * nothing here reassigns it.
     */
    private  AuthApi authApi;
    /**
     * Created together with the proxy and returned by i() as this owner's lifecycle object.
     */
    private final NetworkLifecycle networkLifecycle = new NetworkLifecycle();

    public AuthPluginBusinessProxy(){
        // The AuthApi instance is obtained once here, so every request method shares it.
        authApi = ServiceLocator.getService(AuthApi.class);
    }

    @Override
    public void requestDeviceSecret(@NonNull String authInfo, @NonNull String productId,
                                    @NonNull String deviceId, @NonNull String digest, final ValueCallback2<String> callback) {
        // Bound to this owner. Only the text of the TextData response reaches the callback, so
        // callers receive the secret as a plain String.
        authApi.requestDeviceSecret(authInfo,productId,deviceId,digest)
                .bindTo(this)
                .enqueue(new Callback<TextData>() {
                    @Override
                    public void c(int i, TextData response) {
                        // A null callback is allowed. The response is then dropped and getText is
                        // never called.
                        if(callback != null){
                            callback.onSuccess(response.getText());
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });

    }

    @Override
    public void requestAppAuth(@NonNull String authInfo, @NonNull String uuid, @NonNull String appVersion, final ValueCallback2<DeviceVersionInfo> callback) {
        // Unlike requestDeviceSecret, this call is not bound with bindTo(this). The whole
        // DeviceVersionInfo goes to the callback unchanged.
        authApi.requestAppAuth(authInfo,uuid,appVersion)
                .enqueue(new Callback<DeviceVersionInfo>() {
                    @Override
                    public void c(int i, DeviceVersionInfo response) {
                        if(callback != null){
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });

    }

    @Override
    public void reportUpgradeProgress(@NonNull String authInfo, @NonNull String productId, @NonNull String deviceId, @NonNull String version, final ValueCallback2<EmptyData> callback) {
        // Unbound call. The EmptyData object carries nothing to unwrap and is passed to onSuccess
        // as is.
        authApi.reportUpgradeProgress(authInfo,productId,deviceId,version)
                .enqueue(new Callback<EmptyData>() {
                    @Override
                    public void c(int i, EmptyData response) {
                        if(callback != null){
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });

    }

    @Override
    public void requestAuthRandomId(@NonNull String authInfo, @NonNull String productId, @NonNull String deviceId,final ValueCallback2<String> callback) {
        // Bound to this owner. The response is logged, and then only its token string is passed
        // on, so the callback is typed String rather than TokenData.
        authApi.requestAuthRandomId(authInfo,productId,deviceId)
                .bindTo(this)
                .enqueue(new Callback<TokenData>() {
                    @Override
                    public void c(int i, TokenData response) {
                        // Concatenating the TokenData into the message relies on its toString for
                        // what appears in the log.
                        Logger.log("AuthPluginBusinessProxy","getAuthRandomId success: "+response);
                        if(callback != null){
                            callback.onSuccess(response.getToken());
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });
    }

    @Override
    public void requestDeviceByMac(@NonNull String authInfo, @NonNull String productId, @NonNull String macAddress, final ValueCallback2<DeviceIdData> callback) {
        // Unbound call. The DeviceIdData is handed over whole rather than unwrapped.
        authApi.requestDeviceByMac(authInfo,productId,macAddress)
                .enqueue(new Callback<DeviceIdData>() {
                    @Override
                    public void c(int i, DeviceIdData response) {
                        if(callback != null){
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });
    }

    @Override
    public void requestSoftwareAuth(@NonNull String authInfo, @NonNull String uuid, @NonNull String softwareVersion, final ValueCallback2<ActiveData> callback) {
        // Unbound call. The ActiveData is passed through to the callback unchanged.
        authApi.requestSoftwareAuth(authInfo,uuid,softwareVersion)
                .enqueue(new Callback<ActiveData>() {
                    @Override
                    public void c(int i, ActiveData response) {
                        if(callback != null){
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });
    }


    @Override
    public void requestAuthRandomIdByType(@NonNull String authInfo, @NonNull String productId, @NonNull String deviceId, final ValueCallback2<String> callback) {
        // Mirrors requestAuthRandomId, including the same log message, but adds a fourth argument
        // fixed to "iot". That argument fills the position the interface annotation names
        // deviceType.
        authApi.requestAuthRandomIdByType(authInfo,productId,deviceId,"iot")
                .bindTo(this)
                .enqueue(new Callback<TokenData>() {
                    @Override
                    public void c(int i, TokenData response) {
                        Logger.log("AuthPluginBusinessProxy","getAuthRandomId success: "+response);
                        if(callback != null){
                            callback.onSuccess(response.getToken());
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });
    }

    @Override
    public void requestDeviceSecretByType(@NonNull String authInfo, @NonNull String productId, @NonNull String deviceId, @NonNull String deviceType, final ValueCallback2<String> callback) {
        // The caller's deviceType goes in the fourth position and the fixed string "iot" in the
        // fifth. As with requestDeviceSecret, only the text of the TextData reaches the callback.
        authApi.requestDeviceSecretByType(authInfo,productId,deviceId,deviceType,"iot")
                .bindTo(this)
                .enqueue(new Callback<TextData>() {
                    @Override
                    public void c(int i, TextData response) {
                        if(callback != null){
                            callback.onSuccess(response.getText());
                        }
                    }

                    @Override
                    public void b(int i, String code, String desc) {
                        if(callback != null){
                            callback.onFailure(code,desc);
                        }
                    }
                });
    }

    @Override
    public NetworkLifecycle i() {
        return networkLifecycle;
    }


}
