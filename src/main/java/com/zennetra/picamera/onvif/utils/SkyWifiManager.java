/*
 * Wraps the system WifiManager to scan for networks by SSID prefix and join open or WPA-PSK
 * networks. connect and connectWithPassword build a WifiConfiguration with the SSID in quotes and
 * hand it to join. join adds and enables the network, then checks once a second on a main-thread
 * Handler until the phone is on that SSID or the deadline passes. Every join and release clears
 * that one Handler's queue, so only the latest join can still report a result.
 */
package com.zennetra.picamera.onvif.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for and joins the camera's soft-AP network. Connection results are reported on the main
 * thread: onConnected once the phone is on the network, onTimeout after CONNECT_TIMEOUT_MILLIS.
 */
public class SkyWifiManager {
    /**
     * The first check runs right away and then about once a second. The 30 s deadline therefore
     * allows roughly 31 checks before onTimeout.
     */
    private static final long CONNECT_TIMEOUT_MILLIS = 30 * 1000;
    private static final long POLL_MILLIS = 1000;

    private final WifiManager wifiManager;
    /**
     * Shared by all joins, so every connection callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SkyWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isEncrypted(ScanResult result) {
        // A null capabilities string is treated as empty, which counts as an open network. Any of
        // WEP, PSK, EAP or SAE marks the network as encrypted.
        String caps = result.capabilities == null ? "" : result.capabilities;
        return caps.contains("WEP") || caps.contains("PSK") || caps.contains("EAP") || caps.contains("SAE");
    }

    /** "\"name\"" becomes "name"; other strings are returned as they are. */
    public static String stripQuotes(String ssid) {
        // The length check keeps a lone "\"" unchanged instead of calling substring(1, 0).
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    /** Scan results whose SSID starts with prefix; never null. */
    public List<ScanResult> findScanResults(String prefix) {
        List<ScanResult> list = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID != null && result.SSID.startsWith(prefix)) list.add(result);
            }
        }
        return list;
    }

    public boolean isCurrentConnection(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // WifiInfo.getSSID reports names in quotes, so both sides are stripped before comparing.
        // For example, "\"Cam\"" and "Cam" compare equal.
        return info != null && TextUtils.equals(stripQuotes(info.getSSID()), stripQuotes(ssid));
    }

    public void connect(String ssid, WifiConnectListener listener) {
        WifiConfiguration config = new WifiConfiguration();
        // The framework expects a plain-text SSID inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        // Key management NONE makes this an open network with no passphrase.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        join(ssid, config, listener);
    }

    public void connectWithPassword(String ssid, String password, WifiConnectListener listener) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // A quoted preSharedKey is read as a text passphrase.
        config.preSharedKey = "\"" + password + "\"";
        join(ssid, config, listener);
    }

    private void join(final String ssid, WifiConfiguration config, final WifiConnectListener listener) {
        // Drops the earlier join's pending check, so that earlier listener gets no further
        // callback.
        handler.removeCallbacksAndMessages(null);
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and enableNetwork(id, true) also disables the other
        // saved networks. ErrorInfo carries -1 when the add failed, or the new network id when
        // enabling failed. In both cases onConnectFailed is called at once on the caller's thread.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            listener.onConnectFailed(ssid, new ErrorInfo(networkId, "cannot join " + ssid));
            return;
        }
        final long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MILLIS;
        // The first check is posted rather than run inline, so the result always arrives
        // asynchronously.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrentConnection(ssid)) {
                    listener.onConnected(ssid);
                } else if (System.currentTimeMillis() >= deadline) {
                    listener.onTimeout(ssid);
                } else {
                    // Reposts this same Runnable, so release() or a later join can cancel it with
                    // removeCallbacksAndMessages.
                    handler.postDelayed(this, POLL_MILLIS);
                }
            }
        });
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    /** Stops waiting for a pending connection; no callback follows. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface WifiConnectListener {
        void onConnected(String ssid);

        void onConnectFailed(String ssid, ErrorInfo info);

        void onTimeout(String ssid);
    }
}
