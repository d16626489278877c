package com.zennetra.picamera.friend;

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

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        HomeActivityTest.startStandIns();
    }

    private static Activity friends() throws Exception {
        Activity list = Robolectric.buildActivity(FriendManagerActivity.class).setup().get();
        HomeActivityTest.waitFor(() -> ((RecyclerView) list.findViewById(R.id.view_friend_list)).getChildCount() > 0);
        return list;
    }

    /** Long-presses the first friend and picks an entry of its menu. */
    private static void menu(Activity list, int entry) throws Exception {
        ((RecyclerView) list.findViewById(R.id.view_friend_list)).getChildAt(0).performLongClick();
        Field menu = FriendManagerActivity.class.getDeclaredField("menuWindow");
        menu.setAccessible(true);
        ((PopupWindow) menu.get(list)).getContentView().findViewById(entry).performClick();
    }

    // A friend added by phone is listed under the alias given; renamed, then deleted, it is gone.
    @Test
    public void addAliasDelete() throws Exception {
        HomeActivityTest.signIn("13900000001");
        HomeActivityTest.signIn("13800000008");
        Activity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.view_input_phone_number)).setText("13900000001");
        ((EditText) add.findViewById(R.id.view_input_alias)).setText("Bob");
        add.findViewById(R.id.view_add_friend).performClick();
        HomeActivityTest.waitFor(add::isFinishing);
        assertTrue(add.isFinishing());

        Activity list = friends();
        assertTrue(HomeActivityTest.shows(list.getWindow().getDecorView(), "Bob"));
        menu(list, R.id.view_add_alias);
        Intent rename = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity alias = Robolectric.buildActivity(SetFriendAliasActivity.class, rename).setup().get();
        ((EditText) alias.findViewById(R.id.view_input_alias)).setText("Bobby");
        alias.findViewById(R.id.view_confirm).performClick();
        HomeActivityTest.waitFor(alias::isFinishing);

        list = friends();
        assertTrue(HomeActivityTest.shows(list.getWindow().getDecorView(), "Bobby"));
        menu(list, R.id.view_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("friend_delete").getView()
                .findViewById(R.id.view_right).performClick();
        RecyclerView rows = list.findViewById(R.id.view_friend_list);
        HomeActivityTest.waitFor(() -> rows.getChildCount() == 0);

        Activity again = Robolectric.buildActivity(FriendManagerActivity.class).setup().get();
        HomeActivityTest.waitFor(() -> again.findViewById(R.id.view_empty).isShown());
        assertFalse(HomeActivityTest.shows(again.getWindow().getDecorView(), "Bobby"));
        assertTrue(again.findViewById(R.id.view_empty).isShown());
    }
}
