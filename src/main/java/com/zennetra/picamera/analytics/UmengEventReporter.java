/*
 * Forwards user-interface analytics events to EventReporter through static methods, each tied to
 * one fixed event id. Every reporting method first checks the shared static reportDisabled flag.
 * That flag is read once from CommonUtils.isEnabled() when the class loads, and when it is true
 * the method returns without reporting anything. Past that check, each method makes one of three
 * EventReporter calls: reportEvent with only an id, reportEventWithValue with a single string, or
 * reportEventWithParams with a key-value map built fresh for that call. The methods need no call
 * order, and the class holds no state beyond the flag.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;
import android.util.ArrayMap;

import com.zennetra.calendarview.Calendar;
import com.zennetra.picamera.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class UmengEventReporter {

    private final static String TAG = "UmengReportUtils";

    /**
     * Assigned once during class initialisation from CommonUtils.isEnabled(), and nothing in this
     * class writes it again. A different result from that call later in the process therefore
     * never reaches these methods. While the flag is true, every guarded method returns before
     * touching EventReporter.
     */
    private static boolean reportDisabled = CommonUtils.isEnabled();

    /**
     * Reports a failed bind with two parameters: the numeric code as decimal text and the message
     * as given. For example, code -3 with message "timeout" produces the map code=-3, msg=timeout
     * under the id app_adddevice_bind_failed.
     */
    public static void reportBindFailed(Context context, int code, String errorMsg) {
        // The guard runs before anything else, so when reporting is off not even the parameter map
        // below is allocated.
        if (reportDisabled)
            return;

        // A new map is created on every call, so concurrent callers never share parameter storage.
        // ArrayMap is Android's compact map and suits a map this small.
        Map<String, String> eventMap = new ArrayMap<>();
        eventMap.put("code", String.valueOf(code));
        // A null errorMsg is stored in the map as it is, so how a null value is handled is decided
        // inside EventReporter.
        eventMap.put("msg", errorMsg);
        EventReporter.reportEventWithParams(context, "app_adddevice_bind_failed", eventMap);
    }

    /***************************** 设置点击事件 ******************************/
    public static void reportIpcSettingAdvantageClick(Context context) {
        // Click events with no detail follow the shape used throughout the class: guard, then
        // reportEvent with the id alone.
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_advantage_click");
    }

    public static void reportIpcSettingAlarmClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_alarm_click");
    }

    /**
     * Boolean toggles are sent as the text "on" for true and "off" for false, and the other
     * boolean setting reports below use the same pair. For example, turning the cry alarm off
     * sends value "off" under sky_ipc_setting_alarm_cry_click.
     */
    public static void reportIpcSettingAlarmCryClick(Context context, boolean value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_alarm_cry_click", value ? "on" : "off");
    }

    public static void reportIpcSettingAlarmHumanClick(Context context, boolean value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_alarm_human_click", value ? "on" : "off");
    }

    public static void reportIpcSettingAlarmPlanAllDayClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_alarm_plan_allday_click");
    }

    /**
     * String values are passed through unchanged, so the caller decides the exact text, such as a
     * sensitivity level label.
     */
    public static void reportIpcSettingAlarmSensitivityClick(Context context, String value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_alarm_sensitivity_click", value);
    }

    public static void reportIpcSettingAlarmSoundClick(Context context, String value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_alarm_sound_click", value);
    }

    public static void reportIpcSettingCloudClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_cloud_click");
    }

    public static void reportIpcSettingCoverClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_cover_click");
    }

    public static void reportIpcSettingCoverCustomClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_cover_custom_click");
    }

    public static void reportIpcSettingCruiseAutoClick(Context context, String value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_cruise_auto_click", value);
    }

    public static void reportIpcSettingCruiseClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_cruise_click");
    }

    /**
     * The interval is sent as decimal text with no unit attached, so 30 becomes "30".
     */
    public static void reportIpcSettingCruiseIntervalClick(Context context, int value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_cruise_interval_click", String.valueOf(value));
    }

    public static void reportIpcSettingDeleteDeviceClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_delete_device_click");
    }

    public static void reportIpcSettingDeviceInfoClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_deviceinfo_click");
    }

    public static void reportIpcSettingDeviceInfoRebootClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_deviceinfo_reboot_click");
    }

    public static void reportIpcSettingDeviceInfoVersionClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_deviceinfo_version_click");
    }

    public static void reportIpcSettingFlipClick(Context context, boolean value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_flip_click", value ? "on" : "off");
    }

    public static void reportIpcSettingHumanTrackingClick(Context context, boolean value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_human_tracking_click", value ? "on" : "off");
    }

    public static void reportIpcSettingImageClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_image_click");
    }

    /**
     * The infrared value is forwarded as given, so a null value reaches EventReporter as null.
     * reportNumericEvent behaves differently because it converts its value with String.valueOf.
     */
    public static void reportIpcSettingInfraredClick(Context context, String value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_infrared_click", value);
    }

    public static void reportIpcSettingMarkFaceClick(Context context, boolean value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_mark_face_click", value ? "on" : "off");
    }

    public static void reportIpcSettingMicVolumeClick(Context context, boolean value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_mic_volume_click", value ? "on" : "off");
    }

    public static void reportIpcSettingNetworkClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_network_click");
    }

    public static void reportIpcSettingShareClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_share_click");
    }

    public static void reportIpcSettingShutdownClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_shutdown_click");
    }

    public static void reportIpcSettingSoundClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_sound_click");
    }

    /**
     * The speaker volume goes through the same integer-to-text conversion as the cruise interval,
     * so a volume of 0 is sent as "0", not dropped.
     */
    public static void reportIpcSettingSpeakVolumeClick(Context context, int value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_speak_volume_click", String.valueOf(value));
    }

    public static void reportIpcSettingStorageClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_storage_click");
    }

    public static void reportIpcSettingStorageRecordTypeClick(Context context, String value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_storage_record_type_click", value);
    }

    public static void reportIpcSettingTimezoneClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_timezone_click");
    }

    public static void reportIpcSettingUpgradeCheckClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "sky_ipc_setting_upgrade_check_click");
    }

    public static void reportIpcSettingWideDynamicClick(Context context, boolean value) {
        if (reportDisabled)
            return;
        EventReporter.reportEventWithValue(context, "sky_ipc_setting_wide_dynamic_click", value ? "on" : "off");
    }

    /**
     * Uses the fixed id "BasePlayerLayout" with the caller's sc string as its value, unlike the
     * lowercase, underscore-separated ids used elsewhere in this class.
     */
    public static void reportPlayerLayout(Context context, String sc) {
        if (reportDisabled)
            return;

        EventReporter.reportEventWithValue(context, "BasePlayerLayout", sc);
    }

    /**
     * The on-prefixed methods from here on all guard and then call reportEvent with an id alone,
     * carrying no value or parameters.
     */
    public static void onAppStartPictureClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "app_start_picture_click");
    }

    public static void onAppStartPictureSkipClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "app_start_picture_skip_click");
    }

    /**
     * The home device list methods report separate ids for each control, so adding a new control
     * means adding a new method with its own id, not a parameter.
     */
    public static void onHomeDeviceListAddDeviceClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_add_device_click");
    }

    public static void onHomeDeviceListDragDown(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_drag_down");
    }

    public static void onHomeDeviceListWatchHelpClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_watch_help_click");
    }

    public static void onHomeDeviceListItemMessageClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_item_message_click");
    }

    public static void onHomeDeviceListItemPvrClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_item_pvr_click");
    }

    public static void onHomeDeviceListItemSettingClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_item_setting_click");
    }

    public static void onHomeDeviceListScanClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_scan_click");
    }

    public static void onHomeDeviceListBannerClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_device_list_banner_click");
    }

    /**
     * The resend and retry ids record only that the step happened; which attempt or which failure
     * caused it is not sent.
     */
    public static void onAddDeviceResendAcousticClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "app_adddevice_resend_acoustic_click");
    }

    public static void onAddDeviceRetryAcoustic(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "app_adddevice_retry_acoustic");
    }

    public static void onAddDeviceRetryQrcode(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "app_adddevice_retry_qrcode");
    }

    public static void onAddDeviceNoSeeGreenlightClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "app_adddevice_no_see_greenlight_click");
    }

    public static void onAddDeviceBindTimeout(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "app_adddevice_bind_timeout");
    }

    /**
     * Login page events, including the two protocol link clicks further down, share the
     * login_page_ id prefix.
     */
    public static void onLoginPageLoginClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "login_page_login_click");
    }

    public static void onCommonSettingUnregisterAccountClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "common_setting_unregister_account_click");
    }

    public static void onHomeSettingBannerClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_banner_click");
    }

    public static void onHomeMessageItemClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_message_item_click");
    }

    public static void onHomeSettingCloudMarketClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_cloud_market_click");
    }


    public static void onHomeSettingFriendManageClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_friend_manage_click");
    }

    public static void onHomeSettingMyGalleryClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_my_gallery_click");
    }


    public static void onHomeSettingMyShareClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_my_share_click");
    }


    /**
     * The gallery picture and gallery video methods are parallel sets with the same actions: long
     * click, click, download, share and delete. They differ only by the picture or video part of
     * the id.
     */
    public static void onHomeSettingGalleryPictureItemLongClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_picture_item_long_click");
    }

    public static void onHomeSettingGalleryPictureItemClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_picture_item_click");
    }

    public static void onHomeSettingGalleryPictureDownloadClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_picture_download_click");
    }

    public static void onHomeSettingGalleryPictureShareClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_picture_share_click");
    }

    public static void onHomeSettingGalleryPictureDeleteClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_picture_delete_click");
    }


    public static void onHomeSettingGalleryVideoItemLongClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_video_item_long_click");
    }

    public static void onHomeSettingGalleryVideoItemClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_video_item_click");
    }

    public static void onHomeSettingGalleryVideoDownloadClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_video_download_click");
    }

    public static void onHomeSettingGalleryVideoShareClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_video_share_click");
    }

    public static void onHomeSettingGalleryVideoDeleteClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_gallery_video_delete_click");
    }


    public static void onHomeSettingSystemNotificationClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_system_notification_click");
    }


    /**
     * Shares the id app_upgrade_dialog_click with reportForceUpgradeDialog, and the parameter key
     * tells the two apart. This method sends normal=yes when ok is true and normal=cancel when it
     * is false.
     */
    public static void reportNormalUpgradeDialog(Context context, boolean ok) {
        if (reportDisabled)
            return;
        Map<String, String> eventMap = new ArrayMap<>();
        eventMap.put("normal", ok ? "yes" : "cancel");
        EventReporter.reportEventWithParams(context, "app_upgrade_dialog_click", eventMap);
    }


    public static void onCommonSettingNewNotificationClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "common_setting_new_notification_click");
    }

    /**
     * Deleting messages and swiping a message item left are reported under different ids, even
     * when both remove a message.
     */
    public static void onHomeMessageDeleteClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_message_delete_click");
    }

    public static void onHomeMessageItemDragLeftClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_message_item_drag_left_click");
    }

    public static void onHomeSettingTabClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_tab_click");
    }

    // Only reads the flag; no event is reported.
    public static void readDisabledFlag(Context context) {
        boolean reportDisabled = UmengEventReporter.reportDisabled;
    }

    public static void onHomeSettingPersonalProfileNicknameClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_personal_profile_nickname_click");
    }

    public static void onHomeSettingPersonalProfileLogoutClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_personal_profile_logout_click");
    }


    public static void onHomeSettingAvatarClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_avatar_click");
    }

    public static void onHomeMessageEditClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_message_edit_click");
    }

    public static void onHomeMessageSelectAllClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_message_select_all_click");
    }

    public static void onHomeMessageCalendarClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_message_calendar_click");
    }

    public static void onHomeSettingCommonSettingClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "home_setting_common_setting_click");
    }

    public static void onLoginPagePrivacyProtocolClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "login_page_privacy_protocol_click");
    }

    public static void onLoginPageUserServiceProtocolClick(Context context) {
        if (reportDisabled)
            return;
        EventReporter.reportEvent(context, "login_page_user_service_protocol_click");
    }



    /**
     * Always sends force=yes under the same id as reportNormalUpgradeDialog, and it has no branch
     * that records a cancel.
     */
    public static void reportForceUpgradeDialog(Context context) {
        if (reportDisabled)
            return;
        Map<String, String> eventMap = new ArrayMap<>();
        eventMap.put("force", "yes");
        EventReporter.reportEventWithParams(context, "app_upgrade_dialog_click", eventMap);
    }


    /**
     * Records the filter applied to the message list. A null list or null date is each reported as
     * the literal "all". Otherwise the values sent are the list's toString, which for the usual
     * list classes looks like [a1, b2], and whatever the Calendar's toString returns.
     */
    public static void reportMessageFilterClick(Context context, List<String> iotIds, Calendar date) {
        if (reportDisabled)
            return;
        Map<String, String> eventMap = new ArrayMap<>();
        // Only null counts as all; an empty non-null list is sent as its own toString, which for
        // the usual list classes is "[]".
        if (iotIds != null) {
            eventMap.put("iotIds", iotIds.toString());
        } else {
            eventMap.put("iotIds", "all");
        }
        if (date != null) {
            eventMap.put("calendar", date.toString());
        } else {
            eventMap.put("calendar", "all");
        }
        // Both keys are always present in the map, because each branch above puts either a real
        // value or "all".
        EventReporter.reportEventWithParams(context, "home_message_filter_click", eventMap);
    }

    /**
     * Uses the category number itself as the event id, so category 7 reports under the id "7" with
     * the given value.
     */
    public static void reportNumericEvent(Context context, int category, String value) {
        if (reportDisabled)
            return;
        // String.valueOf on a String argument resolves to the Object overload, so a null value is
        // sent as the four-letter text "null" instead of null.
        EventReporter.reportEventWithValue(context, String.valueOf(category), String.valueOf(value));
    }
}
