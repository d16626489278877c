package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JAdvanceSettingActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingVideoMirrorActivity;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.MtuSettingActivity;
import com.zennetra.picamera.devicesetting.sky.SettingQrCodeShareActivity;
import com.zennetra.picamera.devicesetting.sky.SettingSharedActivity;
import com.zennetra.picamera.view.InputItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    private static Object value(CameraInfo camera, String name) {
        Object p = IotCloud.get().properties(IotCloud.get().device(camera.getAliDeviceId())).get(name);
        return p == null ? null : String.valueOf(((Map<?, ?>) p).get("value"));
    }

    private static Activity goesHome(FragmentActivity a, int confirm) throws Exception {
        a.findViewById(R.id.view_restore_factory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.getSupportFragmentManager().findFragmentByTag("restoreDialog").getView().findViewById(confirm).performClick();
        await(() -> { Intent i = shadowOf(a).getNextStartedActivity(); return i != null && i.getComponent().getClassName().endsWith("HomeActivity"); });
        return a;
    }

    // A factory reset from the Sky advanced settings makes the camera forget the status light set
    // before, and the app returns home.
    @Test
    public void skyFactoryResetForgetsSettings() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        FragmentActivity a = (FragmentActivity) AdvanceSettingsTest.open(AdvanceSettingsActivity.class, camera);
        AdvanceSettingsTest.tap(a.findViewById(R.id.view_status_light));
        await(() -> "1".equals(value(camera, "StatusLightSwitch")));
        goesHome(a, R.id.view_dialog_confirm);
        assertEquals(null, value(camera, "StatusLightSwitch"));
    }

    // A factory reset of a JCO camera sends the JCP reset command: the mirror mode set before is
    // gone when the mirror screen opens again.
    @Test
    public void jcoFactoryResetForgetsSettings() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Intent intent = new Intent().putExtra("extra_iot_id", camera.getAliDeviceId());
        Activity mirror = AdvanceSettingsTest.open(JSettingVideoMirrorActivity.class, camera);
        AdvanceSettingsTest.tap(mirror.findViewById(R.id.view_video_mirror_horizontal));
        await(mirror.findViewById(R.id.view_video_mirror_horizontal)::isSelected);
        goesHome(Robolectric.buildActivity(JAdvanceSettingActivity.class, intent).setup().get(), R.id.view_dialog_confirm);
        Activity again = AdvanceSettingsTest.open(JSettingVideoMirrorActivity.class, camera);
        assertFalse(again.findViewById(R.id.view_video_mirror_horizontal).isSelected());
    }

    // A JCO camera that answers the factory reset with an error keeps the app on its advanced
    // settings, with the failure shown.
    @Test
    public void jcoFactoryResetRefused() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        IotCloud.ServiceHandler jcp = DeviceAccessTest.refuseJcp("sysctrl -act set -cmd 2", "[Error]reset failed");
        try {
            FragmentActivity a = Robolectric.buildActivity(JAdvanceSettingActivity.class,
                    new Intent().putExtra("extra_iot_id", camera.getAliDeviceId())).setup().get();
            com.zennetra.picamera.home.HomeActivityTest.tap(a.findViewById(R.id.view_restore_factory));
            com.zennetra.picamera.home.HomeActivityTest.tap(a.getSupportFragmentManager().findFragmentByTag("restoreDialog")
                    .getView().findViewById(R.id.view_dialog_confirm));
            await(() -> a.getString(R.string.restore_factory_failed).equals(com.zennetra.picamera.login.AccountKit.toast()));
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        } finally {
            IotCloud.get().registerService("DataServicesByJCP", jcp);
        }
    }

    // An MTU saved on the MTU screen is set on the device and shows when the screen opens again.
    @Test
    public void mtuReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity first = AdvanceSettingsTest.open(MtuSettingActivity.class, camera);
        ((InputItemView) first.findViewById(R.id.view_mtu)).setInputText("1400");
        first.findViewById(R.id.view_save).performClick();
        await(() -> "1400".equals(value(camera, "MTU")));
        Activity again = AdvanceSettingsTest.open(MtuSettingActivity.class, camera);
        assertEquals("1400", ((InputItemView) again.findViewById(R.id.view_mtu)).getInputText());
    }

    // The share menu, opened by its intent, leads to the QR share screen, which shows the code the
    // platform issued for the owner's camera.
    @Test
    public void qrShareShowsCode() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Intent intent = new Intent().putExtra("extra_iot_id", camera.getAliDeviceId());
        Activity menu = Robolectric.buildActivity(SettingSharedActivity.class, intent).setup().get();
        AdvanceSettingsTest.tap(menu.findViewById(R.id.view_share_via_qr_code));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingQrCodeShareActivity.class.getName(), next.getComponent().getClassName());
        Activity qr = Robolectric.buildActivity(SettingQrCodeShareActivity.class, next).setup().get();
        ImageView code = qr.findViewById(R.id.view_qr_code);
        await(() -> code.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
    }
}
