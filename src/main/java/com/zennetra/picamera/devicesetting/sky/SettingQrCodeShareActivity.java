/*
 * Asks the cloud for a share key covering one camera and draws it as a QR code image. onCreate
 * sets the layout and calls onPrepare, which resolves the camera from the intent's extra_iot_id
 * and sends the request at once. The answer is handled on the UI thread and fills qrCodeView,
 * which initViews2 finds. A code of 200 turns the qrKey string into a bitmap; any other code, or a
 * failure, shows the same creation-error toast and leaves the image as it was.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.apirequest.GenerateShareQrCodeRequest;
import com.zennetra.picamera.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingQrCodeShareActivity extends BaseActivity {
    private static final String TAG = SettingQrCodeShareActivity.class.getSimpleName();

    private ImageView qrCodeView;
    private CameraInfo device;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_camera_setting_qrcode_share);
        onPrepare();
    }

    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingQrCodeShareActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        if (getIntent()!=null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + deviceId);
            device = App.getInstance().getAppState().getCameraById(deviceId);
            // The request needs device to be resolved, so it is sent only after the lookup, and
            // only when an intent is present.
            requestQrCode();
        }
    }

    @Override
    protected void initViews2() {
        qrCodeView = findViewById(R.id.view_qr_code);
    }

    private void requestQrCode() {
        RequestSender<GenerateShareQrCodeRequest, Map> sender = new RequestSender<>();
        GenerateShareQrCodeRequest params = new GenerateShareQrCodeRequest();
        List<String> iotinIds = new ArrayList<>();
        // The request carries the iotId of the CameraInfo's Ali device object rather than the id
        // read from the extra; the list holds just this one id.
        String aliIotId = device.getAliDevice().getIotId();
        iotinIds.add(aliIotId);
        params.setIotIdList(iotinIds);
        sender.setRequestInfo(params).send(new RequestCallback<GenerateShareQrCodeRequest, Map>() {
            // No timeout is set on this sender, so this never runs. It would show the same
            // creation-error toast as a failure does.
            @Override
            public void onTimeout(ApiRequest<GenerateShareQrCodeRequest> request) {
                AppLog.debug(TAG, "onTimeout: ");
                Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(ApiRequest<GenerateShareQrCodeRequest> request, Exception e) {
                AppLog.debug(TAG, "onFailed: " + e);
                Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ApiRequest<GenerateShareQrCodeRequest> request, IoTResult<Map> result) {
                // Only code 200 counts as success; the data map must then hold a String under
                // qrKey, which the cast assumes.
                if (result.getCode() == 200) {
                    String encryptStr = (String) result.getData().get("qrKey");
                    AppLog.debug(TAG, "onResponse: " + encryptStr);
                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    // Size in pixels handed to writeQrCode, read from a dimension resource so it
                    // follows screen density.
                    int qrCodeSize = getResources().getDimensionPixelOffset(R.dimen.lazydimen_610);
                    AppLog.debug(TAG, "onResponse: " + qrCodeSize);
                    // The key is encoded into image bytes in memory, and those bytes are decoded
                    // back into a Bitmap for the ImageView without going through a file.
                    CommonUtils.writeQrCode(encryptStr, qrCodeSize, blob);
                    ByteArrayInputStream reader = new ByteArrayInputStream(blob.toByteArray());
                    Bitmap bitmap = BitmapFactory.decodeStream(reader);
                    qrCodeView.setImageBitmap(bitmap);
                    // The view is made visible only here, after a bitmap has been set.
                    qrCodeView.setVisibility(View.VISIBLE);
                    try {
                        reader.close();
                        blob.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.warn(TAG, "onResponse: code = " + result.getCode());
                    Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<Map> getDataType() {
                return Map.class;
            }
        });
    }
}
