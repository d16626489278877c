// Stand-in for the cloud push SDK's receiver: a push broadcast ("message" or "notification"
// extras) is handed to the subclass's hooks. No push server reaches this machine.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        if ("message".equals(type)) {
            onMessage(context, new CPushMessage(intent.getStringExtra("id"), intent.getStringExtra("appId"),
                    title, content, intent.getStringExtra("traceInfo")));
        } else if ("notification".equals(type)) {
            Map<String, String> extra = new HashMap<>();
            String ext = intent.getStringExtra("extraMap");
            if (ext != null) {
                // the SDK hands the notification's custom keys over as the map's entries
                try {
                    org.json.JSONObject json = new org.json.JSONObject(ext);
                    for (java.util.Iterator<String> k = json.keys(); k.hasNext(); ) {
                        String key = k.next();
                        extra.put(key, json.optString(key));
                    }
                } catch (org.json.JSONException e) {
                    extra.put("extraMap", ext);
                }
            }
            onNotification(context, title, content, extra);
        } else if ("opened".equals(type)) {
            onNotificationOpened(context, title, content, intent.getStringExtra("extraMap"));
        } else if ("removed".equals(type)) {
            onNotificationRemoved(context, intent.getStringExtra("id"));
        }
    }

    public void onMessage(Context context, CPushMessage message) {
    }

    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /**
     * This stub never calls this hook, while the SDK calls it when a notification that has no open
     * action is clicked.
     */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /**
     * Never called by this stub, whereas the SDK calls it for a notification that arrives while
     * the app is in the foreground.
     */
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
