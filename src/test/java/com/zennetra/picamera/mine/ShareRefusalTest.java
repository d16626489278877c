/*
 * Sets up a share invitation in IotCloud as the owner, then switches to the friend's identity and
 * refuses it on the notice screen. The invitation is sent by passing a ShareDevicesRequest,
 * wrapped in AnnotationRequest, straight to the cloud's dispatcher, with no screen involved. The
 * test checks the row's status text and buttons and that the friend gained no binding. At the end
 * it removes the owner's binding.
 */
package com.zennetra.picamera.mine;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bind.ShareDevicesRequest;
import com.zennetra.picamera.iotrequest.AnnotationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import standin.iot.IotCloud;

/** A share invitation refused on the notice screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareRefusalTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @Test
    public void refusedCameraIsNotAddedAndItsNoticeIsClosed() throws Exception {
        startCloud();
        IotCloud iot = IotCloud.get();
        // Random identities and device names keep this test's accounts apart from any others left
        // in the shared cloud.
        String owner = UUID.randomUUID().toString(), friend = UUID.randomUUID().toString();
        iot.setIdentity(owner);
        IotCloud.Device camera = iot.deviceFor("pk", "cam-" + UUID.randomUUID());
        iot.bind(owner, camera);
        ShareDevicesRequest share = new ShareDevicesRequest();
        share.setIotIdList(Collections.singletonList(camera.iotId));
        share.setTargetIdentityId(friend);
        AnnotationRequest<Object> request = new AnnotationRequest<>(share);
        // The request's own path, auth type and params go through the cloud's dispatcher; code 200
        // means the invitation was accepted for sending.
        assertEquals(200, iot.dispatch(request.getPath(), request.getAuthType(), request.getParams()).code);

        // From here on the cloud answers as the friend, the identity whose notices the screen
        // lists.
        iot.setIdentity(friend);
        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.view_notice_list);
        // Yields the refuse button only when the single notice row shows it, and null otherwise,
        // so runUntil keeps polling.
        View refuse = runUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.view_disagree).getVisibility() == View.VISIBLE
                ? list.getChildAt(0).findViewById(R.id.view_disagree) : null);
        assertNotNull(refuse);
        refuse.performClick();
        String refused = screen.getString(R.string.user_refuse);
        // The status text has to change to user_refuse on the same single row before the button's
        // visibility is checked.
        assertNotNull(runUntil(() -> list.getChildCount() == 1
                && refused.equals(((TextView) list.getChildAt(0).findViewById(R.id.view_status)).getText().toString()) ? true : null));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.view_disagree).getVisibility());
        assertFalse(iot.boundIds(friend).contains(camera.iotId));
        // Removes the owner's binding made at the start of the test.
        iot.unbind(owner, camera.iotId);
    }
}
