// Stand-in for the IoT platform SDK's API client (com.aliyun.iot.aep.sdk.apiclient): requests go
// to the in-process platform stand-in standin.iot.IotCloud instead of the vendor's servers.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTAPIClient {
    void send(IoTRequest request, IoTCallback callback);
}
