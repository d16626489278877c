/*
 * Screen shown when the device is already connected; its rebind view restarts the wired flow by
 * passing the SetupInfo from the launch intent to ConfirmOnlineActivity and finishing itself.
 * Unlike the other wired screens it extends BaseActivity and keeps no setupInfo field, reading the
 * extra only inside initViews2.
 */
package com.zennetra.picamera.newcamera.wired;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.SetupInfo;

public class NetworkConnectedActivity extends BaseActivity {

    private TextView rebindView;

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, NetworkConnectedActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        // Local and effectively final, so the click listener can capture it; if the extra is
        // missing, getParcelableExtra returns null and that null is forwarded.
        SetupInfo setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        rebindView = findViewById(R.id.view_rebind);
        rebindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmOnlineActivity.start(NetworkConnectedActivity.this, setupInfo);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_connected);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
