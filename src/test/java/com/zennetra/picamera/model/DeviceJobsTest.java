/*
 * Exercises the app's device layer against IotCloud: the firmware notice, detection settings,
 * property fetches and pushes, capacity, thing models, NVR channels and log upload. The camera
 * helper creates a powered-on device under a new random identity and binds it. It then gives the
 * app a CameraInfo through the app state and returns the instance the app state holds, so the code
 * under test and the assertions share one object. The stored helper reads a property back from the
 * cloud. Most tests poll with await because replies arrive on other threads.
 */
package com.zennetra.picamera.model;

import static com.zennetra.picamera.login.AccountKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.net.device.IpcDetectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import android.util.SparseArray;

import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.thingmodel.TslModel;
import com.zennetra.picamera.thingmodel.TslModelCache;

import standin.iot.IotCloud;
import standin.iot.ProductPaths;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    /** An owned "03" IPC of the product key, bound to a fresh account and known to the app. */
    static CameraInfo camera(String pk) {
        return camera(pk, "IPC");
    }

    static CameraInfo camera(String pk, String type) {
        IotCloud cloud = IotCloud.get();
        // Each call starts a new identity, so the device is the only one bound to it; the NVR test
        // reuses this identity through getIdentity.
        cloud.setIdentity(UUID.randomUUID().toString());
        IotCloud.Device d = standin.iot.AddPaths.powerOn(pk, "jobs-" + UUID.randomUUID());
        cloud.bind(cloud.getIdentity(), d);
        // The entity is built from JSON so it carries the new device's iotId, productKey and
        // deviceName, plus status 1 and owned 1.
        CameraInfo camera = new CameraInfo(new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"" + pk
                + "\",\"deviceName\":\"" + d.deviceName + "\",\"status\":1,\"owned\":1}", DeviceEntity.class));
        DeviceDetail kind = new DeviceDetail();
        kind.setManufacturerCode("03");
        kind.setDeviceType(type);
        camera.setDeviceKind(kind);
        // Replacing the app's camera list with just this camera and then looking it up by iotId
        // returns the object the app itself keeps.
        App.getInstance().getAppState().updateCameraList(Collections.singletonList(camera));
        return App.getInstance().getAppState().getCameraById(d.iotId);
    }

    static Object stored(CameraInfo camera, String name) {
        // Finds the cloud device by the camera's iotId and takes the named entry from its
        // properties.
        Object v = IotCloud.get().properties(IotCloud.get().device(camera.getAliDeviceId())).get(name);
        // A property kept as a map such as {value: 0} yields 0; any other value, or null, is
        // returned as it is.
        return v instanceof Map ? ((Map<?, ?>) v).get("value") : v;
    }

    // The advanced settings mark "check new version" when the platform offers newer firmware.
    @Test
    public void newFirmwareShowsTheRedDot() throws Exception {
        CameraInfo camera = camera("a1zgZCfquML");
        // Publishes firmware 2.0.0 for this product key so that the cloud offers it when asked for
        // upgrades.
        ProductPaths.publish("a1zgZCfquML", "2.0.0", "http://127.0.0.1/fw.bin", "00", 10, "fixes");
        try {
            Activity a = Robolectric.buildActivity(AdvanceSettingsActivity.class,
                    new Intent().putExtra("extra_iot_id", camera.getAliDeviceId())).setup().get();
            View dot = a.findViewById(R.id.view_check_new_version).findViewById(R.id.view_red_dot);
            await(() -> dot.getVisibility() == View.VISIBLE);
        } finally {
            // Publishing nulls clears the offer even if the wait fails, so later tests on this
            // product key see no new firmware.
            ProductPaths.publish("a1zgZCfquML", null, null, null, 0, null);
        }
    }

    // Switching human detection off through the factory's device also switches its two sub-features off.
    @Test
    public void humanDetectOffSwitchesSubFeaturesOff() throws Exception {
        CameraInfo camera = camera(IpcDetectDevice.PRODUCT_KEY);
        IpcDetectDevice device = (IpcDetectDevice) DeviceFactory.createDevice(camera);
        // A one-slot queue carries the single reply code from whichever thread calls
        // dispatchResponse over to the test thread.
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
        // The config has enable 0 and level 2; the sub-features are checked against enable, and
        // level has to survive inside HumanDetect.
        device.setHumanDetectSimple(new Gson().fromJson("{\"enable\":0,\"level\":2}",
                com.zennetra.picamera.bean.DetectHumanConfig.class), new JsonPanelCallback() {
            public boolean runOnUiThread() { return false; }
            public void dispatchResponse(@NonNull PanelResponse response) { codes.add(response.getCode()); }
        });
        await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(200), codes.poll());
        // Both sub-feature switches must read 0 in the cloud, not only HumanDetect.
        assertEquals(0, ((Number) stored(camera, "FaceFrameSwitch")).intValue());
        assertEquals(0, ((Number) stored(camera, "MovingObjectTracking")).intValue());
        assertTrue(String.valueOf(stored(camera, "HumanDetect")).contains("level"));
    }

    // The de-duplicated fetch hands the read properties to every listener of the camera.
    @Test
    public void propertyFetchReachesListenersAndTheCamera() throws Exception {
        CameraInfo camera = camera("a1zgZCfquML");
        // The cloud holds 2 before any fetch, so both listeners and the camera should end up
        // seeing 2.
        IotCloud.get().setProperties(IotCloud.get().device(camera.getAliDeviceId()),
                Collections.singletonMap("StreamVideoQuality", 2));
        BlockingQueue<BasePropertyValue> got = new ArrayBlockingQueue<>(2);
        // Two requests for the same camera are issued back to back, and each listener must still
        // get its own callback.
        for (int i = 0; i < 2; i++) {
            DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(camera,
                    new DevicePropertyRequestDispatcher.DeviceListener() {
                        public void onSucceeded(@NonNull BasePropertyValue value) { got.add(value); }
                        public void onFailed() { }
                    });
        }
        await(() -> got.size() == 2);
        assertEquals(2, ((DeviceProperties) got.poll()).getStreamVideoQuality().getValue());
        // The fetched properties are also kept on the camera as its device status, read back as
        // DeviceProperties.
        assertEquals(2, ((DeviceProperties) camera.getDeviceStatus()).getStreamVideoQuality().getValue());
    }

    // A sky camera's capability set is the bundled default, marked with the firmware the cloud reports.
    @Test
    public void capacityOfASkyCameraCarriesItsFirmware() {
        CameraInfo camera = camera("a1zgZCfquML");
        // The firmware version is written on the cloud's device record before the capacity is
        // read.
        IotCloud.get().device(camera.getAliDeviceId()).firmwareVersion = "3.1.0";
        // blockingGet waits for the Single on this thread, so this test needs no polling.
        assertTrue(DeviceRx.singleOfDeviceCapacity(camera).blockingGet());
        // The camera's cloud state identifier carries the cloud's firmware, 3.1.0 here.
        assertEquals("3.1.0", camera.getCloudState().getIdentifier());
    }

    // Concurrent loads of one product's thing model share one fetch; the model stays cached.
    @Test
    public void thingModelLoadsOnceAndIsCached() throws Exception {
        CameraInfo camera = camera("pkTsl");
        // A minimal model for pkTsl with one enum property, one alert event and one service.
        ProductPaths.publishModel("pkTsl", "{\"profile\":{\"productKey\":\"pkTsl\"},"
                + "\"properties\":[{\"identifier\":\"StreamVideoQuality\",\"dataType\":{\"type\":\"enum\",\"specs\":{\"0\":\"SD\"}}}],"
                + "\"events\":[{\"identifier\":\"Alarm\",\"type\":\"alert\",\"outputData\":[]}],"
                + "\"services\":[{\"identifier\":\"Reboot\",\"inputData\":[],\"outputData\":[]}]}");
        BlockingQueue<TslModel> got = new ArrayBlockingQueue<>(2);
        // Both loads start before either finishes, and both callbacks must fire.
        for (int i = 0; i < 2; i++) {
            TslModelCache.getInstance().loadModel(camera, new TslModelCache.LoadCallback() {
                public void onSuccess(TslModel model) { got.add(model); }
                public void onFailure(int code, String message) { }
            });
        }
        await(() -> got.size() == 2);
        // Compares identity: the model delivered is the very object the cache returns for pkTsl.
        assertTrue(got.poll() == TslModelCache.getInstance().findModel("pkTsl"));
        assertTrue(got.poll().hasProperty("StreamVideoQuality"));
        // Publishing null removes the pkTsl model from the cloud; the app's cache is not touched.
        ProductPaths.publishModel("pkTsl", null);
    }

    // The NVR's channels are matched to its sub-devices and each becomes a camera.
    @Test
    public void nvrChannelsSyncToSubCameras() {
        CameraInfo nvr = camera("pkNvr", "NVR");
        java.util.List<CameraInfo> known = new java.util.ArrayList<>(Collections.singletonList(nvr));
        // Two sub-devices are bound to the NVR's identity, each with parentIotId pointing at the
        // NVR.
        for (int i = 0; i < 2; i++) {
            IotCloud.Device sub = IotCloud.get().deviceFor("pkSub", "sub-" + UUID.randomUUID());
            sub.parentIotId = nvr.getAliDeviceId();
            IotCloud.get().bind(IotCloud.get().getIdentity(), sub);
            CameraInfo c = new CameraInfo(new Gson().fromJson("{\"iotId\":\"" + sub.iotId + "\",\"productKey\":\"pkSub\","
                    + "\"deviceName\":\"" + sub.deviceName + "\"}", DeviceEntity.class));
            c.setDeviceKind(new DeviceDetail());
            c.getDeviceKind().setManufacturerCode("22");
            c.getDeviceKind().setDeviceType("IPC");
            known.add(c);
        }
        // The sub-cameras join the NVR in the app state, so the sync can match channels against
        // cameras the app knows.
        App.getInstance().getAppState().updateCameraList(known);
        ApiResult<SparseArray<CameraInfo>> result = DeviceRx.syncNvrChannels(nvr).blockingGet();
        assertTrue(result.getMessage(), result.isSuccess());
        // Two sub-devices give two entries in the SparseArray.
        assertEquals(2, result.getData().size());
        // SparseArray.get looks up by key, not position, so an entry keyed 2 has to exist.
        assertEquals("pkSub", result.getData().get(2).getProductKey());
    }

    // From app start a property pushed by the platform updates the camera's cached properties.
    @Test
    public void pushedPropertyUpdatesTheCamera() throws Exception {
        CameraInfo camera = camera("a1zgZCfquML");
        // A fresh DeviceProperties is set first; the pushed value has to land in this same object,
        // which is why it is fetched once and then polled.
        camera.setDeviceStatus(new DeviceProperties());
        // No fetch is made here; the change set in the cloud has to reach the camera through the
        // push path running since app start.
        IotCloud.get().setProperties(IotCloud.get().device(camera.getAliDeviceId()),
                Collections.singletonMap("StreamVideoQuality", 1));
        DeviceProperties status = (DeviceProperties) camera.getDeviceStatus();
        await(() -> status.getStreamVideoQuality() != null);
        assertEquals(1, status.getStreamVideoQuality().getValue());
    }

    // A problem reported in the log screen with a camera picked asks that camera to send its log.
    @Test
    public void reportedProblemAsksThePickedCameraForItsLog() throws Exception {
        // This camera comes from BoundCamera.bind, not from the camera helper above.
        CameraInfo camera = com.zennetra.picamera.camera.BoundCamera.bind("a1zgZCfquML", "log-" + UUID.randomUUID());
        Activity screen = Robolectric.buildActivity(com.zennetra.picamera.uploadlog.UploadLogActivity.class).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.view_input_description)).setText("video stops");
        screen.findViewById(R.id.view_submit).performClick();
        IotCloud.Device d = IotCloud.get().device(camera.getAliDeviceId());
        // The device's times are read under the cloud's lock because the cloud writes them from
        // another thread; an UploadLog key shows the request reached this device.
        await(() -> { synchronized (IotCloud.get()) { return d.times.containsKey("UploadLog"); } });
    }
}
