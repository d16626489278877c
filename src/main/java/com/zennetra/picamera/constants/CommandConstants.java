/*
 * Collects the string names of commands and parameter keys, together with version strings, a port
 * number, on/off flags and small int value groups. Apart from ResultCodes.isAckCode, which
 * compares an int against one code, nothing here runs. The strings are exact, case-sensitive
 * literals, so altering any character changes the text that other code works with.
 */
package com.zennetra.picamera.constants;

//信令通道命令常量

public class CommandConstants {
    public static final String IOT_AUTH = "iotAuth";
    /**
     * Version strings use dotted major.minor.patch form, and the sequence has gaps between
     * constants, so code choosing a version must use one of these exact constants.
     */
    public static final String VERSION_1_0_0 = "1.0.0";
    public static final String VERSION_1_0_1 = "1.0.1";

    public static final String VERSION_1_0_2 = "1.0.2";

    public static final String VERSION_1_0_3 = "1.0.3";
    public static final String VERSION_1_0_5 = "1.0.5";
    public static final String VERSION_1_0_6 = "1.0.6";
    public static final String VERSION_1_0_7 = "1.0.7";
    public static final String VERSION_1_0_8 = "1.0.8";
    public static final String VERSION_1_1_5 = "1.1.5";
    public static final String VERSION_2_0_0 = "2.0.0";
    public static final String VERSION_2_1_0 = "2.1.0";
    public static final String VERSION_2_1_1 = "2.1.1";
    public static final String VERSION_2_1_2 = "2.1.2";

    public static final String VERSION_2_1_3 = "2.1.3";

    public static final int DEFAULT_PORT = 6300;
    public static final String CMD_PTZ_MOVE_TO_LOCATION = "PTZMoveToLocation";

    public static final String CMD_START_CRUISE = "StartCruise";
    public static final String CMD_RESET_BINDING = "ResetBindingRelationship";
    /**
     * Holds the same text as CMD_DATA_SERVICES_JCP_LEGACY below, so the two constants are equal
     * when compared by value.
     */
    public static final String CMD_DATA_SERVICES_BY_JCP = "DataServicesByJCP";
    public static final String CMD_CHANGE_WIFI_SSID = "ChangeWiFiSSID";
    public static final String CMD_STREAM_VIDEO_QUALITY = "StreamVideoQuality";
    /**
     * 获取或设置设备存储的状态信息
     */
    public static final String CMD_STORAGE_STATUS = "StorageStatus";
    public static final String CMD_OTA_BURN_PROGRESS ="OtaBurnProgress" ;
    public static final String CMD_OTA_STATUS_CODE = "OtaStatusCode";
    public static final String CMD_OTA_STATUS = "OtaStatus";
    public static final String CMD_WIFI_SSID = "WifiSSID";
    public static final String CMD_DEVICE_STATUS = "DeviceStatus";
    public static final String CMD_UPLOAD_LOG = "UploadLog";
    /**
     * 使摄像机的当前位置为新的原点
     */
    public static final String CMD_PTZ_CALIBRATE = "PTZCalibrate";
    public static final String CMD_POWER_CONTROL = "PowerControl";
    public static final String CMD_ACTIVATE_ALARM = "ActivateAlarm";
    public static final String CMD_RESET = "Reset";
    public static final String CMD_SET_CUSTOMED_VOICE = "SetCustomedVoice";
    public static final String CMD_QUERY_WIRELESS_QUALITY = "QueryWirelessQuality";
    public static final String CMD_VOICE_CALL_STATUS = "VoiceCallStatus";
    /**
     * 获取设备支持的通道信息
     */
    public static final String CMD_CHANNEL_INFO = "ChannelInfo";
    public static final String CMD_DATA_SERVICES_JCP_LEGACY = "DataServicesByJCP";
    /**
     * KEY_ constants are field names, distinct from the CMD_ command names. The capitalization
     * differs between jcpParams here and SkParams below, and both must be kept exactly as written.
     */
    public static final String KEY_JCP_PARAMS = "jcpParams";

    public static final String CMD_SK_DATA_SERVICE = "SkDataService";
    public static final String KEY_SK_PARAMS = "SkParams";
    public static final String KEY_CMD_NAME = "cmd_name";
    public static final String KEY_VER = "ver";
    public static final String KEY_SERVICE_TYPE = "service_type";
    /**
     * The service-type values are upper case while the key names are lower case, and both are
     * matched as exact text.
     */
    public static final String SERVICE_TYPE_NONE = "NONE";
    public static final String SERVICE_TYPE_BATCH = "BATCH";



    /**
     * FLAG_OFF and FLAG_ON use 0 and 1, the same encoding as StateValues below.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    /**
     * 查询一个月的录制记录
     */
    public static final String CMD_QUERY_MONTH_RECORD = "QueryMonthRecord";
    /**
     * 查询录制记录片断列表
     */
    public static final String CMD_QUERY_RECORD_LIST = "QueryRecordList";
    /**
     * 设置或获取图像翻转状态
     */
    public static final String CMD_IMAGE_FLIP_STATE = "ImageFlipState";
    /**
     * 录制模式设置
     */
    public static final String CMD_STORAGE_RECORD_MODE = "StorageRecordMode";
    public static final String CMD_REBOOT = "Reboot";
    public static final String CMD_START_PTZ_ACTION = "StartPTZAction";   //启动转体/变倍动作
    public static final String CMD_STOP_PTZ_ACTION = "StopPTZAction";    // 转体/变倍停止
    public static final String CMD_PTZ_ACTION_CONTROL = "PTZActionControl";
    /**
     * 格式化存储介质
     */
    public static final String CMD_FORMAT_STORAGE_MEDIUM = "FormatStorageMedium";
    /**
     * 查询摄像机更在的位置
     */
    public static final String CMD_QUERY_PTZ_LOCATION = "QueryPTZLocation";


    /**
     * ITEM_2 and ITEM_0 both hold 0, and ITEM_3 and ITEM_1 both hold 1, so the four names collapse
     * to two values and cannot be told apart at run time.
     */
    public static final class ModeValues {
        public static final int ITEM_2 = 0;
        public static final int ITEM_3 = 1;
        public static final int ITEM_0 = 0;
        public static final int ITEM_1 = 1;
    }

    public static final class StateValues {
        public static final int ITEM_0 = 0;
        public static final int ITEM_1 = 1;
    }

    public static final class ResultCodes {
        public static final int CODE_ACK = 6205;
        /**
         * Returns true only for exactly 6205, so for example 6204 or 0 both give false.
         */
        public static final boolean isAckCode(int code) {
            return CODE_ACK == code;
        }
    }
}
