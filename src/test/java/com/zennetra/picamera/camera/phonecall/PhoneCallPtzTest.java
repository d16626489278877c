/*
 * Checks that an answered call of a camera with a PTZ lets a rocker touch turn it, ending in a
 * PTZActionControl call on IotCloud. Set-up runs in order: the model publishes the service, the
 * ability lists ptz_type under model code PC1, a handler records each service call, and the bound
 * camera gets that code and fetches its capacity before the call opens. The call is then answered,
 * and the test waits until the camera is active and its properties have been read. Only then does
 * it send a touch to the rocker.
 */
package com.zennetra.picamera.camera.phonecall;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.login.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.SkyPaths;
import standin.iot.IotCloud;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallPtzTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    // The call of a camera that has a PTZ, answered: a touch on the rocker turns the camera.
    @Test
    public void rockerTouchTurnsPtzCamera() throws Exception {
        // a camera model whose maker publishes a PTZ
        ProductPaths.publishModel("pkPtzCall", "{\"profile\":{\"productKey\":\"pkPtzCall\"},\"properties\":[{\"identifier\":\"Power\",\"dataType\":{\"type\":\"bool\"}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"PTZActionControl\",\"inputData\":[],\"outputData\":[]}]}");
        // The ability is published under model code PC1, the code given to the camera below, so
        // the capacity fetch can match the two.
        SkyPaths.of(AccountKit.startCloud()).publishAbility("IPC", "PC1", Collections.singletonMap("ptz_type", "1"));
        // The handler adds to this list while await reads it from the test, so a copy-on-write
        // list is used.
        List<Object> sent = new CopyOnWriteArrayList<>();
        // Each call to the service records its ActionType and answers ok with an empty map.
        IotCloud.get().registerService("PTZActionControl", (c, d, a) -> {
            sent.add(a.get("ActionType"));
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        CameraInfo camera = BoundCamera.bind("pkPtzCall", "ptzcall1");
        camera.getDeviceKind().setInsideModelCode("PC1");
        // blockingGet holds the test until the capacity is fetched, so the call page opens with it
        // already known.
        DeviceRx.singleOfDeviceCapacity(camera).blockingGet();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The status object is kept to tell when the call replaces it; the await compares by
        // reference, so any new object counts, even one with equal content.
        Object before = camera.getDeviceStatus();
        // start sends the intent from the application, whose shadow hands it to Robolectric; setup
        // runs the page through create to resume.
        PhoneCallActivity.start(app, camera.getAliDeviceId(), false, false);
        PhoneCallActivity page = Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.view_answer).performClick();
        // the call has read the camera's properties, as it does before the rocker is used
        await(() -> page.getCameraDevice().isActive() && camera.getDeviceStatus() != before);
        View rocker = page.findViewById(R.id.view_rocker);
        // Both events share the down time t, and the up comes 50 ms after the down: a single short
        // tap at the rocker's horizontal centre, one pixel below its top edge.
        long t = SystemClock.uptimeMillis();
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rocker.getWidth() / 2f, 1, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rocker.getWidth() / 2f, 1, 0));
        // The wait ends once the handler has recorded at least one call.
        await(() -> !sent.isEmpty());
    }
}
