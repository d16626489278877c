package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static com.zennetra.picamera.devicesetting.GuardPositionTest.positions;
import static com.zennetra.picamera.devicesetting.GuardPositionTest.tile;
import static com.zennetra.picamera.devicesetting.ImageSettingsTest.report;
import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.home.HomeActivityTest.tap;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.BoundCamera;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.constants.ProductKeys;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.iot.IotCloud;

// The tabs of the live page's other two control panels: a Sky camera's and a JCO camera's. Each
// switches pages without a crash, and its positions tab reads the camera's positions when tapped.
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTabsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void standIns() throws Exception {
        GuardPositionTest.standIns();
    }

    @AfterClass
    public static void withdraw() {
        GuardPositionTest.withdraw();
    }

    /** A bound PTZ camera of the maker, its capacities loaded as the Devices tab loads them. */
    private static CameraInfo ptzCamera(String productKey, String name, String manufacturer) {
        CameraInfo camera = BoundCamera.bind(productKey, name);
        camera.getDeviceKind().setManufacturerCode(manufacturer);
        camera.getDeviceKind().setInsideModelCode("GD1");
        DeviceRx.singleOfDeviceCapacity(camera).blockingGet();
        return camera;
    }

    /** Taps the page's common, control and positions tabs in turn; the positions page replaces the controls. */
    private static void switchTabs(RecyclerView list) {
        View page = list.getRootView();
        tap(page.findViewById(R.id.view_camera_detail_tab_common));
        tap(page.findViewById(R.id.view_camera_detail_tab_control));
        tap(page.findViewById(R.id.view_camera_detail_tab_location));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_platform_control).getVisibility());
    }

    // A Sky camera's positions tab lists the cruise path the camera reports (when tapped: the
    // status the page fetches at opening may land after it resumes).
    @Test
    public void skyPanelListsTheCamerasPositions() throws Exception {
        CameraInfo camera = ptzCamera(ProductKeys.KEY_0, "skytabs", "03");
        report(camera, "{\"CruisePath\":[{\"index\":1,\"x\":10,\"y\":20}]}");
        RecyclerView list = positions(camera);
        switchTabs(list);
        await(() -> tile(list, 0) != null);
    }

    // A JCO camera's positions tab lists its presets, with the tile that adds one.
    @Test
    public void jcoPanelListsTheCamerasPresets() throws Exception {
        CameraInfo camera = ptzCamera("pkGuard", "jcotabs", "22");
        // a preset the camera keeps, as its JCP service lists it
        IotCloud.get().invokeService(IotCloud.get().device(camera.getAliDeviceId()), "DataServicesByJCP",
                Collections.singletonMap("jcpParams", "presetcfg -act set -id 2 -isdefault 0 -enable 1 -x 10 -y 20"));
        RecyclerView list = positions(camera);
        switchTabs(list);
        await(() -> tile(list, 1) != null);
    }
}
