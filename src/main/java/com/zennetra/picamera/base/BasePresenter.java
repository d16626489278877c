package com.zennetra.picamera.base;

/**
 * Presenter of a settings screen: onFinish2 sets up its views and listeners, onStart4 then asks
 * the device for the current values.
 */
public interface BasePresenter {
    void onStart4();

    void onFinish2();
}
