/*
 * Reports firmware-upgrade progress to the server. reportProgress packs the versions, tag, code
 * and message into one JSON string and hands it, with the product key and device name, to the
 * AisManager singleton. The outcome is only logged.
 */
package com.alibaba.ailabs.iot.aisbase.ota.progress;

import com.alibaba.ailabs.iot.aisbase.AisManager;
import com.alibaba.fastjson.JSONObject;

import app.ValueCallback2;
import app.model.EmptyData;
import common.android.core.util.log.Logger;

/**
 * 固件升级进度上报
 */
public class OtaProgressReporter {
    private static final String TAG;

    /**
     * Status strings; reportProgress does not check that its tag argument is one of them.
     */
    public static final String STATUS_OK = "OK"; // 升级事务正常
    public static final String STATUS_ERR = "ERR"; // 升级事务异常
    public static final String STATUS_START = "START"; // 升级事务开始
    public static final String STATUS_FINISH = "FINISH"; // 升级事务结束

    static {
        TAG = "OtaProgressReporter";
    }

    /**
     * 上报进度
     * 
     * @param currentVersion 当前版本号
     * @param targetVersion 目标版本号
     * @param productKey 产品key
     * @param deviceName 设备name
     * @param tag 状态
     * @param code 代码
     * @param message 信息
     */
    public static void reportProgress(String currentVersion, String targetVersion, String productKey,
            String deviceName, String tag, String code, String message) {
        // 上报服务端
        JSONObject params = new JSONObject();

        // Only these five values go into the JSON; productKey and deviceName travel as separate
        // arguments.
        params.put("currentVersion", currentVersion);
        params.put("targetVersion", targetVersion);
        params.put("tag", tag);
        params.put("code", code);
        params.put("message", message);

        // Nothing is returned or rethrown here, so the caller never learns whether the report
        // succeeded.
        AisManager.getInstance().reportOtaProgress(productKey, deviceName, params.toJSONString(), new ValueCallback2() {
            public void handleSuccess(EmptyData emptyData) {
                Logger.debug(TAG, "Report ota progress successful");
            }

            @Override
            public void onFailure(String error, String msg) {
                // The error and msg arguments are not written to the log.
                Logger.error(TAG, "Failed to report ota progress");
            }

            @Override
            public void onSuccess(Object result) {
                // The result is cast to EmptyData and then only logged, never used.
                handleSuccess((EmptyData) result);
            }
        });
    }

}
