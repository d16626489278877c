package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class LanCameraListTest {
    private static LanCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = new LanCamera("admin", "admin", "SN-LIST-1").start(0);
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
    }

    @AfterClass
    public static void stopCamera() {
        camera.stop();
    }

    // The LAN device list probes the network and lists the camera that answers.
    @Test
    public void scanListsTheLanCamera() throws Exception {
        OnvifActivityV2 screen = Robolectric.buildActivity(OnvifActivityV2.class).setup().get();
        RecyclerView list = screen.findViewById(com.zennetra.picamera.R.id.view_device_list);
        for (long end = System.currentTimeMillis() + 8000; list.getAdapter().getItemCount() == 0
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
