/*
 * Turns a numeric server result code into text for the user. Each listed code maps to its own
 * string resource, read through the App instance. Any other code is logged as a warning and
 * returned as the caller's default message followed by the code in parentheses.
 */
package com.zennetra.picamera.login.model;

import android.content.Context;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

public class ErrorMessages {
    public static String getErrorMessage(int code, String defaultMsg) {
        Context context = App.getInstance();
        switch (code) {
            case 400:
                return context.getString(R.string.error_400);
            case 401:
                return context.getString(R.string.error_401);
            case 11101:
                return context.getString(R.string.error_11101);
            case 11105:
                return context.getString(R.string.error_11105);
            case 11106:
                return context.getString(R.string.error_11106);
            case 11109:
                return context.getString(R.string.error_11109);
            case 11115:
                return context.getString(R.string.error_11115);
            case 11116:
                return context.getString(R.string.error_11116);
            case 11117:
                return context.getString(R.string.error_11117);
            case 11118:
                return context.getString(R.string.error_11118);
            case 11119:
                return context.getString(R.string.error_11119);
            case 11125:
                return context.getString(R.string.error_11125);
            case 13200:
                return context.getString(R.string.error_13200);
            case 16800:
                return context.getString(R.string.error_16800);

            case 500:
                return context.getString(R.string.error_500);
        }
        AppLog.warn("ResponseCode", "unhandle message code :" + code);
        // For example, defaultMsg "Load failed" with code 999 gives "Load failed(999)", and a null
        // defaultMsg gives "null(999)". String.format applies the default locale.
        return String.format("%s(%d)", defaultMsg, code);
    }
}
