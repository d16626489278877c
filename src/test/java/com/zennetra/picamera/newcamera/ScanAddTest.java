/*
 * Drives the real add-device screens under Robolectric. Codes reach ScanCamera2QRCodeActivity in
 * three ways: as a PNG picked from the album, as an NV21 frame fed to the camera preview, or as a
 * serial typed into InputOneTextActivity. Each test then checks the intent next() returns, a
 * toast, or who owns the device in IotCloud or the cloud. The cloud starts once for the class, and
 * a back camera "0" is added before each test so the scanner finds one. Helpers clear the
 * started-activity queue after taking a picker's intent, so next() gives the screen the scan leads
 * to.
 */
package com.zennetra.picamera.newcamera;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.wired.ConfirmOnlineActivity;
import com.zennetra.picamera.newcamera.wired.NetworkConnectedActivity;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import standin.cloud.HomePaths;
import standin.iot.AddPaths;
import standin.iot.IotCloud;

// Adding a device: the QR scanner's routes, the typed serial, and binding a found device.
@RunWith(RobolectricTestRunner.class)
public class ScanAddTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Started once for the class, so devices and accounts from earlier tests are still there;
        // the tests use their own names to keep apart.
        AccountKit.startCloud();
    }

    @Before
    public void backCamera() {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Camera "0" has default characteristics; the torch test changes it later to report a
        // flash.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /** A picture of a QR code holding text, as the album hands it over. */
    private static Uri qrPicture(String text) throws Exception {
        // Black where the code's module is set and white elsewhere, 300 x 300 pixels, written to a
        // temporary PNG whose file Uri stands in for the album's answer.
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

    private static ScanCamera2QRCodeActivity albumScan(String text) throws Exception {
        // setup() runs the scanner through create, start and resume.
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        scan.findViewById(R.id.layout_open_phone_album).performClick();
        // The album button starts a picker for a result. Its request is taken and the queue is
        // cleared, so next() later sees only what the scanner starts.
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Answered as the picker would answer, with the picture's Uri.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(qrPicture(text)));
        return scan;
    }

    public static Intent scanFromAlbum(String text) throws Exception {
        // The intent the scanner started after reading the code.
        albumScan(text);
        return next();
    }

    /** Runs the looper until the scanner finishes (or shows a toast), and gives the toast's text. */
    private static String lastToastAfter(Activity scan, boolean finishes) throws InterruptedException {
        // Waits for the scanner to finish when the code should be accepted, or for a toast when it
        // should be refused.
        runUntil(() -> finishes ? scan.isFinishing() : ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from the toast's own view_message view; with no toast shown the result
        // is null.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.view_message)).getText().toString();
    }

    // pk@dn codes bind by time window: an offline device is refused with its code, an online one bound.
    @Test
    public void productAtNameCodeBindsByTimeWindow() throws Exception {
        IotCloud.get().setIdentity("window-scanner");
        // The device is not on yet, so the scan is refused and the toast's text contains the
        // refusal's code.
        assertTrue(lastToastAfter(albumScan("a1pk0000007@windowscan1"), false).contains("6220"));
        IotCloud.Device d = AddPaths.powerOn("a1pk0000007", "windowscan1");
        // The same code, once the device is on, makes the scanner bind and finish.
        lastToastAfter(albumScan("a1pk0000007@windowscan1"), true);
        assertEquals("window-scanner", IotCloud.get().owner(d.iotId));
    }

    // A share code binds the shared device to the scanning account.
    @Test
    @SuppressWarnings("unchecked")
    public void shareCodeBindsTheSharedDevice() throws Exception {
        IotCloud.get().setIdentity("sharer");
        IotCloud.Device d = AddPaths.powerOn("a1pk0000007", "sharescan1");
        IotCloud.get().bind("sharer", d);
        Map<String, Object> p = new HashMap<>();
        p.put("iotIdList", Collections.singletonList(d.iotId));
        // The share code is made directly in the cloud as the sharer, for a list holding just this
        // device.
        String qrKey = (String) ((Map<String, Object>) IotCloud.get().dispatch("/uc/generateShareQrCode", "iotAuth", p).data).get("qrKey");
        // what an earlier test's app still had queued for the IoT platform (a sign-in or sign-out
        // that sets its account) runs before this test's account is set
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        // The latch counts down only after the work queued before it has run; the wait gives up
        // after 15 seconds.
        IotCloud.get().post(drained::countDown);
        drained.await(15, java.util.concurrent.TimeUnit.SECONDS);
        IotCloud.get().setIdentity("scanning-friend");
        albumScan(qrKey);
        // Binding runs after the scan returns, so the test waits until the friend's account
        // appears on the device.
        runUntil(() -> IotCloud.get().accountsOf(d.iotId).contains("scanning-friend"));
        assertTrue(IotCloud.get().accountsOf(d.iotId).contains("scanning-friend"));
    }

    // A TV's add-friend code that starts with its marker adds the TV as the user's friend.
    @Test
    public void tvFriendCodeAddsTheTv() throws Exception {
        String user = AccountKit.signIn("0812000151");
        // The code and its marker text are used as they stand; the scanner finishing shows it
        // accepted the code.
        lastToastAfter(albumScan("fun@addTvFirend=tv-scan-1"), true);
        assertTrue(standin.cloud.AddPaths.of(AccountKit.cloud).friendsOf(user).contains("tv-scan-1"));
    }

    /** The scanner with its camera running on the surface a window gives the preview. */
    private static ScanCamera2QRCodeActivity cameraScan() {
        // Granted before the activity is built, so its set-up finds the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        SurfaceView preview = scan.findViewById(R.id.view_camera);
        // Under Robolectric no window creates the preview surface, so each registered callback is
        // told it exists, as a window would tell it.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    /** Shows the camera a grey picture (NV21: luma 0 black to 255 white, no colour) as its next preview frames. */
    private static void showCamera(ScanCamera2QRCodeActivity scan, IntBinaryOperator luma) throws InterruptedException {
        // The camera opens after the surface is reported, so the test waits until the view has
        // one.
        Camera camera = runUntil(((JavaCameraView) scan.findViewById(R.id.view_camera))::getCamera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full luma plane followed by half as many chroma bytes: 640 x 480 needs 460800.
        // Filling with 128 leaves the picture without colour.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // luma is given coordinates from the frame's centre, so a picture drawn around 0,
                // 0 lands in the middle.
                nv21[y * size.width + x] = (byte) luma.applyAsInt(x - size.width / 2, y - size.height / 2);
            }
        }
        // Hands the frame to the preview callback, as the camera would with its next frame.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    // A code the camera shows in the middle of the preview is read in the scan box.
    @Test
    public void codeBeforeTheCameraIsRead() throws Exception {
        // The lambda maps centre-relative x and y from -50 to 49 onto the code's 0 to 99 modules,
        // drawing black where a module is set and white everywhere else.
        BitMatrix code = new QRCodeWriter().encode("fun@login=cam123", BarcodeFormat.QR_CODE, 100, 100);
        showCamera(cameraScan(), (x, y) -> Math.abs(x) < 50 && Math.abs(y) < 50 && code.get(x + 50, y + 50) ? 0 : 255);
        assertEquals("com.zennetra.picamera.login.AuthLoginActivity", next().getComponent().getClassName());
    }

    // In the dark the torch shows; a tap turns the camera's light on.
    @Test
    public void torchTurnsOnInTheDark() throws Exception {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Set before the scanner opens the camera, so it finds a flash to offer.
        shadowOf(cameras.getCameraCharacteristics("0")).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ScanCamera2QRCodeActivity scan = cameraScan();
        View torch = scan.findViewById(R.id.layout_open_lamplight);
        // An all-black frame is the dark the scanner reacts to by showing the torch.
        showCamera(scan, (x, y) -> 0);
        AccountKit.await(torch::isShown);
        torch.performClick();
        // The tap must turn the camera's flash to torch and switch the hint to the turn-off text.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
                ((JavaCameraView) scan.findViewById(R.id.view_camera)).getCamera().getParameters().getFlashMode());
        assertEquals(scan.getString(R.string.flashlight_turn_off), ((TextView) scan.findViewById(R.id.view_flashlight_hint)).getText().toString());
    }

    @Test
    public void loginAndResetCodesOpenTheirScreens() throws Exception {
        // A login code opens the sign-in screen, and a reset-password code opens the reset screen.
        assertEquals("com.zennetra.picamera.login.AuthLoginActivity", scanFromAlbum("fun@login=abc123").getComponent().getClassName());
        assertEquals("com.zennetra.picamera.nvrsetting.sky.SkyNvrResetPwdActivity", scanFromAlbum("fun@resetPassword?x=1").getComponent().getClassName());
    }

    /** Types the serial in the input screen the scanner opens and hands its result back. */
    private static ScanCamera2QRCodeActivity typeSerial(String serial) {
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        // Manual input is started for a result; its request intent is used to build the input
        // screen, and the queue is cleared as in albumScan.
        scan.findViewById(R.id.view_manual_input).performClick();
        ShadowActivity.IntentForResult typing = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        InputOneTextActivity input = Robolectric.buildActivity(InputOneTextActivity.class, typing.intent).setup().get();
        ((EditText) input.findViewById(R.id.view_input_text)).setText(serial);
        input.findViewById(R.id.view_confirm).performClick();
        // The input screen's result intent is handed back to the scanner as if it had returned.
        shadowOf(scan).receiveResult(typing.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        return scan;
    }

    // A typed serial the maker knows is looked up and, the device being online, bound as wired.
    @Test
    public void typedSerialOfAnOnlineDeviceOpensTheWiredBind() throws Exception {
        // The product is published with its network config, the serial is made under it, and
        // powerOn puts the device online, which is what leads to the wired bind.
        HomePaths.publish("a1pk0000008", "T100", "IPC");
        standin.cloud.AddPaths.networkConfig("a1pk0000008", "T100", "Wireless", "Wifi2.4G");
        standin.cloud.AddPaths.make("a1pk0000008", "SNT100000001");
        AddPaths.powerOn("a1pk0000008", "SNT100000001");
        typeSerial("SNT100000001");
        Intent next = next();
        assertEquals(WiredDeviceBindActivity.class.getName(), next.getComponent().getClassName());
        // The setup info passed on names the device by its serial.
        assertEquals("SNT100000001", ((SetupInfo) next.getParcelableExtra("extra_setup_info")).getDeviceName());
    }

    // A 4G device whose card has no data left: buying data opens the store's 4G query page for
    // that device.
    @Test
    public void fourGDeviceWithoutDataOpensTheQueryPage() throws Exception {
        HomePaths.publish("a1pk0000010", "G100", "IPC");
        standin.cloud.AddPaths.networkConfig("a1pk0000010", "G100", "Wireless", "Wifi2.4G");
        standin.cloud.AddPaths.make("a1pk0000010", "SNG100000001");
        Map<String, Object> card = new HashMap<>();
        // setMealSurplus "0" is what marks the card as having no data left.
        card.put("iccid", "89860000000000000010");
        card.put("setMealSurplus", "0");
        standin.cloud.SettingsPaths.of(AccountKit.cloud).addCard("SNG100000001", card);
        ScanCamera2QRCodeActivity scan = typeSerial("SNG100000001");
        // The buy dialog appears after the lookup, so the test waits for its tag.
        DialogFragment buy = runUntil(() -> (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("buy_flow_fragment"));
        HomeActivityTest.tap(buy.getView().findViewById(R.id.view_right));
        Activity store = Robolectric.buildActivity(CloudMarketActivity.class, next()).setup().get();
        // The store's WebView is the layout's first child, and its last loaded URL shows the page
        // opened.
        String url = shadowOf((WebView) ((ViewGroup) store.findViewById(R.id.ll_mine_cloud_service_layout)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("/webapp/#/query4G?sn=SNG100000001&deviceId="));
    }

    // The old scanner: a wired product's serial leads through "network connected" and
    // "confirm online" to the wired bind.
    @Test
    public void oldScannerLeadsAWiredDeviceToItsBind() throws Exception {
        HomePaths.publish("a1pk0000009", "W100", "IPC");
        // Router and Wired send this product down the wired path.
        standin.cloud.AddPaths.networkConfig("a1pk0000009", "W100", "Router", "Wired");
        standin.cloud.AddPaths.make("a1pk0000009", "SNW100000000000000001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Started from a plain host activity; next() gives the intent it started, and the scanner
        // is only created from it so the surface can be set before start.
        ScanCameraQRCodeActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<ScanCameraQRCodeActivity> opening = Robolectric.buildActivity(ScanCameraQRCodeActivity.class, next()).create();
        // the preview surface a window would give the texture view
        ((android.view.TextureView) opening.get().findViewById(R.id.view_camera)).setSurfaceTexture(new android.graphics.SurfaceTexture(0));
        ScanCameraQRCodeActivity scan = opening.start().resume().visible().get();
        scan.findViewById(R.id.layout_open_phone_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(app).clearNextStartedActivities();
        // The serial itself is the QR text, given to the old scanner through its album pick.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(qrPicture("SNW100000000000000001")));
        Intent connected = next();
        assertEquals(NetworkConnectedActivity.class.getName(), connected.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(NetworkConnectedActivity.class, connected).setup().get();
        // Rebind leads to the confirm-online screen, and confirming there leads to the wired bind.
        screen.findViewById(R.id.view_rebind).performClick();
        Activity confirm = Robolectric.buildActivity(ConfirmOnlineActivity.class, next()).setup().get();
        confirm.findViewById(R.id.view_connected).performClick();
        Intent bind = next();
        assertEquals(WiredDeviceBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("SNW100000000000000001", ((SetupInfo) bind.getParcelableExtra("extra_setup_info")).getDeviceName());
    }

    @Test
    public void typedSerialTheMakerDoesNotKnowIsRefused() throws Exception {
        // This serial was never made, so the lookup is refused and the toast shows
        // device_not_exist.
        ScanCamera2QRCodeActivity scan = typeSerial("SNT100000999");
        assertEquals(scan.getString(R.string.device_not_exist), lastToastAfter(scan, false));
    }

    @Test
    public void foundDeviceIsBoundByTokenThenNamed() throws Exception {
        IotCloud.get().setIdentity("scanner-user");
        IotCloud.Device d = AddPaths.powerOn("a1pk0000003", "founddev1");
        // Granted before the scanner is built, so it can search for devices on start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        DeviceScannerActivity scanner = Robolectric.buildActivity(DeviceScannerActivity.class).setup().get();
        RecyclerView list = scanner.findViewById(R.id.view_device_list);
        DeviceScannerAdapter adapter = (DeviceScannerAdapter) list.getAdapter();
        // other tests' devices that are on and unbound are found too: take this test's own row
        int pos = runUntil(() -> {
            // Searches from the end, returning null until this test's device is listed, so
            // runUntil keeps waiting for it.
            for (int p = adapter.getItemCount() - 1; p >= 0; p--) {
                if ("founddev1".equals(adapter.getDevices().get(p).getDeviceName())) {
                    return p;
                }
            }
            return null;
        });
        // A row is made and bound by hand at that position, so its bind button exists without
        // laying out the list.
        DeviceScannerHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, pos);
        row.itemView.findViewById(R.id.view_bind_device).performClick();
        Intent next = next();
        assertEquals(NamedDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The bind went through as the scanning account before the naming screen opened.
        assertEquals("scanner-user", IotCloud.get().owner(d.iotId));
    }
}
