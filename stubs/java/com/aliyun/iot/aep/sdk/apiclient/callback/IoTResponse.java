// Stand-in for the IoT platform SDK's response: code, message and the raw JSON reply.
package com.aliyun.iot.aep.sdk.apiclient.callback;

public interface IoTResponse {
    int getCode();

    String getId();

    String getMessage();

    String getLocalizedMsg();

    Object getData();

    byte[] getRawData();
}
