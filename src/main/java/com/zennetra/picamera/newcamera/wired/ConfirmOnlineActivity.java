/*
 * Screen in the wired setup flow where the user confirms the device is online. It receives
 * SetupInfo through the "extra_setup_info" extra, and tapping the connected view forwards that
 * same SetupInfo to WiredDeviceBindActivity and then finishes, so Back does not return here.
 * NetworkConnectedActivity's rebind view leads to this screen.
 */
package com.zennetra.picamera.newcamera.wired;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;

public class ConfirmOnlineActivity extends FinalNodeActivity {

    private static final String TAG = "ConfirmOnlineActivity";

    private View loadingView2;

    /**
     * The extra key must match the one onPrepare reads back; a mismatch leaves setupInfo null, and
     * that null is forwarded to the bind screen.
     */
    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, ConfirmOnlineActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initViews2() {
        loadingView2 = findViewById(R.id.view_loading);
        findViewById(R.id.view_connected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the user confirms the device is on the network, the wired bind takes over.
                WiredDeviceBindActivity.start(ConfirmOnlineActivity.this, setupInfo);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_device_online);
        // Fills setupInfo from the launch intent after the layout is set; the connected click
        // later hands it on unchanged.
        onPrepare();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Discovery is stopped on every pause, although this class does not call
        // startDiscoveryDevice itself.
        stopDiscoveryDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
