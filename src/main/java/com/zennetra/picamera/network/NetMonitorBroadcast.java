/*
 * Listens for the connectivity-change broadcast while started and turns each broadcast into
 * callback events. A connect or disconnect of a mobile or Wi-Fi network becomes onItemChanged with
 * 1 or 2, and a broadcast flagged as no connectivity also triggers onRefresh2. start registers the
 * receiver and stop unregisters it, so each stop needs an earlier start.
 */
package com.zennetra.picamera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.base.ListRefreshCallback;

/**
 * an usual network monitor for broadcast.
 */
public class NetMonitorBroadcast implements NetMonitor {
    private static final String TAG = "NetConnectivityMonitor";

    private Context context = null;
    private IntentFilter filter = null;
    private ListRefreshCallback listener = null;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(TAG, "action: " + intent.getAction());

            // A broadcast without a network type returns before the try block, so it never reaches
            // the onRefresh2 check either.
            int type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
            AppLog.debug(TAG, "EXTRA_NETWORK_TYPE: " + type);
            if (-1 == type) {
                Log.w(TAG, "onReceive() unknow type: -1");
                return;
            }

            try {
                Bundle bundle = intent.getExtras();
                NetworkInfo networkInfo = (NetworkInfo)bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                AppLog.debug(TAG, "networkInfo: " + "networkInfo: " + networkInfo);
                // Returning here still runs the finally block, so the no-connectivity check
                // happens even without network info.
                if (null == networkInfo) {
                    return;
                }

                if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                    // Codes passed on are 1 for mobile and 2 for Wi-Fi; any other network type is
                    // only logged.
                    listener.onItemChanged(1, networkInfo.isConnected());
                } else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                    listener.onItemChanged(2, networkInfo.isConnected());
                } else {
                    Log.w(TAG, "onReceive unhandle network type: " + networkInfo.getType());
                }
            } finally {
                // Example: Wi-Fi drops with nothing to fall back to, so onItemChanged(2, false) is
                // followed by onRefresh2.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                AppLog.debug(TAG, "EXTRA_NO_CONNECTIVITY: " + noConnectivity);
                if (noConnectivity) {
                    listener.onRefresh2();
                }
            }
        }
    };

    NetMonitorBroadcast(Context ctx, ListRefreshCallback cb) {

        this.context = ctx.getApplicationContext();
        // Only CONNECTIVITY_ACTION broadcasts are matched.
        this.filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.listener = cb;
    }

    @Override
    public void start() {
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void stop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so stop must only follow a start.
        context.unregisterReceiver(receiver);
    }
}
