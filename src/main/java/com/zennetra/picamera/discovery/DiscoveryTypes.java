package com.zennetra.picamera.discovery;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;

import java.util.EnumSet;

/**
 * What local discovery looks for: devices already on this network (found with a bind token)
 * and devices waiting to be enrolled.
 */
public class DiscoveryTypes {

    public static EnumSet<DiscoveryType> defaultDiscoveryTypes() {
        return EnumSet.of(DiscoveryType.LOCAL_ONLINE_DEVICE, DiscoveryType.CLOUD_ENROLLEE_DEVICE);
    }
}
