package com.zennetra.picamera.panorama;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.login.AccountKit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.HomePaths;
import standin.cloud.PanoramaPaths;
import standin.iot.IotCloud;

// The panorama of a sky camera's live page: the PTZ sweep, the stitched picture, a tap on it aiming the PTZ.
@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    private static final String PK = "a1zgZCfquML";

    @BeforeClass
    public static void standIns() throws Exception {
        AccountKit.startCloud();
    }

    @Test
    public void sweepBuildsThePanoramaAndATapAimsThePtz() throws Exception {
        // the camera's PTZ goes where it is sent and reports where it is
        int[] at = {0, 0};
        List<String> moves = new CopyOnWriteArrayList<>();
        IotCloud.get().registerService("PTZMoveToLocation", (c, d, a) -> {
            at[0] = ((Number) a.get("x")).intValue();
            at[1] = ((Number) a.get("y")).intValue();
            moves.add(at[0] + "," + at[1]);
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        IotCloud.get().registerService("QueryPTZLocation", (c, d, a) -> {
            Map<String, Object> m = new HashMap<>();
            m.put("x", at[0]);
            m.put("y", at[1]);
            return IotCloud.Reply.ok(m);
        });
        // the maker's panorama files for this product: two stops, each frame one block of the picture
        HomePaths.publish(PK, "PANO", "IPC");
        PanoramaPaths.publish(PK, "PANO", PanoramaPaths.CONFIG, ("[{\"version\":\"2\",\"pa_name_stand\":\"stand.pa\","
                + "\"pa_name_reverse\":\"reverse.pa\",\"capture_x_stand\":[200,0],\"capture_y_stand\":[60],"
                + "\"coordinate_max_x\":200,\"coordinate_max_y\":100,\"crop_width\":1280,\"crop_height\":720,"
                + "\"image_px_info_stand\":[0,0,1280,720,0,1280,0,1280,720,1]}]").getBytes(StandardCharsets.UTF_8));
        PanoramaPaths.publish(PK, "PANO", "stand.pa", new byte[]{1, 2, 3});
        CameraInfo info = BoundCamera.bind(PK, "pnPANO1");
        Map<String, Object> state = new HashMap<>();
        state.put("ImageFlipState", 0);
        state.put("PtzOperationMode", 0);
        state.put("StreamVideoQuality", 1);
        IotCloud.get().setProperties(IotCloud.get().device(info.getAliDeviceId()), state);
        DeviceRx.singleOfDeviceCapacity(info).blockingGet();
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, info);
        CameraActivity page = Robolectric.buildActivity(CameraActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        runUntil(() -> !page.isGuideRequired());

        page.findViewById(R.id.view_entry_create_panorama).performClick();
        File picture = new File(PanoramaImageManager.getInstance().getPanoramaImagePath("pnPANO1", false));
        await(() -> picture.isFile() && !PanoramaProcessor.isRunning());
        assertEquals("200,60", moves.get(0));
        assertEquals("0,60", moves.get(1));
        // the layout file is kept under the name the code gives it
        assertTrue(new File(PanoramaImageManager.getInstance().findSdcardPaFile(PK, false)).isFile());
        // then the PTZ goes back where it was
        await(() -> moves.size() == 3);

        moves.clear();
        View panorama = page.findViewById(R.id.view_panorama_picture);
        long t = SystemClock.uptimeMillis();
        panorama.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 0, 0));
        panorama.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 0, 0));
        await(() -> moves.size() == 1);
        // block 0 (the first stop), 160 of its 1280 px: half a step of 200 plus 160/1280 of it; y at the top: 15% of 100
        assertEquals("125,15", moves.get(0));
        // a tap below the top marks its spot, and the picture, given no mark icon, still draws
        panorama.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 40, 0));
        panorama.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 40, 0));
        panorama.draw(new Canvas(Bitmap.createBitmap(panorama.getWidth(), panorama.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
