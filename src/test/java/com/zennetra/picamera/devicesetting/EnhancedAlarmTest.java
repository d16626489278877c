package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.devicesetting.ImageSettingsTest.report;
import static com.zennetra.picamera.devicesetting.ImageSettingsTest.value;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;
import com.zennetra.picamera.net.device.IpcDetectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.cloud.SkyPaths;
import standin.iot.IotCloud;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class EnhancedAlarmTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    private static final String MOTION = "{\"MotionDetect\":{\"enable\":1,\"level\":2,\"alarm_enable\":0,\"alarm_type\":0,"
            + "\"white_light\":0,\"duration\":10,\"timestrategy\":\"\",\"mbdesc\":\"\"}}";

    /** An enhanced camera reporting motion detection, as its alarm hub opens it. */
    static CameraInfo camera() {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        camera.getDeviceKind().setAliProductKey(IpcDetectDevice.PRODUCT_KEY);
        report(camera, MOTION);
        return camera;
    }

    /** Opens the screen the alarm hub's row opens, once the hub has read the camera. */
    static Activity fromHub(CameraInfo camera, int row) throws Exception {
        Activity hub = AdvanceSettingsTest.open(EnhanceSettingAlarmActivity.class, camera);
        await(() -> camera.getDeviceStatus() != null);
        AdvanceSettingsTest.tap(hub.findViewById(row));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(hub).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
        View loading = a.findViewById(R.id.view_loading);
        await(() -> loading == null || loading.getVisibility() != View.VISIBLE);
        return a;
    }

    static Object motion(CameraInfo camera, String key) {
        return JSON.parseObject(value(camera, "MotionDetect")).get(key);
    }

    // A camera of a model whose thing model and maker name motion and human detection: the alarm
    // page its settings open shows both as the camera reports them; human detection switched on
    // there is on on the camera.
    @Test
    public void modelDetectionsFromSettings() throws Exception {
        String detect = "{\"type\":\"struct\",\"specs\":[{\"identifier\":\"enable\",\"dataType\":{\"type\":\"int\"}}]}";
        ProductPaths.publishModel("pkEnh", "{\"profile\":{\"productKey\":\"pkEnh\"},\"properties\":[{\"identifier\":\"MotionDetect\",\"dataType\":"
                + detect + "},{\"identifier\":\"HumanDetect\",\"dataType\":" + detect + "}],\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\","
                + "\"outputData\":[]}],\"services\":[{\"identifier\":\"Reboot\",\"inputData\":[],\"outputData\":[]}]}");
        SkyPaths.of(AccountKit.startCloud()).publishAbility("IPC", "EN1", Map.of("md", "1", "pd", "1"));
        try {
            CameraInfo camera = BoundCamera.bind("pkEnh", "enh-" + java.util.UUID.randomUUID());
            camera.getDeviceKind().setInsideModelCode("EN1");
            Activity hub = SettingsHubsTest.open(camera);
            View loading = hub.findViewById(R.id.view_loading);
            await(() -> loading.getVisibility() != View.VISIBLE);
            AdvanceSettingsTest.tap(hub.findViewById(R.id.view_setting_alarm_switch));
            Intent next = shadowOf(hub).getNextStartedActivity();
            Activity alarm = Robolectric.buildActivity(EnhanceSettingAlarmActivity.class, next).setup().get();
            View human = alarm.findViewById(R.id.view_face_recognition);
            await(() -> human.getVisibility() == View.VISIBLE && alarm.findViewById(R.id.view_motion_detect).getVisibility() == View.VISIBLE);
            ImageSettingsTest.set(alarm, R.id.view_face_recognition);
            await(() -> "1".equals(String.valueOf(JSON.parseObject(value(camera, "HumanDetect")).get("enable"))));
        } finally {
            ProductPaths.publishModel("pkEnh", null);
            AccountKit.stopCloud();
        }
    }

    // The hub's motion switch turned off is set on the camera and off when the hub opens again.
    @Test
    public void hubSwitchReadsBack() throws Exception {
        CameraInfo camera = camera();
        Activity hub = AdvanceSettingsTest.open(EnhanceSettingAlarmActivity.class, camera);
        View motion = hub.findViewById(R.id.view_motion_detect);
        await(() -> ImageSettingsTest.checked(motion));
        ImageSettingsTest.set(hub, R.id.view_motion_detect);
        await(() -> "0".equals(String.valueOf(motion(camera, "enable"))));
        ImageSettingsTest.readsBack(EnhanceSettingAlarmActivity.class, camera, R.id.view_motion_detect, false);
    }

    // With human detection on as well, both switches show on; motion switched off leaves human on.
    @Test
    public void hubSwitchesActAlone() throws Exception {
        CameraInfo camera = camera();
        report(camera, "{\"HumanDetect\":{\"enable\":1,\"level\":2,\"mbdesc\":\"\"}}");
        Activity hub = AdvanceSettingsTest.open(EnhanceSettingAlarmActivity.class, camera);
        View motion = hub.findViewById(R.id.view_motion_detect);
        View human = hub.findViewById(R.id.view_face_recognition);
        await(() -> motion.isSelected() && human.isSelected());
        ImageSettingsTest.set(hub, R.id.view_motion_detect);
        await(() -> "0".equals(String.valueOf(motion(camera, "enable"))));
        org.junit.Assert.assertTrue(human.isSelected() && !motion.isSelected());
    }

    // A schedule cleared and saved, the flash light switched on, and the alarm sound switched on
    // each reach the camera's motion detection.
    @Test
    public void scheduleFlashAndSound() throws Exception {
        CameraInfo camera = camera();
        Activity time = fromHub(camera, R.id.view_motion_detect_time);
        AdvanceSettingsTest.tap(time.findViewById(R.id.layout_clean));
        ImageSettingsTest.set(time, R.id.view_save);
        await(() -> !"".equals(motion(camera, "timestrategy")));

        Activity light = fromHub(camera, R.id.view_motion_detect_flash);
        ImageSettingsTest.set(light, R.id.view_flash_switch);
        await(() -> "1".equals(String.valueOf(motion(camera, "white_light"))));

        Activity sound = fromHub(camera, R.id.view_motion_detect_sound);
        ImageSettingsTest.set(sound, R.id.view_alarm_sound_switch);
        await(() -> "1".equals(String.valueOf(motion(camera, "alarm_enable"))));
    }

    // Each area editor over the live video (motion, human, line, region) saves its area to the
    // camera's detection of that kind.
    @Test
    public void areaEditorsSave() throws Exception {
        CameraInfo camera = camera();
        report(camera, "{\"HumanDetect\":{\"enable\":1,\"level\":2,\"mbdesc\":\"\"},"
                + "\"VGLineDetect\":{\"enable\":1,\"level\":2},\"VGRectDetect\":{\"enable\":1,\"level\":2,\"x0\":10,\"y0\":10,\"x1\":90,\"y1\":10,\"x2\":90,\"y2\":90,\"x3\":10,\"y3\":90}}");
        IotCloud.Device d = IotCloud.get().device(camera.getAliDeviceId());
        int[] rows = {R.id.view_motion_detect_area, R.id.view_face_recognition_area, R.id.view_cross_border_detect_area, R.id.view_area_detect_area};
        String[] names = {"MotionDetect", "HumanDetect", "VGLineDetect", "VGRectDetect"};
        for (int i = 0; i < rows.length; i++) {
            String name = names[i];
            long before = d.times.get(name);
            Thread.sleep(5);
            ImageSettingsTest.set(fromHub(camera, rows[i]), R.id.view_save);
            await(() -> d.times.get(name) > before);
        }
    }

    // The line-crossing scenario screen made again from its intent (as after a rotation) has lost
    // the editor's settings; a scenario tapped there leaves the screen up instead of crashing it.
    @Test
    public void lineScenarioTappedOnRecreatedScreen() throws Exception {
        CameraInfo camera = camera();
        report(camera, "{\"VGLineDetect\":{\"enable\":1,\"level\":2,\"indoor\":0}}");
        Activity first = DeviceAccessTest.next(fromHub(camera, R.id.view_cross_border_detect_area), R.id.view_setting_scenario_mode);
        Activity again = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup().get();
        View loading = again.findViewById(R.id.view_loading);
        await(() -> loading.getVisibility() != View.VISIBLE);
        AdvanceSettingsTest.tap(again.findViewById(R.id.view_scenario_indoor_vgline));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertFalse(again.isFinishing());
    }

    // The human scenario screen made again from its intent (as after a rotation) has lost the
    // editor's settings; a scenario tapped there leaves the screen up instead of crashing it.
    @Test
    public void humanScenarioTappedOnRecreatedScreen() throws Exception {
        CameraInfo camera = camera();
        report(camera, "{\"HumanDetect\":{\"enable\":1,\"level\":2,\"indoor\":0,\"mbdesc\":\"\"}}");
        Activity first = DeviceAccessTest.next(fromHub(camera, R.id.view_face_recognition_area), R.id.view_setting_scenario_mode);
        Activity again = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup().get();
        View loading = again.findViewById(R.id.view_loading);
        await(() -> loading.getVisibility() != View.VISIBLE);
        AdvanceSettingsTest.tap(again.findViewById(R.id.view_scenario_outdoor_human));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertFalse(again.isFinishing());
    }

    // The human sensitivity screen made again from its intent (as after a rotation) opens without
    // the editor's settings, and a level tapped there leaves the screen up.
    @Test
    public void humanSensitivityOnRecreatedScreen() throws Exception {
        CameraInfo camera = camera();
        report(camera, "{\"HumanDetect\":{\"enable\":1,\"level\":2,\"indoor\":0,\"mbdesc\":\"\"}}");
        Activity first = DeviceAccessTest.next(fromHub(camera, R.id.view_face_recognition_area), R.id.view_setting_sensitivity);
        Activity again = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup().get();
        View loading = again.findViewById(R.id.view_loading);
        await(() -> loading.getVisibility() != View.VISIBLE);
        AdvanceSettingsTest.tap(again.findViewById(R.id.view_sensitivity_level_high));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertFalse(again.isFinishing());
    }

    // A human scenario the camera takes while its screen is already being left is the one the
    // scenario screen shows when it is opened again.
    @Test
    public void humanScenarioTakenWhileLeaving() throws Exception {
        CameraInfo camera = camera();
        report(camera, "{\"HumanDetect\":{\"enable\":1,\"level\":2,\"indoor\":0,\"mbdesc\":\"\"}}");
        Activity video = fromHub(camera, R.id.view_face_recognition_area);
        await(() -> video.findViewById(R.id.view_setting_scenario_mode).isEnabled());
        AdvanceSettingsTest.tap(video.findViewById(R.id.view_setting_scenario_mode));
        Intent next = shadowOf(video).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<?> scenario = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup();
        View loading = scenario.get().findViewById(R.id.view_loading);
        await(() -> loading.getVisibility() != View.VISIBLE);
        AdvanceSettingsTest.tap(scenario.get().findViewById(R.id.view_scenario_outdoor_human));
        scenario.pause();
        await(() -> loading.getVisibility() != View.VISIBLE);
        View outdoor = DeviceAccessTest.next(video, R.id.view_setting_scenario_mode).findViewById(R.id.view_scenario_outdoor_human);
        await(outdoor::isSelected);
    }
}
