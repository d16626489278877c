/*
 * Reads the navigation bar height of the activity's screen from the platform's own dimension
 * resource and wraps it in a BarInsets value.
 */
package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.res.Resources;

/**
 * System bar sizes of the activity's screen.
 */
public class ScreenInsets {
    private final Activity activity;

    public static class BarInsets {
        private final int navigationBarHeight;

        BarInsets(int navigationBarHeight) {
            this.navigationBarHeight = navigationBarHeight;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }

    public ScreenInsets(Activity activity) {
        this.activity = activity;
    }

    public BarInsets getInsets() {
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, so the height then
        // falls back to 0 instead of failing.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return new BarInsets(id > 0 ? res.getDimensionPixelSize(id) : 0);
    }
}
