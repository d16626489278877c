package com.sky.clientcommon;

/**
 * Log calls printed through AppLog; log() prints at info level.
 */
public class LogUtils {
    public static void debug(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public static void log(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        AppLog.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        AppLog.error(tag, msg);
    }
}
