package com.zennetra.picamera.friend;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        HomeActivityTest.startStandIns();
    }

    /**
     * Opens the friend list and waits until at least one row is laid out, so callers can read or
     * long-press rows.
     */
    private static Activity friends() throws Exception {
        Activity list = Robolectric.buildActivity(FriendManagerActivity.class).setup().get();
        runUntil(() -> ((RecyclerView) list.findViewById(R.id.view_friend_list)).getChildCount() > 0);
        return list;
    }

    /**
     * Returns the text of the latest toast, read from its custom message view, or null when no
     * toast has been shown.
     */
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.view_message)).getText().toString();
    }

    /** Long-presses the first friend and picks an entry of its menu. */
    private static void menu(Activity list, int entry) throws Exception {
        ((RecyclerView) list.findViewById(R.id.view_friend_list)).getChildAt(0).performLongClick();
        // The long-press menu is a PopupWindow held in a private field, read here by reflection.
        Field menu = FriendManagerActivity.class.getDeclaredField("menuWindow");
        menu.setAccessible(true);
        ((PopupWindow) menu.get(list)).getContentView().findViewById(entry).performClick();
    }

    // A friend added by phone is listed under the alias given; renamed, then deleted, it is gone.
    @Test
    public void addAliasDelete() throws Exception {
        HomeActivityTest.signIn("13900000001");
        // The friend's phone signs in first so the account exists. The acting user signs in last.
        HomeActivityTest.signIn("13800000008");
        Activity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.view_input_phone_number)).setText("13900000001");
        ((EditText) add.findViewById(R.id.view_input_alias)).setText("Bob");
        add.findViewById(R.id.view_add_friend).performClick();
        runUntil(add::isFinishing);
        assertTrue(add.isFinishing());

        Activity list = friends();
        assertTrue(HomeActivityTest.shows(list.getWindow().getDecorView(), "Bob"));
        menu(list, R.id.view_add_alias);
        // The rename entry starts the alias screen through the application, so its intent is taken
        // from the application's started-activity queue.
        Intent rename = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity alias = Robolectric.buildActivity(SetFriendAliasActivity.class, rename).setup().get();
        ((EditText) alias.findViewById(R.id.view_input_alias)).setText("Bobby");
        alias.findViewById(R.id.view_confirm).performClick();
        runUntil(alias::isFinishing);

        // Reopened so the list is read again after the rename.
        list = friends();
        assertTrue(HomeActivityTest.shows(list.getWindow().getDecorView(), "Bobby"));
        menu(list, R.id.view_delete);
        // Lets the delete dialog's fragment commit so it can be found by its "friend_delete" tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("friend_delete").getView()
                .findViewById(R.id.view_right).performClick();
        // the emptied list is hidden behind the empty message (its last row stays, never laid out again)
        Activity deleted = list;
        runUntil(() -> deleted.findViewById(R.id.view_empty).isShown());

        // A fresh list screen must also load empty, with the old name shown nowhere.
        Activity again = Robolectric.buildActivity(FriendManagerActivity.class).setup().get();
        runUntil(() -> again.findViewById(R.id.view_empty).isShown());
        assertFalse(HomeActivityTest.shows(again.getWindow().getDecorView(), "Bobby"));
        assertTrue(again.findViewById(R.id.view_empty).isShown());
    }

    // Sharing a camera with a friend gives the friend all privileges; the friend finds it among the notices.
    @Test
    public void shareWithFriend() throws Exception {
        String friend = HomeActivityTest.signIn("13900000002");
        // The friend's identity is saved before the owner signs in, so the cloud can later be
        // queried as the friend.
        String friendIdentity = HomeActivityTest.iot.getIdentity();
        HomeActivityTest.signIn("13800000009");
        IotCloud.Device camera = HomeActivityTest.bindCamera("Gate");
        Activity share = shareEditor(camera, "Gate", "13900000002");
        Field popup = FriendShareActivity.class.getDeclaredField("privilegePopup");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(share)).getContentView().findViewById(R.id.view_confirm_button).performClick();
        String done = share.getString(R.string.share_success);
        // The share is confirmed by the success toast, compared against the app's own string.
        runUntil(() -> done.equals(toast()));
        assertEquals(done, toast());

        HomeActivityTest.iot.setIdentity(friendIdentity);
        Map<String, Object> query = new java.util.HashMap<>();
        query.put("pageNo", 1);
        query.put("pageSize", 20);
        String notices = com.alibaba.fastjson.JSON.toJSONString(HomeActivityTest.iot.dispatch("/uc/getShareNoticeList", null, query).data);
        assertTrue(notices, notices.contains(camera.iotId));
    }

    // My shares lists only the cameras the user owns; a tapped one opens its share screen.
    @Test
    public void mySharesListsOwnCamerasOnly() throws Exception {
        HomeActivityTest.signIn("13900000003");
        IotCloud.Device theirs = HomeActivityTest.bindCamera("Neighbour");
        HomeActivityTest.signIn("13800000010");
        IotCloud.Device mine = HomeActivityTest.bindCamera("Shed");
        // The other account's camera is also bound to this user, so home shows both cameras, while
        // only "Shed" was bound by this user alone.
        HomeActivityTest.iot.bind(HomeActivityTest.iot.getIdentity(), theirs);
        View home = HomeActivityTest.startHome().getWindow().getDecorView();
        runUntil(() -> HomeActivityTest.shows(home, "Neighbour") && HomeActivityTest.shows(home, "Shed"));
        Activity shares = Robolectric.buildActivity(com.zennetra.picamera.mine.ShareManagerActivity.class).setup().get();
        RecyclerView rows = shares.findViewById(R.id.view_list);
        // Exactly one row is expected: the camera bound from the other account is left out.
        assertEquals(1, rows.getChildCount());
        assertTrue(HomeActivityTest.shows(rows, "Shed"));
        HomeActivityTest.tap(rows.getChildAt(0)); // a finger on the row
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tapped row opens the share screen for the iot id of the user's own camera.
        assertEquals(mine.iotId, open.getStringExtra("extra_iot_id"));
    }

    /** From home showing the camera, adds the friend by phone and opens the camera's share screen at that friend's privileges. */
    static Activity shareEditor(IotCloud.Device camera, String name, String friendPhone) throws Exception {
        View home = HomeActivityTest.startHome().getWindow().getDecorView();
        // Waits until home shows the camera, so the app has it before its share screen is opened.
        runUntil(() -> HomeActivityTest.shows(home, name));
        Activity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.view_input_phone_number)).setText(friendPhone);
        add.findViewById(R.id.view_add_friend).performClick();
        runUntil(add::isFinishing);

        // The share screen is opened by camera iot id alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendShareActivity.class).putExtra("extra_iot_id", camera.iotId);
        Activity share = Robolectric.buildActivity(FriendShareActivity.class, intent).setup().get();
        RecyclerView rows = share.findViewById(R.id.view_friend_list);
        runUntil(() -> rows.getChildCount() > 0);
        // The first friend row's share button opens the privilege popup that callers then read.
        rows.getChildAt(0).findViewById(R.id.view_share).performClick();
        return share;
    }

    // The share screen opened for a camera the app no longer knows closes instead of crashing.
    @Test
    public void shareScreenForUnknownCameraCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendShareActivity.class).putExtra("extra_iot_id", "gone-camera");
        Activity share = Robolectric.buildActivity(FriendShareActivity.class, intent).setup().get();
        // The share screen finishes during setup when the id matches no camera.
        assertTrue(share.isFinishing());
    }
}
