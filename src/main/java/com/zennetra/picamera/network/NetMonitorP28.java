/*
 * Tracks mobile and Wi-Fi networks through a NetworkCallback and reports them with the broadcast
 * monitor's codes, 1 for mobile and 2 for Wi-Fi. The networkTypes map keeps each network's code by
 * id. The constructor seeds it from the active network, and it fills as capabilities arrive, so
 * onLost can report the right type from the id alone. onLost also calls onRefresh2 when no active
 * network remains. start registers and stop unregisters the same callback object.
 */
package com.zennetra.picamera.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.base.ListRefreshCallback;

/**
 * monitor for Android P.
 */
@TargetApi(Build.VERSION_CODES.P)
public class NetMonitorP28 implements NetMonitor {
    private static final String TAG = "NetConnectivityMonitorP28";

    private Context context = null;
    private ListRefreshCallback listener = null;
    private ConnectivityManager connectivityManager = null;
    /**
     * Maps a network id to 1 for mobile or 2 for Wi-Fi; a missing key reads as 0 through get's
     * default.
     */
    private SparseIntArray networkTypes = new SparseIntArray();

    private NetworkCallback callback = new NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            // Only logged; availability is reported from onCapabilitiesChanged, where the
            // transport is known.
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            AppLog.debug(TAG, "network: " + network + ", networkInfo: " + networkInfo);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);

            AppLog.debug(TAG, "network: " + network + ", networkCapabilities: " + networkCapabilities);
            // An id of -1 is never stored, though the event is still sent; a later onLost for that
            // network falls to the unhandled branch.
            final int networkId = NetworkIds.networkId(network);
            // Cellular is tested before Wi-Fi, so a network with both transports is reported and
            // stored as mobile, and one with neither is ignored.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                if (-1 != networkId) {
                    // The first type recorded for an id is kept, and later capability changes
                    // don't overwrite it.
                    if (0 == networkTypes.get(networkId, 0)) {
                        networkTypes.put(networkId, 1);
                    }
                }
                // Sent on every capabilities change, so listeners can get (1, true) many times for
                // the same network.
                listener.onItemChanged(1, true);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                if (-1 != networkId) {
                    if (0 == networkTypes.get(networkId, 0)) {
                        networkTypes.put(networkId, 2);
                    }
                }
                listener.onItemChanged(2, true);
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            AppLog.debug(TAG, "network: " + network + ", linkProperties: " + linkProperties);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);

            // The capabilities are only logged; nothing is reported until onLost.
            final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            AppLog.debug(TAG, "network: " + DebugUtils.objectToString(network) + ", maxMsToLive: " + maxMsToLive + ", capabilities: " + networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);

            final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            AppLog.debug(TAG, "network: " + network + ", capabilities: " + networkCapabilities);
            final int networkId = NetworkIds.networkId(network);
            // Example: Wi-Fi stored as 2 under its id is lost, so onItemChanged(2, false) is sent.
            // The entry stays in the map afterwards.
            if (2 == networkTypes.get(networkId, 0)) {
                AppLog.debug(TAG, "lost wifi network");
                listener.onItemChanged(2, false);
            } else if (1 == networkTypes.get(networkId, 0)) {
                AppLog.debug(TAG, "lost mobile network");
                listener.onItemChanged(1, false);
            } else {
                Log.w(TAG, "onLost. unhandle netType: TYPE_NONE, network: " + network);
            }

            final Network activeNetwork = connectivityManager.getActiveNetwork();
            final NetworkCapabilities activeNetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            AppLog.debug(TAG, "activeNetwork: " + activeNetwork + ", activeCapabilities: " + activeNetworkCapabilities);

            // With no active network, or no capabilities for it, listeners get onRefresh2, the
            // same signal the broadcast monitor sends for no connectivity.
            if ((null == activeNetwork) || (null == activeNetworkCapabilities)) {
                listener.onRefresh2();
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            AppLog.debug(TAG, "onUnavailable");
        }
    };

    /**
     * create a P monitor.
     * @param ctx is the context.
     * @param cb is the callback.
     */
    NetMonitorP28(Context ctx, ListRefreshCallback cb) {
        // Unlike the broadcast monitor, this keeps the context as passed rather than its
        // application context.
        this.context = ctx;
        this.listener = cb;
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Seeding lets a network that was already active before start be matched in onLost, even
        // if no capabilities change arrives for it.
        recordActiveNetwork();
    }

    /**
     * record the active network.
     */
    private void recordActiveNetwork(){
        final Network network = connectivityManager.getActiveNetwork();
        if (null == network) {
            return;
        }

        final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (null == networkCapabilities) {
            return;
        }

        final int networkId = NetworkIds.networkId(network);
        if (-1 == networkId) {
            return;
        }

        // Wi-Fi is tested first here, the reverse of onCapabilitiesChanged, so a network with both
        // transports is seeded as 2.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            networkTypes.put(networkId, 2);
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            networkTypes.put(networkId, 1);
        }
    }

    @Override
    public void start() {
        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Transport types added to one request are alternatives, so any network with cellular or
        // Wi-Fi matches.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = builder.build();
        // registerNetworkCallback only listens and does not ask for a network. Registering the
        // same callback again before stop makes ConnectivityManager throw.
        connectivityManager.registerNetworkCallback(request, callback);
    }

    @Override
    public void stop() {
        // Must be the same callback object passed to registerNetworkCallback in start(), since
        // unregistering goes by that object.
        connectivityManager.unregisterNetworkCallback(callback);
    }
}
