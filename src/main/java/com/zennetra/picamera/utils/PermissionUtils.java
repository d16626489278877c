/*
 * Checks and requests runtime permissions one at a time, tagging each request with a code from a
 * shared counter; a returned 0 means nothing was requested because the permission is already
 * granted.
 */
package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * Synchronized so that concurrent callers get distinct codes; the counter resets at
     * Integer.MAX_VALUE - 1, so codes cycle through 1 to MAX_VALUE - 1 and 0 is never returned.
     */
    private static synchronized int nextRequestCode() {
        if (requestCode == Integer.MAX_VALUE - 1) {
            requestCode = 0;
        }
        return ++requestCode;
    }

    private static int requestCode;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int requestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            int requestCode = nextRequestCode();
            // Both branches issue the same request, so whether a rationale should be shown does
            // not change the outcome.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
            } else {
                // 两种情况
                // 1. 用户第一次申请权限（没有点击过拒绝）
                // 2. 用户拒绝并且勾选过「不再提醒」
                ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
            }
            return requestCode;
        }
        return 0;
    }

    public static int requestPermissions(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return 0;
        }
        // Stops at the first permission not yet granted: for [granted, not granted, not granted],
        // only the second is requested and its code returned, and the third is not requested in
        // this call.
        for (String permission : permissions) {
            int requestCode = requestPermission(activity, permission);
            // 返回第一个需要申请的权限的requestCode，非0则不再申请其余权限
            if (requestCode != 0) {
                return requestCode;
            }
        }
        return 0;
    }
}
