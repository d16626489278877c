/*
 * Thin static wrappers over android.util.Log in which several names share a level: log, d and
 * debug write at debug level, and i and info write at info level.
 */
package common.android.core.util.log;

import android.util.Log;

/**
 * Log helper of the bundled BLE/mesh/auth code.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Writes at error level with no throwable, so no stack trace is logged.
     */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
