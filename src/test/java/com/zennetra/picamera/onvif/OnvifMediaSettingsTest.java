package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifSoundActivity;
import com.zennetra.picamera.onvif.setting.OnvifVideoSettingActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.view.SoundSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifMediaSettingsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    /** Opens the LAN camera's settings, taps the row and starts the screen it opens, once loaded. */
    private static <T extends Activity> T open(OnvifDevice device, int row, Class<T> screen) throws Exception {
        // A plain activity stands in for the caller, because CameraOnvifSettingsActivity.start
        // needs a context that can start an activity.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 2 is a camera on the network, as the settings helper in OnvifStorageApTest
        // describes.
        CameraOnvifSettingsActivity.start(home, device, 2);
        Activity settings = Robolectric.buildActivity(CameraOnvifSettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Settings rows take their clicks from touches only, so performClick would do nothing
        // here.
        OnvifSettingsTest.tap(settings.findViewById(row));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails early, with the wrong class name, if the row opened some other screen than the one
        // requested.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        View loading = opened.findViewById(R.id.view_loading);
        // The loading view hides once the screen's first fetch from the camera is done; returning
        // before that would let the test edit fields that the fetch then overwrites.
        await(() -> loading.getVisibility() != View.VISIBLE);
        return opened;
    }

    // The video settings screen: a new main-stream bitrate, saved, reaches the camera's main
    // encoder; the sub stream keeps its own.
    @Test
    public void mainBitrateReachesCamera() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-VIDEO").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            FragmentActivity video = open(device, R.id.view_video_setting, OnvifVideoSettingActivity.class);
            // The first fragment is the main-stream page; the sub stream's settings live in a
            // separate fragment.
            View main = video.getSupportFragmentManager().getFragments().get(0).getView();
            ((InputItemView) main.findViewById(R.id.view_max_bitrate)).setInputText("1024");
            // Saving shows the loading view again until the camera has answered, so the wait below
            // keeps the read-back from racing the save.
            video.findViewById(R.id.view_save).performClick();
            View loading = video.findViewById(R.id.view_loading);
            await(() -> loading.getVisibility() != View.VISIBLE);

            // Reads the encoder settings straight from the camera rather than from the screen, so
            // the asserts see what was actually stored.
            java.util.List<OnvifVideoEncoderList.VideoEncoder> stored =
                    ((OnvifVideoEncoderList) OnvifUtils.getVideoEncoderConfigurations(device)).getEncoderList();
            assertEquals(1024, stored.get(0).getBitrate());
            // The second encoder, the sub stream, keeps its 512, which shows that the save changed
            // only the main encoder.
            assertEquals(512, stored.get(1).getBitrate());
        } finally {
            camera.stop();
        }
    }

    // The video settings screen: choosing another encoding shows that encoding's limits, the ones
    // a save is checked against.
    @Test
    public void rangesFollowChosenEncoding() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-CODEC").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            FragmentActivity video = open(device, R.id.view_video_setting, OnvifVideoSettingActivity.class);
            View main = video.getSupportFragmentManager().getFragments().get(0).getView();
            // The range label inside the bitrate item shows the limits that a save is checked
            // against.
            TextView bitrateRange = main.findViewById(R.id.view_max_bitrate).findViewById(R.id.view_range);
            assertEquals(video.getString(R.string.min_max_range, "256", "4096"), bitrateRange.getText().toString());
            OnvifSettingsTest.tap(main.findViewById(R.id.view_video_encode));
            // The encoding row starts a picker activity; its result is fed back below as if the
            // user had picked an entry.
            Intent picker = shadowOf(video).getNextStartedActivity();
            // Delivers "H265" under extra_result with RESULT_OK, so the screen switches encodings
            // without the picker ever running.
            shadowOf(video).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result", "H265"));
            // The upper bound drops from 4096 to 2048 after the switch, which shows the label
            // follows the chosen encoding's limits.
            assertEquals(video.getString(R.string.min_max_range, "256", "2048"), bitrateRange.getText().toString());
        } finally {
            camera.stop();
        }
    }

    // The sound settings screen: the speaker volume released on the slider is sent to the camera
    // and reads back when the screen opens again.
    @Test
    public void speakerVolumeReadsBack() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-SOUND").start(0);
        try {
            OnvifDevice device = new OnvifDevice(camera.getAddress());
            device.enableAuth("admin", "secret");
            Activity sound = open(device, R.id.view_setting_volume, OnvifSoundActivity.class);
            SoundSettingItemView speaker = sound.findViewById(R.id.view_speaker_volume);
            SeekBar bar = speaker.findViewById(R.id.view_volume_seekbar);
            // setProgress alone does not send anything to the camera.
            bar.setProgress(6);
            // Calls the release handler directly, acting as the finger leaving the slider, which
            // is when the volume is sent.
            speaker.onStopTrackingTouch(bar);
            View loading = sound.findViewById(R.id.view_loading);
            await(() -> loading.getVisibility() != View.VISIBLE);

            // A fresh screen reads the volume from the camera again, so progress 6 here means the
            // camera stored it.
            Activity again = open(device, R.id.view_setting_volume, OnvifSoundActivity.class);
            assertEquals(6, ((SeekBar) again.findViewById(R.id.view_speaker_volume).findViewById(R.id.view_volume_seekbar)).getProgress());
        } finally {
            camera.stop();
        }
    }
}
