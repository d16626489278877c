package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zennetra.picamera.bean.CameraInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.Cloud;

import static org.robolectric.Shadows.shadowOf;

// The live page of a bound camera, opened as its card does.
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Cloud.launch();
    }

    private static CameraActivity open(CameraInfo info) {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, info);
        Intent started = shadowOf(card).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, started).setup().get();
    }

    @Test
    public void playsTheLiveStreamUntilTheFirstFrame() throws Exception {
        CameraActivity page = open(BoundCamera.bind("a1livepk001", "livecam1"));
        assertFalse(page.isFinishing());
        assertTrue(BoundCamera.await(() -> !page.isGuideRequired()));
        assertEquals(1280, page.captureFrame().getWidth());
    }
}
