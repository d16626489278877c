// Stand-in for the cloud push SDK's notification settings.
package com.alibaba.sdk.android.push.common.global;

import android.graphics.Bitmap;

public class MpsGlobalSetter {
    static boolean debug;
    static Bitmap largeIcon;
    static int smallIconId;
    static String soundPath;

    public static void setDebug(boolean v) { debug = v; }
    /**
     * These values are only stored here; the SDK applies them to its notifications.
     */
    public static void setNotificationLargeIconBitmap(Bitmap v) { largeIcon = v; }
    public static void setNotificationSmallIconId(int v) { smallIconId = v; }
    public static void setNotificationSoundPath(String v) { soundPath = v; }
}
