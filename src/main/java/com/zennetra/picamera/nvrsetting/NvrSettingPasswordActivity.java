/*
 * Offers the NVR password actions: a turn-on item and two ways to change the password, by phone
 * verification code or by old password. Each tap is routed by view id in onClick. Here the camera
 * is resolved in initViews2, after the listeners are attached, not in onCreate.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class NvrSettingPasswordActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = NvrSettingPasswordActivity.class.getSimpleName();
    TurnOnOffSettingItemView turnOnSwitch;
    CommonSettingItemView2 phoneNumberItem;
    CommonSettingItemView2 oldPasswordItem;

    private CameraInfo device;

    public static void start(Context context, CameraInfo device) {
        Intent intent =
            new Intent(context, NvrSettingPasswordActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        if (null != getIntent()) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
        }
    }

    @Override
    protected void initViews2() {
        turnOnSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_turn_on_password);
        turnOnSwitch.setOnClickListener(this);
        phoneNumberItem = findViewById(R.id.view_change_password_use_phone_number);
        phoneNumberItem.setOnClickListener(this);
        oldPasswordItem = findViewById(R.id.view_change_password_use_old_password);
        oldPasswordItem.setOnClickListener(this);
        // Resolves device here; it is only read in onClick, which cannot run before the views
        // exist.
        onPrepare();
    }

    @Override
    public void onClick(View v) {
        // Reuses this screen's own intent so the extra_iot_id extra carries over. setClass
        // retargets that same Intent object.
        Intent intent = getIntent();
        switch (v.getId()) {
        case R.id.view_turn_on_password:
            enablePassword();
            break;
        case R.id.view_change_password_use_phone_number:
            intent.setClass(this, UpdatePwdMessageCodeActivity.class);
            startActivity(intent);
            break;
        case R.id.view_change_password_use_old_password:
            // Passes the resolved camera; it is null if the intent gave no matching id.
            UpdatePwdByOldActivity.startUpdatePwdByOld(this, device);
            break;
        default:
            break;
        }
    }

    private void enablePassword() {

    }

    private void resetPassword() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
