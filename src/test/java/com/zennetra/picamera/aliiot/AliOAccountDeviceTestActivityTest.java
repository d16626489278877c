/*
 * Opens AliOAccountDeviceTestActivity the way the panel screen does, through the intent its launch
 * method starts, and checks that its bindings text names the account bound to the device. IotCloud
 * holds the identity and the binding that the screen's request reads, so both are set before the
 * screen is built.
 */
package com.zennetra.picamera.aliiot;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.activity.AliOAccountDeviceTestActivity;
import com.zennetra.picamera.discovery.DeviceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

// Developer screen opened from the panel screen: it lists the accounts bound to the device.
@RunWith(RobolectricTestRunner.class)
public class AliOAccountDeviceTestActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    @Test
    public void showsTheAccountsBoundToTheDevice() throws Exception {
        IotCloud.get().setIdentity("panel-user");
        IotCloud.Device d = AddPaths.powerOn("a1pk0000002", "paneldev1");
        IotCloud.get().bind("panel-user", d);
        DeviceEntity entity = new DeviceEntity();
        entity.setIotId(d.iotId);

        // A plain activity serves as the caller, so the intent launch starts can be caught with
        // getNextStartedActivity and the screen built from it with the same extras.
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        AliOAccountDeviceTestActivity.launch(panel, entity);
        Intent started = Shadows.shadowOf(panel).getNextStartedActivity();
        ActivityController<AliOAccountDeviceTestActivity> c = Robolectric.buildActivity(AliOAccountDeviceTestActivity.class, started).setup();
        TextView result = c.get().findViewById(R.id.view_account_bindings);
        // The bindings arrive asynchronously; runUntil keeps running until the text names the
        // user, and the assert then also requires it to start with 200, printing the text if
        // either fails.
        runUntil(() -> result.getText().toString().contains("panel-user"));
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("200") && result.getText().toString().contains("panel-user"));
    }
}
