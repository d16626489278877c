/*
 * Exercises the start-up environment check and developer screens, each built from the intent the
 * app itself starts: the bound-device list and the panel a row opens, two device panels across a
 * recreate, and the RTSP player against a local socket. IotCloud holds the identity and bindings
 * the list reads. closeScreens after each test stops screens that would go on polling.
 */
package com.zennetra.picamera.aliiot;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.activity.AliDevelopDeviceListActivity;
import com.zennetra.picamera.aliiot.activity.AliPanelDevice_HI3518EV300_Activity;
import com.zennetra.picamera.aliiot.jco_dev.AliPanelDevice4JCP_JCO_T31_Activity;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.envcheck.EnvironmentChecker;
import com.zennetra.picamera.rtsp.RtspTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;

import standin.iot.AddPaths;
import standin.iot.IotCloud;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

// The start-up environment check and the developer screens opened from their intents.
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @Test
    public void environmentCheckPassesAfterTheSdkInit() {
        // The SDK's global config must already point at the release API environment; the check
        // passes as long as it throws nothing.
        assertEquals("release", GlobalConfig.getInstance().getApiEnv());
        EnvironmentChecker.check();
    }

    @Test
    public void deviceListShowsBoundDevicesAndOpensTheirPanel() throws Exception {
        IotCloud.get().setIdentity("developer");
        IotCloud.get().bind("developer", AddPaths.powerOn("a1pk0000006", "devlistdev1"));
        AliDevelopDeviceListActivity screen = Robolectric.buildActivity(AliDevelopDeviceListActivity.class).setup().get();
        // Calls the refresh handler directly, with a null view, instead of tapping a button.
        screen.refreshDeviceListOnClick(null);
        ListView list = screen.findViewById(R.id.view_device_list);
        // The list fills asynchronously, so the test waits for a first row before reading it.
        runUntil(() -> list.getAdapter().getCount() > 0);
        // getView builds the row as the list would show it, so its name field must carry the bound
        // device's name.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("devlistdev1", ((TextView) row.findViewById(R.id.view_device_name)).getText().toString());
        // A tap on that row must start the HI3518EV300 panel; building it from the caught intent
        // checks it sets up without error.
        list.performItemClick(row, 0, 0);
        Intent panel = shadowOf(screen).getNextStartedActivity();
        assertEquals(AliPanelDevice_HI3518EV300_Activity.class.getName(), panel.getComponent().getClassName());
        Robolectric.buildActivity(AliPanelDevice_HI3518EV300_Activity.class, panel).setup();
    }

    @Test
    public void devicePanelsKeepTheirDeviceWhenRotated() {
        DeviceEntity device = new DeviceEntity();
        device.setIotId("rotatedpanel1");
        android.app.Activity list = Robolectric.buildActivity(AliDevelopDeviceListActivity.class).setup().get();
        // start and launch are the panels' own intent builders; recreate builds the page again
        // from the same intent, and the panel must not finish itself then.
        AliPanelDevice_HI3518EV300_Activity.start(list, device);
        Intent panel = shadowOf(list).getNextStartedActivity();
        // a rotation builds the screen again from the same intent
        assertFalse(Robolectric.buildActivity(AliPanelDevice_HI3518EV300_Activity.class, panel).setup().recreate().get().isFinishing());
        AliPanelDevice4JCP_JCO_T31_Activity.launch(list, device);
        Intent jcp = shadowOf(list).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(AliPanelDevice4JCP_JCO_T31_Activity.class, jcp).setup().recreate().get().isFinishing());
    }

    @Test
    public void rtspPlayerPlaysTheStreamItIsGiven() throws Exception {
        try (ServerSocket camera = new ServerSocket(0)) {
            // accept waits at most 5 s, so a player that never dials fails the test instead of
            // hanging it.
            camera.setSoTimeout(5000);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtspTestActivity.class)
                    .putExtra("uri", "rtsp://127.0.0.1:" + camera.getLocalPort() + "/md0_0");
            RtspTestActivity screen = Robolectric.buildActivity(RtspTestActivity.class, intent).setup().get();
            screen.findViewById(R.id.view_start).performClick();
            // A connection arriving proves the Start tap made the player dial the given uri; the
            // socket stays open while playing is awaited.
            try (Socket client = camera.accept()) {
                IjkVideoView video = screen.findViewById(R.id.videoView);
                runUntil(video::isPlaying);
                assertTrue(video.isPlaying());
            }
        }
    }
}
