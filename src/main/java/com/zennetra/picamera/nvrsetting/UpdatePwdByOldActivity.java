package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.login.view.PasswordEditTextView;
import com.zennetra.picamera.view.ToastHelper2;

/**
 *  新旧密码修改
 */
public class UpdatePwdByOldActivity extends BaseActivity {
    private final static String TAG = "UpdatePwdByOldActivity";
    //旧密码
    private PasswordEditTextView oldPasswordView;
    //新密码
    private PasswordEditTextView newPasswordView;
    //确认密码
    private PasswordEditTextView confirmPasswordView;
    /**
     * Looked up from app state by iot id in onPrepare. It is null when the intent carries no id or
     * the id is unknown.
     */
    private CameraInfo device;

    /**
     * Runs both checks. Empty fields and mismatched new and confirm passwords each show their own
     * toast, so both can appear on one click. Input passing both goes to the device.
     */
    private void validateInputs(){
        boolean valid = true;
        if(TextUtils.isEmpty(oldPasswordView.getPassword()) || TextUtils.isEmpty(newPasswordView.getPassword()) || TextUtils.isEmpty(confirmPasswordView.getPassword())){
            ToastHelper2.showToast(getString(R.string.input_not_allow_empty));
            valid = false;
        }
        if(!TextUtils.equals(newPasswordView.getPassword(), confirmPasswordView.getPassword())){
            ToastHelper2.showToast(getString(R.string.entered_passwords_differ));
            valid = false;
        }
        if (valid) {
            submitPassword();
        }
    }

    /**
     * Sends the device password command (SK_SETTING_SET_PASSWORD) with the old and the new
     * password, as the camera's by-old-password screen does; the screen closes once the NVR
     * accepts it.
     */
    private void submitPassword() {
        com.zennetra.picamera.devicesetting.sky.UpdatePwdByOldActivity.setDevicePassword(this, device, oldPasswordView.getPassword(), newPasswordView.getPassword());
    }

    /**
     * Passes only the device's Ali id. The receiving activity resolves the CameraInfo again from
     * app state. device must be non-null.
     */
    public static void startUpdatePwdByOld(Context context, CameraInfo device) {
        Intent starter = new Intent(context, UpdatePwdByOldActivity.class);
        starter.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(starter);
    }

    @Override
    protected void onPrepare() {
        if(getIntent() != null){
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
        }
    }

    @Override
    protected void initViews2() {
        oldPasswordView = findViewById(R.id.view_old_password);
        newPasswordView = findViewById(R.id.view_new_password);
        confirmPasswordView = findViewById(R.id.view_confirm_password);
        // 确认按钮
        findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_by_old);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
