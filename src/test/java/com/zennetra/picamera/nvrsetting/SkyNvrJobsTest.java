package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.next;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.constants.ProductKeys;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.newcamera.ScanAddTest;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrImageSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrInfraredSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrResetPwdActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrSettingsActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrVideoSettingActivity;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.cloud.SettingsPaths;
import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class SkyNvrJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    // The reset QR code an NVR shows, scanned from the album, opens the reset screen; the token it
    // creates is reported for the NVR's serial, which takes it as its new password.
    @Test
    public void resetQrResetsNvrPassword() throws Exception {
        AccountKit.signIn("13800138071");
        Intent opened = ScanAddTest.scanFromAlbum("fun@resetPassword=SN:NVR0071;time:1700000000");
        assertEquals(SkyNvrResetPwdActivity.class.getName(), opened.getComponent().getClassName());
        Activity reset = Robolectric.buildActivity(SkyNvrResetPwdActivity.class, opened).setup().get();
        assertEquals(null, SettingsPaths.of(AccountKit.cloud).resetPasswordOf("NVR0071"));
        reset.findViewById(R.id.view_create_token).performClick();
        TextView token = reset.findViewById(R.id.view_token);
        await(() -> token.getVisibility() == View.VISIBLE);
        String password = SettingsPaths.of(AccountKit.cloud).resetPasswordOf("NVR0071");
        assertEquals(reset.getString(R.string.reset_token, password), token.getText().toString());
    }

    /** Opens one of the brand's channel screens from the brand NVR's settings hub and waits until it has loaded. */
    private static Activity screen(Activity hub, java.util.function.Consumer<Activity> opener) throws Exception {
        opener.accept(hub);
        Activity s = next(hub);
        await(() -> ((BaseNvrChannelSettingActivity) s).getSelectedDevice() != null
                && s.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        return s;
    }

    /** The channel menu of a brand NVR with a camera on channel 1, reached from the NVR's settings hub. */
    private static Activity brandMenu() {
        Activity menu = NvrSettingsScreensTest.channelMenu(ProductKeys.KEY_0);
        assertEquals(SkyNvrSettingsActivity.class, NvrSettingsScreensTest.hubOfChannelNvr.getClass());
        return menu;
    }

    private static CameraInfo nvr(Activity menu) {
        return App.getInstance().getAppState().getCameraById(menu.getIntent().getStringExtra("extra_iot_id"));
    }

    /** Sets a value on the channel camera of the NVR the menu belongs to, as the camera itself would hold it. */
    private static void seed(Activity menu, String cmd, String fields) {
        IotCloud cloud = IotCloud.get();
        IotCloud.Device cam = cloud.children(menu.getIntent().getStringExtra("extra_iot_id")).get(0);
        cloud.invokeService(cam, "SkDataService", Collections.singletonMap("SkParams",
                "{\"cmd_name\":\"SK_SETTING_SET_" + cmd + "\"," + fields + "}"));
    }

    private static String range(String name, int min, int max) {
        return "{\"type\":\"range\",\"name\":\"" + name + "\",\"specs\":{\"min\":" + min + ",\"max\":" + max + "}}";
    }

    // The brand NVR's image screen flips the channel's picture vertically; opened again it shows it.
    @Test
    public void imageFlipReadsBack() throws Exception {
        Activity menu = brandMenu();
        seed(menu, "IMAGE_OPTION", "\"image\":[" + range("brightness", 0, 100) + "," + range("contrast", 0, 100) + ","
                + range("saturation", 0, 100) + "," + range("sharpness", 0, 100) + "]");
        java.util.function.Consumer<Activity> open = h -> SkyNvrImageSettingActivity.launch(h, nvr(h), 1);
        Activity image = screen(menu, open);
        assertTrue(image.findViewById(R.id.view_video_mirror_normal).isSelected());
        tap(image.findViewById(R.id.view_video_mirror_vertical));
        await(() -> image.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        assertTrue(screen(menu, open).findViewById(R.id.view_video_mirror_vertical).isSelected());
    }

    // The brand NVR's video screen shows the streams the channel camera runs and saves the main
    // stream's frame rate; opened again it shows it.
    @Test
    public void videoFpsReadsBack() throws Exception {
        Activity menu = brandMenu();
        java.util.function.Consumer<Activity> open = h -> SkyNvrVideoSettingActivity.start(h, nvr(h), 1);
        Activity video = screen(menu, open);
        await(() -> video.findViewById(R.id.view_set_default).isEnabled());
        TextView fps = video.findViewById(R.id.view_fps).findViewById(R.id.view_input_text);
        assertEquals("25", fps.getHint().toString());
        fps.setText("20");
        video.findViewById(R.id.view_save).performClick();
        await(() -> video.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        Activity again = screen(menu, open);
        await(() -> again.findViewById(R.id.view_set_default).isEnabled());
        assertEquals("20", ((TextView) again.findViewById(R.id.view_fps).findViewById(R.id.view_input_text)).getHint().toString());
    }

    // The brand NVR's fill-light screen turns automatic brightness off; opened again it shows it off.
    @Test
    public void fillLightReadsBack() throws Exception {
        Activity hub = brandMenu();
        java.util.function.Consumer<Activity> open = h -> SkyNvrInfraredSettingActivity.start(h, nvr(h), 1);
        Activity light = screen(hub, open);
        TurnOnOffSettingItemView2 auto = light.findViewById(R.id.view_light_auto);
        assertTrue(auto.isChecked());
        tap(auto);
        await(() -> light.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        assertFalse(((TurnOnOffSettingItemView2) screen(hub, open).findViewById(R.id.view_light_auto)).isChecked());
    }
}
