/*
 * Drives the newer LAN device list (OnvifActivityV2) against one LanCamera that is started once
 * for the whole class. The class set-up points ONVIF discovery at that camera's local discovery
 * port through two system properties. The single test waits for the scan to list the camera, then
 * signs in twice through the account dialog. The first attempt uses a wrong password and the
 * second the right one, and the test checks which attempt starts the live view.
 */
package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zennetra.picamera.R;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class LanCameraListTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    private static LanCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        // Every test in the class shares this camera, and it is stopped only after all of them;
        // its discovery port is read back once it has started.
        camera = new LanCamera("admin", "secret9", "SN-LIST-1").start(0);
        // These properties send the ONVIF probe to the camera's discovery port on this machine,
        // and they must be set before the list screen is built.
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
    }

    @AfterClass
    public static void stopCamera() {
        camera.stop();
    }

    /**
     * Each call taps connect on the first ONVIF row and looks up the AccountFragment dialog again
     * by its tag. It types the password, confirms, and then waits for the loading view to hide, so
     * the attempt has ended before the caller checks for a started activity.
     */
    private static void signIn(OnvifActivityV2 screen, RecyclerView list, String password) throws Exception {
        LanListActionsTest.onvifRows(list).get(0).findViewById(R.id.view_connect).performClick();
        // The main looper is idled so the dialog fragment is committed and can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AccountFragment")).getView();
        ((EditText) dialog.findViewById(R.id.view_input_pwd)).setText(password);
        dialog.findViewById(R.id.view_right).performClick();
        View loading = screen.findViewById(R.id.view_loading);
        runUntil(() -> loading.getVisibility() != View.VISIBLE);
    }

    // The LAN device list probes the network and lists the camera that answers; signing in with
    // a wrong password opens nothing, the right one opens its live view.
    @Test
    public void scanSignInAndLiveView() throws Exception {
        OnvifActivityV2 screen = Robolectric.buildActivity(OnvifActivityV2.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.view_device_list);
        // as in CameraOnvifLiveTest.openLiveView: every info fetch discovery started has reported
        java.util.concurrent.ThreadPoolExecutor fetches = (java.util.concurrent.ThreadPoolExecutor) com.zennetra.picamera.App.getInstance().getExecutor();
        // The loop waits until a row exists and every task on the app's executor has completed.
        // Without the second check, an info fetch that discovery started could still finish and
        // change the list after the assertion.
        runUntil(() -> LanListActionsTest.onvifRows(list).size() > 0 && fetches.getCompletedTaskCount() == fetches.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LanListActionsTest.onvifRows(list).size());

        signIn(screen, list, "wrong");
        // A wrong password must start no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        signIn(screen, list, "secret9");
        // After the right password, the next started intent must target the live view.
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraOnvifActivity.class.getName(), live.getComponent().getClassName());
    }
}
