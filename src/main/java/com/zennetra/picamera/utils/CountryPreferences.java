package com.zennetra.picamera.utils;

import android.content.Context;

import com.zennetra.picamera.App;

/**
 * The signed-in account's country (its phone code), kept across starts.
 */
public class CountryPreferences {
    private static final String PREFS_NAME = "country";
    private static final String COUNTRY_KEY = "COUNTRY";

    public static void saveCountry(String country) {
        App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(COUNTRY_KEY, country).apply();
    }
}
