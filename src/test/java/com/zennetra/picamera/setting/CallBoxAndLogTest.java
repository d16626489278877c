/*
 * Drives a TV call box's settings screen and the account operation log through Robolectric against
 * one cloud started for the class. Each test signs in its own phone number, builds screens
 * directly or takes the one just launched with next, and polls background work with runUntil
 * before asserting on the cloud's account data or the shown views.
 */
package com.zennetra.picamera.setting;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.login.AuthLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** TV call-box settings (rename, unbind) and the operation log of account management. */
@RunWith(RobolectricTestRunner.class)
public class CallBoxAndLogTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        // Started once and shared by all tests, so each signs in a distinct number to keep
        // accounts apart.
        startCloud();
    }

    @Test
    public void ownBoxIsRenamedThenUnbound() throws Exception {
        String user = signIn("13800000601");
        // the box's QR sign-in approved on the phone, and the box's row as the device sync keeps it
        AuthLoginActivity auth = Robolectric.buildActivity(AuthLoginActivity.class,
                new Intent().putExtra("extra_auth_request_code", "box61_q")).setup().get();
        // Approving the request adds the box to the account's tvBoxes map in the cloud.
        auth.findViewById(R.id.view_right).performClick();
        // This map is kept and read again below, so the later checks see the cloud's rename and
        // unbind.
        Map<?, ?> boxes = runUntil(() -> (Map<?, ?>) cloud.accounts.get(user).get("tvBoxes"));
        App.getInstance().getDaoSession().getTbTvDeviceDao().insert(new LocationInfo("box61", user, "Box"));

        TvVideoCallSettingActivity.start(auth, "box61", "Box", "");
        TvVideoCallSettingActivity box = Robolectric.buildActivity(TvVideoCallSettingActivity.class, next("TvVideoCallSetting")).setup().get();
        tap(box.findViewById(R.id.view_device_manager));
        // The rename screen's result is handed back with the new name, as if the user had typed
        // it.
        shadowOf(box).receiveResult(shadowOf(box).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("device_name", "Living room"));
        assertTrue(runUntil(() -> "Living room".equals(boxes.get("box61"))));

        box.findViewById(R.id.view_delete_button).performClick();
        // The unbind confirmation is found by type among the screen's fragments, polled until it
        // is shown.
        DialogFragment dialog = runUntil(() -> {
            for (Fragment f : box.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) return (DialogFragment) f;
            }
            return null;
        });
        // Confirming sends the user back home and removes the box from the account.
        dialog.getView().findViewById(R.id.view_right).performClick();
        assertNotNull(next("HomeActivity"));
        assertFalse(boxes.containsKey("box61"));
    }

    @Test
    public void someoneElsesBoxIsNotRenamed() throws Exception {
        signIn("13800000602");
        // Opened straight from an id this account never bound, so the rename is refused with
        // rename_failed_1.
        TvVideoCallSettingActivity box = Robolectric.buildActivity(TvVideoCallSettingActivity.class,
                new Intent().putExtra("extra_device_id", "box62")).setup().get();
        tap(box.findViewById(R.id.view_device_manager));
        assertEquals(box.getString(R.string.rename_failed_1), runUntil(() -> toast()));
    }

    @Test
    public void operationLogShowsTheSignIn() throws Exception {
        signIn("13800000603");
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        manager.findViewById(R.id.view_operation_log).performClick();
        OperationLogActivity log = Robolectric.buildActivity(OperationLogActivity.class, next("OperationLogActivity")).setup().get();
        RecyclerView list = log.findViewById(R.id.view_list);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // No layout pass draws rows here, so row 0 is created and bound by hand to read its text.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(log.getString(R.string.log_login), ((TextView) row.itemView.findViewById(R.id.view_desc)).getText().toString());
    }
}
