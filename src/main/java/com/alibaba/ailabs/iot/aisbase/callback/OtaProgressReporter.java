/*
 * Wraps an OTA callback, forwarding each event to an optional inner listener. On success or
 * failure it also records a tracking event and posts a FINISH progress report to AisManager.
 * Progress and state changes are only forwarded. The report body holds the current and target
 * versions with stage, status and message, and is sent as a JSON string with the product and task
 * ids. The outcome of that report is only logged.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

import com.alibaba.ailabs.iot.aisbase.AisManager;
import com.alibaba.ailabs.iot.aisbase.AisUtils;
import com.alibaba.ailabs.iot.aisbase.ota.progress.OtaController;
import com.alibaba.ailabs.iot.aisbase.model.BleDevice;
import com.alibaba.fastjson.JSONObject;

import app.ValueCallback2;
import app.model.EmptyData;
import common.android.core.util.log.Logger;

public class OtaProgressReporter implements OtaController.OtaCallback {
    private static final String TAG = "OtaProgressReporter";

    /**
     * Optional; when null, outcomes are still tracked and reported but not forwarded.
     */
    private OtaController.OtaCallback listener;
    private BleDevice device;
    private String productId;
    private String taskId;

    private final String STATUS_OK = "OK";
    private final String STATUS_ERR = "ERR";

    private final String STAGE_START = "START";
    private final String STAGE_FINISH = "FINISH";

    private String targetVersion;
    private String currentVersion;

    public OtaProgressReporter(OtaController.OtaCallback listener, BleDevice device, String productId, String taskId, String currentVersion, String targetVersion) {
        this.listener = listener;
        this.device = device;
        this.productId = productId;
        this.taskId = taskId;
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailure(errorCode, errorMessage);
        }
        // Tracking needs a device to describe, but the server report below is still sent when
        // device is null.
        if (device != null) {
            AisUtils.trackEvent("ota", AisUtils.describeDevice(device), AisUtils.buildResult("error", 0, errorCode, errorMessage));
        }
        // The message is formatted as message_code, so "timeout" with code 5 yields "timeout_5".
        reportProgress(STAGE_FINISH, STATUS_ERR, errorMessage + "_" + errorCode);
    }

    @Override
    public void onProgress(int uploadSize, int totalSize) {
        if (listener != null) {
            listener.onProgress(uploadSize, totalSize);
        }
    }

    @Override
    public void onStateChanged(OtaController.OtaState currentState) {
        if (listener != null) {
            listener.onStateChanged(currentState);
        }
    }

    @Override
    public void onSuccess(String version) {
        if (listener != null) {
            listener.onSuccess(version);
        }
        AisUtils.trackEvent("ota", AisUtils.describeDevice(device), AisUtils.buildResult("success", 0, 0,""));
        // Overwrites currentVersion with the version passed to onSuccess before reporting, so the
        // FINISH body carries the new version rather than the starting one.
        this.currentVersion = version;
        reportProgress(STAGE_FINISH, STATUS_OK, "");
    }

    /**
     * Reads the fields when it is called, so any currentVersion update has to happen before this
     * runs.
     */
    private void reportProgress(String stage, String status, String content) {
        JSONObject body = new JSONObject();
        body.put("currentVersion", currentVersion);
        body.put("targetVersion", targetVersion);
        body.put("tag", stage);
        body.put("code", status);
        body.put("message", content);
        AisManager.getInstance().reportOtaProgress(productId, taskId, body.toJSONString(), new ValueCallback2<EmptyData>() {
            @Override
            public void onFailure(String code, String info) {
                Logger.warn(TAG, "Failed to report ota progress");
            }

            @Override
            public void onSuccess(EmptyData emptyData) {
                Logger.info(TAG, "Report ota progress successful");
            }
        });
    }
}
