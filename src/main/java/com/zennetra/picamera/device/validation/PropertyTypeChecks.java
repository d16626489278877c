/*
 * Static instanceof predicates that tell which BasePropertyValue subtype a property value is, for
 * callers that branch on property kind. They keep no state, and each returns false for null
 * because instanceof does.
 */
package com.zennetra.picamera.device.validation;

import com.zennetra.picamera.query.NvrPropertyValue;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.data.capacity.JCOIPCPropertyValue;

public class PropertyTypeChecks {
    public static boolean isIpcPropertyValue(BasePropertyValue propertyValue) {
        return propertyValue instanceof IPCPropertyValue;
    }

    public static boolean isJcoIpcPropertyValue(BasePropertyValue propertyValue) {
        return propertyValue instanceof JCOIPCPropertyValue;
    }

    public static boolean isNvrPropertyValue(BasePropertyValue propertyValue) {
        return propertyValue instanceof NvrPropertyValue;
    }

    /**
     * Matches DeviceProperties and also any subclass of it.
     */
    public static boolean isDeviceProperties(BasePropertyValue propertyValue) {
        return propertyValue instanceof DeviceProperties;
    }
}
