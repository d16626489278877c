/*
 * A clickable row that shows one scanned device's name under a fixed icon and binds that device to
 * the current user when tapped. setData must run before any click, because onClick reads
 * productKey, deviceName and alias from the stored AssetDeviceConfig. onClick sends them as
 * productKey, deviceName and token to the "/awss/enrollee/user/bind" API with iotAuth. Both API
 * callbacks post their UI work to this view. A failure shows a toast. A success asks the hosting
 * AliScanTestActivity to rescan and shows a success toast.
 */
package com.zennetra.picamera.aliiot.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.activity.AliScanTestActivity;
import com.zennetra.picamera.discovery.AssetDeviceConfig;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.Map;

public class AliScanItemView extends ConstraintLayout implements View.OnClickListener {

    private static final String TAG = AliScanItemView.class.getSimpleName();

    private ImageView iconView = null;
    private TextView nickNameView = null;
    private AssetDeviceConfig itemInfo = null;

    public AliScanItemView(Context context) {
        super(context);
        // Inflating with this view as the root attaches the row layout's children here, so the
        // findViewById calls below can find the icon and name views.
        ViewGroup.inflate(context, R.layout.item_ali_scan_view, this);
        setBackgroundColor(Color.parseColor("#abffff"));
        setClickable(true);
        setOnClickListener(this);

        iconView = findViewById(R.id.view_icon);
        nickNameView = findViewById(R.id.view_nick_name);
    }

    @Override
    public void onClick(View v) {
        AppLog.debug(TAG, "onClick");
        Map<String, Object> request = new ArrayMap<>();
        request.put("productKey", itemInfo.getProductKey());
        request.put("deviceName", itemInfo.getDeviceName());
        // The token parameter carries the alias value from the stored config.
        request.put("token", itemInfo.getAlias());
        IoTRequest iotRequest = new IoTRequestBuilder()
                .setPath("/awss/enrollee/user/bind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(request)
                .build();

        new IoTAPIClientFactory().getClient().send(iotRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                AppLog.debug(TAG, "onFailure e: " + e.getMessage());
                // This also runs for non-200 responses, with an exception built from the code and
                // localized message; post moves the toast onto the view's UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper2.showToast(getResources().getString(R.string.bind_failure));
                    }
                });

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                AppLog.debug(TAG, "code: " + ioTResponse.getCode() + ", data: " + DebugUtils.objectToString(ioTResponse.getData()));
                // Only a response with code 200 counts as success here. It triggers a rescan
                // and the success toast.
                if (ioTResponse.getCode() != 200) {
                    onFailure(ioTRequest, new Exception("code: " + ioTResponse.getCode() + ", message: " + ioTResponse.getLocalizedMsg()));
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // This requires the row to be created with an AliScanTestActivity context;
                        // any other context makes this cast throw.
                        AliScanTestActivity myScanActivity = (AliScanTestActivity) getContext();
                        myScanActivity.scanDevices();

                        ToastHelper2.showToast(getResources().getString(R.string.bind_success));
                    }
                });
            }
        });
    }

    public void setData(AssetDeviceConfig deviceInfo) {

        // Every row loads the same fixed remote image; nothing from deviceInfo is used for the
        // icon.
        Glide.with(getContext())
                .load(Uri.parse("http://iotx-paas-admin.oss-cn-shanghai.aliyuncs.com/publish/image/1559631717673.png"))
                .into(iconView);

        nickNameView.setText(deviceInfo.getDeviceName());
        // Until this assignment itemInfo is null, so a click before setData fails when onClick
        // reads it.
        itemInfo = deviceInfo;
    }
}
