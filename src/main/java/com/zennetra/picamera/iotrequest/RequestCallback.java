/*
 * Receives the outcome of one RequestSender.send(): a send failure, a parsed response or a
 * timeout. getDataType names the class that the response's data element is parsed into, and
 * runOnUiThread picks the delivery thread.
 */
package com.zennetra.picamera.iotrequest;

/**
 * RequestSender's timeout timer reports through onTimeout.
 */
public interface RequestCallback<REQUEST_INFO, RESPONSE_DATA> {
    void onTimeout(ApiRequest<REQUEST_INFO> request); //超时后回调
    void onFailure(ApiRequest<REQUEST_INFO> request, Exception e);//请求发起失败回调
    void onResponse(ApiRequest<REQUEST_INFO> request, IoTResult<RESPONSE_DATA> result); //请求回调结果

    /**
     * 请求回调是否运行在ui线程,默认运行在子线程
     */
    default boolean runOnUiThread() {
        return false;
    }

    Class<RESPONSE_DATA> getDataType();
}
