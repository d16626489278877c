/*
 * Remembers how the user last logged in and opens the matching login screen. The type is saved in
 * private preferences as an int and compared with LoginType ordinals, so reordering the enum
 * changes what stored values mean. When no type is saved, the choice falls back to whether the
 * database still holds refresh tokens or device product info.
 */
package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.login.LoginPwdActivity;

public class LoginTypeHelper {
    public static enum LoginType{
        CAPTCHA, PASSWORD
    }

    private final static String LOG_TAG = LoginTypeHelper.class.getSimpleName();
    private final static String PREFS_NAME = "login";
    private final static String KEY_LAST_LOGIN_TYPE = "last_login_type";

    public static int getLastLoginType(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns -1 when nothing was saved, which matches neither ordinal and leads to the
        // database fallback.
        return preferences.getInt(KEY_LAST_LOGIN_TYPE, -1);
    }

    public static void saveLastLoginType(Context context, int type){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_LAST_LOGIN_TYPE, type);
        // apply writes asynchronously, so the call returns before the value reaches disk.
        editor.apply();
    }

    public static void startLoginActivity(Activity activity){
        int lastLoginType = getLastLoginType(activity);
        if (lastLoginType == LoginType.CAPTCHA.ordinal()){
            LoginMessageCodeActivity.startAsNewTask(activity);
        }  else if (lastLoginType == LoginType.PASSWORD.ordinal()){
            LoginPwdActivity.startNewTask(activity);
        } else {
            // Any stored refresh token or product info row picks the verification-code screen; an
            // empty database picks the password screen.
            DaoSession daoSession = App.getInstance().getDaoSession();
            long tokenCounts = daoSession.getTbRefreshTokenDao().count();
            long deviceCounts = daoSession.getTbDeviceProductInfoDao().count();
            AppLog.error(LOG_TAG, "startLoginActivity, tokenCount:" + tokenCounts + ", productInfoCount:" + deviceCounts);
            if (tokenCounts > 0 || deviceCounts > 0){
                LoginMessageCodeActivity.startAsNewTask(activity);
            } else {
                LoginPwdActivity.startNewTask(activity);
            }
        }
    }
}
