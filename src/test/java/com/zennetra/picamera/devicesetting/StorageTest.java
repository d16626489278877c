package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /**
     * Each property is stored as a map with a "value" entry, so this unwraps that map for one
     * property name.
     */
    private static Object value(IotCloud.Device d, String name) {
        return ((Map<?, ?>) IotCloud.get().properties(d).get(name)).get("value");
    }

    private static Activity open(CameraInfo camera) {
        return Robolectric.buildActivity(SettingStorageActivity.class,
                new Intent().putExtra("extra_iot_id", camera.getAliDeviceId())).setup().get();
    }

    // A camera with a nearly full card records all day once chosen (read back on reopening), and
    // the card formatted from the confirm dialog is all free again.
    @Test
    public void recordModeAndFormat() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        IotCloud cloud = IotCloud.get();
        IotCloud.Device d = cloud.device(camera.getAliDeviceId());
        // A total of 32768 with 1024 remaining leaves 1/32 of the card free, and record mode 1 is
        // the starting mode.
        cloud.setProperties(d, JSON.parseObject("{\"StorageStatus\":1,\"StorageTotalCapacity\":32768.0,"
                + "\"StorageRemainCapacity\":1024.0,\"StorageRecordMode\":1}"));
        Activity first = open(camera);
        // Waits until the screen shows a row selected from the loaded properties, so the tap below
        // is not made before they arrive.
        await(() -> first.findViewById(R.id.view_picture_change).isSelected());
        AdvanceSettingsTest.tap(first.findViewById(R.id.view_record_all_day));
        await(() -> first.findViewById(R.id.view_record_all_day).isSelected());
        // The all-day tap must write mode 2. String.valueOf lets a number of any boxed type
        // compare with "2".
        assertEquals("2", String.valueOf(value(d, "StorageRecordMode")));

        AdvanceSettingsTest.tap(first.findViewById(R.id.view_sdcard_format));
        // Runs pending main-thread work so the dialog fragment is committed and can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) first).getSupportFragmentManager().findFragmentByTag("confirmDialog").getView()
                .findViewById(R.id.view_cancel).performClick();
        // Done once the remaining capacity equals the 32768.0 total set above, which means the
        // whole card is free.
        await(() -> "32768.0".equals(String.valueOf(value(d, "StorageRemainCapacity"))));

        // A fresh screen must show all-day selected using only what it loads from the cloud.
        Activity again = open(camera);
        await(() -> again.findViewById(R.id.view_record_all_day).isSelected());
    }
}
