package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.login.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class JcoAlarmTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /** Runs a JCP command on the camera, as the device answers it. */
    static String jcp(CameraInfo camera, String line) {
        IotCloud cloud = IotCloud.get();
        IotCloud.Reply r = cloud.invokeService(cloud.device(camera.getAliDeviceId()), "DataServicesByJCP",
                Collections.singletonMap("jcpParams", line));
        return String.valueOf(((Map<?, ?>) r.data).get("result"));
    }

    private static final String WEEK = "0:16777215,1:16777215,2:16777215,3:16777215,4:16777215,5:16777215,6:16777215,";

    /** A JCO camera reporting its motion, human, line and region detection. */
    static CameraInfo camera() {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        String grid = device.alarm.util.DeviceAlarmUtil.buildRectGridString(0, 0, 21, 17);
        String common = " -enable 1 -level 2 -thresh 50 -timestrategy " + WEEK;
        // the motion area reported has a gap in its corner; the editor keeps its bounding rectangle
        jcp(camera, "mdmbcfg -act set -mbdesc " + device.alarm.util.DeviceAlarmUtil.buildRectGridString(2, 2, 10, 8)
                .replaceFirst("1", "0") + common);
        jcp(camera, "humandetectcfg -act set -mbdesc " + grid + " -outdoor 0 -humandistance 0 -screenenable 0" + common);
        jcp(camera, "vgline -act set -indoor 0 -blink 0 -x0 10 -y0 10 -x1 90 -y1 90 -dx0 0 -dy0 0 -dx1 0 -dy1 0" + common);
        jcp(camera, "vgrect -act set -indoor 0 -blink 0 -dir 0 -x0 10 -y0 10 -x1 90 -y1 10 -x2 90 -y2 90 -x3 10 -y3 90" + common);
        return camera;
    }

    /** Opens the screen a row of the JCO alarm hub opens. */
    static Activity fromHub(CameraInfo camera, int row) throws Exception {
        Activity hub = AdvanceSettingsTest.open(JSettingAlarmActivity.class, camera);
        AdvanceSettingsTest.tap(hub.findViewById(row));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(hub).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
        View loading = a.findViewById(R.id.view_loading);
        AccountKit.await(() -> loading == null || loading.getVisibility() != View.VISIBLE);
        return a;
    }

    // Motion detection switched on in the JCO alarm hub is set on the camera and on when reopened.
    @Test
    public void hubSwitchReadsBack() throws Exception {
        CameraInfo camera = camera();
        jcp(camera, "mdmbcfg -act set -enable 0");
        Activity hub = AdvanceSettingsTest.open(JSettingAlarmActivity.class, camera);
        ImageSettingsTest.set(hub, R.id.view_motion_detect);
        AccountKit.await(() -> jcp(camera, "mdmbcfg -act list").contains("enable=1"));
        // reopened, the hub reads the camera's motion detection back as on (its row stays hidden:
        // the stand-in reports no capacity for this camera)
        camera.getSettingsConfig().getBasicDetectConfig().setValue(null);
        AdvanceSettingsTest.open(JSettingAlarmActivity.class, camera);
        AccountKit.await(() -> camera.getSettingsConfig().getBasicDetectConfig().getValue() != null
                && camera.getSettingsConfig().getBasicDetectConfig().getValue().getEnable() == 1);
    }

    // The schedule cleared, the motion area and the human area cleared are saved to the camera; the
    // line and region editors over the live video switch their blinking light on.
    @Test
    public void scheduleAndAreaEditorsSave() throws Exception {
        CameraInfo camera = camera();
        int[] rows = {R.id.view_motion_detect_time, R.id.view_motion_detect_area, R.id.view_face_recognition_area,
                R.id.view_cross_border_detect_area, R.id.view_area_detect_area};
        int[] first = {R.id.layout_clean, 0, R.id.view_clean, 0, 0};
        int[] then = {R.id.view_save, R.id.view_save, R.id.view_save, R.id.view_setting_blink, R.id.view_setting_blink};
        String[] cmds = {"mdmbcfg", "mdmbcfg", "humandetectcfg", "vgline", "vgrect"};
        for (int i = 0; i < rows.length; i++) {
            String cmd = cmds[i] + " -act list";
            String before = jcp(camera, cmd);
            Activity a = fromHub(camera, rows[i]);
            if (first[i] != 0) {
                AdvanceSettingsTest.tap(a.findViewById(first[i]));
            }
            ImageSettingsTest.set(a, then[i]);
            AccountKit.await(() -> !jcp(camera, cmd).equals(before));
        }
    }

    // The JCO camera's settings panel: its alarm row opens the alarm screen of that camera.
    @Test
    public void panelAlarmRowOpensAlarmScreen() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity panel = SettingsHubsTest.open(camera);
        View row = panel.findViewById(R.id.view_setting_alarm_switch);
        AccountKit.await(() -> {
            AdvanceSettingsTest.tap(row);
            return shadowOf(panel).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(JSettingAlarmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camera.getAliDeviceId(), next.getStringExtra("extra_iot_id"));
    }

    // The human and region editors' option rows open their choices: the human sensitivity, the
    // human scenario and the region's trigger direction picked there are set on the camera.
    @Test
    public void editorOptionsReachTheCamera() throws Exception {
        CameraInfo camera = camera();
        int[] editors = {R.id.view_face_recognition_area, R.id.view_face_recognition_area, R.id.view_area_detect_area};
        int[] rows = {R.id.view_setting_sensitivity, R.id.view_setting_scenario_mode, R.id.view_setting_trigger_mode};
        int[] picks = {R.id.view_sensitivity_level_high, R.id.view_scenario_outdoor_human_and_car, R.id.view_detect_direction_exit};
        String[] sets = {"humandetectcfg:level=3;", "humandetectcfg:outdoor=2;", "vgrect:dir=1;"};
        for (int i = 0; i < rows.length; i++) {
            Activity editor = fromHub(camera, editors[i]);
            Activity options = DeviceAccessTest.next(editor, rows[i]);
            ImageSettingsTest.set(options, picks[i]);
            String[] cmd = sets[i].split(":");
            AccountKit.await(() -> jcp(camera, cmd[0] + " -act list").contains(cmd[1]));
        }
    }

    // The human scenario screen made again from its intent (as after the app was restarted) finds
    // the editor's settings gone; a scenario picked there is still set on the camera and marked.
    @Test
    public void scenarioPickedOnRecreatedScreenReachesTheCamera() throws Exception {
        CameraInfo camera = camera();
        Activity first = DeviceAccessTest.next(fromHub(camera, R.id.view_face_recognition_area), R.id.view_setting_scenario_mode);
        Activity again = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup().get();
        View loading = again.findViewById(R.id.view_loading);
        AccountKit.await(() -> loading.getVisibility() != View.VISIBLE);
        ImageSettingsTest.set(again, R.id.view_scenario_outdoor_human_and_car);
        AccountKit.await(() -> jcp(camera, "humandetectcfg -act list").contains("outdoor=2;"));
        assertTrue(again.findViewById(R.id.view_scenario_outdoor_human_and_car).isSelected());
    }

    // The human sensitivity screen turned (made again with its saved state) still marks the
    // editor's level, and a level picked there is set on the camera and marked.
    @Test
    public void sensitivityScreenTurnedKeepsTheLevel() throws Exception {
        CameraInfo camera = camera();
        Activity editor = fromHub(camera, R.id.view_face_recognition_area);
        AccountKit.await(() -> editor.findViewById(R.id.view_setting_sensitivity).isEnabled());
        AdvanceSettingsTest.tap(editor.findViewById(R.id.view_setting_sensitivity));
        Intent next = shadowOf(editor).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().recreate().get();
        assertTrue(a.findViewById(R.id.view_sensitivity_level_medium).isSelected());
        AccountKit.await(() -> a.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        ImageSettingsTest.set(a, R.id.view_sensitivity_level_high);
        AccountKit.await(() -> jcp(camera, "humandetectcfg -act list").contains("level=3;"));
        assertTrue(a.findViewById(R.id.view_sensitivity_level_high).isSelected());
    }

    // The motion area saved without a drag, when the camera was offline as the editor read its
    // area, is the area the editor shows.
    @Test
    public void undraggedAreaSavedIsTheOneShown() throws Exception {
        CameraInfo camera = camera();
        IotCloud.Device d = IotCloud.get().device(camera.getAliDeviceId());
        d.status = 3;
        Activity a = AdvanceSettingsTest.open(JMotionVideoActivity.class, camera);
        HomeActivityTest.tap(a.findViewById(R.id.view_save));
        AccountKit.await(() -> a.getString(R.string.setting_failed).equals(AccountKit.toast()));
        d.status = 1;
        HomeActivityTest.tap(a.findViewById(R.id.view_save));
        String shown = device.alarm.util.DeviceAlarmUtil.buildRectGridString(2, 2, 4, 4);
        AccountKit.await(() -> jcp(camera, "mdmbcfg -act list").contains("mbdesc=" + shown + ";"));
    }
}
