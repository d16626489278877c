package com.zennetra.picamera.utils;

import android.os.Build;

import com.zennetra.picamera.App;
import com.zennetra.picamera.data.OperationLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the account's operation log (sign-in, sign-out, device switched on/off, shared, ...)
 * that the operation log screen lists; the row is written on the app's executor.
 */
public class ToastUtils {

    public static void logOperation(String description) {
        long time = System.currentTimeMillis();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
        OperationLog log = new OperationLog(description, date, time, null, Build.MODEL);
        App.getInstance().getExecutor().execute(() ->
                App.getInstance().getDaoSession().getTbOperationLogDao().insert(log));
    }
}
