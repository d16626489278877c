package com.zennetra.picamera.camera.phonecall;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertFalse;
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

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.iot.IotCloud;

// A doorbell calls: the call screen opened by the push, answered, then hung up.
@RunWith(RobolectricTestRunner.class)
public class PhoneCallActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        AccountKit.startCloud();
    }

    private static PhoneCallActivity call(CameraInfo camera) {
        Application app = RuntimeEnvironment.getApplication();
        PhoneCallActivity.start(app, camera.getAliDeviceId(), false, false);
        return Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void answerPlaysTheCameraAndHangUpCloses() throws Exception {
        PhoneCallActivity page = call(BoundCamera.bind("a1livepk001", "bellcam1"));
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

    // A push whose body carries no ext closes the call screen.
    @Test
    public void pushWithoutExtClosesTheCall() throws Exception {
        PhoneCallActivity page = call(BoundCamera.bind("a1livepk001", "bellcam3"));
        page.onMessage(new android.content.Intent().putExtra("body", "{\"title\":\"ring\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    // Answered, the call talks both ways once the camera plays, and a rocker tap turns the
    // camera; the call button ends the talk and the call.
    @Test
    public void answeredCallTalksAndTurnsTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        List<Object> sent = new CopyOnWriteArrayList<>();
        IotCloud.get().registerService("PTZActionControl", (c, d, a) -> {
            sent.add(a.get("ActionType"));
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        PhoneCallActivity page = call(BoundCamera.bind("a1livepk001", "bellcam2"));
        page.findViewById(R.id.view_answer).performClick();
        await(() -> page.getCameraDevice().isActive());
        page.getController().onRockerTap(page.findViewById(R.id.view_rocker), 2);
        await(() -> sent.size() == 1);
        page.findViewById(R.id.view_phone_call).performClick();
        assertFalse(page.getCameraDevice().isActive());
        assertTrue(page.isFinishing());
    }
}
