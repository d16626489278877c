package com.zennetra.picamera.camera.phonecall;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.login.AccountKit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


// A doorbell calls: the call screen opened by the push, answered, then hung up.
@RunWith(RobolectricTestRunner.class)
public class PhoneCallActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AccountKit.startCloud();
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
        await(() -> page.getPlayerBitmap() != null);
        page.findViewById(R.id.view_hangup).performClick();
        assertTrue(page.isFinishing());
    }
}
