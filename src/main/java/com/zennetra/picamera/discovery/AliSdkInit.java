/*
 * Holds the settings for starting the IoT platform SDK in static fields, shared by the whole
 * process. init stores the application once, fixes the production environment and
 * published-product scope, and loads the saved language. initCountry and setLanguage can change
 * country and language at any later time.
 */
package com.zennetra.picamera.discovery;

import android.app.Application;
import android.content.Context;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.utils.AppPreferences;

/**
 * Sets up the IoT platform SDK for this build: the published products of the production
 * environment, the user's country and the app language.
 */
public class AliSdkInit {

    private static final String TAG = "AliSdkInit";

    /* IETF tags the platform takes, indexed by LanguageType ordinal */
    private static final String[] LANGUAGE_TAGS = {"en-US", "zh-CN", "de-DE", "fr-FR", "vi-VN", "es-ES", "ru-RU", "tr-TR"};

    private static Application application;
    private static InitParams initParams;
    private static String country;
    /**
     * Defaults to the first tag until init or setLanguage runs.
     */
    private static String language = LANGUAGE_TAGS[0];

    public static class InitParams {
        private final String productEnv;
        private final String productScope;

        InitParams(String productEnv, String productScope) {
            this.productEnv = productEnv;
            this.productScope = productScope;
        }

        public String getProductEnv() {
            return productEnv;
        }

        public String getProductScope() {
            return productScope;
        }
    }

    public static InitParams createInitParams() {
        return new InitParams("production", "product_scope_published");
    }

    /**
     * Being synchronized together with the null check, a second call, even from another thread,
     * returns at once and keeps the first application and params.
     */
    public static synchronized void init(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        initParams = createInitParams();
        initLanguage(app);
        AppLog.debug(TAG, "init productEnv: " + initParams.getProductEnv() + ", scope: " + initParams.getProductScope());
    }

    public static void initCountry(String countryCode) {
        country = countryCode;
        AppLog.debug(TAG, "initCountry: " + countryCode);
    }

    public static void initLanguage(Context context) {
        setLanguage(AppPreferences.getAppLanguage(context));
    }

    public static void setLanguage(int languageOrdinal) {
        language = getLanguageTag(languageOrdinal);
    }

    /**
     * Ordinals out of range, whether negative or too large, fall back to the first tag; for
     * example 3 gives "fr-FR" and 8 gives "en-US".
     */
    public static String getLanguageTag(int languageOrdinal) {
        if (languageOrdinal < 0 || languageOrdinal >= LANGUAGE_TAGS.length) {
            return LANGUAGE_TAGS[0];
        }
        return LANGUAGE_TAGS[languageOrdinal];
    }
}
