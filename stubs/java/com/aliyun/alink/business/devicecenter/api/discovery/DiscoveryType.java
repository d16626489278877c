// Stand-in for the IoT platform SDK's discovery kinds.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE, CLOUD_ENROLLEE_DEVICE
}
