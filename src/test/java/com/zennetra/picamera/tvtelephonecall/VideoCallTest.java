package com.zennetra.picamera.tvtelephonecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.home.tabcamera.TvVideoCallItemView;
import com.zennetra.picamera.login.AccountKit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.cloud.AddPaths;

// A TV video call from the TV's card: the room is created, entered, then hung up.
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    @BeforeClass
    public static void startCloud() throws Exception {
        AccountKit.startCloud();
    }

    /** A user signed in, with the TV among their friends and the camera and microphone allowed. */
    private static String callerWithTv(String phone, String tv) throws Exception {
        String user = AccountKit.signIn(phone);
        AccountKit.runUntil(() -> App.getInstance().getUserInfo());
        AddPaths.of(AccountKit.cloud).friendsOf(user).add(tv);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return user;
    }

    @Test
    public void cardCallsTheTvAndHangUpClosesTheRoom() throws Exception {
        String user = callerWithTv("0812000081", "tv-call-1");
        AddPaths rooms = AddPaths.of(AccountKit.cloud);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TvVideoCallItemView card = new TvVideoCallItemView(home, null);
        CameraInfo tv = new CameraInfo(new DeviceEntity());
        tv.setLocationInfo(new LocationInfo("tv-call-1", user, "Living room TV"));
        card.setData(tv);
        card.findViewById(R.id.view_player_placeholder).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        ActivityController<VideoCallingActivity> controller = Robolectric.buildActivity(VideoCallingActivity.class, call).setup();
        VideoCallingActivity screen = controller.get();
        // the room is open at the cloud before the screen has its answer: wait till it waits for the TV
        TextView tips = screen.findViewById(R.id.hangup_tips);
        assertTrue(AccountKit.runUntil(() -> rooms.openRoomsOf(user).size() == 1
                && screen.getString(R.string.wait_for_call_back).contentEquals(tips.getText())));

        screen.findViewById(R.id.view_hang).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy(); // its wait timer ends with it, as on a device
        assertTrue(AccountKit.runUntil(() -> rooms.openRoomsOf(user).isEmpty()));
    }

    // The call screen goes (left, turned or reclaimed) before the cloud has made the room: the
    // answer that comes afterwards starts no call on it (no camera, microphone or wait for the TV).
    @Test
    public void screenGoneBeforeTheRoomStartsNoCall() throws Exception {
        callerWithTv("0812000082", "tv-call-2");
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            VideoCallingActivity.startFromDevice(home, "tv-call-2");
            ActivityController<VideoCallingActivity> controller = Robolectric.buildActivity(VideoCallingActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup();
            controller.pause().stop().destroy();
            io.triggerActions();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            TextView tips = controller.get().findViewById(R.id.hangup_tips);
            assertFalse(controller.get().getString(R.string.wait_for_call_back).contentEquals(tips.getText()));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    // Nobody answers a call to the TV in 30 seconds: the screen closes and hangs up, so the
    // cloud's room closes and the TV stops ringing.
    @Test
    public void unansweredCallHangsUpAfterThirtySeconds() throws Exception {
        String user = callerWithTv("0812000084", "tv-call-4");
        AddPaths rooms = AddPaths.of(AccountKit.cloud);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCallingActivity.startFromDevice(home, "tv-call-4");
        VideoCallingActivity screen = Robolectric.buildActivity(VideoCallingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView tips = screen.findViewById(R.id.hangup_tips);
        assertTrue(AccountKit.runUntil(() -> rooms.openRoomsOf(user).size() == 1
                && screen.getString(R.string.wait_for_call_back).contentEquals(tips.getText())));
        Thread.sleep(30000);
        assertTrue(AccountKit.runUntil(() -> screen.isFinishing() && rooms.openRoomsOf(user).isEmpty()));
    }

    // A call whose data names no receivers: the screen says so and closes, and the app stands.
    @Test
    public void callWithoutReceiversClosesTheScreen() throws Exception {
        AccountKit.signIn("0812000083");
        AccountKit.runUntil(() -> App.getInstance().getUserInfo());
        com.zennetra.picamera.skyhttp.model.CallMessage call = new com.zennetra.picamera.skyhttp.model.CallMessage();
        call.setSender("tv-call-3");
        call.setRoomId("room-3");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCallingActivity.startFromCallInfo(home, call, false);
        VideoCallingActivity screen = Robolectric.buildActivity(VideoCallingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(screen.isFinishing());
    }
}
