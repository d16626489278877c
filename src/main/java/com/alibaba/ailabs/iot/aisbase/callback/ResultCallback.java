/*
 * Generic callback delivering a typed success value or a coded error.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

public interface ResultCallback<T>{
    void onSuccess(T t);

    void onFailure(int errorCode, String errorMessage);
}
