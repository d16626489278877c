package com.zennetra.picamera.newcamera.wireless;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

// The wireless setup wizard: light check, reset, Wi-Fi details, then the QR code or the sound.
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    /** Init → (no light) reset → back → Wi-Fi details typed → the sending screen's intent. */
    private static Intent throughWizard(SetupWay way) throws Exception {
        return throughWizard(way, "wizarddev1");
    }

    private static Intent throughWizard(SetupWay way, String deviceName) throws Exception {
        SetupInfo info = new SetupInfo();
        info.setProductKey("a1pk0000005");
        info.setDeviceName(deviceName);
        info.setSetupWay(way);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitDeviceActivity.class).putExtra("extra_setup_info", info);
        Activity init = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup().get();
        init.findViewById(R.id.view_no_see_light_flashing).performClick();
        Intent reset = next();
        assertEquals(ResetDeviceActivity.class.getName(), reset.getComponent().getClassName());
        Activity resetScreen = Robolectric.buildActivity(ResetDeviceActivity.class, reset).setup().get();
        resetScreen.findViewById(R.id.view_next_step).performClick();
        assertTrue(resetScreen.isFinishing());
        init.findViewById(R.id.view_next_step).performClick();
        Intent input = next();
        Activity inputScreen = Robolectric.buildActivity(WifiInfoInputActivity.class, input).setup().get();
        ((EditText) inputScreen.findViewById(R.id.view_input_wifi)).setText("HomeNet");
        ((EditText) inputScreen.findViewById(R.id.view_input_password)).setText("secret123");
        inputScreen.findViewById(R.id.view_confirm).performClick();
        return next();
    }

    @Test
    public void qrCodeWayShowsTheWifiQrImage() throws Exception {
        Intent qr = throughWizard(SetupWay.QR_CODE);
        assertEquals(WifiInfoQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WifiInfoQrCodeActivity.class, qr).setup().get();
        File file = new File(screen.getCacheDir(), "qrCode/wifi.jpeg");
        ImageView image = screen.findViewById(R.id.view_qr_code);
        runUntil(image::getDrawable);
        assertTrue(file.length() > 0);
        assertNotNull(image.getDrawable());
    }

    // A device the maker made is found and bound only once it is on and has joined the network:
    // the QR screen's countdown waits for it, binds it then and opens its naming.
    @Test
    public void qrCodeWayBindsTheDeviceOnceItJoins() throws Exception {
        IotCloud.get().setIdentity("wizard-user");
        AccountKit.dropCameraLoad();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        standin.cloud.AddPaths.make("a1pk0000005", "wizarddev1");
        Activity screen = Robolectric.buildActivity(WifiInfoQrCodeActivity.class, throughWizard(SetupWay.QR_CODE)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.view_button).performClick();
        for (int i = 0; i < 2; i++) { // what the screen asked the platform (discovery, a bind) is answered first
            CountDownLatch answered = new CountDownLatch(1);
            IotCloud.get().post(answered::countDown);
            answered.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        IotCloud.Device d = AddPaths.powerOn("a1pk0000005", "wizarddev1");
        assertEquals(NamedDeviceActivity.class.getName(), next(1000).getComponent().getClassName());
        assertEquals("wizard-user", IotCloud.get().owner(d.iotId));
    }

    // The user leaves the sending screen (its back icon) before the product's details have come.
    @Test
    public void acousticScreenLeftBeforeProductInfoComes() throws Exception {
        Intent send = throughWizard(SetupWay.ACOUSTIC, "wzgonedev1");
        AccountKit.closeScreens(); // the wizard's first screens, so that only the sending screen asks
        standin.cloud.Cloud cloud = AccountKit.startCloud();
        CountDownLatch asked = new CountDownLatch(1), left = new CountDownLatch(1);
        cloud.register("GET", "/skyworthDevice/v1/deviceMataData/getDeviceMetadata", (c, call) -> {
            asked.countDown();
            try { left.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            return standin.cloud.Cloud.reply(200, java.util.Map.of("index.json", java.util.Map.of("product_key", "a1pk0000005")), "success");
        });
        AcousticSendActivity screen = Robolectric.buildActivity(AcousticSendActivity.class, send).setup().get();
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        com.zennetra.picamera.home.HomeActivityTest.tap(screen.findViewById(R.id.view_back_icon));
        assertTrue(screen.isFinishing());
        AccountKit.close(screen);
        left.countDown();
        long end = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > end);
        AccountKit.stopCloud();
        // an uncaught exception ends the app, which first writes it to its crash log
        assertEquals(0, com.zennetra.picamera.utils.CrashHandler.getCrashLogFiles(RuntimeEnvironment.getApplication()).length);
    }

    // The cloud does not know the product: the sending screen asks once, not over and over.
    @Test
    public void acousticScreenAsksOnceForAnUnknownProduct() throws Exception {
        Intent send = throughWizard(SetupWay.ACOUSTIC);
        AccountKit.closeScreens(); // the wizard's first screens, so that only the sending screen asks
        standin.cloud.Cloud cloud = AccountKit.startCloud();
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        cloud.register("GET", "/skyworthDevice/v1/deviceMataData/getDeviceMetadata", (c, call) -> {
            asked.incrementAndGet();
            return standin.cloud.Cloud.reply(11101, null, "no such product");
        });
        Robolectric.buildActivity(AcousticSendActivity.class, send).setup();
        long end = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > end);
        AccountKit.stopCloud();
        assertEquals(1, asked.get());
    }

    @Test
    public void acousticWayStartsSending() throws Exception {
        Intent send = throughWizard(SetupWay.ACOUSTIC);
        assertEquals(AcousticSendActivity.class.getName(), send.getComponent().getClassName());
        AcousticSendActivity screen = Robolectric.buildActivity(AcousticSendActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
