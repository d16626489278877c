package com.zennetra.picamera.camera.phonecall;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Cloud;

// A doorbell calls: the call screen opened by the push, answered, then hung up.
@RunWith(RobolectricTestRunner.class)
public class PhoneCallActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Cloud.launch();
    }

    @Test
    public void answerPlaysTheCameraAndHangUpCloses() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "bellcam1");
        Application app = RuntimeEnvironment.getApplication();
        PhoneCallActivity.start(app, camera.getAliDeviceId(), false, false);
        PhoneCallActivity page = Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100; i++) { // a call not yet answered plays nothing
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(page.getPlayerBitmap());
        page.findViewById(R.id.view_answer).performClick();
        assertTrue(BoundCamera.await(() -> page.getPlayerBitmap() != null));
        page.findViewById(R.id.view_hangup).performClick();
        assertTrue(page.isFinishing());
    }
}
