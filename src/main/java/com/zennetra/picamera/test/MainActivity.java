/*
 * Launcher screen for manual testing: on creation it logs display density and status bar height,
 * and its public click handlers each open one screen of the app or request storage permission. The
 * handlers share no state; each builds its own explicit Intent, so they can be triggered in any
 * order.
 */
package com.zennetra.picamera.test;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.login.SignUpActivity;

/**
 * 测试类
 *
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The height comes from the framework's own "status_bar_height" dimen; getIdentifier
        // returns 0 when no such resource exists, so the height then stays 0 and is logged as 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        AppLog.debug(TAG, "density:" + dm.density + " densityDpi:" + dm.densityDpi + " height:" + statusBarHeight);
    }

    // 动态申请 sdcard 写权限
    public void onRequestSdcardPermissionClick(View view) {
        try {
            int permissionResult = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The request is made only when the permission is not already granted; request code 1
            // identifies this request in the permission result callback.
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                AppLog.debug(TAG, "no sdcard permission");
                ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);    // Manifest.permission.WRITE_EXTERNAL_STORAGE：要授权的权限
            }
        } catch (Exception e) {
            // An exception from the check or the request is printed and swallowed, so it does not
            // propagate out of the click handler.
            e.printStackTrace();
        }
    }

    /**
     * Each on...Click method takes a View and returns void, which is the signature a layout's
     * android:onClick attribute needs.
     */
    public void onHomeActivityClick(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    public void onDragLayoutActivityClick(View view){
        Intent intent = new Intent(this, DrageLayoutActivity.class);
        startActivity(intent);
    }

    public void onLoginVCodeActivityClick(View view) {
        Intent intent = new Intent(this, LoginMessageCodeActivity.class);
        startActivity(intent);
    }

    public void onSignupActivityClick(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    public void onFriendShareActivityClick(View view) {
        Intent intent = new Intent(this, FriendShareActivity.class);
        startActivity(intent);
    }

    public void onAudioMediaCodecClick(View view) {

    }

    /**
     * Opens the same FriendShareActivity as onFriendShareActivityClick.
     */
    public void onFriendActivityClick(View view) {
        Intent intent = new Intent(this, FriendShareActivity.class);
        startActivity(intent);
    }

    public void onUIActivityClick(View view) {
        Intent intent = new Intent(this, UIActivity.class);
        startActivity(intent);
    }

    public void onLiveActivityClick(View view) {
    }

    /**
     * 视频播放主界面
     */
    public void onBackVideoActivityClick(View view) {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    /**
     * 报警设置之移动侦测播放界面
     */
    public void alarmMotionAreaOnClick(View view) {
        Intent intent = new Intent(this, JMotionVideoActivity.class);
        // Passes a fixed id under the "extra_iot_id" key, so the motion video screen receives the
        // same id on every click.
        intent.putExtra("extra_iot_id", "wluGgzcLurEnjQybybk4000100");
        startActivity(intent);
    }

}
