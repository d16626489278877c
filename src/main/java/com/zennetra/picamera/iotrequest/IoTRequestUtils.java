/*
 * Static holder for the IoT API client, the process-wide HandlerHelper and a check that sends
 * certain response codes to the current activity's token-invalid handler. init() must run before
 * any RequestSender is created, because each sender copies getHandlerHelper() when it is built.
 * destroy() without an earlier init() throws NullPointerException.
 */
package com.zennetra.picamera.iotrequest;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;

public class IoTRequestUtils {
    private static final String TAG = "IOTRequestUtils";

    /**
     * Created when the class loads; RequestSender does not use this field but calls
     * createClient(), which asks the factory again.
     */
    private static IoTAPIClient client = new IoTAPIClientFactory().getClient();//全局单例

    private static HandlerHelper handlerHelper;

    public static void checkAliTokenInvalid(int code) {
        switch (code) {
            //登录状态失效的错误码
            case 2026:
            case 100003:
            case 100004:
            case 100006:
                AppLog.warn(TAG, "checkAliTokenInvalid invalid login status. code: " + code);
                // Only the activity current at this moment is told; if none is tracked, the code
                // is dropped without notice.
                BaseActivity activity = App.getInstance().getActivityTracker().getCurrentActivity();
                if (activity != null) {
                    // Posted to the UI thread because this is called from response callbacks that
                    // may run on another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.onAliTokenInvalid();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public static HandlerHelper getHandlerHelper() {
        return handlerHelper;
    }

    public static IoTAPIClient createClient() {
        return new IoTAPIClientFactory().getClient();
    }

    public static void init() {
        handlerHelper = new HandlerHelper();
        handlerHelper.start();
    }

    public static void destroy() {
        handlerHelper.stop();
        handlerHelper = null;
    }
}
