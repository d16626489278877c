package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.devicesetting.ImageSettingsTest.report;
import static com.zennetra.picamera.devicesetting.ImageSettingsTest.value;
import static com.zennetra.picamera.login.AccountKit.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.login.AccountKit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.SkyPaths;
import standin.iot.IotCloud;
import standin.iot.ProductPaths;

// The PTZ guard (watch) position, kept from the live page's positions tab. The tab reads the
// camera's positions when it is tapped; the list must not rest on the status the page's opening
// fetches on another thread, which may land before or after the page resumes.
@RunWith(RobolectricTestRunner.class)
public class GuardPositionTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        // a camera model whose maker publishes a PTZ
        ProductPaths.publishModel("pkGuard", "{\"profile\":{\"productKey\":\"pkGuard\"},"
                + "\"properties\":[{\"identifier\":\"Power\",\"dataType\":{\"type\":\"bool\"}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"QueryPTZLocation\",\"inputData\":[],\"outputData\":[]}]}");
        SkyPaths.of(AccountKit.startCloud()).publishAbility("IPC", "GD1", Collections.singletonMap("ptz_type", "1"));
    }

    @AfterClass
    public static void withdraw() {
        ProductPaths.publishModel("pkGuard", null);
        AccountKit.stopCloud();
    }

    /** The live page as the camera's card opens it, on its positions tab. */
    static RecyclerView positions(CameraInfo camera) throws Exception {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(card, camera);
        Intent started = shadowOf(card).getNextStartedActivity();
        CameraActivity page = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        com.zennetra.picamera.home.HomeActivityTest.tap(page.findViewById(R.id.view_camera_detail_tab_location));
        return page.findViewById(R.id.view_favorite_location_list);
    }

    // The camera's current position is saved, made the guard position by a long press, and is
    // listed as the guard when the page opens again; a tap sends the camera back to it.
    @Test
    public void currentPositionBecomesTheGuard() throws Exception {
        List<Object> moved = new CopyOnWriteArrayList<>();
        IotCloud.get().registerService("QueryPTZLocation", (c, d, a) -> IotCloud.Reply.ok(JSON.parseObject("{\"x\":55,\"y\":66}")));
        IotCloud.get().registerService("PTZMoveToLocation", (c, d, a) -> {
            moved.add(a.get("x") + "," + a.get("y"));
            return IotCloud.Reply.ok(new HashMap<String, Object>());
        });
        CameraInfo camera = BoundCamera.bind("pkGuard", "guardcam");
        camera.getDeviceKind().setInsideModelCode("GD1");
        // its capacities loaded as the Devices tab loads them
        DeviceRx.singleOfDeviceCapacity(camera).blockingGet();
        report(camera, "{\"GuardPosition\":{\"enable\":0},\"CruisePath\":[]}");
        RecyclerView list = positions(camera);
        await(() -> tile(list, 0) != null);
        tile(list, 0).performClick();
        await(() -> tile(list, 1) != null);
        tile(list, 0).performLongClick();
        CameraActivity page = (CameraActivity) list.getContext();
        shadowOf(Looper.getMainLooper()).idle();
        ((CenterDialog) page.getSupportFragmentManager().findFragmentByTag("guardPositionDialog"))
                .getView().findViewById(R.id.view_right).performClick();
        await(() -> "1".equals(String.valueOf(JSON.parseObject(value(camera, "GuardPosition")).get("enable"))));

        RecyclerView again = positions(camera);
        await(() -> tile(again, 1) != null && tile(again, 0).findViewById(R.id.view_guard_text).getVisibility() == View.VISIBLE);
        tile(again, 0).performClick();
        await(() -> moved.contains("55,66"));
    }

    /** The list's tile at the position, laid out, or null while the list is shorter. */
    static View tile(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }
}
