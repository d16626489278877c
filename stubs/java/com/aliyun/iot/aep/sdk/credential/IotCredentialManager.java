// Stand-in for the IoT platform SDK's credential manager: the IoT token of the platform stand-in's
// current session (standin.iot.IotCloud). With no session the token is expired and cannot refresh.
package com.aliyun.iot.aep.sdk.credential;

import android.content.Context;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import standin.iot.IotCloud;

public class IotCredentialManager {

    public interface IoTCredentialListener {
        void onRefreshIoTCredentialSuccess(IoTCredentialData data);

        void onRefreshIoTCredentialFailed(IoTCredentialManageError error);
    }

    public interface IoTCredentialManage {
        boolean isIoTRefreshTokenExpired();

        String getIoTToken();

        void asyncRefreshIoTCredential(IoTCredentialListener listener);
    }

    public static class IoTCredentialManageError {
        public static final int ERROR_NOT_LOGIN = 1;
        public int errorCode;
        public String detail;
    }

    public static class IoTCredentialManageImpl implements IoTCredentialManage {
        private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

        public static IoTCredentialManage getInstance(Context context) {
            return INSTANCE;
        }

        public boolean isIoTRefreshTokenExpired() {
            // Expiry here means only that no one is signed in, since no token lifetime is tracked,
            // unlike the SDK.
            return IotCloud.get().getIdentity() == null;
        }

        public String getIoTToken() {
            String identity = IotCloud.get().getIdentity();
            // The token is built from the session identity rather than issued by a server as the
            // SDK's is.
            return identity == null ? null : "iot-" + identity;
        }

        public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
            IotCloud.get().post(() -> {
                String identity = IotCloud.get().getIdentity();
                if (identity == null) {
                    IoTCredentialManageError e = new IoTCredentialManageError();
                    e.errorCode = IoTCredentialManageError.ERROR_NOT_LOGIN;
                    e.detail = "not logged in";
                    listener.onRefreshIoTCredentialFailed(e);
                } else {
                    IoTCredentialData d = new IoTCredentialData();
                    d.identity = identity;
                    d.iotToken = getIoTToken();
                    listener.onRefreshIoTCredentialSuccess(d);
                }
            });
        }
    }
}
