/*
 * Offers two ways to share a camera: with a friend, or through a QR code. onCreate sets the layout
 * and calls onPrepare, which resolves the CameraInfo from the intent's extra_iot_id through the
 * app state. Each click then passes that object to the matching screen's start method.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;

public class SettingSharedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingSharedActivity.class.getSimpleName();

    private CommonSettingItemView2 shareFriendView;
    private CommonSettingItemView2 shareViaQrCodeView;
    private CameraInfo device;

    /**
     * Only the camera id travels in the intent; the receiving screen looks the CameraInfo up
     * again.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingSharedActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        if (getIntent()!=null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "deviceId: " + deviceId);
            device = App.getInstance().getAppState().getCameraById(deviceId);
        }
    }

    @Override
    protected void initViews2() {
        shareFriendView = findViewById(R.id.view_share_friend);
        shareFriendView.setOnClickListener(this);

        shareViaQrCodeView = findViewById(R.id.view_share_via_qr_code);
        shareViaQrCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_share_friend:
                // Both targets get the device resolved in onPrepare, not this activity's intent.
                FriendShareActivity.start(this, device);
                break;
            case R.id.view_share_via_qr_code:
                // SettingQrCodeShareActivity.start reads the id back from the device with
                // getAliDeviceId and puts it in a new intent under the same key.
                SettingQrCodeShareActivity.start(this, device);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_camera_setting_shared);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
