/*
 * Single-method callback that receives a DeviceInfo2 result.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

import com.alibaba.ailabs.iot.aisbase.data.DeviceInfo2;

public interface ResultListener {
    void onResult(DeviceInfo2 result);

}
