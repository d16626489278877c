/*
 * Gives callers one object for network state: queries go to a connectivity implementation picked
 * by API level, and change events come from a broadcast monitor. The monitor reports through this
 * class's ListRefreshCallback methods, which pass each event on to every registered listener.
 * acquire and release keep a reference count that starts the monitor when the count leaves zero
 * and stops it when the count returns to zero, so the two calls must be paired. dump is a debug
 * aid: it logs the active network and registers a fresh network request whose callback only logs.
 */
package com.zennetra.picamera.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.base.ListRefreshCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The helper which obtains networks status.
 */
public class NetConnectivityHelper implements NetConnectivity, ListRefreshCallback {
    private static final String TAG = "NetConnectivityHelper";

    private Context context = null;
    private ConnectivityManager connectivityManager = null;
    private NetMonitor monitor = null;
    private NetConnectivity connectivity = null;
    private ConnectivityManager.NetworkCallback dumpCallback = null;
    /**
     * Copy-on-write, so the event loops iterate over a snapshot while listeners are added or
     * removed, with no ConcurrentModificationException.
     */
    private List<ListRefreshCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Number of outstanding acquire calls; with paired calls the monitor is registered exactly
     * while this is above zero.
     */
    private int refCount = 0;

    /**
     * create a helper.
     * @param ctx : is the context.
     */
    public NetConnectivityHelper(@NonNull Context ctx) {
        // The application context is kept, and the monitor does the same, so neither holds a
        // short-lived Activity context.
        this.context = ctx.getApplicationContext();

        // The monitor is created but not registered; no events arrive until the first acquire.
        this.monitor = createMonitor();
        this.connectivity = createConnectivity();
    }

    /**
     * create network connectivity depending on the Android version.
     *
     * @return a network connectivity.
     */
    private NetConnectivity createConnectivity() {

        NetConnectivity result = null;
        final int API_LEVEL = Build.VERSION.SDK_INT;
        // Example: on API 30 the capabilities-based Q29 class is used, on API 26 the M23 class,
        // and on API 21 the legacy one.
        if (API_LEVEL >= Build.VERSION_CODES.Q) {
            result = new NetConnectivityQ29(context);
        } else if (API_LEVEL >= Build.VERSION_CODES.M ) {
            result = new NetConnectivityM23(context);
        } else {
            result = new LegacyNetConnectivity(context);
        }

        return result;
    }

    /**
     * create the broadcast network monitor.
     *
     * @return a network monitor.
     */
    private NetMonitor createMonitor() {
        // The broadcast monitor is used at every API level, with this helper as its callback.
        return new NetMonitorBroadcast(context, this);
    }

    private void clearState() {
        // Drops the request left by the previous dump, so repeated dump calls leave at most one
        // outstanding request from this helper.
        if (dumpCallback != null) {
            getConnectivityManager().unregisterNetworkCallback(dumpCallback);
            dumpCallback = null;
        }
    }

    /**
     * dump network information.
     */
    private void dumpNetworkInfo() {

        AppLog.debug(TAG, "dumpNetworkInfoP28");
        // requestNetwork below uses the field directly, so the field must be filled first.
        ensureConnectivityManager();

        AppLog.debug(TAG, "time: " + System.currentTimeMillis());
        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Matches any network with internet capability; every method of the callback below only
        // logs, with a timestamp.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkRequest request = builder.build();
        dumpCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                AppLog.debug(TAG, "dumpNetworkInfoP28::onAvailable(), network: " + network + ", time: " + System.currentTimeMillis());
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                AppLog.debug(TAG, "dumpNetworkInfoP28::onCapabilitiesChanged(), network: " + network + ", networkCapabilities: " + networkCapabilities + ", time: " + System.currentTimeMillis());
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                AppLog.debug(TAG, "dumpNetworkInfoP28::onLinkPropertiesChanged(), network: " + network + ", linkProperties: " + linkProperties + ", time: " + System.currentTimeMillis());
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                AppLog.debug(TAG, "dumpNetworkInfoP28::onLosing(), network: " + network + ", time: " + System.currentTimeMillis());
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                AppLog.debug(TAG, "dumpNetworkInfoP28::onLost(), network: " + network + ", time: " + System.currentTimeMillis());
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                AppLog.debug(TAG, "dumpNetworkInfoP28::onUnavailable(), , time: " + System.currentTimeMillis());
            }
        };
        // Unlike registerNetworkCallback, requestNetwork asks the system to keep a matching
        // network up. The request stays until clearState unregisters it on the next dump.
        connectivityManager.requestNetwork(request, dumpCallback);
    }

    /**
     * obtains ConnectivityManager instance.
     */
    private void ensureConnectivityManager() {

        // Fetched lazily; the connectivity implementation holds its own reference, obtained in
        // BaseNetConnectivity.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    private void startMonitor() {
        monitor.start();
    }

    private void stopMonitor() {
        monitor.stop();
    }

    @Override
    public void onRefresh2() {
        for (ListRefreshCallback listener : listeners) {
            listener.onRefresh2();
        }
    }

    @Override
    public boolean isWifi() {
        return connectivity.isWifi();
    }

    @Override
    public boolean isMobile() {
        return connectivity.isMobile();
    }

    public void addListener(@NonNull ListRefreshCallback listener) {

        // Duplicates are ignored, so a listener added twice still gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * dump network information for debug usage.
     */
    public void dump() {

        AppLog.debug(TAG, "networkInfo: " + getConnectivityManager().getActiveNetworkInfo());
        // The old request is dropped before the new one is registered.
        clearState();
        dumpNetworkInfo();
    }

    @Override
    public boolean isConnected() {
        return connectivity.isConnected();
    }

    public ConnectivityManager getConnectivityManager() {
        ensureConnectivityManager();
        return connectivityManager;
    }

    /**
     * acquire the network monitor; it starts on the first acquire.
     *
     * invoke release() when the network event is not needed.
     */
    public void acquire() {
        // Example: acquire, acquire, release leaves refCount at 1 with the receiver still
        // registered; the second release brings it to 0 and unregisters it.
        if (0 == refCount) {
            startMonitor();
        }

        ++refCount;
    }

    /**
     * release the network monitor; it stops on the last release.
     */
    public void release() {
        // Must follow a matching acquire, because the monitor is stopped only when the decrement
        // lands exactly on zero.
        --refCount;
        if (0 == refCount) {
            stopMonitor();
        }
    }

    public void removeListener(@NonNull ListRefreshCallback listener) {
        // A null listener is ignored, even though the parameter is annotated NonNull.
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    /**
     * for NetMonitor use.
     */
    @Override
    public void onItemChanged(int type, boolean connected) {
        // The monitor passes type 1 for mobile and 2 for Wi-Fi; each listener gets both values
        // unchanged.
        for (ListRefreshCallback listener : listeners) {
            listener.onItemChanged(type, connected);
        }
    }
}
