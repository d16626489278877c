package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.SettingNetworkActivity;
import com.zennetra.picamera.devicesetting.sky.SettingSimManageActivity;
import com.zennetra.picamera.devicesetting.sky.SettingSsidListActivity;
import com.zennetra.picamera.home.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.cloud.Cloud;
import standin.cloud.SettingsPaths;
import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /**
     * Each property entry is a map whose "value" is turned into a string, so a reported 2 compares
     * as "2". The method returns null when the device has never reported the property.
     */
    private static Object value(CameraInfo camera, String name) {
        Object p = IotCloud.get().properties(IotCloud.get().device(camera.getAliDeviceId())).get(name);
        return p == null ? null : String.valueOf(((Map<?, ?>) p).get("value"));
    }

    // An SSID picked from the phone's scan list comes back to the network screen, which sends it
    // with the password to the camera; the camera then reports that network.
    @Test
    public void pickedWifiGoesToCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SSID list screen reads the phone's scan results, which Android hands out only with
        // location permission, so both location permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the SSID is set, and the scan list holds this single result, so row 0 is Garden.
        ScanResult garden = new ScanResult();
        garden.SSID = "Garden";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(garden));
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity network = AdvanceSettingsTest.open(SettingNetworkActivity.class, camera);

        Intent pick = new Intent(network, SettingSsidListActivity.class);
        // The network screen is started for a result by hand with request code 1, and the same
        // Intent object is passed to receiveResult below so the result matches this request.
        network.startActivityForResult(pick, 1);
        Activity list = Robolectric.buildActivity(SettingSsidListActivity.class, shadowOf(network).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.view_ssid_list);
        // The click passes the adapter's real row view for position 0, as a tap on the first row
        // would.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The list screen's result code and intent are fed back to the network screen, which fills
        // the Wi-Fi field from them.
        shadowOf(network).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Garden", ((TextView) network.findViewById(R.id.view_input_wifi)).getText().toString());

        ((EditText) network.findViewById(R.id.view_input_password)).setText("secret12");
        network.findViewById(R.id.view_confirm).performClick();
        await(() -> "Garden".equals(value(camera, "WifiSSID")));
    }

    // Switching a camera to its second SIM card selects that slot on the device; once the device
    // reports it the card shows in use, also when the screen reopens.
    @Test
    public void simSwitchReadsBack() throws Exception {
        HomeActivityTest.startStandIns();
        HomeActivityTest.signIn("13800000061");
        // The Cloud started by startStandIns is held in HomeActivityTest's static field named
        // cloud, which is read by reflection because SettingsPaths needs that instance to add
        // cards.
        java.lang.reflect.Field f = HomeActivityTest.class.getDeclaredField("cloud");
        f.setAccessible(true);
        SettingsPaths cards = SettingsPaths.of((Cloud) f.get(null));
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        // The device first reports slot 1 as selected, so choosing the second card is a real
        // change.
        IotCloud.get().setProperties(IotCloud.get().device(camera.getAliDeviceId()), Collections.singletonMap("SimCardSelected", 1));
        // Two cards are added, in slots 1 and 2, each with an iccid made distinct by appending its
        // slot.
        for (int slot = 1; slot <= 2; slot++) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("iccid", "8986000000000000000" + slot);
            card.put("cardPosition", slot);
            cards.addCard(camera.getDeviceName(), card);
        }
        FragmentActivity first = (FragmentActivity) AdvanceSettingsTest.open(SettingSimManageActivity.class, camera);
        android.view.ViewGroup content = first.findViewById(R.id.layout_content);
        await(() -> content.getChildCount() == 2);
        // Child 1 is the second card, the one in slot 2.
        content.getChildAt(1).findViewById(R.id.view_switch_sim).performClick();
        // Idling the main looper lets the reboot dialog fragment attach, so it can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The test presses Cancel on the reboot dialog yet still expects SimCardSelected to become
        // 2, so the slot is sent whether or not the reboot is declined.
        first.getSupportFragmentManager().findFragmentByTag("rebootDialog").getView().findViewById(R.id.view_cancel).performClick();
        await(() -> "2".equals(value(camera, "SimCardSelected")));
        await(() -> content.getChildAt(1).isSelected());

        FragmentActivity again = (FragmentActivity) AdvanceSettingsTest.open(SettingSimManageActivity.class, camera);
        android.view.ViewGroup reopened = again.findViewById(R.id.layout_content);
        // The reopened screen must mark slot 2 from the device's report alone, without the tap
        // made on the first screen.
        await(() -> reopened.getChildCount() == 2 && reopened.getChildAt(1).isSelected());
    }

    // A Wi-Fi change the camera refuses (it is offline) is said to have failed, and the connecting
    // dialog closes.
    @Test
    public void refusedWifiChangeClosesTheDialog() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity network = AdvanceSettingsTest.open(SettingNetworkActivity.class, camera);
        ((TextView) network.findViewById(R.id.view_input_wifi)).setText("Garden");
        ((EditText) network.findViewById(R.id.view_input_password)).setText("secret12");
        // The device's status is changed after the fields are filled and before the tap, so only
        // the send meets it.
        IotCloud.get().device(camera.getAliDeviceId()).status = 3;
        HomeActivityTest.tap(network.findViewById(R.id.view_confirm));
        await(() -> network.getString(R.string.change_wifi_fail).equals(com.zennetra.picamera.login.AccountKit.toast()));
        // The dialog's dismissal may be posted to the main looper, so the looper is idled before
        // the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the connecting dialog the confirm opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // A Wi-Fi change confirmed just before the phone locks: the camera's report comes while the
    // screen is in the background, and the screen's wait then ends there without a crash.
    @Test
    public void wifiWaitEndsInTheBackground() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        ActivityController<SettingNetworkActivity> screen = Robolectric.buildActivity(SettingNetworkActivity.class,
                new Intent().putExtra("extra_iot_id", camera.getAliDeviceId())).setup();
        Activity network = screen.get();
        ((TextView) network.findViewById(R.id.view_input_wifi)).setText("Garden");
        // the platform answers only once the screen is in the background
        synchronized (IotCloud.get()) {
            HomeActivityTest.tap(network.findViewById(R.id.view_confirm));
            // The screen is paused and then stopped, the order it goes through when the phone
            // locks, while the IotCloud monitor is still held.
            screen.pause().stop();
        }
        await(() -> "Garden".equals(value(camera, "WifiSSID")));
        // The wait allows up to 181000 ms, so the screen's own wait can run out while the screen
        // is stopped and show its timeout toast.
        await(181000, () -> network.getString(R.string.wifi_connect_timeout).equals(com.zennetra.picamera.login.AccountKit.toast()));
    }
}
