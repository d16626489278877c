/*
 * Declares the two network callbacks: a connectivity change with its new state, and a loss with no
 * argument.
 */
package com.zennetra.picamera.delegate;

public interface ConnectionListener extends BaseListener {

    void onNetworkChanged(boolean connected);
    void onNetworkLost();
}
