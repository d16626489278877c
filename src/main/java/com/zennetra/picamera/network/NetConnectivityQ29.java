/*
 * Answers network queries for API 29 and above by reading the active network's NetworkCapabilities
 * instead of NetworkInfo. A missing active network, or missing capabilities for it, is logged at
 * info level and gives false. Transports are tested with hasTransport, so a network can match more
 * than one query.
 */
package com.zennetra.picamera.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

/**
 * Network connectivity for Android Q,29.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class NetConnectivityQ29 extends BaseNetConnectivity implements NetConnectivity {
    private static final String TAG = "NetConnectivityQ29";

    public NetConnectivityQ29(Context context) {
        super(context);
    }

    @Override
    public boolean isWifi() {

        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (null == activeNetwork) {
            Log.i(TAG,"isWiFiNetwork network: null.");
            return false;
        }

        final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (null != capabilities) {
            // A network that carries Wi-Fi among other transports still counts as Wi-Fi.
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

        } else {
            Log.i(TAG,"isWiFiNetwork capabilities: null");
            return false;
        }
    }

    @Override
    public boolean isMobile() {

        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (null == activeNetwork) {
            Log.i(TAG,"isMobileNetwork network: null.");
            return false;
        }

        final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (null != capabilities) {
            // Cellular transport is what counts as mobile here, matching the TYPE_MOBILE check in
            // the older classes.
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

        } else {
            Log.i(TAG,"isMobileNetwork capabilities: null");
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        final Network activeNetwork = connectivityManager.getActiveNetwork();
        if (null == activeNetwork) {
            Log.i(TAG,"isConnected network: null.");
            return false;
        }

        final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (null != capabilities) {
            // Connected here means the active network has a Wi-Fi or cellular transport. Unlike
            // the M23 version, no connection state is read, and an Ethernet-only active network
            // reports false.
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

        } else {
            Log.i(TAG,"isConnected capabilities: null");
            return false;
        }
    }
}
