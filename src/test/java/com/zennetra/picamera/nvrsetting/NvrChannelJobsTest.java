/*
 * Drives an NVR channel's settings screens under Robolectric against one cloud started for the
 * whole class. Each test opens a channel menu, opens one of its rows, changes a value and checks
 * what the screen shows, either on a fresh screen or from the result of a list it opened. Helpers
 * from NvrSettingsScreensTest build the NVR, open screens and tap views, and AccountKit.await
 * polls until a condition holds. The reboot plan test also publishes a product model and a reboot
 * timer ability before it opens its channel.
 */
package com.zennetra.picamera.nvrsetting;

import static com.zennetra.picamera.login.AccountKit.await;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.channelMenu;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.channelScreen;
import static com.zennetra.picamera.nvrsetting.NvrSettingsScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.cloud.Cloud;
import standin.cloud.SkyPaths;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class NvrChannelJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /**
     * Kept from startCloud so rebootPlanReadsBack can publish an ability through SkyPaths on the
     * same cloud the screens use.
     */
    private static Cloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = AccountKit.startCloud();
    }

    // The channel's video screen saves the main stream's frame rate; opened again it shows it.
    @Test
    public void videoEncoderReadsBack() throws Exception {
        Activity menu = channelMenu();
        Activity video = channelScreen(menu, R.id.view_setting_video);
        // The defaults button turning enabled is what this test waits for before it reads any
        // field of the encoder screen.
        await(() -> video.findViewById(R.id.view_set_default).isEnabled());
        InputItemView fps = video.findViewById(R.id.view_fps);
        // The current frame rate is shown as the field's hint, not its text, so the hint is what
        // is compared; 25 is the value the channel holds before the save.
        assertEquals("25", ((TextView) fps.findViewById(R.id.view_input_text)).getHint().toString());
        ((TextView) fps.findViewById(R.id.view_input_text)).setText("20");
        video.findViewById(R.id.view_save).performClick();
        // Saving shows the loading view, and its going away marks the save as ended before the
        // screen is opened again.
        await(() -> video.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        // A new screen from the same menu reads the channel again, so 20 in its hint comes from
        // the saved value and not from the first screen's typed text.
        Activity again = channelScreen(menu, R.id.view_setting_video);
        await(() -> again.findViewById(R.id.view_set_default).isEnabled());
        assertEquals("20", ((TextView) again.findViewById(R.id.view_fps).findViewById(R.id.view_input_text)).getHint().toString());
    }

    // A camera model whose maker publishes a reboot timer: the channel's reboot plan screen
    // enables its switch; switched on, it shows the days, and Wednesday picked and saved reads
    // back when the screen is opened again.
    @Test
    public void rebootPlanReadsBack() throws Exception {
        ProductPaths.publishModel("pkPlan", "{\"profile\":{\"productKey\":\"pkPlan\"},"
                + "\"properties\":[{\"identifier\":\"Power\",\"dataType\":{\"type\":\"bool\"}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"Reboot\",\"inputData\":[],\"outputData\":[]}]}");
        // The reboot_timer ability for IPC devices of model M1, the inside model every device in
        // the helper gets, is what lets the plan screen enable its switch.
        SkyPaths.of(cloud).publishAbility("IPC", "M1", Collections.singletonMap("reboot_timer", "1"));
        Activity menu = channelMenu("pkPlan");
        Activity plan = channelScreen(menu, R.id.view_setting_regular_reboot);
        TurnOnOffSettingItemView2 timer = plan.findViewById(R.id.view_timing_reboot);
        // Waits for both the enabled switch and the end of loading, so the tap lands on a screen
        // that has finished reading.
        await(() -> timer.isEnabled() && plan.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        tap(timer);
        await(() -> plan.findViewById(R.id.layout_time_pick).getVisibility() == View.VISIBLE);
        // The week row's child at index 2 is the day the test's comment calls Wednesday.
        tap(((android.view.ViewGroup) plan.findViewById(R.id.view_week)).getChildAt(2));
        tap(plan.findViewById(R.id.view_save));
        await(() -> plan.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        Activity again = channelScreen(menu, R.id.view_setting_regular_reboot);
        await(() -> ((TurnOnOffSettingItemView2) again.findViewById(R.id.view_timing_reboot)).isChecked());
        assertTrue(((android.view.ViewGroup) again.findViewById(R.id.view_week)).getChildAt(2).isSelected());
        // Publishes a null model for pkPlan at the end, as the other tests do for the product keys
        // they publish.
        ProductPaths.publishModel("pkPlan", null);
    }

    // The channel's video screen takes the main stream's encoding from the list its encoding
    // row opens.
    @Test
    public void encodingPickedFromList() throws Exception {
        Activity video = channelScreen(channelMenu(), R.id.view_setting_video);
        await(() -> video.findViewById(R.id.view_set_default).isEnabled());
        tap(video.findViewById(R.id.view_video_encode));
        // The encoding row starts the list for a result rather than changing the value in place,
        // so the test builds the list from that intent and hands its result back by hand.
        Intent open = shadowOf(video).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(CommonListActivity.class, open).setup().get();
        View rows = list.findViewById(R.id.view_list);
        // Robolectric runs no real layout pass here, so the list is measured and laid out at 1080
        // by 1920 to create its rows before one is tapped.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // The row at index 1 is the one the assertion below expects to be H265.
        tap(((android.view.ViewGroup) rows).getChildAt(1));
        // The list's result code and intent are delivered to the video screen as the result of the
        // request it started.
        shadowOf(video).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("H265", ((CommonSettingItemView2) video.findViewById(R.id.view_video_encode)).getOptionText());
    }
}
