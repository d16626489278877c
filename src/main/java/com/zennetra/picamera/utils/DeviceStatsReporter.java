/*
 * Sends a refresh-flow-report request for a camera, but only when its device kind carries the
 * data-flow flag "1". The request runs on the RxJava IO scheduler and is fire-and-forget: the
 * response and any error are only logged, and nothing is returned to the caller.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DeviceStatsReporter {
    private static final String TAG = "DataFlowUtils";

    public static void refreshFlow(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            AppLog.error(TAG, "camera is null");
            return;
        }

        if (isFlowEnabled(cameraInfo)) {
            RetrofitClients.getMainApi()
                    .refreshFlowReport(cameraInfo.getDeviceName())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<BaseResponse>() {
                        @Override
                        public void accept(BaseResponse responseInfo) throws Exception {
                            AppLog.info(TAG, "refreshFlow ResponseInfo:" + responseInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            AppLog.info(TAG, "refreshFlow error:" + throwable);
                        }
                    });
        }

    }

    public static boolean isFlowEnabled(CameraInfo cameraInfo) {
        // Null-safe: a null camera, a null device kind or a null flag gives false, because
        // TextUtils.equals with one null argument returns false.
        return null != cameraInfo && cameraInfo.getDeviceKind() != null && TextUtils.equals(cameraInfo.getDeviceKind().getDataFlowFlag(), "1");
    }

}
