package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.devicesetting.ImageSettingsTest.checked;
import static com.zennetra.picamera.devicesetting.ImageSettingsTest.report;
import static com.zennetra.picamera.devicesetting.ImageSettingsTest.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.devicesetting.sky.SettingCruiseActivity;
import com.zennetra.picamera.devicesetting.sky.SettingInfraredModeActivity;
import com.zennetra.picamera.devicesetting.sky.SettingRegularRebootActivity;
import com.zennetra.picamera.devicesetting.sky.SettingShutdownActivity;
import com.zennetra.picamera.devicesetting.sky.TimePeriodPicker;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.net.device.IpcDetectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PtzAndPlansTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /** Saves the period the time-period editor opened by the screen offers, and hands it back. */
    static void savePeriod(Activity opener) {
        savePeriod(opener, null);
    }

    /** As savePeriod, with the editor's wheels turned to the hours given first. */
    static void savePeriod(Activity opener, int[] hours) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sent = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(SelectTimePeriodActivity.class.getName(), sent.intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(SelectTimePeriodActivity.class, sent.intent).setup().get();
        if (hours != null) {
            TimePeriod p = new TimePeriod();
            p.setBeginTime(hours[0] * 3600);
            p.setEndTime(hours[1] * 3600);
            ((TimePeriodPicker) editor.findViewById(R.id.view_picker)).setTimePeriod(p);
        }
        editor.findViewById(R.id.view_save).performClick();
        ShadowActivity result = shadowOf(editor);
        shadowOf(opener).receiveResult(sent.intent, result.getResultCode(), result.getResultIntent());
    }

    // The night plan mode and the plan's period chosen in the editor are set on the camera; the
    // plan mode is marked when the screen opens again.
    @Test
    public void dayNightPlanReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        camera.getDeviceKind().setAliProductKey(IpcDetectDevice.PRODUCT_KEY);
        report(camera, "{\"DayNightMode\":2}");
        Activity a = AdvanceSettingsTest.open(SettingInfraredModeActivity.class, camera);
        await(a.findViewById(R.id.view_infrared_auto)::isSelected);
        View plan = a.findViewById(R.id.view_infrared_enable_on_time);
        await(() -> plan.getVisibility() == View.VISIBLE);
        AdvanceSettingsTest.tap(plan);
        await(() -> "3".equals(value(camera, "DayNightMode")));
        AdvanceSettingsTest.tap(a.findViewById(R.id.view_infrared_enable_time));
        savePeriod(a);
        await(() -> !"null".equals(value(camera, "NightModePlan")));

        View again = AdvanceSettingsTest.open(SettingInfraredModeActivity.class, camera).findViewById(R.id.view_infrared_enable_on_time);
        await(again::isSelected);
    }

    // Cruise switched on, and a cruise period edited in the editor, are set on the camera; the
    // switch is on when the screen opens again.
    @Test
    public void cruiseAndPeriodReadBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"CruisesSwitch\":0,\"CruiseMode\":0,\"CruiseInterval\":600}");
        Activity a = AdvanceSettingsTest.open(SettingCruiseActivity.class, camera);
        ImageSettingsTest.set(a, R.id.view_cruise_auto);
        await(() -> "1".equals(value(camera, "CruisesSwitch")));
        RecyclerView periods = a.findViewById(R.id.view_time_periods);
        await(() -> periods.getAdapter().getItemCount() > 0);
        periods.measure(0, 0);
        periods.layout(0, 0, 1080, 1920);
        periods.findViewHolderForAdapterPosition(0).itemView.performClick();
        savePeriod(a);
        await(() -> !"null".equals(value(camera, "CruisePlan")));
        ImageSettingsTest.readsBack(SettingCruiseActivity.class, camera, R.id.view_cruise_auto, true);
    }

    // A cruise interval the camera holds but the list does not offer stays on the camera when
    // the screen opens.
    @Test
    public void cruiseIntervalKeptOnOpening() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"CruisesSwitch\":1,\"CruiseMode\":1,\"CruiseInterval\":900}");
        Activity a = AdvanceSettingsTest.open(SettingCruiseActivity.class, camera);
        await(() -> checked(a.findViewById(R.id.view_cruise_auto)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("900", value(camera, "CruiseInterval"));
    }

    // Hours turned in the period editor are still the ones saved after the editor has gone to the
    // background and come back.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h892dp")
    public void periodEditKeptAfterLeavingEditor() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"CruisesSwitch\":1,\"CruiseMode\":1,\"CruiseInterval\":600}");
        Activity a = AdvanceSettingsTest.open(SettingCruiseActivity.class, camera);
        RecyclerView periods = a.findViewById(R.id.view_time_periods);
        await(() -> periods.getChildCount() > 0);
        com.zennetra.picamera.home.HomeActivityTest.tap(periods.getChildAt(0));
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        ActivityController<SelectTimePeriodActivity> editor =
                Robolectric.buildActivity(SelectTimePeriodActivity.class, sent.intent).setup();
        TimePeriod p = new TimePeriod();
        p.setBeginTime(8 * 3600);
        p.setEndTime(10 * 3600);
        ((TimePeriodPicker) editor.get().findViewById(R.id.view_picker)).setTimePeriod(p);
        editor.pause().stop().restart().start().resume();
        com.zennetra.picamera.home.HomeActivityTest.tap(editor.get().findViewById(R.id.view_save));
        TimePeriod saved = shadowOf(editor.get()).getResultIntent().getParcelableExtra(SelectTimePeriodActivity.KEY_PERIOD);
        assertEquals(8 * 3600, saved.getBeginTime());
    }

    // A scheduled reboot switched on and saved is set on the camera and on when reopened.
    @Test
    public void rebootPlanReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"RebootPlan\":{\"Enable\":0,\"RepeatDays\":\"0,1,2,3,4,5,6\",\"RebootTime\":10800}}");
        Activity a = AdvanceSettingsTest.open(SettingRegularRebootActivity.class, camera);
        await(() -> !checked(a.findViewById(R.id.view_timing_reboot)));
        AdvanceSettingsTest.tap(a.findViewById(R.id.view_timing_reboot));
        ImageSettingsTest.set(a, R.id.view_save);
        await(() -> "1".equals(String.valueOf(JSON.parseObject(value(camera, "RebootPlan")).get("Enable"))));
        ImageSettingsTest.readsBack(SettingRegularRebootActivity.class, camera, R.id.view_timing_reboot, true);
    }

    // A shutdown period added through the editor is set on the camera and listed when reopened.
    @Test
    public void shutdownPlanReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"ShutdownSwitch\":1,\"ShutdownPlan\":[]}");
        Activity a = AdvanceSettingsTest.open(SettingShutdownActivity.class, camera);
        AdvanceSettingsTest.tap(a.findViewById(R.id.add_time_period_button));
        savePeriod(a, new int[]{1, 3});
        await(() -> JSON.parseArray(value(camera, "ShutdownPlan")).size() == 1);
        RecyclerView list = AdvanceSettingsTest.open(SettingShutdownActivity.class, camera).findViewById(R.id.view_time_periods);
        await(() -> list.getAdapter().getItemCount() == 1);
    }

    // Shutdown confirmed in its dialog puts the camera to sleep and returns home; on the sleeping
    // camera the same button wakes it.
    @Test
    public void shutdownThenStartUp() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        report(camera, "{\"DeviceStatus\":1}");
        androidx.fragment.app.FragmentActivity a = (androidx.fragment.app.FragmentActivity) AdvanceSettingsTest.open(SettingShutdownActivity.class, camera);
        a.findViewById(R.id.view_shutdown).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CenterDialog dialog = (CenterDialog) a.getSupportFragmentManager().findFragmentById(R.id.dialog_fragment);
        dialog.getView().findViewById(R.id.view_right).performClick();
        await(() -> "2".equals(value(camera, "DeviceStatus")));
        org.junit.Assert.assertNotNull(com.zennetra.picamera.login.AccountKit.next("HomeActivity"));

        AdvanceSettingsTest.open(SettingShutdownActivity.class, camera).findViewById(R.id.view_shutdown).performClick();
        await(() -> "1".equals(value(camera, "DeviceStatus")));
    }
}
