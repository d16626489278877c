package com.sky.clientcommon;

import android.content.Context;
import android.text.TextUtils;

public class UrlUtils {

    /**
     * An http:// or https:// URL with a host.
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }

    /**
     * A URL a download can start from: http(s) or ftp with a host.
     */
    public static boolean isValidUrl(String url) {
        return isHttpUrl(url) || (url != null && url.trim().toLowerCase().startsWith("ftp://")
                && url.trim().length() > 6);
    }

    public static boolean isNetworkConnected(Context context) {
        return CommonUtils.getNetworkType(context) != -1;
    }
}
