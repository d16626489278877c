package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity;
import com.zennetra.picamera.friend.FriendShareActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.Cloud;
import standin.iot.IotCloud;
import standin.iot.ProductPaths;

// The settings and share icons in the title of a camera's live page.
@RunWith(RobolectricTestRunner.class)
public class LivePageEntriesTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        Cloud.launch();
    }

    /** The live page of the camera, opened as its card does, once it plays. */
    private static CameraActivity page(CameraInfo camera) throws Exception {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, camera);
        CameraActivity page = Robolectric.buildActivity(CameraActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        AccountKit.runUntil(() -> !page.isGuideRequired());
        return page;
    }

    /** Taps the icon in the live page's title and answers the screen it opens. */
    private static Intent tapTitleIcon(String deviceName, int icon) throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", deviceName);
        CameraActivity page = page(camera);
        View title = page.findViewById(R.id.layout_title);
        View v = page.findViewById(icon);
        float x = v.getLeft() + v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1, 0));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(camera.getAliDeviceId(), next.getStringExtra("extra_iot_id"));
        return next;
    }

    // The settings icon opens the settings of the camera shown.
    @Test
    public void settingsIconOpensTheCamerasSettings() throws Exception {
        Intent next = tapTitleIcon("liveset1", R.id.view_title_layout_setting_icon);
        assertEquals(CameraSettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    // The share icon opens the share screen of the camera shown.
    @Test
    public void shareIconOpensTheCamerasShareScreen() throws Exception {
        Intent next = tapTitleIcon("liveset2", R.id.view_title_layout_share_icon);
        assertEquals(FriendShareActivity.class.getName(), next.getComponent().getClassName());
    }

    // The resolutions the camera's model offers are listed on the live page; the one picked is
    // set as the camera's stream quality and stays marked.
    @Test
    public void pickedResolutionIsSetOnTheCamera() throws Exception {
        ProductPaths.publishModel("a1livepkres", "{\"profile\":{\"productKey\":\"a1livepkres\"},"
                + "\"properties\":[{\"identifier\":\"StreamVideoQuality\",\"dataType\":{\"type\":\"enum\",\"specs\":{\"0\":\"SD\",\"1\":\"HD\"}}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"Reboot\",\"inputData\":[],\"outputData\":[]}]}");
        CameraInfo camera = BoundCamera.bind("a1livepkres", "liveres1");
        CameraActivity page = page(camera);
        CameraResolutionView resolutions = page.findViewById(R.id.view_resolution);
        ViewGroup list = resolutions.findViewById(R.id.layout_value_list);
        AccountKit.await(() -> list.getChildCount() == 2);
        resolutions.findViewById(R.id.view_current_value).performClick();
        list.getChildAt(1).performClick();
        IotCloud.Device d = IotCloud.get().device(camera.getAliDeviceId());
        AccountKit.await(() -> "1".equals(String.valueOf(d.properties.get("StreamVideoQuality"))));
        assertTrue(list.getChildAt(1).isSelected());
        ProductPaths.publishModel("a1livepkres", null);
    }

    // The full-screen button turns the page to landscape, where the landscape controls show over
    // the still playing video; Back turns it to portrait again.
    @Test
    public void fullscreenTurnsToLandscapeAndBack() throws Exception {
        CameraInfo camera = BoundCamera.bind("a1livepk001", "livefull1");
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, camera);
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        AccountKit.runUntil(() -> !c.get().isGuideRequired());
        View full = c.get().findViewById(R.id.view_open_fullscreen);
        long t = SystemClock.uptimeMillis();
        full.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        full.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, c.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        CameraActivity page = c.get();
        AccountKit.await(() -> page.findViewById(R.id.layout_landscape_presenter_root).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_portrait_presenter_root).getVisibility());
        AccountKit.await(() -> page.captureFrame() != null);
        page.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.getRequestedOrientation());
        assertEquals(false, page.isFinishing());
    }

    // The PTZ calibration button asks the camera to calibrate and shows it busy until the camera
    // reports its PTZ in normal operation again.
    @Test
    public void ptzCalibrationIsSentToTheCamera() throws Exception {
        List<Object> asked = new CopyOnWriteArrayList<>();
        IotCloud.get().registerService("PTZCalibrate", (cloud, d, args) -> {
            asked.add(args.get("Direction"));
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        // a sky camera with a PTZ, its capacities loaded as the Devices tab loads them
        CameraInfo camera = BoundCamera.bind("a1zgZCfquML", "livecal1");
        DeviceRx.singleOfDeviceCapacity(camera).blockingGet();
        IotCloud.get().setProperties(IotCloud.get().device(camera.getAliDeviceId()), Collections.singletonMap("PtzOperationMode", 0));
        CameraActivity page = page(camera);
        View calibrate = page.findViewById(R.id.view_ptz_calibrate);
        AccountKit.await(calibrate::isEnabled);
        calibrate.performClick();
        AccountKit.await(() -> asked.size() == 1 && calibrate.isSelected());
        assertEquals(0, ((Number) asked.get(0)).intValue());
        // the camera's next report has its PTZ in normal operation
        AccountKit.await(() -> !calibrate.isSelected());
    }
}
