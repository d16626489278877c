// Stand-in for the EMAS push SDK's callback.
package com.aliyun.ams.emas.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
