/*
 * Forwards pvr-player UI actions to EventReporter.reportEvent as fixed event ids, and each method
 * returns early while the class-wide reportDisabled flag is true. No parameters are sent, and the
 * flag is the only shared state, so the methods can be called in any order. Each id starts with
 * "ipc_pvr_play_" and mirrors the cloud tracker's set, with open-cloud in place of open-vod.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;

import com.zennetra.picamera.utils.CommonUtils;

/**
 * Event for pvr player tracker
 */

public class PvrPlayTracker {
    /**
     * Set once when the class is initialised from CommonUtils.isEnabled(); a true value silences
     * every method here for the life of the process.
     */
    private static boolean reportDisabled = CommonUtils.isEnabled();

    public static void trackPvrPlayCalendarClick(Context context) {

        // The context goes to EventReporter unchecked, and EventReporter ignores it, so a null
        // context currently raises no error.
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_pvr_play_calendar_click");
    }

    public static void trackPvrPlayFullscreenClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_fullscreen_click");
    }

    public static void trackPvrPlayHorizontalDateListClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_horizontal_date_list_click");
    }

    public static void trackPvrPlayLocalMediaRecordClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_local_media_record_click");
    }

    public static void trackPvrPlayLocalMediaSnapshotClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_local_media_snapshot_click");
    }

    public static void trackPvrPlayMessageItemClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_message_item_click");
    }

    /**
     * Counterpart of CloudPlayTracker's open-vod method; the ids differ, so the two cannot be
     * confused when they are counted.
     */
    public static void trackPvrPlayOpenCloudClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_open_cloud_click");
    }

    public static void trackPvrPlaySpeedButtonClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_speed_button_click");
    }

    /**
     * Takes no play state, unlike LivePlayTracker's start-play method, so pause and resume are not
     * told apart.
     */
    public static void trackPvrPlayStartPlayButtonClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_start_play_button_click");
    }

    public static void trackPvrPlayTimeRulerClick(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_time_ruler_click");
    }

    /**
     * Zoom is reported apart from the time-ruler click above.
     */
    public static void trackPvrPlayTimeRulerZoom(Context context) {
        if(reportDisabled)return;
        EventReporter.reportEvent(context, "ipc_pvr_play_time_ruler_zoom");
    }
}
