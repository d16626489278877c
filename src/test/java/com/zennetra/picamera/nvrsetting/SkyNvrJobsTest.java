package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.next;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.constants.ProductKeys;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.newcamera.ScanAddTest;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrImageSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrInfraredSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrResetPwdActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrSettingsActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrVideoSettingActivity;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    /** Opens one of the brand's channel screens by its row of the brand NVR's channel menu and waits until it has loaded. */
    private static Activity screen(Activity menu, int row, Class<? extends Activity> brand) throws Exception {
        Activity s = NvrSettingsScreensTest.channelScreen(menu, row);
        assertEquals(brand, s.getClass());
        return s;
    }

    /** The channel menu of a brand NVR with a camera on channel 1, reached from the NVR's settings hub. */
    private static Activity brandMenu() {
        Activity menu = NvrSettingsScreensTest.channelMenu(ProductKeys.KEY_0);
        assertEquals(SkyNvrSettingsActivity.class, NvrSettingsScreensTest.hubOfChannelNvr.getClass());
        return menu;
    }

    // The channel menu's Image row opens the brand NVR's image screen, which flips the channel's picture vertically; opened again it shows it.
    @Test
    public void imageFlipReadsBack() throws Exception {
        Activity menu = brandMenu();
        Activity image = screen(menu, R.id.view_setting_image, SkyNvrImageSettingActivity.class);
        await(() -> image.findViewById(R.id.view_video_mirror_normal).isSelected());
        tap(image.findViewById(R.id.view_video_mirror_vertical));
        await(() -> image.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        Activity again = screen(menu, R.id.view_setting_image, SkyNvrImageSettingActivity.class);
        await(() -> again.findViewById(R.id.view_video_mirror_vertical).isSelected());
    }

    // A new camera on a brand NVR's channel shows the picture levels it starts with on the Image screen.
    @Test
    public void freshChannelShowsItsPictureLevels() throws Exception {
        Activity image = screen(brandMenu(), R.id.view_setting_image, SkyNvrImageSettingActivity.class);
        for (int bar : new int[]{R.id.view_brightness, R.id.view_contrast, R.id.view_saturation, R.id.view_sharpness}) {
            TextView level = image.findViewById(bar).findViewById(R.id.view_progress);
            await(() -> "50".contentEquals(level.getText()));
        }
    }

    /** A finger's tap, through the screen's window, on the view scrolled into sight, at the given share of its width. */
    private static void touch(Activity screen, View v, float across) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() * across, at[1] + v.getHeight() / 2f, 0));
        }
    }

    /** The brightness the stand-in camera holds. */
    private static String brightness(IotCloud.Device cam) {
        Map<?, ?> out = (Map<?, ?>) IotCloud.get().invokeService(cam, "SkDataService",
                Collections.singletonMap("SkParams", "{\"cmd_name\":\"SK_SETTING_GET_IMAGE\"}")).data;
        return String.valueOf(((Map<?, ?>) out.get("SkResult")).get("brightness"));
    }

    // The Image screen's Restore puts back the picture the channel's camera starts with: a brightness picked on its bar reads 50 again, on the screen and on the camera.
    @Test
    public void restoreBringsBackTheStartingPicture() throws Exception {
        Activity menu = brandMenu();
        IotCloud.Device cam = IotCloud.get().children(menu.getIntent().getStringExtra("extra_iot_id")).get(0);
        Activity image = screen(menu, R.id.view_setting_image, SkyNvrImageSettingActivity.class);
        View bar = image.findViewById(R.id.view_brightness);
        TextView level = bar.findViewById(R.id.view_progress);
        await(() -> "50".contentEquals(level.getText()));
        touch(image, bar.findViewById(R.id.view_seekbar), 0.9f);
        await(() -> !"50".equals(brightness(cam)) && !"50".contentEquals(level.getText()));
        touch(image, image.findViewById(R.id.view_use_default_params), 0.5f);
        await(() -> "50".equals(brightness(cam)) && "50".contentEquals(level.getText()));
    }

    // The brand NVR's Advanced screen, Infrared night vision, opens the brand's fill-light screen for the camera on channel 1.
    @Test
    public void advancedInfraredOpensTheChannelFillLight() throws Exception {
        CameraInfo nvr = NvrSettingsScreensTest.channelNvr(ProductKeys.KEY_0);
        Activity hub = NvrSettingsScreensTest.hub(nvr);
        tap(hub.findViewById(R.id.view_setting_advance));
        Activity advance = next(hub);
        View row = advance.findViewById(R.id.view_setting_infrared);
        assertTrue(row.isShown());
        tap(row);
        shadowOf(Looper.getMainLooper()).idle();
        BaseNvrChannelSettingActivity light = (BaseNvrChannelSettingActivity) next(advance);
        assertEquals(SkyNvrInfraredSettingActivity.class, light.getClass());
        await(() -> light.getSelectedDevice() != null);
        assertEquals(IotCloud.get().children(nvr.getAliDeviceId()).get(0).iotId, light.getSelectedDevice().getAliDeviceId());
    }

    // The channel menu's Camera info row shows the report of the channel's camera; its Reboot, once confirmed, reboots the camera.
    @Test
    public void channelCameraReboots() throws Exception {
        Activity menu = brandMenu();
        IotCloud.Device cam = IotCloud.get().children(menu.getIntent().getStringExtra("extra_iot_id")).get(0);
        IotCloud.get().setProperties(cam, JSON.parseObject("{\"DeviceInfo\":{\"port\":8000,\"model\":\"C1\",\"sn\":\"SN7\"}}"));
        // the account that bound the camera owns it (the reboot shows only then)
        Field owned = DeviceEntity.class.getDeclaredField("owned");
        owned.setAccessible(true);
        owned.setInt(App.getInstance().getAppState().getCameraById(cam.iotId).getAliDevice(), 1);
        FragmentActivity info = (FragmentActivity) screen(menu, R.id.view_setting_device_info, NVRSubDeviceInfoActivity.class);
        View reboot = info.findViewById(R.id.view_reboot);
        assertTrue(reboot.isShown());
        tap(reboot);
        shadowOf(Looper.getMainLooper()).idle();
        tap(info.getSupportFragmentManager().findFragmentByTag("reboot").getView().findViewById(R.id.view_confirm));
        await(() -> info.getString(R.string.reboot_success).equals(AccountKit.toast()));
        assertTrue(cam.times.containsKey("Reboot"));
    }

    // The channel menu's Video row opens the brand NVR's video screen, which shows the streams the channel camera runs and saves the main
    // stream's frame rate; opened again it shows it.
    @Test
    public void videoFpsReadsBack() throws Exception {
        Activity menu = brandMenu();
        Activity video = screen(menu, R.id.view_setting_video, SkyNvrVideoSettingActivity.class);
        await(() -> video.findViewById(R.id.view_set_default).isEnabled());
        TextView fps = video.findViewById(R.id.view_fps).findViewById(R.id.view_input_text);
        assertEquals("25", fps.getHint().toString());
        fps.setText("20");
        video.findViewById(R.id.view_save).performClick();
        await(() -> video.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        Activity again = screen(menu, R.id.view_setting_video, SkyNvrVideoSettingActivity.class);
        await(() -> again.findViewById(R.id.view_set_default).isEnabled());
        assertEquals("20", ((TextView) again.findViewById(R.id.view_fps).findViewById(R.id.view_input_text)).getHint().toString());
    }

    // The channel menu's Fill light row opens the brand NVR's fill-light screen, which turns automatic brightness off; opened again it shows it off.
    @Test
    public void fillLightReadsBack() throws Exception {
        Activity hub = brandMenu();
        Activity light = screen(hub, R.id.view_setting_infrared, SkyNvrInfraredSettingActivity.class);
        TurnOnOffSettingItemView2 auto = light.findViewById(R.id.view_light_auto);
        assertTrue(auto.isChecked());
        tap(auto);
        await(() -> light.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        assertFalse(((TurnOnOffSettingItemView2) screen(hub, R.id.view_setting_infrared, SkyNvrInfraredSettingActivity.class).findViewById(R.id.view_light_auto)).isChecked());
    }

    /** The value the stand-in camera holds for a property. */
    private static String held(IotCloud.Device cam, String name) {
        Object v = IotCloud.get().properties(cam).get(name);
        return String.valueOf(v instanceof java.util.Map ? ((java.util.Map<?, ?>) v).get("value") : v);
    }

    /** Opens a channel menu row that leads to a brand camera screen and waits until it has loaded. */
    private static Activity cameraScreen(Activity menu, int row) throws Exception {
        menu.findViewById(row).performClick();
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Activity s = next(menu);
        await(() -> s.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        return s;
    }

    // The channel menu's Audio and Scheduled reboot rows open the brand camera's screens for the
    // channel's camera: the microphone switched off and the reboot plan switched on are what the
    // camera then holds.
    @Test
    public void soundAndRebootPlanReachTheChannel() throws Exception {
        Activity menu = brandMenu();
        IotCloud.Device cam = IotCloud.get().children(menu.getIntent().getStringExtra("extra_iot_id")).get(0);
        cam.status = 1; // online: the platform takes property sets only for an online camera
        IotCloud.get().setProperties(cam, JSON.parseObject("{\"MicSwitch\":1,\"SpeakerVolume\":40,"
                + "\"RebootPlan\":{\"Enable\":0,\"RepeatDays\":\"mon\",\"RebootTime\":10800}}"));
        Activity sound = cameraScreen(menu, R.id.view_setting_sound);
        tap(sound.findViewById(R.id.view_mic_switch));
        await(() -> "0".equals(held(cam, "MicSwitch")));
        Activity plan = cameraScreen(menu, R.id.view_setting_regular_reboot);
        tap(plan.findViewById(R.id.view_timing_reboot));
        await(() -> "1".equals(String.valueOf(JSON.parseObject(held(cam, "RebootPlan")).get("Enable"))));
    }
}
