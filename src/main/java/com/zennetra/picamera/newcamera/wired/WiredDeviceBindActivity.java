/*
 * Runs the wired bind step: each resume starts device discovery, a countdown and a time-window
 * bind, and each pause stops discovery. Callbacks from the FinalNodeActivity base route the
 * outcome. A found device is bound unless the task is "setup network". Success opens
 * NamedDeviceActivity with the iotId, a bind failure opens BindFailedActivity and a timeout opens
 * TimeoutFailedActivity, each then finishing this screen, and success and timeout also vibrate
 * once.
 */
package com.zennetra.picamera.newcamera.wired;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;

public class WiredDeviceBindActivity extends FinalNodeActivity {

    private static final String TAG = "WiredDeviceBindActivity";

    /**
     * 120000 ms is two minutes, the countdown length passed to startCountdown on every resume.
     */
    private static final int TIMEOUT_MS = 120000;

    private ImageView scannerView;

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent();
        intent.putExtra("extra_setup_info", setupInfo);
        intent.setClass(context, WiredDeviceBindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onTimeout(int errorCode, String errorMsg) {
        super.onTimeout(errorCode, errorMsg);
        vibrate();
        // The isFinishing guard stops a second result screen from being launched if another
        // outcome has already finished this activity.
        if (!isFinishing()) {
            TimeoutFailedActivity.launch(this, setupInfo,errorCode,errorMsg);
            finish();
        }
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Does nothing on hardware without a vibrator; API 26 and later need a VibrationEffect,
        // where -1 means the default amplitude, and older versions take the plain duration call.
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 只执行一次，震动时间为350毫秒
                final VibrationEffect effect = VibrationEffect.createOneShot(350,
                        -1);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(350);
            }
        }
    }

    @Override
    protected void onPrepare() {
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initViews2() {
        scannerView = findViewById(R.id.view_scanner);
        Glide.with(scannerView).asGif().load(R.drawable.add_equipment_scanner).into(scannerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_device_bind);
        // Loads setupInfo before onResume uses it in onTargetDeviceFound and the failure screens.
        onPrepare();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDiscoveryDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overridden startCountdown starts discovery before the base countdown, and the
        // time-window bind starts only after both.
        startCountdown(TIMEOUT_MS);
        startBindByTimeWindow();
    }

    @Override
    protected void onBindFailed(int errorCode, String errorMsg) {
        if (!isFinishing()) {
            BindFailedActivity.start(this, setupInfo,errorCode, errorMsg);
            finish();
        }
    }

    @Override
    protected void onBindSuccess(String iotId) {
        AppLog.debug(TAG, "onBindDeviceSuccess: ");
        super.onBindSuccess(iotId);
        vibrate();
        if (!isFinishing()) {
            NamedDeviceActivity.start(this, iotId);
            finish();
        }
    }

    @Override
    protected void onTargetDeviceFound(DeviceInfo deviceInfo) {
        AppLog.debug(TAG, "onFoundDevice: :" + deviceInfo);
        // A device is bound only when the task is not "setup network".
        // TextUtils.equals treats a null bssid as unequal, so binding still proceeds.
        if (!TextUtils.equals("setup network", setupInfo.getTask())) {
            // For a "setup network" task the found device is only logged and not bound.
            bindDevice(deviceInfo);
        }
    }

    @Override
    public void startCountdown(int timeoutMs) {
        // Starting discovery here ties it to every countdown start, while onPause stops only the
        // discovery.
        startDiscoveryDevice();
        super.startCountdown(timeoutMs);
    }
}
