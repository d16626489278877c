/*
 * Test screen that talks to one camera through a CameraSettingsClient, which onCreate obtains from
 * DeviceFactory by product key and device name. Each button starts a new thread and calls a
 * blocking client method: one fetches the device properties and logs them as JSON, the other
 * queries recorded items for a time range.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;

/**
 * 阿里物联网测试：IOTPanelDevice接口应用
 */
public class IOTPanelDeviceTestActivity extends BaseActivity {
    private static final String TAG = IOTPanelDeviceTestActivity.class.getSimpleName();

    /**
     * Assigned in onCreate; both click handlers read it from worker threads.
     */
    private CameraSettingsClient deviceService = null;

    @Override
    protected void initViews2() {

    }

    public void getPropertiesOnClick(View view) {
        // getPropertiesSync blocks, so it runs on a fresh thread, and each click creates another
        // one.
        new Thread() {
            @Override
            public void run() {
                // A null result is logged as a failure; the cast throws if the client returns
                // another type.
                DeviceProperties deviceProperties = (DeviceProperties) deviceService.getPropertiesSync();
                if (deviceProperties != null) {
                    // serializeNulls keeps unset properties in the log as null. The exclusion
                    // drops only fields declared directly in DeviceProperties that carry
                    // IgnoreJsonORM; such fields in a superclass or a nested class are still
                    // written.
                    Gson gson = new GsonBuilder().serializeNulls().setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                            if (fieldAttributes.getDeclaringClass() == DeviceProperties.class) {
                                IgnoreJsonORM ignoreJsonORM = fieldAttributes.getAnnotation(IgnoreJsonORM.class);
                                if (ignoreJsonORM != null) {
                                    return true;
                                }
                            }

                            return false;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> aClass) {
                            return false;
                        }
                    }).create();

                    AppLog.debug(TAG, "getPropertiesOnClick get properties success. property json --> "
                            + gson.toJson(deviceProperties, DeviceProperties.class));
                } else {
                    AppLog.debug(TAG, "getPropertiesOnClick get properties failed.");
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_panel_device_test);

        deviceService = (CameraSettingsClient) DeviceFactory.getDeviceByKey("YOUR_PRODUCT_KEY", "YOUR_DEVICE_NAME");
    }

    public void queryRecordListOnClick(View view) {
        new Thread() {
            @Override
            public void run() {
                // The range runs from epoch millisecond 0 to now, so every record up to the click
                // falls inside it; the last argument is passed as 2.
                long currentEpoch = System.currentTimeMillis();
                deviceService.queryRecordListAllSync(0L, currentEpoch, 2);
            }
        }.start();
    }
}
