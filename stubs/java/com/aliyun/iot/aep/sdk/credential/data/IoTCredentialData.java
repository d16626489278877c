// Stand-in for the IoT platform SDK's credential data (the session's IoT token).
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;
    public String iotToken;
}
