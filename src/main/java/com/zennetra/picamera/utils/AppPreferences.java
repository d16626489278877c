/*
 * Wraps Android SharedPreferences for the app's persisted settings: consent flags, agreement
 * versions, login details, player and ad options, cached server configuration and the chosen UI
 * language. Almost every value lives in the PiCamera preferences file under a fixed key and is
 * read with a default when absent; the language ordinal is kept in a file of its own. Setters
 * either commit, which writes synchronously before returning, or apply, which updates memory at
 * once and writes to disk in the background; later reads in the same process see the new value
 * either way. Every method takes a Context and the class keeps no state.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.skyhttp.model.AgreementInfo;

import java.util.Locale;

public class AppPreferences {
    private static final String TAG = "AppPreferences";
    private static final String PREFS_NAME = "PiCamera";
    /**
     * Account system returned by getAccountSystem when nothing has been stored.
     */
    public static final String DEFAULT_ACCOUNT_SYSTEM = "skyworth";
    public static final String ALI_ACCOUNT_SYSTEM = "ali";
    /**
     * Version reported for both the user agreement and the privacy protocol until a version string
     * is saved.
     */
    private static final String DEFAULT_PROTOCOL_VERSION = "1.0.0";

    /**
     * Consent key for the privacy policy, separate from the agree_protocol key used by
     * setAgreeProtocol and isAgreeProtocol.
     */
    private static final String PRIVACY_AGREED_KEY = "AGREE_PRIVACY_POLICY";
    private static final String ADVERTISER_CONFIG_CACHE_KEY = "ADVERTISER_CONFIG_CACHE";
    private static final String ADVERTISER_SHOW_INFO_KEY = "ADVERTISER_SHOW_INFO";
    private static final String AD_PERSONAL_RECOMMEND_KEY = "AD_PERSONAL_RECOMMEND";
    /**
     * Used both as the name of a separate preferences file and as the key inside it, so the
     * language setting is not in the PiCamera file.
     */
    private static final String APP_LANGUAGE_ORDINAL_KEY = "APP_LANGUAGE_ORDINAL";

    public static int getAppLanguage(Context context) {
        // Reads the dedicated language file rather than PREFS_NAME; setAppLanguageOrdinal uses the
        // same file, which is why its stored choice is found here.
        SharedPreferences preferences = context.getSharedPreferences(APP_LANGUAGE_ORDINAL_KEY, Context.MODE_PRIVATE);
        LanguageType defaultLanguage = LanguageType.ENGLISH;
        // The system locale only chooses the default returned when no language has been stored; a
        // stored ordinal always wins.
        int languageOrdinal = defaultLanguage.ordinal();

        // Example: on a device set to German with nothing stored, the result is the German
        // ordinal; on Japanese, no case matches and English is kept.
        switch (Locale.getDefault().getLanguage()) {
            case "zh":
                languageOrdinal = LanguageType.CHINESE.ordinal();
                break;
            case "de":
                languageOrdinal = LanguageType.German.ordinal();
                break;
            case "fr":
                languageOrdinal = LanguageType.French.ordinal();
                break;
            case "vi":
                languageOrdinal = LanguageType.Vietnam.ordinal();
                break;
            case "es":
                languageOrdinal = LanguageType.Spanish.ordinal();
                break;
            case "ru":
                languageOrdinal = LanguageType.RUSSIAN.ordinal();
                break;
            case "tr":
                // Turkish falls through to the en and default labels, which only break, so the
                // Turkish ordinal set here is kept.
                languageOrdinal = LanguageType.Turkish.ordinal();
            case "en":
            default:
                break;
        }
        AppLog.debug(TAG,"getAppLanguage:" + languageOrdinal);
        // Values are enum ordinals, so reordering LanguageType changes what already stored numbers
        // mean.
        return preferences.getInt(APP_LANGUAGE_ORDINAL_KEY, languageOrdinal);
    }

    /**
     * Stores the number as given, with no check against LanguageType's range, and apply writes it
     * in the background.
     */
    public static void setAppLanguageOrdinal(Context context, int ordinal) {
        SharedPreferences preferences = context.getSharedPreferences(APP_LANGUAGE_ORDINAL_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(APP_LANGUAGE_ORDINAL_KEY, ordinal);
        editor.apply();
    }

    public static boolean isPlayerMute(Context context) {
        // Unmuted until setPlayerMute has stored a value.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("player_mute", false);
    }

    public static void setPlayerMute(Context context, boolean isMute) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("player_mute", isMute);
        prefsEditor.commit();
    }

    /**
     * Defaults to false, so a fresh install counts as not having agreed.
     */
    public static boolean isAgreePrivacyPolicy(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PRIVACY_AGREED_KEY, false);
    }

    public static void setAgreeProtocol(Context context, boolean agreeVal) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("agree_protocol", agreeVal);
        prefsEditor.commit();
    }

    public static boolean isAgreeProtocol(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("agree_protocol", false);
    }

    public static int getLocalHttpPort(Context context) {
        // -1 means no port has been stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("local_http_port", -1);
    }

    public static void setLocalHttpPort(Context context, int value) {
        SharedPreferences.Editor spe = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        spe.putInt("local_http_port", value);
        spe.apply();
    }

    public static String getLoginPhoneNumber(Context context) {
        // Empty string, not null, when no number was saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("login_phone_number", "");
    }

    public static void saveLoginPhoneNumber(Context context, String phoneNo) {
        // Null or empty input is logged and ignored, so the previously saved number stays in
        // place.
        if (TextUtils.isEmpty(phoneNo)) {
            AppLog.warn(TAG, "saveLastLoginPhoneNo phoneNo is null or empty");
            return;
        }
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefsEditor.putString("login_phone_number", phoneNo);
        prefsEditor.commit();
    }

    public static int getNewTipsVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("NEW_TIPS_VERSION", 0);
    }

    public static void setNewTipsVersion(Context context, int tipsVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("NEW_TIPS_VERSION", tipsVersion);
        editor.commit();
    }

    public static boolean isForceLogout(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("FORCE_LOGOUT", false);
    }

    public static void setForceLogout(Context context, boolean value) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("FORCE_LOGOUT", value);
        prefsEditor.commit();
    }

    public static AgreementInfo getReportAgreementInfo(Context context) {
        AgreementInfo info = null;
        // Stored as Gson JSON text; absent or empty text yields null without parsing.
        String infoStr = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("REPORT_AGREEMENT_INFO", null);
        if (TextUtils.isEmpty(infoStr)) {
            return info;
        }
        Gson gson = new Gson();
        try {
            // Malformed JSON is printed and swallowed, so callers get null for both a missing and
            // an unreadable record.
            info = gson.fromJson(infoStr, AgreementInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static void setReportAgreementInfo(Context context, AgreementInfo report) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // Gson turns a null report into the text null, which getReportAgreementInfo parses back to
        // null; clearReportAgreementInfo removes the key instead.
        editor.putString("REPORT_AGREEMENT_INFO", gson.toJson(report));
        editor.commit();
    }

    public static void clearReportAgreementInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove("REPORT_AGREEMENT_INFO");
        editor.commit();
    }

    public static String getWxPayAppId(Context context) {
        // Falls back to a built-in default string when no id has been stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("WXPayAppId", "YOUR_WX_APP_ID");
    }

    public static void setWxPayAppId(Context context, String appId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("WXPayAppId", appId);
        editor.commit();
    }

    public static String getUserAgreement(Context context) {
        // Returns DEFAULT_PROTOCOL_VERSION until setUserAgreement stores a version string.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("USER_AGREEMENT", DEFAULT_PROTOCOL_VERSION);
    }

    public static void setUserAgreement(Context context, String version) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("USER_AGREEMENT", version);
        editor.commit();
    }

    public static String getPrivateProtocol(Context context) {
        // Same default as getUserAgreement, but under its own key.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("PRIVATE_PROTOCOL", DEFAULT_PROTOCOL_VERSION);
    }

    public static void setPrivateProtocol(Context context, String version) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("PRIVATE_PROTOCOL", version);
        editor.commit();
    }

    public static String getAccountSystem(Context context) {
        // Returns DEFAULT_ACCOUNT_SYSTEM until a value is stored; nothing here limits the stored
        // value to the two constants.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("account_system", DEFAULT_ACCOUNT_SYSTEM);
    }

    public static void setAccountSystem(Context context, String accountSystem) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("account_system", accountSystem);
        editor.apply();
    }

    public static String getPrefixClientId(Context context) {
        // Empty string when unset.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("PREFIX_CLIENT_ID", "");
    }

    public static void setPrefixClientId(Context context, String clientId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("PREFIX_CLIENT_ID", clientId);
        editor.commit();
    }

    public static void setAdvertiserConfigCache(Context mContext, String config) {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The chained edit().apply() writes in the background; a null config removes the key, as
        // putString with null does in SharedPreferences.
        sp.edit().putString(ADVERTISER_CONFIG_CACHE_KEY, config).apply();
    }

    public static String getAdvertiserConfigCache(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Empty string when nothing is cached, so an unset cache reads the same as an empty stored
        // one.
        return sp.getString(ADVERTISER_CONFIG_CACHE_KEY, "");
    }

    public static void setAdvertiserShowInfo(Context mContext, String showInfo) {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(ADVERTISER_SHOW_INFO_KEY, showInfo).apply();
    }

    public static String getAdvertiserShowInfo(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(ADVERTISER_SHOW_INFO_KEY, "");
    }

    public static boolean isAdPersonalRecommend(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike the other flags here, this one defaults to true, so personalised recommendation
        // is on until turned off.
        return sp.getBoolean(AD_PERSONAL_RECOMMEND_KEY, true);
    }

    public static void setAdPersonalRecommend(Context mContext, boolean isPersonalRecommend) {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(AD_PERSONAL_RECOMMEND_KEY, isPersonalRecommend).apply();
    }

    public static boolean isLanDeviceBatchOptionStatement(Context context) {
        // False until set; the setter's commit makes the value durable before it returns.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("lan_device_batch_option_statement", false);
    }

    public static void setLanDeviceBatchOptionStatement(Context context, boolean value) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("lan_device_batch_option_statement", value);
        prefsEditor.commit();
    }
}
