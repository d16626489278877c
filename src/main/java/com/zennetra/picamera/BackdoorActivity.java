/*
 * A debug screen for the IoT account service. It reads an iotId from an input and, on button
 * press, lists the accounts bound to that device or unbinds it from the account. On open it also
 * asks for the identity tied to the current IoT token. The SDK delivers replies off the UI thread,
 * so every view update is posted through runOnUiThread. Each reply shows getData() as text, or the
 * raw bytes when data is null.
 */
package com.zennetra.picamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.sky.clientcommon.AppLog;

public class BackdoorActivity extends BaseActivity {
    private static final String TAG = "BackdoorActivity";

    /**
     * No new-task flag is set, so the caller should pass an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BackdoorActivity.class);
        context.startActivity(intent);
    }

    private EditText iotIdInput;
    private TextView resultView;
    private TextView identifyIdView;

    /**
     * Looks up views from activity_backdoor, so it relies on the layout having been set before it
     * runs.
     */
    @Override
    protected void initViews2() {
        iotIdInput = findViewById(R.id.view_iot_id);
        resultView = findViewById(R.id.view_text);
        identifyIdView = findViewById(R.id.view_identify_id);
        findViewById(R.id.btn_find_owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查询设备的绑定关系
                IoTRequest authRequest = new IoTRequestBuilder()
                        .setPath("/uc/listBindingByDev")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotId",iotIdInput.getText().toString())
                        .addParam("pageNo", 1)
                        .addParam("pageSize", 100)
                        .build();

                // Only the first page, up to 100 bindings, is requested. A failure shows the
                // error in the view.
                new IoTAPIClientFactory().getClient().send(authRequest, new IoTCallback() {
                    @Override
                    public void onFailure (IoTRequest request, Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // String.valueOf shows the exception class and message, and "null"
                                // if e is null.
                                resultView.setText(String.valueOf(e));
                            }
                        });
                    }

                    @Override
                    public void onResponse (IoTRequest request, IoTResponse response){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the SDK gives no parsed data, the raw body is decoded with
                                // the platform default charset.
                                if (response.getData() != null) {
                                    AppLog.debug(TAG, "onResponse: " + response.getData().getClass());
                                    resultView.setText(response.getData().toString());
                                } else {
                                    resultView.setText(new String(response.getRawData()));
                                }
                            }
                        });
                    }
                });

            }
        });

        // A single click sends the unbind request for whatever iotId is typed. There is no
        // confirmation step, and the reply text is the only sign of the result.
        findViewById(R.id.btn_relieve_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IoTRequest authRequest = new IoTRequestBuilder()
                        .setPath("/uc/unbindAccountAndDev")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotId",iotIdInput.getText().toString())
                        .build();

                new IoTAPIClientFactory().getClient().send(authRequest, new IoTCallback() {
                    @Override
                    public void onFailure (IoTRequest request, Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultView.setText(String.valueOf(e));
                            }
                        });
                    }

                    @Override
                    public void onResponse (IoTRequest request, IoTResponse response){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.getData() != null) {
                                    AppLog.debug(TAG, "onResponse: " + response.getData().getClass());
                                    resultView.setText(response.getData().toString());
                                } else {
                                    resultView.setText(new String(response.getRawData()));
                                }
                            }
                        });
                    }
                });
            }
        });

        // Built once when the views are set up, with the IoT token as it stands at that moment; a
        // later token change is not picked up.
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/user/account/session/authidentity")
                .setAuthType("iotAuth")
                .setApiVersion("1.0.2")
                .addParam("iotToken", IoTCredentialManageImpl.getInstance(App.getInstance()).getIoTToken())
                .build();

        // Failures are ignored here, so identifyIdView keeps its layout text if this request
        // fails.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure (IoTRequest request, Exception e){

            }

            @Override
            public void onResponse (IoTRequest request, IoTResponse response){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getData() != null) {
                            AppLog.debug(TAG, "onResponse: " + response.getData().getClass());
                            identifyIdView.setText(response.getData().toString());
                        } else {
                            identifyIdView.setText(new String(response.getRawData()));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout that initViews2's lookups depend on.
        setContentView(R.layout.activity_backdoor);
    }
}
