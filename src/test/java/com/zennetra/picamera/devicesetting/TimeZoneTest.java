package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JDeviceTimePickerActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingDeviceTimeActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingTimeZoneSelectActivity;
import com.zennetra.picamera.devicesetting.sky.SettingTimeZoneActivity;
import com.zennetra.picamera.devicesetting.sky.SettingTimeZoneActivityOld;
import com.zennetra.picamera.devicesetting.sky.SettingTimeZoneSelectActivityOld;
import com.zennetra.picamera.devicesetting.sky.SettingTimeZoneSelectActivity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.settings.device.TimeZoneInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    /** Picks row n of the list the screen opened for result, and hands its answer back. */
    private static void pick(Activity caller, Class<? extends Activity> picker, int listId, int n) throws Exception {
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity p = Robolectric.buildActivity(picker, open).setup().get();
        ListView list = p.findViewById(listId);
        list.performItemClick(null, n, n);
        await(p::isFinishing);
        shadowOf(caller).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    // A zone picked on a Sky camera is set on it and shown under its English name when the
    // screen opens again (the app in another language too).
    @Test
    public void skyZoneReadsBack() throws Exception {
        Locale.setDefault(Locale.CHINESE);
        try {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity first = AdvanceSettingsTest.open(SettingTimeZoneActivity.class, camera);
        AdvanceSettingsTest.tap(first.findViewById(R.id.view_time_zone));
        pick(first, SettingTimeZoneSelectActivity.class, R.id.view_timezone_list, 2);
        String english = TimeZone.getTimeZone("America/Los_Angeles").getDisplayName(false, TimeZone.LONG, Locale.ENGLISH);
        assertEquals(english, ((CommonSettingItemView2) first.findViewById(R.id.view_time_zone)).getOptionText());

        Activity again = AdvanceSettingsTest.open(SettingTimeZoneActivity.class, camera);
        assertEquals(english, ((CommonSettingItemView2) again.findViewById(R.id.view_time_zone)).getOptionText());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    // A zone picked on the old time-zone screen is set as the camera's NewTimeZone and is the one
    // shown when the screen opens again.
    @Test
    public void oldZoneReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity first = AdvanceSettingsTest.open(SettingTimeZoneActivityOld.class, camera);
        CommonSettingItemView2 zone = first.findViewById(R.id.view_time_zone);
        String before = zone.getOptionText();
        AdvanceSettingsTest.tap(zone);
        pick(first, SettingTimeZoneSelectActivityOld.class, R.id.view_timezone_list, 3);
        String picked = zone.getOptionText();
        assertNotEquals(before, picked);

        Activity again = AdvanceSettingsTest.open(SettingTimeZoneActivityOld.class, camera);
        assertEquals(picked, ((CommonSettingItemView2) again.findViewById(R.id.view_time_zone)).getOptionText());
    }

    // A time picked for a JCO camera is kept by it: its time screen shows it when it opens again.
    @Test
    public void jcoTimeReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity first = AdvanceSettingsTest.open(JSettingDeviceTimeActivity.class, camera);
        AdvanceSettingsTest.tap(first.findViewById(R.id.view_setting_device_time));
        Activity p = Robolectric.buildActivity(JDeviceTimePickerActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((android.widget.DatePicker) p.findViewById(R.id.view_date_picker)).updateDate(2021, 2, 4);
        ((android.widget.TimePicker) p.findViewById(R.id.view_time_picker)).setHour(10);
        ((android.widget.TimePicker) p.findViewById(R.id.view_time_picker)).setMinute(20);
        p.findViewById(R.id.view_save).performClick();
        await(p::isFinishing);
        CommonSettingItemView2 time = AdvanceSettingsTest.open(JSettingDeviceTimeActivity.class, camera).findViewById(R.id.view_setting_device_time);
        await(() -> String.valueOf(time.getOptionText()).startsWith("2021-03-04 10:2"));
    }

    // A zone picked for a JCO camera goes to it as a JCP command and is named on its time screen
    // when that opens again.
    @Test
    public void jcoZoneReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        Activity first = AdvanceSettingsTest.open(JSettingDeviceTimeActivity.class, camera);
        AdvanceSettingsTest.tap(first.findViewById(R.id.view_setting_select_timezone));
        Intent open = shadowOf(first).getNextStartedActivity();
        Activity p = Robolectric.buildActivity(JSettingTimeZoneSelectActivity.class, open).setup().get();
        ListView list = p.findViewById(R.id.view_timezone_list);
        await(() -> list.getCount() > 5);
        list.performItemClick(null, 5, 5);
        await(p::isFinishing);

        Activity again = AdvanceSettingsTest.open(JSettingDeviceTimeActivity.class, camera);
        CommonSettingItemView2 zone = again.findViewById(R.id.view_setting_select_timezone);
        await(() -> zone.getOptionText() != null && !zone.getOptionText().isEmpty());
        assertEquals(((TimeZoneInfo) list.getAdapter().getItem(5)).getName(), zone.getOptionText());
    }
}
