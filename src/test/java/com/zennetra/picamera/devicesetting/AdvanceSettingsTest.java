package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {


    static Activity open(Class<? extends Activity> screen, CameraInfo camera) throws Exception {
        Intent intent = new Intent().putExtra("extra_iot_id", camera.getAliDeviceId());
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        View loading = a.findViewById(R.id.view_loading);
        SettingsHubsTest.await(() -> loading.getVisibility() != View.VISIBLE);
        return a;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // The status light switched on in the advanced settings is set on the device and is on when
    // the screen opens again.
    @Test
    public void statusLightReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity first = open(AdvanceSettingsActivity.class, camera);
        TurnOnOffSettingItemView light = first.findViewById(R.id.view_status_light);
        assertFalse(light.isChecked());
        tap(light);
        View loading = first.findViewById(R.id.view_loading);
        SettingsHubsTest.await(() -> loading.getVisibility() != View.VISIBLE);

        IotCloud cloud = IotCloud.get();
        Object set = cloud.properties(cloud.device(camera.getAliDeviceId())).get("StatusLightSwitch");
        assertEquals("1", String.valueOf(set instanceof Map ? ((Map<?, ?>) set).get("value") : set));
        Activity again = open(AdvanceSettingsActivity.class, camera);
        assertTrue(((TurnOnOffSettingItemView) again.findViewById(R.id.view_status_light)).isChecked());
    }
}
