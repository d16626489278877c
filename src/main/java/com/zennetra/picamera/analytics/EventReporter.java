/*
 * Receives every event, page, session and crash report from the three trackers and
 * RecentCrashLogReportTask; the bodies keep no state and return nothing, so callers never depend
 * on a result.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Analytics reporting hooks; every method is currently a no-op.
 */

public class EventReporter {
    
    public static void reportEvent(Context context, String eventId) {
    }

    public static void reportEventWithValue(Context context, String eventId, String value) {
    }

    /**
     * Receives the one-entry "action" map that LivePlayTracker builds; nothing here reads or keeps
     * it.
     */
    public static void reportEventWithParams(Context context, String eventId, Map<String, String> params) {
    }

    public static void reportOnResume(Context context) {
    }

    public static void reportPageView(String pageName) {
    }

    public static void reportPageLeave(String pageName) {
    }

    public static void reportOnPause(Context context) {
    }

    public static void reportSessionStart(Context context) {
    }

    /**
     * RecentCrashLogReportTask passes the whole log file text here as error.
     */
    public static void reportCrash(Context context, String error) {
    }

    public static void reportError(Context context, Throwable e) {
    }
}
