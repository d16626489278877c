package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.LanCamera;
import standin.cloud.Cloud;
import standin.cloud.SkyPaths;

@RunWith(RobolectricTestRunner.class)
public class LanListActionsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    private static LanCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = new LanCamera("admin", "secret5", "SN-ACT-1").start(0);
    }

    @AfterClass
    public static void stopCamera() {
        camera.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View row(RecyclerView list, int i) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /**
     * The rows with a sign-in button (ONVIF cameras), in list order. The list also shows any JCO
     * camera that answers its search on this machine (e.g. another test run's stand-in on port 8002),
     * so a test's camera isn't always the first row.
     */
    static java.util.List<View> onvifRows(RecyclerView list) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i) != null && row(list, i).findViewById(R.id.view_connect) != null) rows.add(row(list, i));
        }
        return rows;
    }

    /** Scans, signs in to the camera, then runs the batch operation at menuIndex on it and confirms. */
    private static void runOperation(int menuIndex) throws Exception {
        OnvifActivityV2 screen = signIn();
        chooseForAll(screen, menuIndex);
        Fragment confirm = screen.getSupportFragmentManager().findFragmentByTag("restoreDialog");
        confirm.getView().findViewById(R.id.view_confirm).performClick();
    }

    /** Opens the list, scans and signs in to the camera from its row. */
    private static OnvifActivityV2 signIn() throws Exception {
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
        OnvifActivityV2 screen = Robolectric.buildActivity(OnvifActivityV2.class).setup().get();
        RecyclerView devices = screen.findViewById(R.id.view_device_list);
        ThreadPoolExecutor fetches = (ThreadPoolExecutor) App.getInstance().getExecutor();
        await(() -> onvifRows(devices).size() > 0 && fetches.getCompletedTaskCount() == fetches.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
        onvifRows(devices).get(0).findViewById(R.id.view_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AccountFragment")).getView();
        ((EditText) dialog.findViewById(R.id.view_input_pwd)).setText("secret5");
        dialog.findViewById(R.id.view_right).performClick();
        await(() -> shadowOf(screen).getNextStartedActivity() != null);
        return screen;
    }

    /** Picks the batch operation at menuIndex from the list's menu for every camera. */
    static void chooseForAll(OnvifActivityV2 screen, int menuIndex) {
        AppPreferences.setLanDeviceBatchOptionStatement(screen, true);
        screen.findViewById(R.id.view_option_text).performClick();
        row(screen.findViewById(R.id.view_operation_list), menuIndex).performClick();
        screen.findViewById(R.id.view_check_all).performClick();
        screen.findViewById(R.id.view_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Batch upgrade from the list: a newer published package reaches the camera.
    @Test
    public void upgradeFromList() throws Exception {
        Cloud cloud = Cloud.launch();
        try {
            byte[] pkg = "FW 1.0.1\nimage".getBytes(StandardCharsets.UTF_8);
            SkyPaths.of(cloud).publishDevice("SN-ACT-1", "D-ACT-1", "LAN-CAM");
            SkyPaths.of(cloud).addPackage(Map.of("devicetype", "LAN-CAM", "pkgversion", "1.0.1"), pkg);
            camera.acceptUpgrades();
            OnvifActivityV2 screen = signIn();
            RecyclerView devices = screen.findViewById(R.id.view_device_list);
            onvifRows(devices).get(0).findViewById(R.id.view_upgrade_status).performClick();
            String start = App.getInstance().getString(R.string.upgrade_start);
            await(() -> start.equals(((TextView) onvifRows(devices).get(0).findViewById(R.id.view_upgrade_status)).getText().toString()));
            chooseForAll(screen, 0);
            for (long end = System.currentTimeMillis() + 30000; camera.getLastPackage() == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertArrayEquals(pkg, camera.getLastPackage());
        } finally {
            cloud.stop();
        }
    }

    // Reboot from the LAN device list's menu reaches the signed-in camera.
    @Test
    public void rebootFromList() throws Exception {
        int before = camera.getReboots();
        runOperation(3);
        await(() -> camera.getReboots() > before);
        assertEquals(before + 1, camera.getReboots());
    }

    // Factory reset from the LAN device list's menu reaches the signed-in camera.
    @Test
    public void factoryResetFromList() throws Exception {
        int before = camera.getFactoryResets();
        runOperation(2);
        await(() -> camera.getFactoryResets() > before);
        assertEquals(before + 1, camera.getFactoryResets());
    }
}
