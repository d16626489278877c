// Stand-in for the agoo push channel's registration: bound state, do-not-disturb and the
// messages clicked or dismissed. Callbacks come on a background thread.
package com.taobao.agoo;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TaobaoRegister {
    private static volatile boolean bound;
    private static volatile boolean doNotDisturb;
    private static volatile int[] doNotDisturbTime;
    private static volatile Class<?> receiveService;
    private static final Set<String> clicked = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final Set<String> dismissed = Collections.synchronizedSet(new LinkedHashSet<>());

    /**
     * bindAgoo and unbindAgoo here only flip a flag and always report success, while the real
     * channel registers with its push service.
     */
    public static void bindAgoo(Context context, final ICallback callback) {
        new Thread(() -> {
            bound = true;
            callback.onSuccess();
        }, "agoo").start();
    }

    public static void unbindAgoo(Context context, final ICallback callback) {
        new Thread(() -> {
            bound = false;
            callback.onSuccess();
        }, "agoo").start();
    }

    public static void clearNotificationCreatedByAliyun(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * In this stub clicked and dismissed ids are only kept in memory, while the library reports
     * them to its push service.
     */
    public static void clickMessage(String messageId) {
        clicked.add(messageId);
    }

    public static void dismissMessage(String messageId) {
        dismissed.add(messageId);
    }

    public static void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute,
                                       final com.aliyun.ams.emas.push.CommonCallback callback) {
        new Thread(() -> {
            if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23 || startMinute < 0 || startMinute > 59
                    || endMinute < 0 || endMinute > 59) {
                callback.onFailed("10002", "invalid time");
                return;
            }
            doNotDisturbTime = new int[]{startHour, startMinute, endHour, endMinute};
            callback.onSuccess("success");
        }, "agoo").start();
    }

    public static void setDoNotDisturbMode(boolean on) {
        doNotDisturb = on;
    }

    public static void setPushMsgReceiveService(Class<?> service) {
        receiveService = service;
    }
}
