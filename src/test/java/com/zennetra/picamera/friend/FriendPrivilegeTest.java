/*
 * Shares a camera with a friend after toggling one privilege in the share screen's popup editor,
 * then asks the main API which privileges the friend holds. Private fields of the share screen and
 * of its adapter are read by reflection to reach the popup and its option list.
 */
package com.zennetra.picamera.friend;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivityTest;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.privilege.CapacityItem;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class FriendPrivilegeTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }


    @BeforeClass
    public static void startStandIns() throws Exception {
        HomeActivityTest.startStandIns();
    }

    // Sharing a camera with one privilege tapped: the cloud keeps that privilege flipped for the friend.
    @Test
    public void privilegeTappedIsKeptFlipped() throws Exception {
        HomeActivityTest.signIn("13900000003");
        // The friend's account is signed in first so that it exists. The second sign-in is the
        // account that binds and shares the camera.
        HomeActivityTest.signIn("13800000010");
        IotCloud.Device camera = HomeActivityTest.bindCamera("Barn");
        Activity share = FriendsTest.shareEditor(camera, "Barn", "13900000003");
        Field popup = FriendShareActivity.class.getDeclaredField("privilegePopup");
        popup.setAccessible(true);
        View editor = ((PopupWindow) popup.get(share)).getContentView();
        RecyclerView options = editor.findViewById(R.id.view_permission_list);
        runUntil(() -> options.getChildCount() > 0);
        Field list = PrivilegeAdapter.class.getDeclaredField("options");
        list.setAccessible(true);
        List<?> items = (List<?>) list.get(options.getAdapter());
        // The last option is the one toggled. It must be optional, so a tap is expected to change
        // its status.
        int last = items.size() - 1;
        CapacityItem item = (CapacityItem) items.get(last);
        assertTrue(!item.isMandatory());
        View row = options.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.view_permission);
        // Expected status after the tap: a selected row becomes "disable", an unselected one
        // "enable".
        String flipped = row.isSelected() ? "disable" : "enable";
        // the row acts on touch, as a user taps it
        AccountKit.tap(row);
        editor.findViewById(R.id.view_confirm_button).performClick();

        String[] given = new String[1];
        // Polls until the reply mentions privileges. An IOException's text is kept, so the loop
        // retries and the final assertion message shows the error.
        runUntil(() -> {
            try {
                given[0] = new Gson().toJson(RetrofitClients.getMainApi().getUserFriendPrivilegeList(camera.iotId).execute().body());
            } catch (java.io.IOException e) {
                given[0] = e.toString();
            }
            return given[0].contains("privilege");
        });
        // Matches key and status side by side, which relies on Gson writing key before status.
        assertTrue(given[0], given[0].contains("\"key\":\"" + item.getKey() + "\",\"status\":\"" + flipped + "\""));
    }
}
