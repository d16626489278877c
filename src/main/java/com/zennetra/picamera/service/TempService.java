/*
 * Started-only service: each start command opens PhoneCallActivity for the Intent's iot id with
 * both flags false. It returns START_NOT_STICKY, so the system does not restart it after killing
 * it.
 */
package com.zennetra.picamera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;

public class TempService extends Service {
    private static final String TAG = "TempService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        String iotId = intent.getStringExtra("extra_iot_id");
        PhoneCallActivity.start(this, iotId, false, false);
        return START_NOT_STICKY;
    }
}
