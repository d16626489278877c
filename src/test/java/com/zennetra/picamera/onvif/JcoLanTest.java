package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.onvif.LanListActionsTest.await;
import static com.zennetra.picamera.onvif.LanListActionsTest.chooseForAll;
import static com.zennetra.picamera.onvif.LanListActionsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.BaseDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.LanCamera;

/** The second LAN camera family, searched and commanded over its UDP group (on lo, see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class JcoLanTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    private static LanCamera camera;
    /** Its ID, unique on this machine: another test run's stand-in answers the search too, and commands go by ID. */
    private static final String ID = "JCO-" + ProcessHandle.current().pid();

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = new LanCamera("admin", "secret", ID).start(8002);
    }

    @AfterClass
    public static void stopCamera() {
        camera.stop();
    }

    /** The JCO camera's row in the list, or null while it isn't listed. */
    private static View jcoRow(RecyclerView devices) {
        for (int i = 0; i < devices.getAdapter().getItemCount(); i++) {
            if (devices.getAdapter().getItemViewType(i) == BaseDevice.PROTOCOL_JCO && text(row(devices, i), R.id.view_sn).endsWith(ID)) return row(devices, i);
        }
        return null;
    }

    private static String text(View row, int id) {
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types the address into the IP change dialog the screen shows, confirms, and waits for the rescan to list it. */
    private static void changeIp(FragmentActivity screen, String ip) throws Exception {
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("modifyIpFragment")).getView();
        ((TextView) dialog.findViewById(R.id.view_ip)).setText(ip);
        ((TextView) dialog.findViewById(R.id.view_input_net_mask)).setText("255.0.0.0");
        ((TextView) dialog.findViewById(R.id.view_input_gateway)).setText("127.0.0.1");
        dialog.findViewById(R.id.view_right).performClick();
        RecyclerView devices = screen.findViewById(R.id.view_device_list);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text(jcoRow(devices), R.id.view_ip).endsWith(ip);
        });
        assertTrue(text(jcoRow(devices), R.id.view_ip).endsWith(ip));
    }

    /** Opens the LAN list and waits for the scan to list the JCO camera. */
    private static OnvifActivityV2 scan() throws Exception {
        OnvifActivityV2 screen = Robolectric.buildActivity(OnvifActivityV2.class).setup().get();
        RecyclerView devices = screen.findViewById(R.id.view_device_list);
        await(() -> jcoRow(devices) != null);
        return screen;
    }

    // The scan lists the JCO camera with the id and model its search answer gives.
    @Test
    public void scanListsCamera() throws Exception {
        View row = jcoRow(scan().findViewById(R.id.view_device_list));
        assertTrue(text(row, R.id.view_sn).endsWith(ID));
        assertTrue(text(row, R.id.view_model).endsWith("LAN-CAM"));
    }

    // IP change from the batch menu: the camera takes the first address that doesn't answer a
    // ping, and the rescan lists it there. 127.255.255.255 (lo's broadcast) fails the ping at once
    // and is never sent off the machine, unlike any other typed base address.
    @Test
    public void ipChangeFromMenu() throws Exception {
        OnvifActivityV2 screen = scan();
        chooseForAll(screen, 1);
        changeIp(screen, "127.255.255.255");
    }

    // With no free address from the base up to .254 (all of lo answers a ping), the batch IP
    // change sends the camera no address: the rescan still lists it at a real one.
    @Test
    public void ipChangeWithNoFreeAddress() throws Exception {
        new com.zennetra.picamera.onvif.discovery.ModifyIpTask(java.util.List.of(ID), "127.0.0.254", "255.0.0.0", "127.0.0.1", null).run();
        assertTrue(!text(jcoRow(scan().findViewById(R.id.view_device_list)), R.id.view_ip).endsWith("null"));
    }

    // The older LAN list sends the typed address to the camera's row as it is (no ping), and its
    // rescan lists the camera there.
    @Test
    public void ipChangeFromOlderList() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnvifActivity.launch(home, OnvifActivity.TYPE_ONVIF);
        FragmentActivity screen = Robolectric.buildActivity(OnvifActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView devices = screen.findViewById(R.id.view_device_list);
        await(() -> jcoRow(devices) != null);
        jcoRow(devices).findViewById(R.id.view_modify_ip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        changeIp(screen, "127.0.0.5");
    }

    // Factory reset from the camera's row and reboot from the batch menu reach the camera.
    @Test
    public void resetAndReboot() throws Exception {
        int resets = camera.getFactoryResets(), reboots = camera.getReboots();
        OnvifActivityV2 screen = scan();
        jcoRow(screen.findViewById(R.id.view_device_list)).findViewById(R.id.view_reset_factory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getSupportFragmentManager().findFragmentByTag("restoreDialog").getView().findViewById(R.id.view_confirm).performClick();
        await(() -> camera.getFactoryResets() > resets);
        chooseForAll(screen, 3);
        screen.getSupportFragmentManager().findFragmentByTag("restoreDialog").getView().findViewById(R.id.view_confirm).performClick();
        await(() -> camera.getReboots() > reboots);
        assertEquals(resets + 1, camera.getFactoryResets());
        assertEquals(reboots + 1, camera.getReboots());
    }
}
