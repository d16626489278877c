package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.devicesetting.jco.JSettingInfraredActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import standin.cloud.Cloud;
import standin.cloud.SkyPaths;
import standin.iot.IotCloud;
import standin.iot.ProductPaths;

// JCO screens whose rows show only on a camera model whose maker publishes a speaker, an IR
// cutter and a fill light.
@RunWith(RobolectricTestRunner.class)
public class JcoModelAbilityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        AccountKit.closeScreens();
    }

    /**
     * Shared by every test in the class; it is created in startCloud and stopped in stopCloud.
     */
    private static Cloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = Cloud.launch();
        SkyHttpConstants.setBaseUrl(cloud.url());
        RetrofitClients.resetInstances();
        // The model is registered under the product key pkJcoSpk, the same key camera() powers on
        // and binds.
        ProductPaths.publishModel("pkJcoSpk", "{\"profile\":{\"productKey\":\"pkJcoSpk\"},"
                + "\"properties\":[{\"identifier\":\"Power\",\"dataType\":{\"type\":\"bool\"}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"Reboot\",\"inputData\":[],\"outputData\":[]}]}");
        // The ability list is keyed by device type IPC and inside model code JS1, the same two
        // values camera() puts on its DeviceDetail, so the camera matches this entry.
        SkyPaths.of(cloud).publishAbility("IPC", "JS1", Map.of("speaker", "1", "ir_cutter", "1", "fill_light", "1"));
    }

    @AfterClass
    public static void stopCloud() {
        // Passing null withdraws the model, so other test classes do not see pkJcoSpk.
        ProductPaths.publishModel("pkJcoSpk", null);
        cloud.stop();
        System.clearProperty(SkyHttpConstants.CLOUD_PROPERTY);
    }

    /** A JCO camera of that model. */
    private static CameraInfo camera() {
        IotCloud iot = IotCloud.get();
        // A fresh random identity per call gives each test its own account, with no devices bound
        // by an earlier test.
        iot.setIdentity(UUID.randomUUID().toString());
        IotCloud.Device d = standin.iot.AddPaths.powerOn("pkJcoSpk", "dev-" + UUID.randomUUID());
        iot.bind(iot.getIdentity(), d);
        // The entity is built from JSON carrying the iotId and deviceName of the device just
        // powered on, so app lookups by id land on it.
        CameraInfo camera = new CameraInfo(new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"pkJcoSpk\","
                + "\"deviceName\":\"" + d.deviceName + "\",\"nickName\":\"Cam\",\"status\":1}", DeviceEntity.class));
        DeviceDetail kind = new DeviceDetail();
        kind.setManufacturerCode("22");
        kind.setDeviceType("IPC");
        kind.setInsideModelCode("JS1");
        camera.setDeviceKind(kind);
        // The app's camera list is replaced by this single camera, so screens opened with its id
        // find it.
        App.getInstance().getAppState().updateCameraList(Collections.singletonList(camera));
        // the camera plays the warning sound, for 10 s
        JcoAlarmTest.jcp(camera, "alarmaudio -act set -alarm_type 1 -time 10");
        return camera;
    }

    /** The sound screen the alarm screen's alarm sound row opens, once it has read the camera. */
    private static Activity soundScreen(CameraInfo camera) throws Exception {
        Activity alarm = AdvanceSettingsTest.open(JSettingAlarmActivity.class, camera);
        View row = alarm.findViewById(R.id.view_alarm_sound);
        // The row stays hidden until the screen has read the camera, so it is tapped only once it
        // shows.
        AccountKit.await(() -> row.getVisibility() == View.VISIBLE);
        AdvanceSettingsTest.tap(row);
        Intent next = shadowOf(alarm).getNextStartedActivity();
        Activity sound = Robolectric.buildActivity(SettingsHubsTest.activityClass(next), next).setup().get();
        View loading = sound.findViewById(R.id.view_loading);
        // Waiting for the loading view to go makes sure the marked sound comes from the camera and
        // not from the layout default.
        AccountKit.await(() -> loading.getVisibility() != View.VISIBLE);
        return sound;
    }

    // The alarm sound picked on the JCO camera's sound screen is set on the camera, and is the one
    // marked when the screen opens again.
    @Test
    public void pickedSoundReadsBack() throws Exception {
        CameraInfo camera = camera();
        Activity sound = soundScreen(camera);
        // Warning is marked first because camera() set alarm_type 1 on the camera.
        AccountKit.await(() -> sound.findViewById(R.id.view_warning).isSelected());
        ImageSettingsTest.set(sound, R.id.view_dog);
        // Picking the dog sound should change the camera's alarm_type from 1 to 2.
        AccountKit.await(() -> JcoAlarmTest.jcp(camera, "alarmaudio -act list").contains("alarm_type=2"));
        Activity again = soundScreen(camera);
        AccountKit.await(() -> again.findViewById(R.id.view_dog).isSelected());
        assertFalse(again.findViewById(R.id.view_warning).isSelected());
        // The first screen still marks the dog, so opening the screen again did not change it.
        assertTrue(sound.findViewById(R.id.view_dog).isSelected());
    }

    // The infrared screen's fill-light row opens the fill-light modes: automatic is set on the
    // camera, and the delay then picked on its delay screen is set too.
    @Test
    public void fillLightAutoAndDelayReachTheCamera() throws Exception {
        CameraInfo camera = camera();
        // The camera starts with shinemode 1 and whitetime 30, so the later values 2 and 20 can
        // only come from the taps.
        JcoAlarmTest.jcp(camera, "lightextcfg -act set -autolighten 1 -beginhour 18 -beginmin 0 -endhour 6 -endmin 0"
                + " -lightcontrol 2 -lightgrade 50 -shinemode 1 -irswitchmode 2 -whitetime 30");
        Activity infrared = AdvanceSettingsTest.open(JSettingInfraredActivity.class, camera);
        View row = infrared.findViewById(R.id.view_infrared_fill_light_mode);
        AccountKit.await(() -> row.getVisibility() == View.VISIBLE);
        AdvanceSettingsTest.tap(row);
        // The fill-light row opens its screen for a result, so the intent is taken from the
        // for-result queue.
        Intent sent = shadowOf(infrared).getNextStartedActivityForResult().intent;
        Activity modes = Robolectric.buildActivity(SettingsHubsTest.activityClass(sent), sent).setup().get();
        AccountKit.await(() -> modes.findViewById(R.id.view_fill_light_infrared).isSelected());
        ImageSettingsTest.set(modes, R.id.view_fill_light_auto);
        assertTrue(JcoAlarmTest.jcp(camera, "lightextcfg -act list").contains("shinemode=2"));
        Activity delay = DeviceAccessTest.next(modes, R.id.view_fill_light_delay);
        ListView list = delay.findViewById(R.id.view_light_delay_time_list);
        // More than two rows must be loaded before position 2, the third row, can be clicked.
        AccountKit.await(() -> list.getCount() > 2);
        list.performItemClick(null, 2, 2);
        // The trailing semicolon keeps a value such as 200 from matching 20.
        AccountKit.await(() -> JcoAlarmTest.jcp(camera, "lightextcfg -act list").contains("whitetime=20;"));
    }
}
