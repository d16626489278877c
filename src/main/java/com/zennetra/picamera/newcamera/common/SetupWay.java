/*
 * Lists the Wi-Fi setup methods, pairing each with a configuration key, a display label and a view
 * id. fromKey and filterByKeys map key strings from a product's network configuration onto these
 * constants, and the labels are read from string resources through App when the enum class
 * initializes.
 */
package com.zennetra.picamera.newcamera.common;

import android.text.TextUtils;

import androidx.annotation.IdRes;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum SetupWay {
    /**
     * Labels are resolved once, at class initialization, so App.getInstance() must already return
     * a context when any constant is first touched; every resId starts as NO_ID.
     */
    ACOUSTIC("Soundwave", App.getInstance().getString(R.string.sound_wave_config_network), -1),
    HOT_POINT("hotPoint", App.getInstance().getString(R.string.hot_point_config_network), -1),
    QR_CODE("QRcode", App.getInstance().getString(R.string.qr_code_config_network), -1);


    public static final int NO_ID = -1;
    private String key;
    private String label;
    private int resId;

    SetupWay(String key, String label, @IdRes int resId) {
        this.key = key;
        this.label = label;
        this.resId = resId;
    }

    /**
     * Matches keys exactly and case-sensitively, and a null or unknown key falls back to QR_CODE;
     * for example "hotPoint" gives HOT_POINT, but "hotpoint" gives QR_CODE.
     */
    public static SetupWay fromKey(String key) {
        for (SetupWay way : EnumSet.allOf(SetupWay.class)) {
            if (TextUtils.equals(key, way.key)) {
                return way;
            }
        }
        return QR_CODE;
    }

    /**
     * The result follows enum declaration order, not the order of keys, and a key listed twice
     * adds its constant twice; for ["QRcode", "Soundwave"] the result is [ACOUSTIC, QR_CODE].
     */
    public static List<SetupWay> filterByKeys(List<String> keys) {
        List<SetupWay> keyWays = new ArrayList<>();
        for (SetupWay way : EnumSet.allOf(SetupWay.class)) {
            for (String key : keys) {
                if (TextUtils.equals(key, way.key)) {
                    keyWays.add(way);
                }
            }
        }
        return keyWays;
    }

    public int getResId() {
        return resId;
    }

    public String getLabel() {
        return label;
    }

    /**
     * These setters change the shared enum constant itself, so every user of that constant sees
     * the change for the rest of the process.
     */
    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "Way{" +
                "name='" + label + '\'' +
                ", id=" + resId +
                '}';
    }
}
