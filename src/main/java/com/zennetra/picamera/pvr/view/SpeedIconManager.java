/*
 * Loads eight speed-label drawables once and shares them through a lazily created singleton;
 * getDrawable2 looks one up by label and getSpeedLabels lists all the labels.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpeedIconManager {
    private static final String TAG = "SpeedIconManager";

    /**
     * Built from the context of the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private static SpeedIconManager instance;
    /**
     * LinkedHashMap keeps insertion order, so labels come back from X1/8 to X16 in the order they
     * are put below.
     */
    private Map<String, Drawable> drawables = new LinkedHashMap<>();

    private SpeedIconManager(@NonNull Context context) {
        drawables.put("X1/8", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x0_125_selector));
        drawables.put("X1/4", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x0_25_selector));
        drawables.put("X1/2", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x0_5_selector));
        drawables.put("X1", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x1_selector));
        drawables.put("X2", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x2_selector));
        drawables.put("X4", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x4_selector));
        drawables.put("X8", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x8_selector));
        drawables.put("X16", context.getResources().getDrawable(R.drawable.camera_multiple_icon_x16_selector));
    }

    public static SpeedIconManager getInstance(@NonNull Context context) {
        // Checks again under the lock, so two threads that both pass the first check build only
        // one instance.
        if (SpeedIconManager.instance == null) {
            synchronized (SpeedIconManager.class) {
                if (SpeedIconManager.instance == null) {
                    SpeedIconManager.instance = new SpeedIconManager(context);
                }
            }
        }
        return SpeedIconManager.instance;
    }

    public Drawable getDrawable2(String label) {
        AppLog.debug(TAG,"getDrawable: " + label);

        // An unknown label gives null. Every call returns the same shared Drawable, so state set
        // on it is seen by every holder.
        return drawables.get(label);
    }

    public List<String> getSpeedLabels() {
        // A new list, so callers can change it without touching the map.
        return new ArrayList<>(drawables.keySet());
    }
}
