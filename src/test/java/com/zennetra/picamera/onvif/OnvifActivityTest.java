/*
 * Exercises two screens: the older LAN list (OnvifActivity) and the soft-AP list
 * (ApDeviceActivity). Each test starts its own LanCamera and points discovery at it through the
 * host and port system properties. Screens are opened as the app opens them: a plain host activity
 * calls the launch method, and the screen is built from the intent that Robolectric recorded. One
 * test checks that a successful sign-in is written through TbOnvifAccountDao and reused on the
 * next connect. The other fakes a wifi scan and a joined network through the WifiManager shadow.
 * Each test undoes what it changed in a finally block.
 */
package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.data.OnvifAccount;
import com.zennetra.picamera.greendao.database.TbOnvifAccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.List;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class OnvifActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    /** Opens the older LAN list as OnvifActivity.launch does and taps the first device's connect. */
    private static FragmentActivity openAndConnect() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OnvifActivity.launch(home, OnvifActivity.TYPE_ONVIF);
        // The screen is built from the recorded intent so it receives whatever the launch method
        // put into it.
        FragmentActivity list = Robolectric.buildActivity(OnvifActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        // The loop waits until at least one row with a connect button has appeared.
        runUntil(50, () -> LanListActionsTest.onvifRows(devices).size() > 0);
        LanListActionsTest.onvifRows(devices).get(0).findViewById(R.id.view_connect).performClick();
        // The main looper is idled so whatever connect does next, showing the dialog or starting
        // live view, has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    // The older LAN list signs in to the camera, keeps the account in the OnvifAccount table and
    // opens live view; found again later, the camera opens with the stored account, unasked.
    @Test
    public void signInIsStoredAndReused() throws Exception {
        // This camera belongs to this test only and is stopped in the finally block.
        LanCamera camera = new LanCamera("admin", "secret5", "SN-OLD-1").start(0);
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
        // The DAO is fetched before the try so that the finally block can delete the stored
        // account.
        TbOnvifAccountDao dao = App.getInstance().getDaoSession().getTbOnvifAccountDao();
        try {
            FragmentActivity list = openAndConnect();
            View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("AccountFragment")).getView();
            ((EditText) dialog.findViewById(R.id.view_input_pwd)).setText("secret5");
            dialog.findViewById(R.id.view_right).performClick();
            Intent[] live = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled. Each call to
            // getNextStartedActivity takes the intent, so the intent cannot simply be fetched
            // again after the wait.
            runUntil(50, () -> (live[0] = shadowOf(list).getNextStartedActivity()) != null);
            assertEquals(CameraOnvifActivity.class.getName(), live[0].getComponent().getClassName());
            // The account is matched by a uuid that contains the serial number. Exactly one row
            // must exist, and it must hold the typed password.
            List<OnvifAccount> saved = dao.queryBuilder().where(TbOnvifAccountDao.Properties.Uuid.like("%SN-OLD-1%")).list();
            assertEquals(1, saved.size());
            assertEquals("secret5", saved.get(0).getPassword());

            // The list is opened a second time. This time no dialog appears, and the live view has
            // already been started by the time openAndConnect returns.
            FragmentActivity again = openAndConnect();
            assertNull(again.getSupportFragmentManager().findFragmentByTag("AccountFragment"));
            assertEquals(CameraOnvifActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stored rows are deleted so a later run meets no saved account; otherwise its first
            // connect would skip the dialog this test looks for.
            dao.queryBuilder().where(TbOnvifAccountDao.Properties.Uuid.like("%SN-OLD-1%")).buildDelete().executeDeleteWithoutDetachingEntities();
            camera.stop();
        }
    }

    // Soft-AP cameras (Me tab): the camera's hotspot is listed from the wifi scan; tapping it
    // joins it, finds the camera on that network and opens its live view.
    @Test
    public void softApCameraJoinedAndOpened() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret3", "SN-AP-1").start(0);
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
        App app = App.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult ap = new ScanResult();
        ap.SSID = "SKY-IPC-AP1";
        ap.capabilities = "[ESS]";
        // The scan reports a single open network with this SSID.
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            ApDeviceActivity.start(home);
            Activity list = Robolectric.buildActivity(ApDeviceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            RecyclerView aps = list.findViewById(R.id.view_soft_ap_list);
            // The loop waits until the adapter holds at least one hotspot.
            runUntil(50, () -> aps.getAdapter() != null && aps.getAdapter().getItemCount() > 0);
            // The list is measured and laid out at a fixed size; before layout the RecyclerView
            // has no child views, so getChildAt(0) would return null.
            aps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            aps.layout(0, 0, 1080, 1920);
            aps.getChildAt(0).findViewById(R.id.view_connect).performClick();
            // Connection info is set only after the tap, so from then on the screen sees the
            // device joined to the hotspot's SSID.
            WifiInfo joined = ShadowWifiInfo.newInstance();
            shadowOf(joined).setSSID("SKY-IPC-AP1");
            shadowOf(wifi).setConnectionInfo(joined);
            FragmentActivity screen = (FragmentActivity) list;
            // The dialog only appears once the screen has joined and found the camera, so the test
            // polls for it rather than idling once.
            runUntil(50, () -> screen.getSupportFragmentManager().findFragmentByTag("AccountFragment") != null);
            View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AccountFragment")).getView();
            ((EditText) dialog.findViewById(R.id.view_input_pwd)).setText("secret3");
            dialog.findViewById(R.id.view_right).performClick();
            Intent[] live = new Intent[1];
            runUntil(50, () -> (live[0] = shadowOf(list).getNextStartedActivity()) != null);
            assertEquals(CameraOnvifActivity.class.getName(), live[0].getComponent().getClassName());
        } finally {
            // The faked scan and connection info are cleared, and then the camera is stopped.
            shadowOf(wifi).setScanResults(Collections.emptyList());
            shadowOf(wifi).setConnectionInfo(null);
            camera.stop();
        }
    }
}
