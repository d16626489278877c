/*
 * Answers network queries for API 23 to 28, the range where NetConnectivityHelper picks this
 * class, by taking the active Network and reading its NetworkInfo. Each method runs a
 * do-while(false) block, so a missing network or missing info can break out to a single return
 * with false. Otherwise it compares the NetworkInfo type or its connected flag.
 */
package com.zennetra.picamera.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

/**
 * is API to query network connection state from Android OS 6.0(23).
 */
@TargetApi(Build.VERSION_CODES.M)
public class NetConnectivityM23 extends BaseNetConnectivity implements NetConnectivity {
    private static final String TAG = "NetConnectivityM23";


    public NetConnectivityM23(Context context) {
        super(context);
    }

    @Override
    public boolean isWifi() {
        boolean result = false;
        final Network network = connectivityManager.getActiveNetwork();
        do {
            if (null == network) {
                Log.i(TAG, "isWiFiNetwork, network: null");
                result = false;
                break;
            }

            // The Network handle can stop being valid between the two calls, and then
            // getNetworkInfo returns null; that case counts as not Wi-Fi.
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (null == networkInfo) {
                Log.i(TAG, "isWiFiNetwork, networkInfo: null");
                result = false;
                break;
            }

            // Only the type is compared here, not the connection state, so an active Wi-Fi network
            // that is still connecting reports true.
            result = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
            break;
        } while (false);

        return result;
    }

    @Override
    public boolean isMobile() {
        boolean result = false;
        final Network network = connectivityManager.getActiveNetwork();
        do {
            if (null == network) {
                Log.i(TAG, "isMobileNetwork, network: null");
                result = false;
                break;
            }

            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (null == networkInfo) {
                Log.i(TAG, "isMobileNetwork, networkInfo: null");
                result = false;
                break;
            }

            // Same rule as isWifi: a cellular active network counts as mobile whatever its
            // connection state.
            result = (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
            break;
        } while (false);

        return result;
    }

    @Override
    public boolean isConnected() {
        boolean result = false;
        // Unlike the two methods above, this one fetches the active network inside the block; the
        // outcome is the same.
        do {
            final Network network = connectivityManager.getActiveNetwork();
            if (null == network) {
                Log.i(TAG, "isConnected, network: null");
                result = false;
                break;
            }

            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (null == networkInfo) {
                Log.i(TAG, "isConnected, networkInfo: null");
                result = false;
                break;
            }

            // Example: an active network whose info is still connecting gives false here, while
            // isWifi may already return true for it.
            result = networkInfo.isConnected();
            break;
        } while (false);

        return result;
    }
}
