/*
 * Lazily creates one process-wide holder with double-checked locking and keeps one Context, stored
 * by setContext and read by getContext, which returns null until something sets it.
 */
package com.sky.clientcommon;

import android.content.Context;

/**
 * Holds a shared application context.
 */
public class AppContextHolder {
  private static volatile AppContextHolder instance = null;
  
  private Context context;
  
  public static AppContextHolder getInstance() {
    if (null == instance) {
      synchronized (AppContextHolder.class) {
        if (null == instance) {
          instance = new AppContextHolder();
        }
      }
    }

    return instance;
  }

  public Context getContext() {
    return context;
  }

  public void setContext(final Context context) {
    this.context = context;
  }
}
