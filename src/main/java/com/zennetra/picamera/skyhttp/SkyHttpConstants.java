package com.zennetra.picamera.skyhttp;

import android.text.TextUtils;

import com.zennetra.picamera.ServerConfig;

/**
 * Hosts of the cloud API. BASE_URL (ends with '/') and WEBAPP_URL (no trailing '/') start at the
 * defaults of ServerConfig and follow the region's host list (RegionUtils.initAppHost).
 * The system property "picamera.cloud" (e.g. http://127.0.0.1:8080), when set, stands in for the
 * scheme and host of every cloud address, so a run can point the app at a server on this machine.
 */
public class SkyHttpConstants {
    public static final String CLOUD_PROPERTY = "picamera.cloud";

    public static String BASE_URL = resolve(ServerConfig.APP_SERVER_URL);

    public static String WEBAPP_URL = stripSlash(resolve(ServerConfig.WEB_APP_URL));

    /**
     * The url with its scheme and host replaced by the "picamera.cloud" setting when it is set.
     */
    public static String resolve(String url) {
        String cloud = System.getProperty(CLOUD_PROPERTY);
        if (TextUtils.isEmpty(cloud) || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
        return stripSlash(cloud) + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Sets the app host ("app.example.com", or a full URL); true when BASE_URL changed.
     */
    public static synchronized boolean setBaseUrl(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String url = resolve(toUrl(host) + "/");
        if (TextUtils.equals(url, BASE_URL)) {
            return false;
        }
        BASE_URL = url;
        return true;
    }

    /**
     * Sets the web app host; true when WEBAPP_URL changed.
     */
    public static synchronized boolean setWebappUrl(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String url = stripSlash(resolve(toUrl(host) + "/"));
        if (TextUtils.equals(url, WEBAPP_URL)) {
            return false;
        }
        WEBAPP_URL = url;
        return true;
    }

    /**
     * The host[:port] of a URL, without scheme and path.
     */
    public static String normalizeHost(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        String host = start < 0 ? url : url.substring(start + 3);
        int slash = host.indexOf('/');
        return slash < 0 ? host : host.substring(0, slash);
    }

    private static String toUrl(String host) {
        return stripSlash(host.contains("://") ? host : "https://" + host);
    }

    private static String stripSlash(String url) {
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
