/*
 * Abstract contract with no state: subclasses implement onResult for a TypedPanelResponse, getType
 * and runOnUiThread.
 */
package com.zennetra.picamera.net;

public abstract class ObjectPanelCallback<T> {
    private static final String TAG = "ObjectPanelCallback";

    public abstract void onResult(TypedPanelResponse<T> response);

    public abstract boolean runOnUiThread();

    public abstract Class<?> getType();
}
