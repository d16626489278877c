/*
 * Forwards cloud-player UI actions to EventReporter.reportEvent as fixed event ids, and each
 * method first checks the class-wide reportDisabled flag and returns early when it is true. No
 * parameters are sent, and the flag is the only shared state, so the methods can be called in any
 * order. Every id starts with "ipc_cloud_play_", which keeps these ids apart from the pvr and live
 * trackers' ids.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;

import com.zennetra.picamera.utils.CommonUtils;

/**
 * Event for cloud player tracker
 */

public class CloudPlayTracker {

    /**
     * Set once when the class is initialised, so later changes in what CommonUtils.isEnabled()
     * returns are not seen; while it is true, no method here reaches EventReporter.
     */
    private static boolean reportDisabled = CommonUtils.isEnabled();

    /**
     * The context is passed on unchecked, and EventReporter ignores it, so a null context
     * currently raises no error.
     */
    public static void trackCloudPlayCalendarClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_calendar_click");
    }

    public static void trackCloudPlayFullscreenClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_fullscreen_click");
    }

    public static void trackCloudPlayHorizontalDateListClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_horizontal_date_list_click");
    }

    public static void trackCloudPlayLocalMediaRecordClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_local_media_record_click");
    }

    public static void trackCloudPlayLocalMediaSnapshotClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_local_media_snapshot_click");
    }

    public static void trackCloudPlayMessageItemClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_message_item_click");
    }

    public static void trackCloudPlayOpenVodPlayerClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_open_vod_player_click");
    }

    public static void trackCloudPlaySpeedButtonClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_speed_button_click");
    }

    /**
     * Takes no play state, unlike LivePlayTracker's start-play method, so only the click itself is
     * counted.
     */
    public static void trackCloudPlayStartPlayButtonClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_start_play_button_click");
    }

    public static void trackCloudPlayTimeRulerClick(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_time_ruler_click");
    }

    /**
     * Zoom has its own id, separate from the time-ruler click above, so callers must pick the one
     * that matches the gesture.
     */
    public static void trackCloudPlayTimeRulerZoom(Context context) {
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_cloud_play_time_ruler_zoom");
    }
}
