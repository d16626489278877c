/*
 * Displays the SD card volume settings layout; onCreate only inflates it, and neither the
 * view-binding hook nor onResume adds behavior of its own.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

public class SdcardVolumeActivity extends BaseActivity {
    View volumeIcon;
    View volumeBar;

    @Override
    protected void initViews2() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_sd_volume);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
