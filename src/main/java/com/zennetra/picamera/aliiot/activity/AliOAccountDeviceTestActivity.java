/*
 * Developer screen that lists the accounts bound to one device. launch puts the DeviceEntity in
 * TimedObjectCache and passes only its cache id in the intent. onCreate takes the device back and
 * sends one /uc/listBindingByDev request through the IoT API client. It then prints the reply's
 * code and data, or the error, in a text view.
 */
package com.zennetra.picamera.aliiot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.utils.TimedObjectCache;

/**
 * Developer screen: the accounts bound to one device (/uc/listBindingByDev), opened from the
 * panel test screen.
 */
public class AliOAccountDeviceTestActivity extends Activity {

    /**
     * Intent key for the cache id, not for the device itself.
     */
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";

    private TextView resultView;

    public static void launch(Context context, DeviceEntity deviceInfo) {
        // The device object stays in process memory, and only the returned id string travels in
        // the intent.
        String id = TimedObjectCache.getInstance().put(deviceInfo);
        Intent intent = new Intent(context, AliOAccountDeviceTestActivity.class);
        intent.putExtra(EXTRA_DEVICE_INFO, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_oaccount_device_test);
        resultView = findViewById(R.id.view_account_bindings);
        // A null entry for the id ends the screen before any request is sent.
        DeviceEntity deviceInfo = (DeviceEntity) TimedObjectCache.getInstance().pop(getIntent().getStringExtra(EXTRA_DEVICE_INFO));
        if (deviceInfo == null) {
            finish();
            return;
        }
        // Asks for the first page of at most 100 bindings, using the device's iotId and iotAuth
        // authentication; later pages are never fetched.
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByDev")
                .setAuthType("iotAuth")
                .setApiVersion("1.0.2")
                .addParam("iotId", deviceInfo.getIotIdValue())
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // Results are posted to the UI thread before the view is touched, and a failure
                // shows the exception text.
                runOnUiThread(() -> resultView.setText(String.valueOf(e)));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // The code and the raw data are shown as they arrive, without parsing.
                runOnUiThread(() -> resultView.setText(response.getCode() + " " + response.getData()));
            }
        });
    }
}
