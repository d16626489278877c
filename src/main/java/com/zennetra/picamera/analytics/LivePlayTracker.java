/*
 * Maps live-player UI actions to fixed event ids and forwards them to EventReporter, and each
 * method checks the class-wide reportDisabled flag first and returns early when it is true. Most
 * methods send a bare id through reportEvent, while the start-play and mute methods build a
 * one-entry "action" map and call reportEventWithParams instead. The flag is the only shared state
 * and is set when the class loads, so no call order is required. Every id begins with
 * "ipc_detail_live_play_", which keeps these ids apart from the cloud and pvr trackers' ids.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;
import android.util.ArrayMap;

import com.zennetra.picamera.utils.CommonUtils;

import java.util.Map;

/**
 * Event for live player tracker
 */

public class LivePlayTracker {
    /**
     * Read once when the class is initialised, so a later change in CommonUtils.isEnabled() has no
     * effect here; while it is true, every method returns before it builds a map or calls
     * EventReporter.
     */
    private static boolean reportDisabled = CommonUtils.isEnabled();

    public static void trackLiveQuickSettingSwitchSpeakingPhonecallClick(Context context) {

        // The guard must stay first so that a disabled tracker does no work; the context goes on
        // unchecked, and EventReporter ignores it, so null currently raises no error.
        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_quick_setting_switch_speaking_phonecall_click");
    }

    public static void trackLiveResolutionClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_resolution_click");
    }

    public static void trackLiveStartPlayButtonClick(Context context, boolean isPlaying) {

        if (reportDisabled) return;

        // the action map is passed to the reporter with the event
        Map<String, String> map = new ArrayMap<>();
        // isPlaying true yields "restore" and false yields "pause"; swapping the branches would
        // invert every reported action and still compile.
        map.put("action", isPlaying ?
                "restore" :
                "pause"
        );

        // Uses the params route so that the action value travels with the id; the id alone cannot
        // tell the two actions apart.
        EventReporter.reportEventWithParams(context, "ipc_detail_live_play_start_play_button_click", map);
    }

    public static void trackLiveFullscreenClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_fullscreen_click");
    }

    public static void trackLiveLocalMediaRecordClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_local_media_record_click");
    }

    public static void trackLiveLocalMediaSnapshotClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_local_media_snapshot_click");
    }

    /**
     * The "action" value is the text "true" or "false" from String.valueOf. This is one of the two
     * methods here that report parameters.
     */
    public static void trackLiveMuteClick(Context context, boolean isMute) {

        if (reportDisabled) return;

        // A new map is built on each call, so no report carries parameters left from an earlier
        // one.
        Map<String, String> map = new ArrayMap<>();
        map.put("action", String.valueOf(isMute));

        // For example, isMute true reaches the reporter as action "true" under the mute_click id.
        EventReporter.reportEventWithParams(context, "ipc_detail_live_play_mute_click", map);
    }

    public static void trackLiveOpenCloudPlayerClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_open_cloud_player_click");
    }

    public static void trackLiveDeviceSettingClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_device_setting_click");
    }

    public static void trackLiveDeviceShareClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_device_share_click");
    }

    /**
     * Phonecall mode and speaking mode have separate open ids, plus a separate switch id at the
     * top of the class, so each path is counted on its own.
     */
    public static void trackLiveOpenPhonecallModeClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_open_phonecall_mode_click");
    }

    public static void trackLiveOpenSpeakingModeClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_open_speaking_mode_click");
    }

    public static void trackLiveOpenVodPlayerClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_open_vod_player_click");
    }

    /**
     * The store-location methods (add, delete, edit, manage, move-to) each use their own id, so
     * every action is counted separately and none carries a location value.
     */
    public static void trackLivePtzAddStoreLocationClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_add_store_location_click");
    }

    public static void trackLivePtzCruiseClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_cruise_click");
    }

    public static void trackLivePtzDeleteStoreLocationClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_delete_store_location_click");
    }

    public static void trackLivePtzEditStoreLocationClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_edit_store_location_click");
    }

    public static void trackLivePtzManageStoreLocationClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_manage_store_location_click");
    }

    public static void trackLivePtzMoveToStoreLocationClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_move_to_store_location_click");
    }

    /**
     * Carries no coordinates; only the fact of the click is reported.
     */
    public static void trackLivePtzPanoramaMoveToLocationClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_panorama_move_to_location_click");
    }

    public static void trackLivePtzRestorePositionClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_retore_position_click");
    }

    /**
     * Rocker click and rocker long click are separate ids, so the caller must choose the one that
     * matches the gesture.
     */
    public static void trackLivePtzRockerClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_rocker_click");
    }

    public static void trackLivePtzRockerLongClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_ptz_rocker_long_click");
    }

    /**
     * The quick-setting methods share the "quick_setting_" part of their ids, as does the switch
     * method at the top of the class; a new one should follow the same form to group with them.
     */
    public static void trackLiveQuickSettingBackLightClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_quick_setting_back_light_click");
    }

    public static void trackLiveQuickSettingHumanShapeClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_quick_setting_human_shape_click");
    }

    public static void trackLiveQuickSettingMakePanoramaClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_quick_setting_make_panorama_click");
    }

    public static void trackLiveQuickSettingMarkFaceClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_quick_setting_mark_face_click");
    }

    public static void trackLiveQuickSettingMoveTrackClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_quick_setting_move_track_click");
    }

    public static void trackLiveQuickSettingPtzOneCruiseClick(Context context) {

        if (reportDisabled) return;
        EventReporter.reportEvent(context, "ipc_detail_live_play_quick_setting_ptz_one_cruise_click");
    }
}
