package com.zennetra.picamera.devicesetting.sky;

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

public class UpdatePwdByOldActivity extends BaseActivity {

    private static final String TAG = UpdatePwdByOldActivity.class.getSimpleName();
    private PasswordEditTextView oldPasswordInput;
    private PasswordEditTextView newPasswordInput;
    private PasswordEditTextView confirmPasswordInput;
    private CameraInfo device;

    /**
     * Both checks always run, so an empty field and a mismatch can each show a toast.
     * TextUtils.equals counts two nulls as equal.
     */
    private void validateInput() {
        if (TextUtils.isEmpty(oldPasswordInput.getPassword())
                || TextUtils.isEmpty(newPasswordInput.getPassword())
                || TextUtils.isEmpty(confirmPasswordInput.getPassword())) {
            ToastHelper2.showToast(getString(R.string.input_not_allow_empty));
        }

        if (!TextUtils.equals(newPasswordInput.getPassword(), confirmPasswordInput.getPassword())) {
            ToastHelper2.showToast(getString(R.string.entered_passwords_differ));
        }

    }

    /**
     * Only the device id is passed. onPrepare() reads it back with the same "extra_iot_id" key, so
     * both must stay in sync.
     */
    public static void start(Context ctx, CameraInfo device) {
        Intent intent = new Intent(ctx, UpdatePwdByOldActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        ctx.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        // Without an intent, device stays null.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
        }
    }

    @Override
    protected void initViews2() {
        oldPasswordInput = findViewById(R.id.view_old_password);
        newPasswordInput = findViewById(R.id.view_new_password);
        confirmPasswordInput = findViewById(R.id.view_confirm_password);
        // The confirm button only runs validateInput().
        findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateInput();
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_by_old);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
