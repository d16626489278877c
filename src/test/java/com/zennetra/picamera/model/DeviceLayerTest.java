/*
 * Checks the camera model layer against IotCloud. A camera is powered on and bound to
 * "model-user", then its stream quality is set through a PanelDeviceA. The first test reads the
 * value back with a synchronous fetch. The second registers the camera in the app state, then
 * waits for the change to reach a ChannelDownstreamManager property listener and the camera's held
 * DeviceProperties. setQuality turns the callback-based set into a blocking call that returns the
 * reply's code, and each test powers on a device under its own name.
 */
package com.zennetra.picamera.model;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.App;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.PanelDeviceA;
import com.zennetra.picamera.query.app.IntProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    /**
     * Sets the cloud's identity to the same account it then binds the device to, so the app's
     * later requests act as the device's owner; the returned device's iotId is what the tests
     * address.
     */
    private static IotCloud.Device boundCamera(String name) {
        IotCloud.get().setIdentity("model-user");
        IotCloud.Device d = AddPaths.powerOn("a1zgZCfquML", name);
        IotCloud.get().bind("model-user", d);
        return d;
    }

    /**
     * The one-slot queue takes the single reply code; poll waits at most five seconds and gives
     * null on timeout, and unboxing that null to int throws, so a missing reply ends the test
     * instead of hanging it.
     */
    private static int setQuality(PanelDeviceA device, int value) throws Exception {
        final BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
        device.setStreamVideoQuality(value, new JsonPanelCallback() {
            // Returning false keeps delivery off the UI thread, which this test thread holds while
            // it blocks in poll.
            public boolean runOnUiThread() { return false; }
            public void dispatchResponse(@NonNull PanelResponse response) { codes.add(response.getCode()); }
        });
        return codes.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void propertySetThroughTheDeviceReadsBackFromTheCloud() throws Exception {
        IotCloud.Device d = boundCamera("modelcam1");
        PanelDeviceA device = new PanelDeviceA("a1zgZCfquML", d.iotId);
        // 200 is the reply code the set must come back with before anything is read.
        assertEquals(200, setQuality(device, 2));
        // The fetch goes back to the cloud, so the 2 read here is the value the set stored there,
        // not a local copy.
        DeviceProperties read = (DeviceProperties) device.getPropertiesSync();
        assertEquals(2, read.getStreamVideoQuality().getValue());
    }

    @Test
    public void pushedPropertyChangeReachesTheListenerOfAKnownCamera() throws Exception {
        IotCloud.Device d = boundCamera("modelcam2");
        DeviceEntity entity = new DeviceEntity();
        entity.setIotId(d.iotId);
        // The camera carries the device's iotId and a DeviceDetail with its product key and name,
        // so DeviceFactory can build a device for it and a push for that iotId matches it.
        CameraInfo camera = new CameraInfo(entity);
        camera.setDeviceKind(new DeviceDetail("IPC", "", "", "", "03", "", "", "", "", "", "", "", "a1zgZCfquML",
                "modelcam2", "", "", ""));
        // An empty status for the pushed value to land in; the last assertion reads it back.
        camera.setDeviceStatus(new DeviceProperties());
        // Listing the camera in the app state is what makes it a known camera whose status a push
        // updates.
        App.getInstance().getAppState().updateCameraList(Collections.singletonList(camera));

        // Room for four values, so a repeated push does not make add throw on a full queue.
        final BlockingQueue<Integer> seen = new ArrayBlockingQueue<>(4);
        ValueChangeListener<IntProperty> listener = new ValueChangeListener<IntProperty>() {
            public void onValueChanged(@NonNull String iotId, @NonNull String key, @NonNull ThingInfo info,
                                       @Nullable IntProperty oldValue, @NonNull IntProperty newValue) {
                seen.add(newValue.getValue());
            }
            public boolean isValid() { return true; }
        };
        ChannelDownstreamManager.getInstance().addPropertyListener(d.iotId, "StreamVideoQuality", listener);
        // The cast relies on DeviceFactory giving a PanelDeviceA for this camera's detail.
        assertEquals(200, setQuality((PanelDeviceA) DeviceFactory.createDevice(camera), 3));
        // seen::poll yields null until the listener has fired, so runUntil keeps going until a
        // pushed value has arrived.
        Integer value = runUntil(seen::poll);
        assertEquals(Integer.valueOf(3), value);
        // The same push also updated the status object the camera already held.
        assertEquals(3, ((DeviceProperties) camera.getDeviceStatus()).getStreamVideoQuality().getValue());
    }
}
