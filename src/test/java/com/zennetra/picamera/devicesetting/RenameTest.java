package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    // A camera renamed from its device info screen carries the new name on the platform and in
    // the app, and the rename screen closes.
    @Test
    public void renameReachesThePlatform() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity info = Robolectric.buildActivity(Activity.class).setup().get();
        RenamedDeviceActivity.startSingleRename(info, camera.getAliDeviceId(), "Cam");
        Intent intent = shadowOf(info).getNextStartedActivity();
        Activity rename = Robolectric.buildActivity(RenamedDeviceActivity.class, intent).setup().get();
        ((EditText) rename.findViewById(R.id.view_device_name)).setText("Garden");
        rename.findViewById(R.id.view_header_right_text).performClick();
        await(rename::isFinishing);

        assertEquals("Garden", IotCloud.get().device(camera.getAliDeviceId()).nickName);
        assertEquals("Garden", camera.getAliDevice().getNickName());
    }

    // A list rename screen opened without a current name gives the devices the default camera
    // name it shows, not an empty one.
    @Test
    public void listRenameWithoutNameSendsTheDefault() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity notices = Robolectric.buildActivity(Activity.class).setup().get();
        RenamedDeviceActivity.startBatchRename(notices, new ArrayList<>(Collections.singletonList(camera.getAliDeviceId())), null);
        Robolectric.buildActivity(RenamedDeviceActivity.class, shadowOf(notices).getNextStartedActivity()).setup();
        String name = notices.getString(R.string.my_camera);
        await(() -> name.equals(IotCloud.get().device(camera.getAliDeviceId()).nickName));
    }
}
