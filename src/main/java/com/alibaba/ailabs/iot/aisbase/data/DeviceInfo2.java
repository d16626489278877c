package com.alibaba.ailabs.iot.aisbase.data;

/**
 * Device info result handed to a ResultListener.
 */
public class DeviceInfo2 {
}
