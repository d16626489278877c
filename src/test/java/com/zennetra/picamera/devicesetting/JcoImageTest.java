package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.devicesetting.sky.TimePeriodPicker;
import com.zennetra.picamera.login.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// The JCO camera's image settings, opened from its settings panel.
@RunWith(RobolectricTestRunner.class)
public class JcoImageTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    /** The screen a row of the JCO camera's image settings opens, once it has read the camera. */
    private static Activity fromImage(CameraInfo camera, int row) throws Exception {
        Activity image = DeviceAccessTest.next(SettingsHubsTest.open(camera), R.id.view_setting_image);
        View loading = image.findViewById(R.id.view_loading);
        AccountKit.await(() -> loading.getVisibility() != View.VISIBLE);
        Activity a = DeviceAccessTest.next(image, row);
        View busy = a.findViewById(R.id.view_loading);
        AccountKit.await(() -> busy.getVisibility() != View.VISIBLE);
        return a;
    }

    // The speaker volume dragged on the sound screen is set on the camera and shows when the
    // screen opens again.
    @Test
    public void speakerVolumeReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        JcoAlarmTest.jcp(camera, "audiocfg -act set -codetype 1 -involume 50 -outvolume 50");
        Activity sound = fromImage(camera, R.id.view_setting_volume);
        View root = sound.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1800);
        SeekBar bar = sound.findViewById(R.id.view_speaker_volume).findViewById(R.id.view_volume_seekbar);
        AccountKit.await(() -> bar.getProgress() == 50);
        float x = bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(80, bar.getProgress());
        AccountKit.await(() -> JcoAlarmTest.jcp(camera, "audiocfg -act list").contains("outvolume=80"));
        assertTrue(JcoAlarmTest.jcp(camera, "audiocfg -act list").contains("involume=50"));
        Activity again = fromImage(camera, R.id.view_setting_volume);
        SeekBar shown = again.findViewById(R.id.view_speaker_volume).findViewById(R.id.view_volume_seekbar);
        AccountKit.await(() -> shown.getProgress() == 80);
    }

    // Infrared set to automatic on the infrared screen is set on the camera and is the mode
    // marked when the screen opens again.
    @Test
    public void infraredAutoReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        JcoAlarmTest.jcp(camera, "lightextcfg -act set -autolighten 1 -beginhour 18 -beginmin 0 -endhour 6 -endmin 0"
                + " -lightcontrol 2 -lightgrade 50 -shinemode 1 -irswitchmode 2 -whitetime 30");
        Activity infrared = fromImage(camera, R.id.view_setting_infrared);
        assertTrue(infrared.findViewById(R.id.view_infrared_switch).isSelected());
        ImageSettingsTest.set(infrared, R.id.view_infrared_auto);
        assertTrue(JcoAlarmTest.jcp(camera, "lightextcfg -act list").contains("lightcontrol=1"));
        Activity again = fromImage(camera, R.id.view_setting_infrared);
        assertTrue(again.findViewById(R.id.view_infrared_auto).isSelected());
        assertFalse(again.findViewById(R.id.view_infrared_switch).isSelected());
    }

    // A new infrared schedule period left with Back: the editor asks whether to save, and the
    // period saved there is set on the camera.
    @Test
    public void infraredPeriodSavedOnLeaving() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("22", "IPC");
        JcoAlarmTest.jcp(camera, "lightextcfg -act set -autolighten 1 -beginhour 18 -beginmin 0 -endhour 6 -endmin 0"
                + " -lightcontrol 2 -lightgrade 50 -shinemode 1 -irswitchmode 3 -whitetime 30");
        Activity infrared = fromImage(camera, R.id.view_setting_infrared);
        AdvanceSettingsTest.tap(infrared.findViewById(R.id.view_infrared_enable_time));
        ShadowActivity.IntentForResult sent = shadowOf(infrared).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(SelectTimePeriodActivity.class, sent.intent).setup().get();
        TimePeriod p = new TimePeriod();
        p.setBeginTime(20 * 3600);
        p.setEndTime(7 * 3600);
        ((TimePeriodPicker) editor.findViewById(R.id.view_picker)).setTimePeriod(p);
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) editor).getSupportFragmentManager().findFragmentByTag("saveDialog").getView()
                .findViewById(R.id.view_confirm).performClick();
        shadowOf(infrared).receiveResult(sent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AccountKit.await(() -> JcoAlarmTest.jcp(camera, "lightextcfg -act list").contains("beginhour=20"));
        // the picker's cross-day end (next day, 07:00) goes to the camera as hour 7
        assertTrue(JcoAlarmTest.jcp(camera, "lightextcfg -act list").contains("endhour=7;"));
    }
}
