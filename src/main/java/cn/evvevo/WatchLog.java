/*
 * Loads native libraries when the class initializes, exposes native watch controls keyed by an int
 * id, and prepares a log directory under the external cache.
 */
package cn.evvevo;

import android.content.Context;

import java.io.File;

public class WatchLog {
  static {
    System.loadLibrary("stlport_shared");
    System.loadLibrary("WatchLog");
  }

  public static String getLogPath(Context context) {
    File logFile = new File(context.getExternalCacheDir(), "watchlog");
    if (!logFile.exists()) {
      logFile.mkdirs();
    }
    // Returns null when the directory could not be created.
    return logFile.exists() ? logFile.getAbsolutePath() : null;
  }

  public static native int native_watch(String path, String tag, long size, long latency);

  public static native boolean native_isAlive(int wid);

  public static native boolean native_stopWatch(int wid);

  public static native boolean native_forceNewFile(int wid);
}
