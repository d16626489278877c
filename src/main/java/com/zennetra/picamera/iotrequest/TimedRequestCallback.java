/*
 * Callback contract for timeout handling alone: the implementer supplies the timeout length and
 * picks the delivery thread, a background thread by default.
 */
package com.zennetra.picamera.iotrequest;

public interface TimedRequestCallback<REQUEST_INFO> {

    /**
     * 代表请求从api层面结束, 只是不知道结果。
     */
    void onTimeout(ApiRequest<REQUEST_INFO> request);

    /**
     * 传输超时时间
     */
    long getTimeout();

    /**
     * 请求回调是否运行在ui线程,默认运行在子线程
     */
    default boolean runOnUiThread() {
        return false;
    }
}
