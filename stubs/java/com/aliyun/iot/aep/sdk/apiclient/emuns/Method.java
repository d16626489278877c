// Stand-in for the IoT platform SDK's HTTP method enum.
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Method {
    GET, POST
}
