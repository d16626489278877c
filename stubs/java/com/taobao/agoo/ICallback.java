// Stand-in for the agoo push channel's callback.
package com.taobao.agoo;

public interface ICallback {
    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
