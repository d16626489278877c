package com.zennetra.picamera.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * The vendor's own splash ad in the splash container. No endpoint the app names serves its
 * creatives, so a load finds no ad and reports NO_AD (after the caller returns, on the main
 * thread), and the splash goes on.
 */
public class SplashAdController {
    private final Activity activity;
    private final ViewGroup container;
    private AdEventListener adEventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAdController(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adEventListener != null && !activity.isFinishing()) {
                    adEventListener.onAdEvent(new AdEvent(AdEvent.Type.NO_AD));
                }
            }
        });
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }
}
