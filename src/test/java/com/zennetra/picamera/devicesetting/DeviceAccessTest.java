package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class DeviceAccessTest {

    /** What the camera keeps of one SK_SETTING_SET_ command, asked back with its GET. */
    static Map<?, ?> sk(CameraInfo camera, String setting) {
        IotCloud c = IotCloud.get();
        Map<?, ?> out = (Map<?, ?>) c.invokeService(c.device(camera.getAliDeviceId()), "SkDataService",
                Collections.singletonMap("SkParams", "{\"cmd_name\":\"SK_SETTING_GET_" + setting + "\"}")).data;
        return (Map<?, ?>) out.get("SkResult");
    }

    /** What a JCO camera answers to "<cmd> -act list". */
    static String jcp(CameraInfo camera, String cmd) {
        IotCloud c = IotCloud.get();
        return String.valueOf(((Map<?, ?>) c.invokeService(c.device(camera.getAliDeviceId()), "DataServicesByJCP",
                Collections.singletonMap("jcpParams", cmd + " -act list")).data).get("result"));
    }

    static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field).findViewById(R.id.view_input_text)).setText(text);
    }

    /** Taps the row and starts the screen it opens. */
    static Activity next(Activity from, int row) throws Exception {
        SettingsHubsTest.await(() -> from.findViewById(row).isEnabled());
        AdvanceSettingsTest.tap(from.findViewById(row));
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
    }

    // The device password changed with the old one, from the camera's password menu, reaches the
    // camera, and the screen closes.
    @Test
    public void passwordChangedByOldOne() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity menu = next(SettingsHubsTest.open(camera), R.id.view_setting_password);
        Activity a = next(menu, R.id.view_change_password_use_old_password);
        type(a, R.id.view_old_password, "old123");
        type(a, R.id.view_new_password, "new456");
        type(a, R.id.view_confirm_password, "new456");
        a.findViewById(R.id.view_confirm).performClick();
        SettingsHubsTest.await(a::isFinishing);
        assertEquals("new456", sk(camera, "PASSWORD").get("newpassword"));
    }

    // A JCO camera's admin password set from its advanced settings reaches the camera.
    @Test
    public void jcoAdminPasswordSet() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity advance = next(SettingsHubsTest.open(camera), R.id.view_setting_advance);
        Activity a = next(advance, R.id.view_change_device_password);
        type(a, R.id.view_change_password_new, "abc12345");
        type(a, R.id.view_change_password_again, "abc12345");
        a.findViewById(R.id.view_confirm).performClick();
        SettingsHubsTest.await(a::isFinishing);
        assertTrue(jcp(camera, "userpasswd").contains("password=abc12345"));
    }
}
