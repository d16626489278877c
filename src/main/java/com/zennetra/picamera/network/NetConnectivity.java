/*
 * Contract for the three boolean network queries that the version-specific classes implement and
 * NetConnectivityHelper forwards to.
 */
package com.zennetra.picamera.network;

interface NetConnectivity {

    boolean isWifi();

    boolean isMobile();

    boolean isConnected();
}
