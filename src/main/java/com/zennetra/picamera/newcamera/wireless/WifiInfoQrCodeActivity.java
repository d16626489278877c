/*
 * Drives the last screen of wireless setup. onCreate reads the SetupInfo from the intent,
 * subscribes this screen to status events for its iotId, and a second later plays a prompt sound;
 * initViews2 adds the QR fragment, which can swap itself for CountDownFragment. Each resume starts
 * device discovery and then the countdown, and each pause stops discovery and the sound. For the
 * "setup network" task, an event showing the device online ends the screen with a toast; for other
 * tasks, a found device is bound and success opens NamedDeviceActivity. Timeout and bind failure
 * open their own failure screens and finish this one.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.DeviceInfo2;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Final step of wireless setup: shows the Wi-Fi QR code, then waits either to find and bind the
 * device or, when the task is "setup network", for the device to report itself online.
 */
public class WifiInfoQrCodeActivity extends FinalNodeActivity implements EventListener {
    private static final String TAG = "WifiInfoQrCodeActivity";
    /**
     * 2 × 60 × 1000 = 120000 ms, passed to startCountdown again on every resume.
     */
    private static final int TIMEOUT_MS = 2 * 60 * 1000;

    private WifiInfoQrCodeFragment qrCodeFragment;
    private CountDownFragment countDownFragment;

    /**
     * Stream id that SoundPlayer returns for the prompt; 0 means no id was recorded, and onPause
     * then falls back to stopLastSound.
     */
    private int soundId = 0; // 提示音id

    /**
     * The extra key must match the one onPrepare reads, or setupInfo ends up null and no status
     * listener is registered.
     */
    public static void launch(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent();
        intent.putExtra("extra_setup_info", setupInfo);
        intent.setClass(context, WifiInfoQrCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onTimeout(int errorCode, String message) {
        super.onTimeout(errorCode, message);
        vibrate();
        // The failure screen receives the same setupInfo along with the error code and message,
        // then this screen closes.
        TimeoutFailedActivity.launch(this, setupInfo, errorCode, message);
        finish();
    }

    public SetupInfo getSetupInfo() {
        return setupInfo;
    }

    /**
     * Called from the QR fragment's confirm button. The CountDownFragment is created once and
     * reused, and it replaces whatever R.id.container holds, with slide animations.
     */
    public void showCountDown() {
        if (countDownFragment == null) {
            countDownFragment = CountDownFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.full_slide_in_right, R.anim.full_slide_out_left).replace(R.id.container, countDownFragment).commit();
    }

    /**
     * WindowManager reads screenBrightness as a 0–1 fraction. The keep-screen-on flag is added on
     * every call and never cleared here.
     */
    public void setScreenBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Reached only from onEvent for the "setup network" task. The listener is removed first so
     * that later status events cannot repeat the toast and finish; any exception is only printed.
     */
    public void onSetupNetworkSuccess() {
        try {
            AppLog.debug(TAG, "setupNetworkSuccess: ");
            ChannelDownstreamManager.getInstance().removeStatusListener(setupInfo.getIotId(), this);
            vibrate();
            ToastHelper2.showToast(getString(R.string.config_network_success));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single 350 ms pulse; API 26 and later use VibrationEffect, and older versions use the
     * millisecond overload.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(350);
            }
        }
    }

    @Override
    public void onEvent(@NonNull String iotId, @NonNull DeviceInfo2 deviceInfo2) {
        AppLog.debug(TAG, "onThingStatusChanged: ");
        // Events that arrive while the screen is not started are dropped.
        if (!isStarted()) {
            return;
        }

        // Only events for the device being set up count. Its online state is read from the app's
        // camera record, not from deviceInfo2.
        if (setupInfo != null && TextUtils.equals(iotId, setupInfo.getIotId())) {
            //检查设备是否上线
            if (App.getInstance().getAppState().getCameraById(iotId).getAliDevice().isOnline()) {
                // For any other task the online event is ignored, and completion comes through
                // onTargetDeviceFound and the bind callbacks.
                if (TextUtils.equals("setup network", setupInfo.getTask())) {
                    onSetupNetworkSuccess();
                }
            }
        }
    }

    @Override
    protected void onPrepare() {
        // Runs inside onCreate before setContentView. Registration needs a non-null iotId, the
        // same guard onDestroy uses before removing the listener.
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        if (setupInfo != null && setupInfo.getIotId() != null) {
            ChannelDownstreamManager manager = ChannelDownstreamManager.getInstance();
            manager.registerListeners();
            manager.addStatusListener(setupInfo.getIotId(), this);
        }
    }

    @Override
    protected void initViews2() {
        qrCodeFragment = WifiInfoQrCodeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, qrCodeFragment).commit();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(R.layout.activity_wifi_info_qr_code);

        // The prompt waits one second after creation. The subscription goes into the inherited
        // disposables, and the raw resource is looked up by the name stored in
        // R.string.raw_wifi_qr_code.
        Completable.timer(1, TimeUnit.SECONDS).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onComplete() {
                int resId = ResourceUtils.getRawId(WifiInfoQrCodeActivity.this, getString(R.string.raw_wifi_qr_code));
                soundId = SoundPlayer.getInstance().playOrLoadSound(resId);
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Discovery stops whenever the screen leaves the foreground, and so does the prompt sound
     * played when the screen was shown.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopDiscoveryDevice();

        // A recorded id stops that exact stream and is reset to 0, so the next pause does not
        // reuse it. Without an id, the last played sound is stopped instead, which covers a pause
        // that comes before the one-second timer has stored one.
        if (soundId != 0) {
            SoundPlayer.getInstance().stopStream(soundId);
            soundId = 0;
        } else {
            SoundPlayer.getInstance().stopLastSound();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown(TIMEOUT_MS);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the guard in onPrepare, so removal is attempted only when a listener could have
        // been added.
        if (setupInfo != null && setupInfo.getIotId() != null) {
            ChannelDownstreamManager.getInstance().removeStatusListener(setupInfo.getIotId(), this);
        }
        super.onDestroy();
    }

    @Override
    protected void onBindFailed(int errorCode, String message) {
        super.onBindFailed(errorCode, message);
        BindFailedActivity.start(this, setupInfo, errorCode, message);
        finish();
    }


    @Override
    protected void onBindSuccess(String iotId) {
        AppLog.debug(TAG, "onBindDeviceSuccess: ");
        super.onBindSuccess(iotId);
        vibrate();

        // Opening the naming screen is skipped if this activity is already finishing, so a late
        // success does not start a second screen.
        if (!isFinishing()) {
            NamedDeviceActivity.start(this, iotId);
            finish();
        }
    }

    @Override
    protected void onTargetDeviceFound(DeviceInfo deviceInfo) {
        AppLog.debug(TAG, "onFoundDevice: :" + deviceInfo);
        // In "setup network" mode a discovered device is not bound; that flow finishes through
        // onEvent instead.
        if (!TextUtils.equals("setup network", setupInfo.getTask())) {
            bindDevice(deviceInfo);
        }
    }

    @Override
    public void startCountdown(int timeoutMs) {
        // Discovery starts before the base countdown on each call, and onResume makes that call
        // every time the screen returns.
        startDiscoveryDevice();
        super.startCountdown(timeoutMs);
    }
}
