/*
 * Checks the ONVIF alarm settings screens against a LanCamera on a local port or, in the
 * cached-settings cases, against an address where nothing answers. A screen is reached by tapping
 * its row, reading the intent the tap started, and building that activity from the intent. After
 * each change the tests read the camera's setting back through OnvifUtils.callSkySystemData and
 * poll until the reply differs from the one read before the change. The recreate and pause/resume
 * cases build AlarmSettingInfo by hand and check that the switches keep the state it carries.
 */
package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.HumanDetectRest;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmLightActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmSoundActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingSensitivityActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgrect.OnvifVGRectScenarioActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifAlarmSettingsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    /**
     * Sends an ACTION_DOWN and an ACTION_UP 10 ms apart at (1, 1), so the view's own touch
     * handling runs, not only its click listener.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Taps the row, builds whatever activity the tap started from its intent, and waits for that
     * screen's loading view to hide. A screen that has no view_loading is returned at once.
     */
    private static Activity open(Activity from, int row) throws Exception {
        tap(from.findViewById(row));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class name from the intent is resolved by reflection, and asSubclass gives it the
        // Activity type that buildActivity requires.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View loading = screen.findViewById(R.id.view_loading);
        runUntil(() -> loading == null || loading.getVisibility() != View.VISIBLE);
        return screen;
    }

    /**
     * Returns the camera's raw motion-detection reply; callers compare whole strings to notice any
     * change.
     */
    private static String motion(OnvifDevice device) throws Exception {
        return OnvifUtils.callSkySystemData(device, "{\"service_type\":\"setting\",\"ver\":\"1.0\",\"cmd_name\":\"SK_SETTING_GET_MOTIONDETECT\"}");
    }

    /**
     * Polls until the motion reply differs from before. A failed call counts as no change, so it
     * leads to another try instead of ending the test. The result is not asserted here; the checks
     * at the end of the test catch a change that never arrived.
     */
    private static void awaitChange(OnvifDevice device, String before) throws Exception {
        runUntil(() -> {
            try {
                return !motion(device).equals(before);
            } catch (Exception e) {
                return false;
            }
        });
    }

    // The alarm page shows the detections the camera has, as it holds them; human detection
    // switched on there is on on the camera.
    @Test
    public void humanDetectionSwitchesOn() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-HUMAN").start(0);
        try {
            // This device object is used only to read settings back from the camera, separately
            // from the screens.
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            CameraOnvifSettingsActivity.start(home, device, 2);
            Activity alarm = open(Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get(), R.id.view_setting_alarm_switch);
            View human = alarm.findViewById(R.id.view_face_recognition);
            // Motion detection shows as selected because the camera holds it on; human detection
            // is visible but off.
            assertTrue(runUntil(alarm.findViewById(R.id.view_motion_detect)::isSelected));
            assertTrue(human.getVisibility() == View.VISIBLE && !human.isSelected());
            tap(human);
            assertTrue(runUntil(human::isSelected));
            // The camera's human-detection reply must now report enable as 1.
            String set = OnvifUtils.callSkySystemData(device, "{\"cmd_name\":\"SK_SETTING_GET_HUMANDETECT\"}");
            assertEquals(1, JsonParser.parseString(set).getAsJsonObject().get("enable").getAsInt());
        } finally {
            camera.stop();
        }
    }

    // Motion alarm from the live view's settings: sensitivity, time plan, sound, light and the
    // area drawn over live video are each sent to the camera.
    @Test
    public void motionAlarmSettingsReachCamera() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-ALARM").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            CameraOnvifActivity live = Robolectric.buildActivity(CameraOnvifActivity.class,
                    CameraOnvifLiveTest.openLiveView(camera, "secret")).setup().get();
            View root = live.getWindow().getDecorView();
            // The whole window is laid out at a fixed size so the title and the gear icon have
            // real bounds to aim a touch at.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            View title = live.findViewById(R.id.layout_title), gear = title.findViewById(R.id.view_title_layout_setting_icon);
            long t = SystemClock.uptimeMillis();
            // The touch lands on the gear's horizontal centre at half the title's height and is
            // sent to the title bar. For example, a gear spanning 960 to 1040 gives x = 1000.
            float x = (gear.getLeft() + gear.getRight()) / 2f, y = title.getHeight() / 2f;
            title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            Intent intent = shadowOf(live).getNextStartedActivity();
            Activity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class, intent).setup().get();
            Activity alarm = open(settings, R.id.view_setting_alarm_switch);

            String before = motion(device);
            // Tapping High on the sensitivity screen must change the motion reply.
            tap(open(alarm, R.id.view_motion_detect_sensitivity).findViewById(R.id.view_sensitivity_level_high));
            awaitChange(device, before);
            Activity time = open(alarm, R.id.view_motion_detect_time);
            // Clean is tapped before before is read, so the change the test awaits is the one that
            // save sends.
            tap(time.findViewById(R.id.layout_clean));
            before = motion(device);
            tap(time.findViewById(R.id.view_save));
            awaitChange(device, before);
            ListView sounds = open(alarm, R.id.view_motion_detect_sound).findViewById(R.id.view_alarm_sound_list);
            before = motion(device);
            // The sound at list position 1 is picked.
            sounds.performItemClick(null, 1, 1);
            awaitChange(device, before);
            View flash = open(alarm, R.id.view_motion_detect_flash).findViewById(R.id.view_flash_switch);
            before = motion(device);
            tap(flash);
            awaitChange(device, before);
            // The RTSP request count is noted before the area page opens. That page plays live
            // video, so the test waits for a new request, which it later checks.
            int played = camera.getRtspRequests().size();
            Activity area = open(alarm, R.id.view_motion_detect_area);
            runUntil(() -> camera.getRtspRequests().size() > played);
            before = motion(device);
            tap(area.findViewById(R.id.view_save));
            awaitChange(device, before);

            // The final reply must hold every change: level 3 after High, alarm_type 1 after the
            // sound pick, white_light 1 after the flash tap, and both the time strategy and the
            // drawn area.
            JsonObject set = JsonParser.parseString(motion(device)).getAsJsonObject();
            assertEquals(3, set.get("level").getAsInt());
            assertEquals(1, set.get("alarm_type").getAsInt());
            assertEquals(1, set.get("white_light").getAsInt());
            assertTrue(set.has("timestrategy") && set.has("mbdesc"));
            // The first RTSP request made after the area page opened must be for /p0.
            assertEquals("/p0", camera.getRtspRequests().get(played));
        } finally {
            camera.stop();
        }
    }

    // Video-shelter sensitivity: High reaches the camera's occlusion setting with its threshold.
    @Test
    public void shelterSensitivityReachesCamera() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-SHELTER").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            // The same get command is used to seed the screen and to read the result back.
            String get = "{\"service_type\":\"setting\",\"ver\":\"1.0\",\"cmd_name\":\"SK_SETTING_GET_OCCLUSION\"}";
            AlarmSettingInfo info = new AlarmSettingInfo();
            // The screen is launched with the camera's current occlusion reply as its settings.
            info.setShelterDetectResp(new Gson().fromJson(OnvifUtils.callSkySystemData(device, get), ShelterDetectResp.class));
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            OnvifSettingSensitivityActivity.launch(home, device, info, 4);
            Activity screen = Robolectric.buildActivity(OnvifSettingSensitivityActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            tap(screen.findViewById(R.id.view_sensitivity_level_high));
            // The test polls until the occlusion reply carries thresh equal to 100 after High is
            // tapped; a failed call is retried.
            assertTrue(runUntil(() -> {
                try {
                    JsonObject set = JsonParser.parseString(OnvifUtils.callSkySystemData(device, get)).getAsJsonObject();
                    return set.has("thresh") && set.get("thresh").getAsInt() == 100;
                } catch (Exception e) {
                    return false;
                }
            }));
        } finally {
            camera.stop();
        }
    }

    // The area alarm's scenario screen after it is recreated (its settings were taken from the
    // cache when it first opened): a tap on a scenario leaves it standing.
    @Test
    public void recreatedAreaScenarioTakesTap() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-AREA").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            AlarmSettingInfo info = new AlarmSettingInfo();
            // The screen starts from an empty area-detection response.
            info.setVgRectDetectResp(new VGRectDetectResp());
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            OnvifVGRectScenarioActivity.start(home, device, info);
            ActivityController<OnvifVGRectScenarioActivity> screen = Robolectric.buildActivity(OnvifVGRectScenarioActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup();
            // The activity is rebuilt from its saved state. After that, a tap on the outdoor
            // scenario must not fail, and it must leave the loading view hidden.
            screen.recreate();
            tap(screen.get().findViewById(R.id.view_scenario_outdoor_vgrect));
            assertTrue(screen.get().findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
        } finally {
            camera.stop();
        }
    }

    // Human alarm light that is on, with human alarm on, on a camera that can't be reached: the
    // failed switch-off leaves the light on, also when the screen comes back to the front.
    @Test
    public void humanLightStaysOnWhenSwitchOffFails() throws Exception {
        HumanDetectRest human = new HumanDetectRest();
        human.setAlarmEnable(1);
        // Both human alarm and its light start on.
        human.setWhiteLight(1);
        AlarmSettingInfo info = new AlarmSettingInfo();
        info.setHumanDetectResp(human);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing answers at this address, so the switch-off that the tap sends fails.
        OnvifSettingAlarmLightActivity.launch(home, new OnvifDevice("http://127.0.0.1:1/onvif/device_service"), info, 1);
        ActivityController<OnvifSettingAlarmLightActivity> screen = Robolectric.buildActivity(OnvifSettingAlarmLightActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        com.zennetra.picamera.home.HomeActivityTest.tap(screen.get().findViewById(R.id.view_flash_switch));
        View loading = screen.get().findViewById(R.id.view_loading);
        // The test waits until the failed request is over before checking the switch.
        runUntil(() -> loading.getVisibility() != View.VISIBLE);
        // The screen goes through pause and resume, and the switch must still show the light on.
        screen.pause().resume();
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView2) screen.get().findViewById(R.id.view_flash_switch)).isChecked());
    }

    // The motion alarm's sound screen recreated (e.g. turned) after its settings were taken from
    // the cache: it stands and still shows the alarm sound on.
    @Test
    public void recreatedAlarmSoundScreenShowsSound() throws Exception {
        MotionDetectResp motion = new MotionDetectResp();
        // Only the alarm sound is on in the cached motion settings.
        motion.setAlarmEnable(1);
        AlarmSettingInfo info = new AlarmSettingInfo();
        info.setMotionDetectResp(motion);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnvifSettingAlarmSoundActivity.start(home, new OnvifDevice("http://127.0.0.1:1/onvif/device_service"), info, 4, 0);
        ActivityController<OnvifSettingAlarmSoundActivity> screen = Robolectric.buildActivity(OnvifSettingAlarmSoundActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // After the screen is rebuilt, the sound switch must still show the value from the cached
        // settings.
        screen.recreate();
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView2) screen.get().findViewById(R.id.view_alarm_sound_switch)).isChecked());
    }

    // The motion alarm's light screen recreated (e.g. turned) after its settings were taken from
    // the cache: it stands and still shows the light on.
    @Test
    public void recreatedAlarmLightScreenShowsLight() throws Exception {
        MotionDetectResp motion = new MotionDetectResp();
        // Only the light is on in the cached motion settings.
        motion.setWhiteLight(1);
        AlarmSettingInfo info = new AlarmSettingInfo();
        info.setMotionDetectResp(motion);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnvifSettingAlarmLightActivity.launch(home, new OnvifDevice("http://127.0.0.1:1/onvif/device_service"), info, 0);
        ActivityController<OnvifSettingAlarmLightActivity> screen = Robolectric.buildActivity(OnvifSettingAlarmLightActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // After the screen is rebuilt, the flash switch must still show the cached light as on.
        screen.recreate();
        assertTrue(((com.zennetra.picamera.view.TurnOnOffSettingItemView2) screen.get().findViewById(R.id.view_flash_switch)).isChecked());
    }
}
