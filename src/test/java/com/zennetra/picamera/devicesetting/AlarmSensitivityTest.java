package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SettingAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class AlarmSensitivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    // With human detection switched on, the high sensitivity chosen is set on the camera and is
    // the one marked when the alarm settings open again.
    @Test
    public void sensitivityReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        IotCloud cloud = IotCloud.get();
        // the camera reports its alarm plan: all day
        cloud.setProperties(cloud.device(camera.getAliDeviceId()), JSON.parseObject("{\"AlarmNotifyPlan\":"
                + JSON.toJSONString(TimePeriod.createDefaults()) + "}"));
        Activity first = AdvanceSettingsTest.open(SettingAlarmActivity.class, camera);
        AdvanceSettingsTest.tap(first.findViewById(R.id.view_face_recognition));
        first = AdvanceSettingsTest.open(SettingAlarmActivity.class, camera);
        AdvanceSettingsTest.tap(first.findViewById(R.id.view_high));
        Activity a = first;
        await(() -> a.findViewById(R.id.view_loading).getVisibility() != android.view.View.VISIBLE);

        Object set = cloud.properties(cloud.device(camera.getAliDeviceId())).get("FaceDetectSensitivity");
        assertEquals("4", String.valueOf(set instanceof Map ? ((Map<?, ?>) set).get("value") : set));
        assertTrue(AdvanceSettingsTest.open(SettingAlarmActivity.class, camera).findViewById(R.id.view_high).isSelected());
    }

    // A camera that reports no properties at all still opens its alarm settings on the defaults.
    @Test
    public void opensOnDefaults() throws Exception {
        Activity a = AdvanceSettingsTest.open(SettingAlarmActivity.class, SettingsHubsTest.bound("03", "IPC"));
        assertEquals(a.getString(R.string.all_day_long),
                ((com.zennetra.picamera.view.CommonSettingItemView2) a.findViewById(R.id.view_time_periods)).getOptionText());
    }
}
