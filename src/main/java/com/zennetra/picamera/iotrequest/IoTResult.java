package com.zennetra.picamera.iotrequest;

/**
 * Passed to onResponse. getData() is null whenever parsing of the "data" member failed or was
 * skipped.
 */
public interface IoTResult<T> {
    /**
     * response id
     */
    String getId();

    /**
     * json 响应内容
     */
    byte[] getRawData();

    /**
     * response message
     */
    String getMessage();

    /**
     * 错误信息的国际化版本
     */
    String getLocalizedMsg();

    /**
     * response 返回码
     */
    int getCode();

    /**
     * 解析后 的结果
     */
    T getData();
}
