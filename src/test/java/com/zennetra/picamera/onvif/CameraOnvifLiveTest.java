package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraOnvifLiveTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Scans with the LAN device list, signs in and returns the live view intent it starts. */
    static Intent openLiveView(LanCamera camera, String password) throws Exception {
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
        OnvifActivityV2 list = Robolectric.buildActivity(OnvifActivityV2.class).setup().get();
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        // each local address probes, so wait until every info fetch discovery started has reported:
        // a late report copies a password-less device over the one being signed in
        ThreadPoolExecutor fetches = (ThreadPoolExecutor) App.getInstance().getExecutor();
        runUntil(() -> LanListActionsTest.onvifRows(devices).size() > 0 && fetches.getCompletedTaskCount() == fetches.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
        LanListActionsTest.onvifRows(devices).get(0).findViewById(R.id.view_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("AccountFragment")).getView();
        ((EditText) dialog.findViewById(R.id.view_input_pwd)).setText(password);
        dialog.findViewById(R.id.view_right).performClick();
        Intent[] live = new Intent[1];
        runUntil(() -> (live[0] = shadowOf(list).getNextStartedActivity()) != null);
        return live[0];
    }

    // Live view from the LAN device list: the main RTSP stream plays, the camera clock is synced,
    // an unformatted TF card is reported, mute is saved, and choosing the second stream plays it.
    @Test
    public void playSyncMuteAndSwitchStream() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret7", "SN-LIVE-1").start(0);
        boolean muted = App.getInstance().getPlayerMuteFlag().isEnabled();
        try {
            OnvifDevice direct = new OnvifDevice(camera.getAddress());
            direct.enableAuth("admin", "secret7");
            OnvifUtils.callSkySystemData(direct, "{\"cmd_name\":\"SK_SETTING_SET_STORAGE\",\"storage\":[{\"status\":2}]}");
            CameraOnvifActivity screen = Robolectric.buildActivity(CameraOnvifActivity.class,
                    openLiveView(camera, "secret7")).setup().get();
            runUntil(() -> !camera.getRtspRequests().isEmpty()
                    && screen.getSupportFragmentManager().findFragmentByTag("not_format_fragment") != null);
            assertEquals("/p0", camera.getRtspRequests().get(0));
            assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("not_format_fragment"));
            runUntil(() -> Math.abs(OnvifUtils.getSystemDateAndTime(direct).getTimeStamp() - System.currentTimeMillis()) < 20000);
            assertTrue(Math.abs(OnvifUtils.getSystemDateAndTime(direct).getTimeStamp() - System.currentTimeMillis()) < 20000);

            runUntil(() -> screen.getPlayerView().isPlaying());
            View mute = screen.findViewById(R.id.view_sound_mute);
            tap(screen.findViewById(R.id.layout_portrait_player)); // a tap on the video shows its controls
            runUntil(100, () -> mute.getVisibility() == View.VISIBLE);
            tap(mute);
            assertEquals(!muted, App.getInstance().getPlayerMuteFlag().isEnabled());

            ViewGroup streams = (ViewGroup) screen.findViewById(R.id.view_resolution).findViewById(R.id.layout_value_list);
            streams.getChildAt(1).performClick();
            runUntil(() -> camera.getRtspRequests().size() > 1);
            assertEquals("/p1", camera.getRtspRequests().get(camera.getRtspRequests().size() - 1));
        } finally {
            App.getInstance().getPlayerMuteFlag().setEnabled(App.getInstance(), muted);
            camera.stop();
        }
    }
}
