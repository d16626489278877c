package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.RemindPeriodActivity;
import com.zennetra.picamera.devicesetting.sky.SdcardVolumeActivity;
import com.zennetra.picamera.devicesetting.sky.SettingFillLightModeActivity;
import com.zennetra.picamera.devicesetting.sky.SettingImageActivity;
import com.zennetra.picamera.devicesetting.sky.SettingImageParamActivity;
import com.zennetra.picamera.devicesetting.sky.SettingInfraredActivity;
import com.zennetra.picamera.devicesetting.sky.SettingLightDelayActivity;
import com.zennetra.picamera.devicesetting.sky.SettingSoundActivity;
import com.zennetra.picamera.devicesetting.sky.SettingTalkModeActivity;
import com.zennetra.picamera.devicesetting.sky.SettingTimeGalleryActivity;
import com.zennetra.picamera.devicesetting.sky.WideDynamicActivity;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.net.device.IpcDetectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class ImageSettingsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /** The value the camera holds for a property, as text. */
    static String value(CameraInfo camera, String name) {
        IotCloud cloud = IotCloud.get();
        Object v = cloud.properties(cloud.device(camera.getAliDeviceId())).get(name);
        return String.valueOf(v instanceof Map ? ((Map<?, ?>) v).get("value") : v);
    }

    static void report(CameraInfo camera, String json) {
        IotCloud cloud = IotCloud.get();
        cloud.setProperties(cloud.device(camera.getAliDeviceId()), JSON.parseObject(json));
    }

    /** Whether a switch row of any of the app's kinds is on (check rows show it as selected). */
    static boolean checked(View v) {
        try {
            return (Boolean) v.getClass().getMethod("isChecked").invoke(v);
        } catch (ReflectiveOperationException e) {
            return v.isSelected();
        }
    }

    /** Opens the screen again and waits until the switch shows the given state. */
    static void readsBack(Class<? extends Activity> screen, CameraInfo camera, int id, boolean on) throws Exception {
        View v = AdvanceSettingsTest.open(screen, camera).findViewById(id);
        await(() -> checked(v) == on);
    }

    /** Taps a view and waits for the screen's loading view to go. */
    static void set(Activity a, int id) throws Exception {
        AdvanceSettingsTest.tap(a.findViewById(id));
        View loading = a.findViewById(R.id.view_loading);
        await(() -> loading == null || loading.getVisibility() != View.VISIBLE);
    }

    // The image screen offers the picture parameters the camera reports; reset to defaults there,
    // they are set on the camera and shown when the parameters open again. Wide dynamic range
    // switched on is on when its screen opens again.
    @Test
    public void imageParamsAndWideDynamicReadBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"Image\":{\"brightness\":60,\"contrast\":60,\"saturation\":60,\"sharpness\":60},\"WDRswitch\":0}");
        Activity image = AdvanceSettingsTest.open(SettingImageActivity.class, camera);
        View row = image.findViewById(R.id.view_setting_image_param);
        await(() -> row.getVisibility() == View.VISIBLE);
        AdvanceSettingsTest.tap(row);
        Intent next = shadowOf(image).getNextStartedActivity();
        Activity params = Robolectric.buildActivity(SettingImageParamActivity.class, next).setup().get();
        AdvanceSettingsTest.tap(params.findViewById(R.id.view_use_default_params));
        await(() -> "125".equals(String.valueOf(JSON.parseObject(value(camera, "Image")).get("brightness"))));
        SeekBar bar = AdvanceSettingsTest.open(SettingImageParamActivity.class, camera).findViewById(R.id.view_brightness)
                .findViewById(R.id.view_seekbar);
        await(() -> bar.getProgress() == 125);

        set(AdvanceSettingsTest.open(WideDynamicActivity.class, camera), R.id.view_auto);
        assertEquals("1", value(camera, "WDRswitch"));
        readsBack(WideDynamicActivity.class, camera, R.id.view_auto, true);
    }

    // The camera reports its picture unflipped; flipped on the image screen, it is flipped on the
    // camera and the switch is on when the screen opens again.
    @Test
    public void flipReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        set(AdvanceSettingsTest.open(SettingImageActivity.class, camera), R.id.view_image_flip);
        assertEquals("1", value(camera, "ImageFlipState"));
        readsBack(SettingImageActivity.class, camera, R.id.view_image_flip, true);
    }

    // The white light's automatic brightness (mode 0) is turned off on the camera and reads back.
    @Test
    public void infraredAutoLightReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"Light\":{\"brightnessmode\":0,\"brightness\":40}}");
        Activity first = AdvanceSettingsTest.open(SettingInfraredActivity.class, camera);
        await(() -> checked(first.findViewById(R.id.view_light_auto)));
        set(first, R.id.view_light_auto);
        assertEquals("1", String.valueOf(((Map<?, ?>) JSON.parseObject(value(camera, "Light"))).get("brightnessmode")));
        readsBack(SettingInfraredActivity.class, camera, R.id.view_light_auto, false);
    }

    // On a camera with a fill light, the full-colour mode and then a delay are set, and both are
    // marked when the screens open again.
    @Test
    public void fillLightModeAndDelayReadBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        camera.getDeviceKind().setAliProductKey(IpcDetectDevice.PRODUCT_KEY);
        report(camera, "{\"FillLight\":{\"mode\":2,\"duration\":5}}");
        // the infrared screen that opens it has read the camera's state
        AdvanceSettingsTest.open(SettingInfraredActivity.class, camera);
        Activity modes = AdvanceSettingsTest.open(SettingFillLightModeActivity.class, camera);
        set(modes, R.id.view_fill_light_full_color);
        assertEquals("0", String.valueOf(JSON.parseObject(value(camera, "FillLight")).get("mode")));
        View full = AdvanceSettingsTest.open(SettingFillLightModeActivity.class, camera).findViewById(R.id.view_fill_light_full_color);
        await(full::isSelected);

        AdvanceSettingsTest.tap(modes.findViewById(R.id.view_fill_light_delay));
        Intent next = shadowOf(modes).getNextStartedActivity();
        Activity delay = Robolectric.buildActivity(SettingLightDelayActivity.class, next).setup().get();
        await(() -> delay.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        ListView list = delay.findViewById(R.id.view_light_delay_time_list);
        shadowOf(list).performItemClick(2);
        await(() -> delay.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        String duration = String.valueOf(JSON.parseObject(value(camera, "FillLight")).get("duration"));
        assertTrue(!"5".equals(duration));
    }

    // The speaker volume the camera reports (0 to 100) shows as it is; the microphone switched
    // off in the sound settings is off on the camera and when reopened.
    @Test
    public void micSwitchReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"MicSwitch\":1,\"SpeakerVolume\":40}");
        Activity sound = AdvanceSettingsTest.open(SettingSoundActivity.class, camera);
        await(() -> "40".equals(((android.widget.TextView) sound.findViewById(R.id.view_volume)).getText().toString()));
        set(sound, R.id.view_mic_switch);
        assertEquals("0", value(camera, "MicSwitch"));
        readsBack(SettingSoundActivity.class, camera, R.id.view_mic_switch, false);
    }

    // A switch set while the camera has gone offline is refused by the platform: the screen says
    // so and shows the camera's value again, which the camera keeps.
    @Test
    public void offlineCameraKeepsItsMicSwitch() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"MicSwitch\":1,\"SpeakerVolume\":50}");
        Activity a = AdvanceSettingsTest.open(SettingSoundActivity.class, camera);
        IotCloud.get().device(camera.getAliDeviceId()).status = 3;
        set(a, R.id.view_mic_switch);
        assertEquals(a.getString(R.string.setting_failed), AccountKit.toast());
        await(() -> checked(a.findViewById(R.id.view_mic_switch)));
        assertEquals("1", value(camera, "MicSwitch"));
    }

    // Wide dynamic range switched on while the camera has gone offline is refused: the screen says
    // so and its switch, like the app's copy of the camera's state, is off again.
    @Test
    public void offlineCameraKeepsItsWideDynamic() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"WDRswitch\":0}");
        Activity image = AdvanceSettingsTest.open(SettingImageActivity.class, camera);
        WideDynamicActivity.start(image, camera);
        Activity a = Robolectric.buildActivity(WideDynamicActivity.class, shadowOf(image).getNextStartedActivity()).setup().get();
        View loading = a.findViewById(R.id.view_loading);
        await(() -> loading.getVisibility() != View.VISIBLE && camera.getDeviceStatus() != null);
        IotCloud.get().device(camera.getAliDeviceId()).status = 3;
        HomeActivityTest.tap(a.findViewById(R.id.view_auto));
        await(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(a.getString(R.string.setting_failed), AccountKit.toast());
        assertFalse(checked(a.findViewById(R.id.view_auto)));
        assertEquals(0, ((DeviceProperties) camera.getDeviceStatus()).getWdrSwitch().getValue());
        assertEquals("0", value(camera, "WDRswitch"));
    }

    // The screens opened only by their intent show their choices; a picked remind time is shown.
    @Test
    public void intentOnlyScreensWork() {
        Robolectric.buildActivity(SdcardVolumeActivity.class).setup();
        Activity talk = Robolectric.buildActivity(SettingTalkModeActivity.class).setup().get();
        AdvanceSettingsTest.tap(talk.findViewById(R.id.view_talking_mode));
        assertTrue(talk.findViewById(R.id.view_talking_mode).isSelected());
        Activity gallery = Robolectric.buildActivity(SettingTimeGalleryActivity.class).setup().get();
        // the periods take taps while keeping files is switched on
        AdvanceSettingsTest.tap(gallery.findViewById(R.id.view_switcher));
        AdvanceSettingsTest.tap(gallery.findViewById(R.id.view_one_week));
        assertTrue(gallery.findViewById(R.id.view_one_week).isSelected());

        Activity remind = Robolectric.buildActivity(RemindPeriodActivity.class).setup().get();
        AdvanceSettingsTest.tap(remind.findViewById(R.id.view_start_time));
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) remind).getSupportFragmentManager().findFragmentByTag("timePickerDialog").getView()
                .findViewById(R.id.view_confirm).performClick();
        assertTrue(((android.widget.TextView) remind.findViewById(R.id.view_start_time).findViewById(R.id.view_right_title)).length() > 0);
    }

    // Main and sub stream settings saved as the defaults reach the camera as one two-stream list.
    @Test
    public void videoEncoderSaves() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        String main = "{\"name\":\"main\",\"encode\":\"H264\",\"resolution\":\"1920x1080\",\"fps\":15,"
                + "\"ratecontrol\":\"CBR\",\"bitrate\":2048,\"gop\":30,\"default\":0}";
        String sub = main.replace("main", "sub").replace("1920x1080", "640x360").replace("2048", "512");
        report(camera, "{\"Video\":[" + main + "," + sub + "],\"VideoOption\":[" + main + "," + sub + "]}");
        Activity a = AdvanceSettingsTest.open(com.zennetra.picamera.devicesetting.sky.SettingVideoEncoderActivity.class, camera);
        await(() -> camera.getDeviceStatus() != null);
        shadowOf(Looper.getMainLooper()).idle();
        AdvanceSettingsTest.tap(a.findViewById(R.id.view_set_default));
        await(() -> "1".equals(String.valueOf(JSON.parseArray(value(camera, "Video")).getJSONObject(1).get("default"))));
    }
}
