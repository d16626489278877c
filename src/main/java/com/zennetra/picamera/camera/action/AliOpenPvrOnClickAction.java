/*
 * Decides what a click on the PVR entry does for a camera whose status is cached on CameraInfo.
 * onClick first checks the cached status. When the status is missing or older than two minutes, it
 * asks DevicePropertyRequestDispatcher for a refresh, and the success listener runs onClick again.
 * Once the status is fresh and is a DeviceProperties, the storage status code chooses the outcome:
 * the full or empty callback, a formatting toast, or starting PVRActivity.
 */
package com.zennetra.picamera.camera.action;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.callback.OpenPvrAction;
import com.zennetra.picamera.camera.callback.PvrActionCallback;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.Calendar;

public class AliOpenPvrOnClickAction implements OpenPvrAction {
    private static final String TAG = "AliOpenPvrOnClickAction";
    private Activity activity;
    private CameraInfo cameraInfo;
    private PvrActionCallback callback;

    public AliOpenPvrOnClickAction(Activity activity, CameraInfo cameraInfo, PvrActionCallback callback) {
        this.activity = activity;
        this.cameraInfo = cameraInfo;
        this.callback = callback;
    }

    private void refreshAndOpenPvr() {
        // The status handed to onSucceeded is not used; onClick re-reads it from cameraInfo, so
        // the retry sees whatever cameraInfo holds at that moment.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                // A failed refresh is only logged, so the click ends with no visible result.
                Log.w(TAG, "refreshPropertyAndOpenPVR failed");
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue deviceStatus) {
                // The reply can arrive after the screen has gone. onClick uses the activity for
                // strings and to start PVRActivity, so a destroyed activity stops the flow here.
                if (activity.isDestroyed()) {
                    return;
                }
                onClick();
            }
        });
    }

    @Override
    public void onClick() {
        BasePropertyValue deviceStatus = cameraInfo.getDeviceStatus();
        if (deviceStatus == null) {
            refreshAndOpenPvr();
            return;
        }

        // A status of any other type could not be cast below, so it is logged and reported with a
        // failure toast instead of being refreshed.
        if (!PropertyTypeChecks.isDeviceProperties(deviceStatus)) {
            ValidationLog.logPropertyMismatch(TAG, deviceStatus, "AliIotOpenPvrOnClickAction action");
            ToastHelper2.showToast(activity.getString(R.string.failed));
            return;
        }
        long currTimestamp = Calendar.getInstance().getTimeInMillis();
        // A status older than 2 * 60 * 1000 = 120000 ms is refreshed first. Example: a status
        // stamped at 100000 and checked at 230000 gives 130000, which triggers a refresh.
        if (currTimestamp - deviceStatus.getTimestamp() > 2 * 60 * 1000) {
            refreshAndOpenPvr();
            return;
        }

        DeviceProperties deviceProperties = (DeviceProperties) deviceStatus;
        // A missing storage property ends the click with only a log line: no callback, no toast
        // and no refresh.
        if (deviceProperties.getStorageStatus() == null) {
            String errorMsg = "property of StorageStatus is null. " + "productKey: " + cameraInfo.getProductKey();
            Log.w(TAG, "AliIotOpenPvrOnClickAction::action() " + errorMsg);
            return;
        }
        // The value is matched against fixed codes: 83, 2 and 81 go to onStorageFull, 0 goes to
        // onStorageEmpty, 3 shows the formatting toast, and 82 and 1 open PVRActivity; any other
        // value does nothing.
        int storageStatus = deviceProperties.getStorageStatus().getValue();
        AppLog.debug(TAG, "storageStatus: " + storageStatus);

        // storage status codes as reported by the device
        if (83 == storageStatus ||
                2 == storageStatus ||
                81 == storageStatus) {
            // The callback may be null, and then these codes give the user no feedback.
            if (callback != null) {
                callback.onStorageFull();
            }
        } else if (0 == storageStatus) {
            if (callback != null) {
                callback.onStorageEmpty();
            }
        } else if (3 == storageStatus) {
            ToastHelper2.showToast(activity.getString(R.string.hint_formatting_sdcard));
        } else if (82 == storageStatus ||
                1 == storageStatus) {
            PVRActivity.startForDevice(activity, cameraInfo);
        }
    }
}
