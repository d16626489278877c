package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.login.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JcoDeviceInfoTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    // The JCO camera's info screen, opened from its panel's name row, shows the address the camera
    // reports, and its reboot, once confirmed, reaches the camera.
    @Test
    public void infoShowsAddressAndReboots() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        JcoAlarmTest.jcp(camera, "sysctrlapp -act set -Dns_Server 192.168.7.1 -Eth_ip 192.168.7.22");
        Activity a = DeviceAccessTest.next(SettingsHubsTest.open(camera), R.id.view_setting_name);
        TextView ip = a.findViewById(R.id.view_ip_address).findViewById(R.id.view_right_title);
        AccountKit.await(() -> "192.168.7.22".contentEquals(ip.getText()));
        a.findViewById(R.id.view_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("reboot").getView()
                .findViewById(R.id.view_confirm).performClick();
        AccountKit.await(() -> JcoAlarmTest.jcp(camera, "sysctrl -act list").contains("cmd=0"));
    }
}
