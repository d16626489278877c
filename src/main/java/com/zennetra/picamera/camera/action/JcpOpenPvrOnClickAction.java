/*
 * Handles a click on the PVR entry for cameras whose SD card info is cached in the settings
 * config. onClick opens PVRActivity when the cached DiskInfo is at most 20 seconds old and reports
 * a disk; otherwise it calls onStorageEmpty on the callback. When the cache is missing or stale,
 * refreshAndOpenPvr fetches the card info through a device built by DeviceFactory, stores it with
 * a new timestamp and runs onClick again.
 */
package com.zennetra.picamera.camera.action;

import android.content.Context;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.api.encoder.DiskInfo;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.callback.OpenPvrAction;
import com.zennetra.picamera.camera.callback.PvrActionCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.query.app.GenericProperty;

import java.util.Calendar;

public class JcpOpenPvrOnClickAction implements OpenPvrAction {
    private static final String TAG = "JCPOpenPvrOnClickAction";
    private Context context;
    private CameraInfo cameraInfo;
    private PvrActionCallback callback;

    public JcpOpenPvrOnClickAction(Context context, CameraInfo cameraInfo, PvrActionCallback callback) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        this.callback = callback;
    }

    private void refreshAndOpenPvr() {
        if (cameraInfo == null) {
            AppLog.info(TAG, "refreshJCPPropertyAndOpenPVR, cameraInfo is null");
            return;
        }
        // Casting null yields null, so a factory that returns nothing reaches the check below
        // instead of failing here.
        CommonDevice device = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            AppLog.info(TAG, "refreshJCPPropertyAndOpenPVR ,device is null");
            return;
        }
        device.getSdcardInfo(new ObjectPanelCallback<DiskInfo>() {
            @Override
            public Class<?> getType() {
                return DiskInfo.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<DiskInfo> response) {
                if (response.isSuccess()) {
                    final GenericProperty<DiskInfo> property = cameraInfo.getSettingsConfig()
                            .getDiskInfo();
                    // Stores the fetched data and stamps it with the current time, which is the
                    // value the age check in onClick measures against when onClick re-runs just
                    // below.
                    property.setValue(response.getData());
                    property.setTimestamp(Calendar.getInstance().getTimeInMillis());
                    onClick();
                } else {
                    // A failed fetch is only logged; no callback fires and PVRActivity is not
                    // opened.
                    AppLog.warn(TAG, "JCPOpenPvrOnClickAction::refreshJCPPropertyAndOpenPVR failed., response --> "
                            + response);
                }
            }
        });
    }

    @Override
    public void onClick() {
        final GenericProperty<DiskInfo> property = cameraInfo.getSettingsConfig().getDiskInfo();
        if (property == null) {
            refreshAndOpenPvr();
            return;
        }
        long currTimestamp = Calendar.getInstance().getTimeInMillis();
        // Cached disk info older than 2 * 10 * 1000 = 20000 ms is fetched again. Example: a stamp
        // at 50000 checked at 75000 gives 25000, which triggers a refresh.
        if (currTimestamp - property.getTimestamp() > 2 * 10 * 1000) {
            refreshAndOpenPvr();
        } else {
            DiskInfo diskInfo = property.getValue();
            // A null value is treated the same as no disk and goes to onStorageEmpty.
            if (diskInfo != null && diskInfo.hasDisk()) {
                PVRActivity.startForDevice(context, cameraInfo);
            } else {
                if (callback != null) {
                    callback.onStorageEmpty();
                }
            }
        }
    }
}
