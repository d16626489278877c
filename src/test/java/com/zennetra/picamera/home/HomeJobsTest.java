/*
 * Robolectric tests of jobs reached from the home screen: the play-list drag order, the offline
 * help card, call, share, password and image pushes, the Firebase token log and the Feedback
 * screen. Most tests sign in and start home through HomeActivityTest's helpers, then wait on the
 * main looper with AccountKit.runUntil. Button clicks only record a start request, so each test
 * takes the started Intent with AccountKit.next and, where it needs the new screen, builds it by
 * hand with Robolectric. The cloud and its helpers come from HomeActivityTest's class set-up, and
 * after each test every activity not yet destroyed is closed.
 */
package com.zennetra.picamera.home;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.tabcamera.CameraItemView;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.home.tabcamera.CameraListPlayAdapter;
import com.zennetra.picamera.data.ContentCacheHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        // AccountKit pauses, stops and destroys each tracked activity as its stage needs, removes
        // its window, then idles the main looper.
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Delegates to HomeActivityTest's class set-up, so HomeActivityTest.cloud and the signIn
        // and bindCamera helpers are ready before any test here.
        HomeActivityTest.startStandIns();
    }

    // The play list opened from the Devices tab: an item dragged below the next one swaps places
    // and the new order is saved for the account.
    @Test
    public void playListDragReorderIsSaved() throws Exception {
        HomeActivityTest.signIn("13800000031");
        IotCloud.Device first = HomeActivityTest.bindCamera("Front");
        IotCloud.Device second = HomeActivityTest.bindCamera("Back");
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        // Waits until home has loaded and shown both bound cameras before the play list is opened.
        runUntil(() -> HomeActivityTest.shows(root, "Front") && HomeActivityTest.shows(root, "Back"));
        home.findViewById(R.id.view_list_play_icon).performClick();
        // Under Robolectric the click only queues a start request, so the Intent is taken from the
        // application's queue and the play screen is built from it.
        Intent play = next();
        CameraListPlayActivity list = Robolectric.buildActivity(CameraListPlayActivity.class, play).setup().get();
        RecyclerView rows = list.findViewById(R.id.layout_vertical_view);
        runUntil(() -> rows.getChildCount() == 2);
        // The drag helper is taken as the last item decoration, which holds only if the
        // ItemTouchHelper was attached after any other decoration on this list.
        ItemTouchHelper helper = (ItemTouchHelper) rows.getItemDecorationAt(rows.getItemDecorationCount() - 1);
        // ItemTouchHelper keeps its Callback in a private field, read by reflection so onMove and
        // clearView can be called directly instead of faking a touch drag.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(helper);
        CameraListPlayAdapter adapter = (CameraListPlayAdapter) rows.getAdapter();
        // Names are read before the move so the assertions don't depend on which camera the list
        // put first.
        String top = adapter.getCameras().get(0).getDeviceName();
        String bottom = adapter.getCameras().get(1).getDeviceName();
        RecyclerView.ViewHolder lifted = rows.findViewHolderForAdapterPosition(0);
        // Moving row 0 onto row 1 swaps them; clearView then ends the drag, and the new order is
        // expected to be saved from there.
        drag.onMove(rows, lifted, rows.findViewHolderForAdapterPosition(1));
        drag.clearView(rows, lifted);
        assertEquals(bottom, adapter.getCameras().get(0).getDeviceName());
        // The saved value is the names joined by commas in the new order: with Front on top and
        // Back below, after the swap it is "Back,Front".
        String saved = bottom + "," + top;
        // The cache entry is polled rather than read once, so a save that finishes after this
        // looper turn is still seen.
        runUntil(() -> ContentCacheHelper.getInstance().queryRecentContentCache("13800000031", "ListSequence") != null);
        assertEquals(saved, ContentCacheHelper.getInstance().queryRecentContentCache("13800000031", "ListSequence").getDataValue());
        // Ties the saved names back to the devices bound in the cloud, not only to what the
        // adapter showed.
        assertTrue(saved.contains(first.deviceName) && saved.contains(second.deviceName));
    }

    // An offline camera's card offers help, which opens the offline help screen for that camera.
    @Test
    public void offlineCardOpensHelp() throws Exception {
        HomeActivityTest.signIn("13800000032");
        IotCloud.Device camera = HomeActivityTest.bindCamera("Shed");
        // The status is set on the cloud's device record before home starts, so home's first load
        // gets the camera with it.
        camera.status = 3;
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        runUntil(() -> HomeActivityTest.shows(root, "Shed"));
        // With one bound camera, the CameraItemView found under the decor is the Shed card.
        CameraItemView card = HomeActivityTest.find(root, CameraItemView.class);
        View help = card.findViewById(R.id.view_offline_watch_help);
        // Waits until the help view is visible, since finding it by id alone says nothing about
        // the card's offline state.
        runUntil(help::isShown);
        help.performClick();
        Intent intent = next();
        // getShortClassName drops the package prefix, leaving the class path under the app
        // package.
        assertEquals(".home.tabcamera.CameraOfflineHelpActivity", intent.getComponent().getShortClassName());
        assertTrue(Robolectric.buildActivity(CameraOfflineHelpActivity.class, intent).setup().get().getWindow().getDecorView().isShown());
    }

    // A TV calls the phone: the call push handed to the push service (as PushAgent hands it on)
    // has its room checked in the cloud and opens the incoming-call screen.
    @Test
    public void tvCallPushOpensTheCallScreen() throws Exception {
        // A random id keeps this TV apart from anything earlier tests left in the cloud.
        String tv = java.util.UUID.randomUUID().toString();
        // Registers phone-1 as the TV's friend before a room is created with phone-1 as its
        // receiver.
        standin.cloud.AddPaths.of(HomeActivityTest.cloud).friendsOf(tv).add("phone-1");
        // The room is created straight over HTTP as the TV, with the TV's own token, since no app
        // code here plays the TV side.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                HomeActivityTest.cloud.url() + "/skyworthCallRoom/v1/consumerCallRoom/createRoom").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        // The first element of the cloud's sign-in result is sent as the bearer token in the
        // blade-auth header.
        post.setRequestProperty("blade-auth", "bearer " + HomeActivityTest.cloud.signIn(tv)[0]);
        post.getOutputStream().write("{\"senderType\":2,\"receivers\":[{\"receiverId\":\"phone-1\",\"receiverType\":1}]}".getBytes());
        // Reading the reply sends the request; the room is the data member of the JSON answer.
        com.google.gson.JsonObject room = com.google.gson.JsonParser.parseReader(
                new java.io.InputStreamReader(post.getInputStream())).getAsJsonObject().getAsJsonObject("data");
        // The room JSON goes into messageBody as a string, the form in which the message reaches
        // MqttService.onMessage here.
        com.google.gson.JsonObject push = new com.google.gson.JsonObject();
        push.addProperty("messageType", 1);
        push.addProperty("messageBody", room.toString());

        // The message goes straight into the service's onMessage, so no MQTT connection is
        // involved.
        Robolectric.setupService(com.zennetra.picamera.push.MqttService.class).onMessage(push.toString());
        Intent call = next();
        assertEquals(".tvtelephonecall.VideoInActivity", call.getComponent().getShortClassName());
        // The call screen must get the room the cloud created, as a serializable CallMessage under
        // tvCallInfo.
        assertEquals(room.get("roomId").getAsString(), ((com.zennetra.picamera.skyhttp.model.CallMessage)
                call.getSerializableExtra("tvCallInfo")).getRoomId());
    }

    // A share push shows its message; its button opens the notices where the invitation is answered.
    @Test
    public void sharePushButtonOpensNotices() throws Exception {
        HomeActivityTest.signIn("13800000034");
        HomeActivity home = HomeActivityTest.startHome();
        // messageBody is itself a JSON array inside a string, hence the doubled escapes; its
        // button_id b1 matches the one button in buttonSetUps.
        home.onPushMessage("{\"messageType\":1,\"messageTitle\":\"Shared\",\"messageText\":\"A camera was shared\","
                + "\"buttonSetUps\":[{\"buttonText\":\"See\",\"buttonType\":3,\"buttonId\":\"b1\"}],"
                + "\"messageBody\":\"[{\\\"cmd_name\\\":\\\"SK_PUSHMESSAGE_SHARE_DEVICE\\\",\\\"button_id\\\":\\\"b1\\\"}]\"}");
        // Idles the main looper so the dialog fragment's transaction is committed before it is
        // looked up by tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View dialog = home.getSupportFragmentManager().findFragmentByTag("message_dialog").getView();
        assertTrue(HomeActivityTest.shows(dialog, "A camera was shared"));
        // Clicks each TextView whose text is See; HomeActivityTest.all collects them into the list
        // passed in.
        for (View b : HomeActivityTest.all(dialog, android.widget.TextView.class, new java.util.ArrayList<>())) {
            if ("See".contentEquals(((android.widget.TextView) b).getText())) b.performClick();
        }
        // next with a name skips any screen started meanwhile whose class name lacks ".mine.".
        assertEquals(".mine.NoticeActivity", next(".mine.").getComponent().getShortClassName());
    }

    // A password changed on another phone: its push's button signs this one out; this phone's own change shows nothing.
    @Test
    public void passwordChangedElsewhereSignsOut() throws Exception {
        HomeActivityTest.signIn("13800000036");
        HomeActivity home = HomeActivityTest.startHome();
        // Gives this phone a client id, so the clientId in each push below marks it as from this
        // phone or from another.
        com.zennetra.picamera.utils.AppPreferences.setPrefixClientId(home, "me");
        String push = "{\"messageType\":1,\"messageText\":\"Password changed\",\"buttonSetUps\":[{\"buttonText\":\"OK\",\"buttonType\":3,\"buttonId\":\"b1\"}],"
                + "\"messageBody\":\"[{\\\"cmd_name\\\":\\\"SK_PUSHMESSAGE_MODIFY_PASSWORD\\\",\\\"button_id\\\":\\\"b1\\\",\\\"clientId\\\":\\\"%s\\\"}]\"}";
        // The push carrying this phone's own id must leave no message_dialog.
        home.onPushMessage(String.format(push, "me"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("message_dialog"));
        // With another client id the dialog appears and its OK button is clicked.
        home.onPushMessage(String.format(push, "other"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View dialog = home.getSupportFragmentManager().findFragmentByTag("message_dialog").getView();
        for (View b : HomeActivityTest.all(dialog, android.widget.TextView.class, new java.util.ArrayList<>())) {
            if ("OK".contentEquals(((android.widget.TextView) b).getText())) b.performClick();
        }
        assertTrue(next(".login.").getComponent().getClassName().contains(".login."));
        // await fails the test if the current token is not cleared within runUntil's 15 s limit.
        com.zennetra.picamera.login.AccountKit.await(() -> com.zennetra.picamera.skyhttp.auth.LoginBusiness2.getInstance().getCurrentToken() == null);
    }

    // An image push reaches home once its image is loaded; a tap on the image opens its page in the app.
    @Test
    public void imagePushShownAfterItsImageLoads() throws Exception {
        HomeActivityTest.signIn("13800000035");
        HomeActivity home = HomeActivityTest.startHome();
        com.zennetra.picamera.push.MqttService push = Robolectric.setupService(com.zennetra.picamera.push.MqttService.class);
        // Hands the service's messages on to home.onPushMessage.
        push.setCallback(home::onPushMessage);
        // The image is a file in the app's assets, so loading it needs no network.
        push.onMessage("{\"messageType\":2,\"fileName\":\"file:///android_asset/avatar/avatar_1.png\",\"imgWidthAndHight\":\"600*300\","
                + "\"imgButtons\":[{\"imgButtonType\":2,\"jumpAroundUrl\":\"https://example.com/offer\"}]}");
        // runUntil returns the fragment once found, or null after 15 s, which would then fail at
        // getView.
        androidx.fragment.app.Fragment dialog = runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("imageDialog"));
        // The tap on the image must act on the push's image button and carry its jump URL to
        // WebViewActivity as extra_assign_url.
        dialog.getView().findViewById(R.id.view_image).performClick();
        Intent page = next(".mine.");
        assertEquals(".mine.WebViewActivity", page.getComponent().getShortClassName());
        assertEquals("https://example.com/offer", page.getStringExtra("extra_assign_url"));
    }

    // A new Firebase token is logged by the messaging service.
    @Test
    public void firebaseServiceLogsNewToken() {
        // setupService creates the service, and onNewToken is called directly with a fixed token.
        Robolectric.setupService(com.zennetra.picamera.push.XpFirebaseMessagingService.class).onNewToken("token-1");
        // ShadowLog keeps the log lines per tag; any MessagingService line containing the token
        // passes.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MessagingService").stream().anyMatch(l -> l.msg.contains("token:token-1")));
    }

    // The Me tab's Feedback row opens the feedback screen under its title, which tells how to send
    // feedback; its back arrow closes it.
    @Test
    public void feedbackRowOpensItsScreen() throws Exception {
        HomeActivityTest.signIn("13800000037");
        HomeActivity home = HomeActivityTest.startHome();
        HomeActivityTest.tap(home.findViewById(R.id.view_settings));
        // The Feedback row has the id view_upload_log and is tapped with touch events, not
        // performClick.
        com.zennetra.picamera.login.AccountKit.tap(home.findViewById(R.id.view_upload_log));
        com.zennetra.picamera.mine.FeedBackActivity feedback = Robolectric.buildActivity(
                com.zennetra.picamera.mine.FeedBackActivity.class, next(".mine.")).setup().get();
        View title = feedback.findViewById(R.id.view_title);
        assertTrue(HomeActivityTest.shows(title, "Feedback"));
        // The help text is compared with the string resource, so the check follows whatever text
        // the resources give.
        assertTrue(HomeActivityTest.shows(feedback.getWindow().getDecorView(), feedback.getString(R.string.feedback_how)));
        // The title view holds the back arrow, so a tap on it must finish the activity.
        com.zennetra.picamera.login.AccountKit.tap(title);
        assertTrue(feedback.isFinishing());
    }
}
