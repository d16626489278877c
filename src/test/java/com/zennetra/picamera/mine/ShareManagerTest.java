/*
 * Walks from the home settings tab to the share manager, then checks that tapping a camera's row
 * starts the friend-share screen with that camera's iotId. The home test's helpers start the
 * cloud, sign in and bind one camera named Shed before home opens. The shares screen is then built
 * from the intent the settings tab started.
 */
package com.zennetra.picamera.mine;

import static com.zennetra.picamera.login.AccountKit.next;
import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.home.tabsetting.HomeSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.iot.IotCloud;

/** Me → My shares: a finger on a camera's row opens that camera's share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @Test
    public void rowOpensItsCameraShareScreen() throws Exception {
        HomeActivityTest.startStandIns();
        HomeActivityTest.signIn("13800000120");
        IotCloud.Device shed = HomeActivityTest.bindCamera("Shed");
        HomeActivity home = HomeActivityTest.startHome();
        View root = home.getWindow().getDecorView();
        // Waiting until Shed shows on home means the bound camera has reached the app before
        // settings is opened.
        runUntil(() -> HomeActivityTest.shows(root, "Shed"));
        HomeActivityTest.tap(home.findViewById(R.id.view_settings));
        // The settings fragment is looked up with its class name as tag, once the tab tap has
        // shown it.
        View tab = home.getSupportFragmentManager().findFragmentByTag(HomeSettingsFragment.class.getName()).getView();
        HomeActivityTest.tap(tab.findViewById(R.id.layout_share_manager));
        ShareManagerActivity shares = Robolectric.buildActivity(ShareManagerActivity.class, next("ShareManagerActivity")).setup().get();
        RecyclerView rows = shares.findViewById(R.id.view_list);
        // Only one camera is bound, so the first row is Shed, and its iotId is the one expected in
        // extra_iot_id.
        HomeActivityTest.tap(rows.getChildAt(0));
        assertEquals(shed.iotId, next("FriendShareActivity").getStringExtra("extra_iot_id"));
    }
}
