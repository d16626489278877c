package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifPtzControllerTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    /**
     * Shared by setUp, tearDown and waitFor; a new camera is made for each test, so no state
     * carries over between tests.
     */
    private LanCamera camera;
    private OnvifDevice device;

    @Before
    public void setUp() throws Exception {
        camera = new LanCamera("admin", "secret", "SN9").start(0);
        device = new OnvifDevice(camera.getAddress());
        device.enableAuth("admin", "secret");
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /**
     * runUntil polls the camera's PTZ state until it matches; the assertEquals then reports the
     * actual state if it never matched.
     */
    private void waitFor(String state) throws InterruptedException {
        runUntil(() -> state.equals(camera.getPtz()));
        assertEquals(state, camera.getPtz());
    }

    @Test
    public void rockerMovesAndStopsTheCamera() throws Exception {
        OnvifPtzController controller = new OnvifPtzController(device);
        controller.onRockerPressed();
        controller.onRockerDown(null, 0);
        // Direction 0 moves at -0.5 on the first axis; the second test shows that direction 1
        // moves at +0.5.
        waitFor("move -0.5 0.0");
        controller.onRockerUp(null, 0);
        waitFor("still");
        // Releasing the rocker comes after the stop, so the camera is already "still" by then.
        controller.onRockerReleased();
        // A preset call made directly through OnvifUtils after the rocker is released must still
        // work; the camera records it as "preset 2".
        assertTrue(OnvifUtils.gotoPreset(device, "main", "xpt-correct"));
        assertEquals("preset 2", camera.getPtz());
    }

    // The page lets go of the rocker right after the finger lifts: the stop still reaches the camera.
    @Test
    public void releaseRightAfterUpStillStops() throws Exception {
        OnvifPtzController controller = new OnvifPtzController(device);
        controller.onRockerPressed();
        controller.onRockerDown(null, 1);
        waitFor("move 0.5 0.0");
        controller.onRockerUp(null, 1);
        // Released straight after up, with no wait between them, so the stop must still be sent
        // after the rocker is let go.
        controller.onRockerReleased();
        waitFor("still");
    }
}
