package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JSettingVideoMirrorActivity;
import com.zennetra.picamera.login.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class JcoMirrorTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    private static Activity open(CameraInfo camera) throws Exception {
        Intent intent = new Intent().putExtra("extra_iot_id", camera.getAliDeviceId());
        Activity a = Robolectric.buildActivity(JSettingVideoMirrorActivity.class, intent).setup().get();
        View loading = a.findViewById(R.id.view_loading);
        AccountKit.await(() -> loading.getVisibility() != View.VISIBLE);
        return a;
    }

    // A new JCO camera shows Normal marked; a mirror mode chosen goes to the device as a JCP
    // command and is the one marked when the screen opens again.
    @Test
    public void mirrorModeReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity first = open(camera);
        assertTrue(first.findViewById(R.id.view_video_mirror_normal).isSelected());
        View horizontal = first.findViewById(R.id.view_video_mirror_horizontal);
        long t = SystemClock.uptimeMillis();
        horizontal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        horizontal.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AccountKit.await(horizontal::isSelected);

        Activity again = open(camera);
        assertTrue(again.findViewById(R.id.view_video_mirror_horizontal).isSelected());
    }

    // A mirror mode chosen while the JCO camera has gone offline is refused by the platform: the
    // screen says so, marks nothing new, and the camera keeps its mode.
    @Test
    public void offlineCameraRefusesTheMirrorMode() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity a = open(camera);
        IotCloud.Device d = IotCloud.get().device(camera.getAliDeviceId());
        d.status = 3;
        View horizontal = a.findViewById(R.id.view_video_mirror_horizontal);
        AccountKit.tap(horizontal);
        AccountKit.await(() -> a.getString(R.string.setting_failed).equals(AccountKit.toast()));
        assertFalse(horizontal.isSelected());
        d.status = 1;
        assertFalse(DeviceAccessTest.jcp(camera, "vicfg").contains("reverse=1"));
    }
}
