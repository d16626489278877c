/*
 * Converts between dp and pixels and reports screen size, all from the App singleton's current
 * display metrics.
 */
package com.zennetra.picamera.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zennetra.picamera.App;

public class DisplayUtils {
    public static int dpToPx(float dp) {
        DisplayMetrics metric = App.getInstance().getResources().getDisplayMetrics();
        // The cast truncates: at density 1.5, 3 dp gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metric);
    }

    public static float pxToDp(float px) {
        DisplayMetrics metric = App.getInstance().getResources().getDisplayMetrics();
        // Returns the unrounded quotient, e.g. 45 px at density 3 gives 15.0.
        return px/metric.density;
    }

    public static float getScreenHeight() {
        return App.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
