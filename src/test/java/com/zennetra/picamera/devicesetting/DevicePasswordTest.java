package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SettingPasswordActivity;
import com.zennetra.picamera.devicesetting.sky.UpdatePwdMessageCodeActivity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView;
import com.zennetra.picamera.nvrsetting.NvrSettingPasswordActivity;
import com.zennetra.picamera.utils.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.iot.IotCloud;

// The device password changed from the password menus of a camera and of an NVR.
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        AccountKit.startCloud();
    }

    private static Activity menu(Class<? extends Activity> screen, CameraInfo device, int row) throws Exception {
        Intent intent = new Intent().putExtra("extra_iot_id", device.getAliDeviceId());
        return DeviceAccessTest.next(Robolectric.buildActivity(screen, intent).setup().get(), row);
    }

    // The NVR's password changed by the old one: the NVR takes the new one.
    @Test
    public void nvrPasswordByOldOne() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("22", "NVR");
        IotCloud.get().invokeService(IotCloud.get().device(nvr.getAliDeviceId()), "SkDataService", Collections.singletonMap("SkParams",
                "{\"cmd_name\":\"SK_SETTING_SET_PASSWORD\",\"newpassword\":\"Old12345\"}"));
        Activity screen = menu(NvrSettingPasswordActivity.class, nvr, R.id.view_change_password_use_old_password);
        DeviceAccessTest.type(screen, R.id.view_old_password, "Old12345");
        DeviceAccessTest.type(screen, R.id.view_new_password, "New12345");
        DeviceAccessTest.type(screen, R.id.view_confirm_password, "New12345");
        screen.findViewById(R.id.view_confirm).performClick();
        await(() -> "New12345".equals(DeviceAccessTest.sk(nvr, "PASSWORD").get("newpassword")));
    }

    // The password changed by a texted code, on a camera's and on an NVR's menu: the screen offers
    // the signed-in number; the code is sent, checked, and the device takes the new password.
    @Test
    public void passwordByTextedCode() throws Exception {
        AppPreferences.saveLoginPhoneNumber(RuntimeEnvironment.getApplication(), "13800000030");
        for (String type : new String[]{"IPC", "NVR"}) {
            String phone = "IPC".equals(type) ? "13800000031" : "13800000032";
            CameraInfo device = SettingsHubsTest.bound("IPC".equals(type) ? "03" : "22", type);
            Activity screen = menu("IPC".equals(type) ? SettingPasswordActivity.class : NvrSettingPasswordActivity.class,
                    device, R.id.view_change_password_use_phone_number);
            assertEquals("13800000030", ((LoginPhoneInputView) screen.findViewById(R.id.view_phone_no_input)).getPhoneNo());
            ((LoginPhoneInputView) screen.findViewById(R.id.view_phone_no_input)).setPhoneNo(phone);
            LoginMessageCodeInputView code = screen.findViewById(R.id.view_message_code_input);
            code.findViewById(R.id.view_send_message_code).performClick();
            await(() -> AccountKit.code(phone) != null);
            code.setMessageCode(AccountKit.code(phone));
            DeviceAccessTest.type(screen, R.id.view_password, "Pass" + type);
            screen.findViewById(R.id.view_confirm).performClick();
            await(() -> ("Pass" + type).equals(DeviceAccessTest.sk(device, "PASSWORD").get("newpassword")));
        }
    }

    // The camera's code screen opened through its own start method knows which camera to change.
    @Test
    public void codeScreenStartCarriesTheDevice() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdatePwdMessageCodeActivity.start(host, camera);
        assertEquals(camera.getAliDeviceId(), shadowOf(host).getNextStartedActivity().getStringExtra("extra_iot_id"));
    }

    // The NVR's texted-code screen opened by its own starter knows which NVR to change.
    @Test
    public void nvrTextedCodeScreenByItsStarter() throws Exception {
        CameraInfo nvr = SettingsHubsTest.bound("22", "NVR");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.zennetra.picamera.nvrsetting.UpdatePwdMessageCodeActivity.startUpdatePwdMessageCode(from, nvr);
        assertEquals(nvr.getAliDeviceId(), shadowOf(from).getNextStartedActivity().getStringExtra("extra_iot_id"));
    }
}
