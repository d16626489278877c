/*
 * Turns an Android Network into an int id: its toString() parsed as a number, or else its
 * hashCode().
 */
package com.zennetra.picamera.network;

import android.net.Network;

public class NetworkIds {
    /**
     * The platform's net id, which Network.toString() prints.
     */
    public static int networkId(Network network) {
        try {
            return Integer.parseInt(network.toString());
        } catch (NumberFormatException e) {
            return network.hashCode();
        }
    }
}
