/*
 * Routes log calls to LogPrinter. Debug output is gated by a static flag that starts off and
 * changes only through setDebugEnabled, while error, info and warn pass through unconditionally.
 */
package com.sky.clientcommon;

public class AppLog {
	private static boolean debugEnabled = false;
	
	public static void debug(final String tag, final String msg) {
		// Dropped unless setDebugEnabled(true) has run; the flag is one static field shared by
		// every caller, so enabling it anywhere enables it everywhere.
		if (debugEnabled) {
			com.sky.clientcommon.log.LogPrinter.debugWithClass(
					AppLog.class, 
					tag, 
					msg);
		}		
	}

	public static void error(String tag, String msg) {
		com.sky.clientcommon.log.LogPrinter.error(
                tag, 
                msg);
	}

	public static void info(String tag, String msg) {
		com.sky.clientcommon.log.LogPrinter.info(
                tag, 
                msg);
	}

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void warn(String tag, String msg) {
		com.sky.clientcommon.log.LogPrinter.warn(
                tag, 
                msg);
	}

	// Short names some callers use; each is the same call as the full name.
	public static void d(String tag, String msg) { debug(tag, msg); }

	/**
	 * Maps to debug, so it is silenced whenever the flag is off.
	 */
	public static void verbose(String tag, String msg) { debug(tag, msg); }

	public static void e(String tag, String msg) { error(tag, msg); }

	public static void i(String tag, String msg) { info(tag, msg); }

	public static void w(String tag, String msg) { warn(tag, msg); }
}
