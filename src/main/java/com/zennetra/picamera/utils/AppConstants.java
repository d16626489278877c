package com.zennetra.picamera.utils;

import android.view.animation.LinearInterpolator;

public class AppConstants {
    /**
     * Client credential sent as the Authorization header of the cloud API (a placeholder here,
     * like the other credentials of this build).
     */
    public static final String ENCRYPTED_SECRET = "YOUR_ENCRYPTED_SECRET";

    /**
     * Shared by the spinning loading animations.
     */
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
}
