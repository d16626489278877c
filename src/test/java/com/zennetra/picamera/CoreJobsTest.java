/*
 * Drives the app's start-up paths end to end under Robolectric against a Cloud server and the
 * IotCloud platform from the standin packages, started once for the class and stopped after it.
 * Each test begins in signedOut, which points the base URL at this cloud, rebuilds the Retrofit
 * clients, drops the saved token and clears the IoT identity. Tests then arrange what they need
 * with signIn (a token row the cloud accepts plus an IoT identity) and chooseRegion, build
 * SplashActivity or another screen, and read where navigation went through opened. The app's local
 * HTTP server is reached with plain HttpURLConnection calls through get.
 */
package com.zennetra.picamera;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.login.model.RegionInfo;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.greendao.database.DaoMaster;
import com.zennetra.picamera.greendao.database.TbRefreshTokenDao;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.login.LoginPwdActivity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.login.RegionSelectActivity;
import com.zennetra.picamera.httpserver.LocalHttpServer;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.test.DrageLayoutActivity;
import com.zennetra.picamera.utils.AppPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.Cloud;
import standin.iot.IotCloud;

/** The start-up jobs through the app's own code, against the cloud and IoT stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /**
     * Shared by every test of the class; tests change its token, region and account maps directly
     * to shape what the app sees.
     */
    private static Cloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = AccountKit.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        AccountKit.stopCloud();
    }

    @Before
    public void signedOut() {
        // client and session state are static: start each test from this class's cloud, no one signed in
        SkyHttpConstants.setBaseUrl(cloud.url());
        // Clients built for an earlier base URL would still talk to the old address, so they are
        // dropped and built again.
        RetrofitClients.resetInstances();
        LoginBusiness2.getInstance().clearLocalToken();
        IotCloud.get().setIdentity(null);
    }

    /**
     * Gives the class name of the next activity AccountKit reports as started, or null when none
     * was started.
     */
    private static String opened() throws InterruptedException {
        Intent next = next();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A signed-in user: a token row the cloud knows, and an IoT session. */
    private static String signIn() {
        // The cloud issues a token pair for u1; both go into the saved record and the first is
        // returned, which tests later remove from cloud.tokens to make the session stale.
        String[] tokens = cloud.signIn("u1");
        LoginBusiness2.getInstance().saveRefreshToken(
                new FileRecord("5550100", "u1", "Ann", "auth-u1", tokens[0], tokens[1], 3600));
        IotCloud.get().setIdentity("u1");
        return tokens[0];
    }

    /**
     * Only the status code matters; disconnect in finally frees the connection even when reading
     * the code throws.
     */
    private static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void appStartRunsEveryInitStep() throws Exception {
        App app = App.getInstance();
        assertNotNull(app.getDaoSession());
        // The raw SQLite version equals DaoMaster.SCHEMA_VERSION only if the database was created
        // or upgraded to the current schema at start.
        assertEquals(DaoMaster.SCHEMA_VERSION, ((android.database.sqlite.SQLiteDatabase) app.getDaoSession().getDatabase().getRawDatabase()).getVersion());
        assertTrue(app.getDatabasePath("camera.db").exists());
        // -1 while a port is being tried, 80 before the server thread has begun
        runUntil(() -> LocalHttpServer.getInstance().getListeningPort() > 0
                && LocalHttpServer.getInstance().getListeningPort() != 80);
        // The port is read again after the wait, so the URL holds the port the server actually
        // bound.
        String local = "http://127.0.0.1:" + LocalHttpServer.getInstance().getListeningPort();
        signIn();
        // the product row greenDAO holds for this model makes it a known camera
        app.getDaoSession().getTbDeviceProductInfoDao().insertOrReplace(new DeviceDetail("IPC", null, null, "C1",
                "03", null, "p1", null, "cam1", null, null, "wifi", "pk1", "cam-1", "0", "C1", "Cam"));
        // Gson's fromJson parses leniently, so the unquoted names and values are accepted.
        DeviceEntity device = new Gson().fromJson("{iotId:cam1,productKey:pk1,deviceName:cam-1}", DeviceEntity.class);
        // The app state's camera list is what the local server checks a deviceId against, so cam1
        // becomes served.
        app.getAppState().updateCameraList(Collections.singletonList(new CameraInfo(device)));
        // no poster yet: the bundled default cover
        assertEquals(200, get(local + "/requestCover?deviceId=cam1"));
        // A device missing from the camera list is rejected as a bad request.
        assertEquals(400, get(local + "/requestCover?deviceId=other"));
        // an event the IoT platform has no picture of
        assertEquals(404, get(local + "/message/picture?iotId=cam1&eventId=e1&mode=thumb"));
    }

    // An alarm picture the IoT platform lacks answers 404 with its whole body each time it is asked for.
    @Test
    public void missingAlarmPictureIsNotFoundEachTime() throws Exception {
        runUntil(() -> LocalHttpServer.getInstance().getListeningPort() > 0
                && LocalHttpServer.getInstance().getListeningPort() != 80);
        signIn();
        String url = "http://127.0.0.1:" + LocalHttpServer.getInstance().getListeningPort()
                + "/message/picture?iotId=cam1&eventId=e1&mode=thumb";
        // Two rounds show the 404 and its body are sent again on a repeat request, not only the
        // first time.
        for (int i = 0; i < 2; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // A response that never ends fails the test after five seconds instead of hanging it.
            c.setReadTimeout(5000);
            try {
                assertEquals(404, c.getResponseCode());
                // For an error status the body is read through getErrorStream, since
                // getInputStream throws for codes of 400 and above.
                assertEquals("not found", new String(c.getErrorStream().readAllBytes(), "UTF-8"));
            } finally {
                c.disconnect();
            }
        }
    }

    /** The region the user picked (the app loads its region on a pool thread at start: wait for that first). */
    private static void chooseRegion() throws Exception {
        App app = App.getInstance();
        AccountKit.appStarted();
        Gson gson = new Gson();
        // A round trip through JSON turns the cloud's region object into the app's RegionInfo
        // type, field by field.
        app.setRegionInfo(gson.fromJson(gson.toJson(cloud.regions.get(0)), RegionInfo.class));
    }

    @Test
    public void newUserChoosesRegionThenReachesLogin() throws Exception {
        AccountKit.appStarted();
        // With no region chosen yet, the splash screen sends a new user to region selection.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(RegionSelectActivity.class.getName(), opened());

        chooseRegion();
        // Once a region is set, the same splash screen goes on to the password login.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginPwdActivity.class.getName(), opened());
    }

    @Test
    public void signedInUserGoesHomeAndStaleTokenToLogin() throws Exception {
        chooseRegion();
        signIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), opened());

        // Emptying the cloud's tokens makes the saved session unknown to it, so the next splash
        // check fails.
        cloud.tokens.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // this overseas build signs in by password only
        assertEquals(LoginPwdActivity.class.getName(), opened());
    }

    @Test
    public void signedInUserWithNoSavedRegionGetsItByPhoneCode() throws Exception {
        AccountKit.appStarted();
        signIn();
        // The user row carries the phone code 66, which splash uses to find the region when none
        // was saved.
        App.getInstance().getDaoSession().getTbUserDao().insertOrReplace(
                new DeviceRecord2("u1", "auth-u1", "5550100", "66", null, null, "Ann", null));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), opened());
        // The region now set in the app is the one matched by that phone code.
        assertEquals("66", App.getInstance().getRegionInfo().getPhoneCode());
    }

    @Test
    public void homeReportsLanguageAndPushTokenOfTheSignedInUser() throws Exception {
        chooseRegion();
        signIn();
        App.getInstance().getDaoSession().getTbUserDao().insertOrReplace(
                new DeviceRecord2("u1", "auth-u1", "5550100", "66", null, null, "Ann", null));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), opened());
        // The home screen needs a message broker running; it is stopped in finally so no later
        // test finds it still running.
        standin.mqtt.Broker broker = standin.mqtt.Broker.launch();
        try {
            com.zennetra.picamera.home.HomeActivityTest.startHome();
            // The home screen reports in the background, so the test waits until the cloud's
            // account map for u1 has a language entry.
            runUntil(() -> cloud.accounts.getOrDefault("u1", Map.of()).containsKey("language"));
            assertTrue(String.valueOf(cloud.accounts.get("u1").get("language")).contains("\"userId\":\"u1\""));
            runUntil(() -> cloud.accounts.get("u1").containsKey("pushInfo"));
            // The reported push info must carry the token Firebase Messaging gives this device.
            assertTrue(String.valueOf(cloud.accounts.get("u1").get("pushInfo")).contains("\"regIdOrToken\":\""
                    + com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().getResult()));
        } finally {
            broker.stop();
        }
    }

    // A language picked in the app reaches the screens opened after it (each screen wraps its
    // context in the saved language); tapping a screen's title-bar back icon closes it.
    @Test
    public void pickedLanguageReachesNextScreenAndTitleClosesIt() throws Exception {
        com.zennetra.picamera.login.LanguageSelectActivity picker = Robolectric.buildActivity(com.zennetra.picamera.login.LanguageSelectActivity.class).setup().get();
        ((android.widget.ListView) picker.findViewById(R.id.view_region_list)).performItemClick(null, 2, 2);
        Activity about = Robolectric.buildActivity(com.zennetra.picamera.mine.AboutActivity.class).setup().get();
        // The click starts the policy screen; next("ProtocolActivity") returns that intent so the
        // screen can be built from it.
        about.findViewById(R.id.view_privacy_agreement).performClick();
        Activity policy = Robolectric.buildActivity(com.zennetra.picamera.mine.ProtocolActivity.class, next("ProtocolActivity")).setup().get();
        assertEquals("ru", policy.getResources().getConfiguration().getLocales().get(0).getLanguage());
        View title = policy.findViewById(R.id.view_title), back = title.findViewById(R.id.view_back_icon);
        // x is the middle of the back icon, from its left edge plus half its width.
        int x = back.getLeft() + back.getWidth() / 2;
        // A down then up at the same point forms a tap sent through the title view, so the title's
        // own touch handling must find the back icon under it.
        title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        title.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, 1, 0));
        assertTrue(policy.isFinishing());
    }

    @Test
    public void agreementStandsUntilAccepted() {
        Activity login = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        View agree = login.findViewById(R.id.view_agree);
        assertNotNull(agree);
        agree.performClick();
        // Running the main looper's queued work lets the screen finish the accept step before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting is stored in preferences, which is why a second login screen below never shows
        // the agreement view.
        assertTrue(AppPreferences.isAgreeProtocol(login));
        assertNull(login.findViewById(R.id.view_agree));

        Activity again = Robolectric.buildActivity(LoginPwdActivity.class).setup().get();
        assertNull(again.findViewById(R.id.view_agree));
    }

    @Test
    public void invalidTokenShowsLogoutDialogThenLogin() throws Exception {
        String token = signIn();
        DrageLayoutActivity screen = Robolectric.buildActivity(DrageLayoutActivity.class).setup().get();
        // The cloud no longer knows this token, though the app still holds it.
        cloud.tokens.remove(token);
        // any cloud call with the dead token: the token header goes out, the cloud answers 13200
        assertEquals(13200, RetrofitClients.getMainApi().checkTokenTime().execute().body().getCode());
        // The invalid-token answer leads to a dialog shown through the main looper, so its queue
        // is run before looking for the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("skyInvalidToLogout");
        assertNotNull(dialog);
        // Pressing the dialog's button signs out and opens the login screen, checked by the next
        // three assertions.
        dialog.requireView().findViewById(R.id.view_button).performClick();
        assertEquals(LoginPwdActivity.class.getName(), opened());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
        assertNull(IotCloud.get().getIdentity());
    }

    @Test
    public void iotRequestReachesThePlatform() throws Exception {
        IotCloud iot = IotCloud.get();
        // A device is powered on in the IoT platform and given a firmware version the response
        // must echo back.
        IotCloud.Device cam = standin.iot.AddPaths.powerOn("pk1", "cam-2");
        cam.firmwareVersion = "2.0.1";
        iot.setIdentity("u1");
        // Binding the device to u1, the identity set just above, lets that user query it.
        iot.bind("u1", cam);
        ThingInfoGetRequest info = new ThingInfoGetRequest();
        info.setIotId(cam.iotId);
        AtomicReference<IoTResult<DeviceInfo2>> result = new AtomicReference<>();
        // The request goes out asynchronously; the callback stores whatever response arrives.
        new RequestSender<ThingInfoGetRequest, DeviceInfo2>().setRequestInfo(info)
                .send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
                    @Override
                    public void onTimeout(ApiRequest<ThingInfoGetRequest> request) {
                    }

                    @Override
                    public void onFailure(ApiRequest<ThingInfoGetRequest> request, Exception e) {
                    }

                    @Override
                    public void onResponse(ApiRequest<ThingInfoGetRequest> request, IoTResult<DeviceInfo2> r) {
                        result.set(r);
                    }

                    @Override
                    public Class<DeviceInfo2> getDataType() {
                        return DeviceInfo2.class;
                    }
                });
        // Waits until the callback has stored a response.
        runUntil(result::get);
        assertEquals(200, result.get().getCode());
        assertEquals("2.0.1", result.get().getData().getFirmwareVersion());
        // The status reported for the powered-on device is 1.
        assertEquals(1, result.get().getData().getStatus());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallSentAgain() {
        String old = signIn();
        // An empty account map for u1 gives the permission call an account to answer from; it is
        // removed in finally so later tests see none.
        cloud.accounts.put("u1", new HashMap<>());
        // The access token is now unknown to the cloud, though still saved in the app.
        cloud.tokens.remove(old);
        try {
            // the cloud answers 401 to the dead token: the session is refreshed and the call goes again
            assertEquals(200, RetrofitClients.getMainApi().getDirectoryReadWritePermission("u1").blockingFirst().getCode());
            // The current token's md5 differs from the old one only if a refresh replaced the
            // saved session.
            assertNotEquals(old, LoginBusiness2.getInstance().getCurrentToken().getMd5());
            assertTrue(LoginBusiness2.getInstance().isLoggedIn());
        } finally {
            cloud.accounts.remove("u1");
        }
    }

    @Test
    public void sessionIsStoredAndSignedOut() {
        signIn();
        TbRefreshTokenDao dao = App.getInstance().getDaoSession().getTbRefreshTokenDao();
        FileRecord row = dao.queryBuilder().where(TbRefreshTokenDao.Properties.UserId.eq("u1")).unique();
        // The record's file name holds the first value given to FileRecord in signIn, the phone
        // number.
        assertEquals("5550100", row.getFileName());
        LoginBusiness2.getInstance().clearLocalToken();
        // Clearing the local token deletes the stored rows, leaving the table empty.
        assertEquals(0, dao.count());
        assertFalse(LoginBusiness2.getInstance().isLoggedIn());
    }
}
