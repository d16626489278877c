package com.zennetra.picamera.newcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.cloud.Cloud;
import standin.iot.AddPaths;
import standin.iot.IotCloud;

// Adding a device: the QR scanner's routes, the typed serial, and binding a found device.
@RunWith(RobolectricTestRunner.class)
public class ScanAddTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        Cloud.launch();
    }

    /** Runs the main looper until the app opens its next screen (or 5 s pass). */
    static Intent nextScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** A picture of a QR code holding text, as the album hands it over. */
    private static Uri qrPicture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", f);
        return Uri.fromFile(f);
    }

    private static Intent scanFromAlbum(String text) throws Exception {
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        scan.findViewById(R.id.layout_open_phone_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(qrPicture(text)));
        return nextScreen();
    }

    @Test
    public void loginAndResetCodesOpenTheirScreens() throws Exception {
        assertEquals("com.zennetra.picamera.login.AuthLoginActivity", scanFromAlbum("fun@login=abc123").getComponent().getClassName());
        assertEquals("com.zennetra.picamera.nvrsetting.sky.SkyNvrResetPwdActivity", scanFromAlbum("fun@resetPassword?x=1").getComponent().getClassName());
    }

    @Test
    public void typedSerialComesBackAsInput() throws Exception {
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        scan.findViewById(R.id.view_manual_input).performClick();
        Intent next = shadowOf(scan).getNextStartedActivityForResult().intent;
        InputOneTextActivity input = Robolectric.buildActivity(InputOneTextActivity.class, next).setup().get();
        ((EditText) input.findViewById(R.id.view_input_text)).setText("SN0000000000000000001");
        input.findViewById(R.id.view_confirm).performClick();
        assertEquals("SN0000000000000000001", shadowOf(input).getResultIntent().getStringExtra("input"));
    }

    @Test
    public void foundDeviceIsBoundByTokenThenNamed() throws Exception {
        IotCloud.get().setIdentity("scanner-user");
        IotCloud.Device d = AddPaths.powerOn("a1pk0000003", "founddev1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        DeviceScannerActivity scanner = Robolectric.buildActivity(DeviceScannerActivity.class).setup().get();
        RecyclerView list = scanner.findViewById(R.id.view_device_list);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(1000, 2000);
            list.layout(0, 0, 1000, 2000);
            Thread.sleep(50);
        }
        list.getChildAt(0).findViewById(R.id.view_bind_device).performClick();
        Intent next = nextScreen();
        assertEquals(NamedDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("scanner-user", IotCloud.get().owner(d.iotId));
    }
}
