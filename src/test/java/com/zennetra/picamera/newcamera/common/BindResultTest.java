package com.zennetra.picamera.newcamera.common;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

// The last step of adding: the time-window bind's success, refusal and timeout screens, and naming.
@RunWith(RobolectricTestRunner.class)
public class BindResultTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        AccountKit.startCloud();
    }

    @Before
    public void allowScanning() {
        // Granted in every test's set-up because Robolectric gives each test a fresh application,
        // so a grant made once would not carry over.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Returns what next() yields once the bind screen is set up, which is the intent of the result
     * screen it started.
     */
    private static Intent bindWired(String dn) throws InterruptedException {
        SetupInfo info = new SetupInfo();
        info.setProductKey("a1pk0000004");
        info.setDeviceName(dn);
        info.setNetworkType("wired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiredDeviceBindActivity.class).putExtra("extra_setup_info", info);
        Robolectric.buildActivity(WiredDeviceBindActivity.class, intent).setup();
        return next();
    }

    @Test
    public void onlineDeviceIsBoundThenNamedWithItsChannels() throws Exception {
        IotCloud.get().setIdentity("wired-user");
        IotCloud.Device d = AddPaths.powerOn("a1pk0000004", "wireddev1");
        IotCloud.Device channel = IotCloud.get().deviceFor("a1pk0000004", "wireddev1ch1");
        // Making the channel a child of the device is what lets naming reach it; the last
        // assertion expects the channel to get the same nick name.
        channel.parentIotId = d.iotId;
        Intent named = bindWired("wireddev1");
        assertEquals(NamedDeviceActivity.class.getName(), named.getComponent().getClassName());
        // The bind is made under the identity set at the start of this test.
        assertEquals("wired-user", IotCloud.get().owner(d.iotId));

        NamedDeviceActivity activity = Robolectric.buildActivity(NamedDeviceActivity.class, named).setup().get();
        ((EditText) activity.findViewById(R.id.view_device_name)).setText("Garden");
        activity.findViewById(R.id.view_complete).performClick();
        // Completing naming finishes the screen, so the nick names are only checked once it is
        // finishing.
        runUntil(activity::isFinishing);
        assertEquals("Garden", d.nickName);
        assertEquals("Garden", channel.nickName);
    }

    // A device another account has bound is refused with 2064, and the failure screen names its
    // owner by their masked phone.
    @Test
    public void deviceOfAnotherAccountShowsCode2064() throws Exception {
        // The owner needs a mobile number on record for the failure screen to show it masked, here
        // as 138****2064.
        AccountKit.cloud.accounts.put("owner-2064", new java.util.HashMap<>(java.util.Map.of("mobile", "13800002064")));
        IotCloud.get().bind(standin.cloud.HomePaths.identity("owner-2064"), AddPaths.powerOn("a1pk0000004", "wireddev2"));
        // A different number signs in, so the device belongs to someone else.
        AccountKit.signIn("13800002065");
        // Drops screens started so far, such as by signing in, so the one taken next comes from
        // the bind.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent failed = bindWired("wireddev2");
        assertEquals(BindFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(2064, failed.getIntExtra("extra_error_code", 0));
        TextView text = Robolectric.buildActivity(BindFailedActivity.class, failed).setup().get().findViewById(R.id.view_bind_result);
        // Polled rather than read once, since the owner's phone is not in the text when setup
        // ends.
        AccountKit.await(() -> text.getText().toString().contains("138****2064"));
    }

    @Test
    public void deviceNeverOnlineTimesOutWithItsLastCode() throws Exception {
        IotCloud.get().setIdentity("timeout-user");
        // Unlike bindWired, no network type is set.
        SetupInfo info = new SetupInfo();
        info.setProductKey("a1pk0000004");
        info.setDeviceName("neveronline");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiredDeviceBindActivity.class).putExtra("extra_setup_info", info);
        Robolectric.buildActivity(WiredDeviceBindActivity.class, intent).setup();
        // Called with 2000 rather than the default, since the screen only gives up after its wait
        // runs out.
        Intent timeout = next(2000);
        assertEquals(TimeoutFailedActivity.class.getName(), timeout.getComponent().getClassName());
        assertEquals(6220, timeout.getIntExtra("extra_error_code", 0));
        TimeoutFailedActivity screen = Robolectric.buildActivity(TimeoutFailedActivity.class, timeout).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.view_bind_result)).getText().toString().contains("6220"));
    }
}
