/*
 * Receives push-message callbacks and acts only on notifications whose title
 * AlarmType.isPhoneCallTitle accepts and that carry a non-empty iotId extra. For those it opens
 * the phone-call flow: through PhoneCallActivity directly below API 33, and through a TempService
 * start carrying the iotId on API 33 and above. Every other callback only writes its arguments to
 * the log.
 */
package com.zennetra.picamera.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.AlarmType;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.service.TempService;

import java.util.Map;

/**
 * @ Description:平台服务推送消息通知的广播
 */
public class PushReceiver extends MessageReceiver {

    public static final String TAG = "PushReceiver";


    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Custom messages are only logged, and nothing is started or stored.
        AppLog.debug(TAG, "onMessage: title = " + cPushMessage.getTitle() + ",content = " + cPushMessage.getContent() +
                ",appId = " + cPushMessage.getAppId() + ",messageId = " + cPushMessage.getMessageId() +
                ",TraceInfo = " + cPushMessage.getTraceInfo());
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        AppLog.info(TAG, "onNotification, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // extraMap must be non-null here, since get is called on it before any check. A missing
        // iotId key yields null, which TextUtils.isEmpty then rejects.
        String iotId = extraMap.get("iotId");
        AppLog.error(TAG, "iotId:" + iotId);
        if (AlarmType.isPhoneCallTitle(title) && !TextUtils.isEmpty(iotId)) {
            int sdk = Build.VERSION.SDK_INT;
            AppLog.error(TAG, "iotId:" + iotId + " , android sdk:" + sdk);

            // TIRAMISU is API level 33. At or above it, the iotId is passed to TempService under
            // the extra_iot_id key instead of starting the activity from the receiver.
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                Intent startIntent = new Intent(context, TempService.class);
                startIntent.putExtra("extra_iot_id", iotId);
                context.startService(startIntent);
            } else {
                PhoneCallActivity.start(context, iotId, false, false);
            }
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        AppLog.info(TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        AppLog.info(TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        AppLog.info(TAG, "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap +
                ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        AppLog.info(TAG, "onNotificationRemoved" +messageId);
    }
}
