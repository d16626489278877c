/*
 * Sends one account-level request that lists bound devices and logs the reply. The class
 * annotations on ListBindingRequest give the API version, auth type and path, and its fields are
 * marked as query parameters. The reply is parsed into DeviceListResponse, the class named by
 * getDataType. The callbacks only log, so they are not asked to run on the UI thread.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;

public class IOTRequestUtilsTestActivity extends BaseActivity {
    private static final String TAG = IOTRequestUtilsTestActivity.class.getSimpleName();

    @Override
    protected void initViews2() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_request_utils_test);
    }

    public void requestDeviceListOnClick(View view) {
        RequestSender<ListBindingRequest, DeviceListResponse> sender = new RequestSender<ListBindingRequest, DeviceListResponse>();
        // The timeout is passed as -1; if onTimeout fires, it only logs.
        sender.setRequestInfo(new ListBindingRequest())
            .setTimeout(-1L)
            .send(new RequestCallback<ListBindingRequest, DeviceListResponse>() {
                @Override
                public Class<DeviceListResponse> getDataType() {
                    return DeviceListResponse.class;
                }

                @Override
                public void onTimeout(ApiRequest<ListBindingRequest> request) {
                    AppLog.debug(TAG, "onTimeout");
                }

                @Override
                public void onFailure(ApiRequest<ListBindingRequest> request, Exception e) {
                    AppLog.debug(TAG, "onFailed e.getMessage: " + e.getMessage());
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void onResponse(ApiRequest<ListBindingRequest> request, IoTResult<DeviceListResponse> response) {
                    // getData() holds the parsed DeviceListResponse here, which DebugUtils formats
                    // for the log.
                    AppLog.debug(TAG, "onResponse code: " + response.getCode() + ", data: " + DebugUtils.objectToString(response.getData()));
                }
            });
    }

    /**
     * Paging envelope of the reply: the total count, the page number and size, and that page's
     * devices in data, each mapped from the JSON key given in SerializedName.
     */
    static class DeviceListResponse {
        @SerializedName("total")
        int total;

        @SerializedName("pageNo")
        int pageNo;

        @SerializedName("pageSize")
        int pageSize;

        @SerializedName("data")
        DeviceInfo2[] data;

        @Override
        public String toString() {
            return new GsonBuilder().serializeNulls().create().toJson(this, this.getClass());
        }
    }

    static class DeviceInfo2 {
        @SerializedName("iotId")
        String iotId;

        @SerializedName("productName")
        String productName;

        @SerializedName("productKey")
        String productKey;

        @SerializedName("deviceName")
        String deviceName;

        /**
         * Has no SerializedName, so Gson maps it from a JSON key with the field's own name, state.
         */
        int state;


        @Override
        public String toString() {
            // Builds a new Gson on each call. serializeNulls keeps null fields visible, so a
            // device without a productName prints "productName":null.
            return new GsonBuilder().serializeNulls().create().toJson(this, this.getClass());
        }
    }

    /**
     * The query defaults ask for the first page of 20 entries; change these fields to request
     * other pages.
     */
    @ApiVersion("1.0.7")
    @AuthType("iotAuth")
    @Path("/uc/listBindingByAccount")
    static class ListBindingRequest {
        @QueryName(name = "pageNo")
        int pageNo = 1;

        @QueryName(name = "pageSize")
        int pageSize = 20;
    }
}
