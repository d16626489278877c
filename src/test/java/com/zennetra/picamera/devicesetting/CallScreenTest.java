package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.PhoneRecordManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.cloud.Cloud;

// A doorbell's call answered on the call screen: a snapshot and a recording of the call's video.
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        Cloud.launch();
    }

    /** The call screen of the doorbell, answered, once its video plays. */
    private static PhoneCallActivity answered(String deviceName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraInfo camera = BoundCamera.bind("a1livepk001", deviceName);
        PhoneCallActivity.start(app, camera.getAliDeviceId(), false, false);
        PhoneCallActivity page = Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.view_answer).performClick();
        AccountKit.await(() -> page.getPlayerBitmap() != null);
        return page;
    }

    // A snapshot taken during the call is saved to the gallery folder.
    @Test
    public void snapshotOfTheCallIsSaved() throws Exception {
        PhoneCallActivity page = answered("bellsnap1");
        PlaybackJobsTest.snapshotSaved(page, page.findViewById(android.R.id.content));
    }

    // A recording started and stopped during the call is saved to a file.
    @Test
    public void recordingOfTheCallIsSaved() throws Exception {
        PlaybackJobsTest.clipSaved(answered("bellrec1"));
    }
}
