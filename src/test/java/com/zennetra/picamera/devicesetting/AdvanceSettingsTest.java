/*
 * Robolectric tests of the advanced settings screen against the cloud object the tests read and
 * write directly. `open` starts a screen with the camera's iot id as an extra and returns once its
 * loading view is hidden. `tap` sends a real down and up touch pair. Other tests in the package
 * reuse both helpers. One test switches the status light on and checks it on the cloud and on a
 * reopened screen. The other shares a camera with a friend, deletes it from the screen, and checks
 * that the camera is unbound and the friend's privileges are gone.
 */
package com.zennetra.picamera.devicesetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }



    /**
     * Package-visible so other settings tests can open their screens the same way. `setup()` takes
     * the activity through create, start and resume, so any fetch started there runs before the
     * wait.
     */
    static Activity open(Class<? extends Activity> screen, CameraInfo camera) throws Exception {
        Intent intent = new Intent().putExtra("extra_iot_id", camera.getAliDeviceId());
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        // The loading view is looked up once before waiting, and the lambda below polls that same
        // view.
        View loading = a.findViewById(R.id.view_loading);
        await(() -> loading.getVisibility() != View.VISIBLE);
        return a;
    }

    /**
     * The down and up events share a point and are 10 ms apart, so the view goes through its own
     * touch handling to a click rather than having `performClick` called on it.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // The status light switched on in the advanced settings is set on the device and is on when
    // the screen opens again.
    @Test
    public void statusLightReadsBack() throws Exception {
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        Activity first = open(AdvanceSettingsActivity.class, camera);
        TurnOnOffSettingItemView light = first.findViewById(R.id.view_status_light);
        // A freshly bound camera starts with the light off, which is why the tap should turn it
        // on.
        assertFalse(light.isChecked());
        tap(light);
        View loading = first.findViewById(R.id.view_loading);
        // The tap shows the loading view again while the change is sent, and this waits for it to
        // hide.
        await(() -> loading.getVisibility() != View.VISIBLE);

        IotCloud cloud = IotCloud.get();
        // The property may be stored as a map with a "value" entry or as a bare value. The next
        // line reads either, and `String.valueOf` lets a number 1 and the text "1" compare equal.
        Object set = cloud.properties(cloud.device(camera.getAliDeviceId())).get("StatusLightSwitch");
        assertEquals("1", String.valueOf(set instanceof Map ? ((Map<?, ?>) set).get("value") : set));
        // A new screen reads the light's state back from the cloud rather than from the first
        // screen.
        Activity again = open(AdvanceSettingsActivity.class, camera);
        assertTrue(((TurnOnOffSettingItemView) again.findViewById(R.id.view_status_light)).isChecked());
    }

    // A camera deleted from the advanced settings is unbound on the platform and the privileges
    // its owner gave a friend on it are taken back.
    @Test
    public void deleteRevokesShares() throws Exception {
        HomeActivityTest.startStandIns();
        // Both numbers are signed in: 13900000041 is the one later added as a friend, and
        // 13800000041 is signed in last.
        HomeActivityTest.signIn("13900000041");
        HomeActivityTest.signIn("13800000041");
        CameraInfo camera = SettingsHubsTest.bound("03", "IPC");
        String iotId = camera.getAliDeviceId();
        SkyworthApi api = RetrofitClients.getMainApi();
        JsonObject add = new JsonObject();
        add.addProperty("friendPhone", "13900000041");
        api.automaticAddFriend(RequestBodyUtils.jsonObjectBody(add)).execute();
        JsonObject give = new JsonObject();
        // The just-added friend is taken as the first entry of the device's friend list and given
        // privileges by its user id.
        give.addProperty("friendUserId", api.getUserFriendPrivilegeList(iotId).execute().body().getFriends().get(0).getFriendUserId());
        give.addProperty("iotId", iotId);
        give.add("privilege", JsonParser.parseString("[{\"key\":\"live\",\"status\":1}]"));
        api.setFriendPrivilege(RequestBodyUtils.jsonObjectBody(give)).execute();
        // Makes sure a privilege is present before the delete, so the check after it means
        // something.
        assertTrue(friends(iotId).contains("privilege"));

        Activity a = open(AdvanceSettingsActivity.class, camera);
        a.findViewById(R.id.view_delete_device).performClick();
        // Idling the main looper lets the delete dialog attach under the tag "deleteDialog" before
        // its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("deleteDialog").getView()
                .findViewById(R.id.view_delete_confirm).performClick();
        // The screen opening the home screen marks the end of the delete.
        await(() -> { Intent i = shadowOf(a).getNextStartedActivity(); return i != null && i.getComponent().getClassName().endsWith("HomeActivity"); });
        assertTrue(IotCloud.get().accountsOf(iotId).isEmpty());
        assertFalse(friends(iotId).contains("privilege"));
        // the camera leaves with its owner, so no other test's scan finds it unbound nearby
        IotCloud.get().bind("moved-away", IotCloud.get().device(iotId));
    }

    /** The owner's friends as the cloud lists them for the device, with any privileges given. */
    private static String friends(String iotId) throws Exception {
        // Builds a raw request to the base URL in the system property `picamera.cloud`, with the
        // current login token's md5 as a bearer header. The body is returned as text so the test
        // can search it for "privilege".
        okhttp3.Request r = new okhttp3.Request.Builder().url(System.getProperty("picamera.cloud")
                + "/skyworthUser/v1/friend/getUserFriendPrivilegeList?iotId=" + iotId)
                .header("Blade-Auth", "bearer " + LoginBusiness2.getInstance().getCurrentToken().getMd5()).build();
        return new okhttp3.OkHttpClient().newCall(r).execute().body().string();
    }
}
