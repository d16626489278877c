/*
 * Puts one camera in place for live-page tests: IotCloud powers it on and binds it to live-user,
 * and the app state gets a CameraInfo built from JSON with the device's product key, name and
 * kind. dayStart truncates a time to local midnight.
 */
package com.zennetra.picamera.camera;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.discovery.DeviceEntity;

import java.util.Collections;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

/** A camera signed-in user "live-user" has bound, as the Devices tab lists it. */
public final class BoundCamera {
    private BoundCamera() {
    }

    public static CameraInfo bind(String productKey, String deviceName) {
        IotCloud.get().setIdentity("live-user");
        IotCloud.Device d = AddPaths.powerOn(productKey, deviceName);
        IotCloud.get().bind("live-user", d);
        // status 1 and owned 1 with the iotId IotCloud assigned, so the app's entry and the
        // cloud's device refer to the same camera.
        DeviceEntity entity = new Gson().fromJson("{\"iotId\":\"" + d.iotId + "\",\"productKey\":\"" + productKey
                + "\",\"deviceName\":\"" + deviceName + "\",\"status\":1,\"owned\":1,\"thingType\":\"DEVICE\"}", DeviceEntity.class);
        CameraInfo info = new CameraInfo(entity);
        info.setDeviceKind(new Gson().fromJson("{\"productKey\":\"" + productKey
                + "\",\"manufacturerCode\":\"03\",\"deviceType\":\"IPC\"}", DeviceDetail.class));
        // The state's camera list becomes this single camera; the return is looked up from the
        // state by iotId, so callers get the entry the app state keeps.
        App.getInstance().getAppState().updateCameraList(Collections.singletonList(info));
        return App.getInstance().getAppState().getCameraById(d.iotId);
    }

    /** Local midnight of the day of the time. */
    public static long dayStart(long time) {
        // Uses the default time zone; any time of a day maps to that day at 00:00:00.000 local.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
