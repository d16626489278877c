package com.sky.clientcommon;

/**
 * Short-named log calls, printed through AppLog.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        AppLog.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        AppLog.error(tag, msg);
    }
}
