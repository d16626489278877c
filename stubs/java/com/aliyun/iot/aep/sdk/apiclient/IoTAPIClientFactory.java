// Stand-in for the IoT platform SDK's client factory: every client sends to standin.iot.IotCloud.
package com.aliyun.iot.aep.sdk.apiclient;

import standin.iot.IotCloud;

public class IoTAPIClientFactory {
    public IoTAPIClient getClient() {
        return IotCloud.get()::send;
    }
}
