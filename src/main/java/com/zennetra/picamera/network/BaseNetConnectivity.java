/*
 * Holds the context and ConnectivityManager shared by the version-specific connectivity classes.
 * Subclasses read connectivityManager directly, and it is fetched once here in the constructor.
 */
package com.zennetra.picamera.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class BaseNetConnectivity {
    private static final String TAG = "BaseNetConnectivity";

    protected Context context = null;
    protected ConnectivityManager connectivityManager = null;

    protected BaseNetConnectivity(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
