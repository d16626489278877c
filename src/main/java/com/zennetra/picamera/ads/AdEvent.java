/*
 * A typed ad event for an AdEventListener; SplashAdController sends NO_AD when it finds no ad.
 */
package com.zennetra.picamera.ads;

public class AdEvent {
    public enum Type {
        AD_LOADED, AD_CLOSED, AD_ERROR, NO_AD
    }

    private final Type type;

    public AdEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
