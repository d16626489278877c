// Stand-in for the IoT platform SDK's login: a session on the platform stand-in
// (standin.iot.IotCloud). An auth code issued by the app's own cloud opens a session for the
// account it names; an empty code, or the SDK's own login page (not available here), signs no one in.
package com.aliyun.iot.aep.sdk.login;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import standin.iot.IotCloud;

public class LoginBusiness {
    public static boolean isLogin() {
        return IotCloud.get().getIdentity() != null;
    }

    public static void login(final ILoginCallback callback) {
        IotCloud.get().post(() -> callback.onLoginFailed(10003, "no login page in this build; sign in with an auth code"));
    }

    public static void authCodeLogin(final String authCode, final ILoginCallback callback) {
        IotCloud.get().post(() -> {
            if (authCode == null || authCode.trim().isEmpty()) {
                callback.onLoginFailed(10002, "auth code is empty");
                return;
            }
            IotCloud.get().setIdentity(UUID.nameUUIDFromBytes(authCode.trim().getBytes(StandardCharsets.UTF_8)).toString());
            callback.onLoginSuccess();
        });
    }

    public static void logout(final ILogoutCallback callback) {
        IotCloud.get().post(() -> {
            IotCloud.get().setIdentity(null);
            callback.onLogoutSuccess();
        });
    }
}
