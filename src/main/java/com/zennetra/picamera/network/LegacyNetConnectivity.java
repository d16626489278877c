/*
 * Answers network queries through getActiveNetworkInfo, the NetworkInfo path that
 * NetConnectivityHelper picks below API 23. Each query reads the active network afresh. With no
 * active network it logs and returns false; otherwise it compares the network type or the
 * connected flag.
 */
package com.zennetra.picamera.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * is legacy API to query network connection state, for Android OS before 6.0(23).
 */
public class LegacyNetConnectivity extends BaseNetConnectivity implements NetConnectivity {
    private static final String TAG = "NetConnectivity";

    public LegacyNetConnectivity(Context context) {
        super(context);
    }

    @Override
    public boolean isWifi() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null == networkInfo) {
            Log.i(TAG, "isWiFiNetwork networkInfo: null.");
            return false;
        }

        // Only the default active network is checked, so a Wi-Fi link that is up but not active
        // reports false.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean isMobile() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null == networkInfo) {
            Log.i(TAG, "isMobileNetwork networkInfo: null.");
            return false;
        }

        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public boolean isConnected() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Log.i(TAG, "isConnected networkInfo: null.");
            return false;
        }
        return networkInfo.isConnected();
    }
}
