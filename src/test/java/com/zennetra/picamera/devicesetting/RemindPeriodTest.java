package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.devicesetting.sky.SettingAlarmActivity;
import com.zennetra.picamera.login.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class RemindPeriodTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    // The alarm settings' remind period row: a specific period made in the editor is set as the
    // camera's alarm plan and listed when the screen opens again.
    @Test
    public void specificPeriodReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        IotCloud cloud = IotCloud.get();
        IotCloud.Device d = cloud.device(camera.getAliDeviceId());
        // the camera reports face detection on (medium) and its alarm plan: all day
        cloud.setProperties(d, JSON.parseObject("{\"FaceDetectSensitivity\":2,\"AlarmNotifyPlan\":"
                + new Gson().toJson(TimePeriod.createDefaults()) + "}"));
        Activity alarm = AdvanceSettingsTest.open(SettingAlarmActivity.class, camera);
        Activity periods = DeviceAccessTest.next(alarm, R.id.view_time_periods);
        AccountKit.await(() -> periods.findViewById(R.id.view_all_day_long).isSelected());
        AdvanceSettingsTest.tap(periods.findViewById(R.id.view_specific_time_period));
        PtzAndPlansTest.savePeriod(periods, new int[]{8, 20});
        AccountKit.await(() -> String.valueOf(cloud.properties(d).get("AlarmNotifyPlan")).contains(String.valueOf(20 * 3600)));

        Activity again = DeviceAccessTest.next(AdvanceSettingsTest.open(SettingAlarmActivity.class, camera), R.id.view_time_periods);
        RecyclerView list = again.findViewById(R.id.view_time_period_list);
        AccountKit.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(again.findViewById(R.id.view_specific_time_period).isSelected());
    }
}
