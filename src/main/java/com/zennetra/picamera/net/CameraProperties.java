/*
 * Holds camera settings read from JSON under the keys named in each SerializedName annotation,
 * mostly integer codes with a SparseArray of strings beside most of them and a DeviceInfo2 beside
 * the capacity, intercom and version values. Every field is private with no accessor here, so
 * values reach it only through reflection such as Gson's field binding.
 */
package com.zennetra.picamera.net;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public class CameraProperties {
    /**
     * Like the other numeric fields, this stays 0 when its key is absent from the JSON, since Gson
     * leaves unmatched fields at their Java default.
     */
    @SerializedName("StatusLightSwitch")
    private int statusLightSwitch;
    /**
     * SparseArray maps int keys to strings without boxing the keys as Integer objects.
     */
    private SparseArray<String> statusLightSwitchLabels;

    @SerializedName("StorageRecordMode")
    private int storageRecordMode;
    private SparseArray<String> storageRecordModeLabels;

    @SerializedName("StorageStatus")
    private int storageStatus;
    private SparseArray<String> storageStatusLabels;

    @SerializedName("DayNightMode")
    private int dayNightMode;
    private SparseArray<String> dayNightModeLabels;

    /**
     * The one code field with no paired labels map or DeviceInfo2; it is a single int, so a JSON
     * array under this key cannot bind to it.
     */
    @SerializedName("EncryptTypeList")
    private int encryptTypeList;

    @SerializedName("EncryptSwitch")
    private int encryptSwitch;
    private SparseArray<String> encryptSwitchLabels;

    @SerializedName("AlarmPromptSwitch")
    private int alarmPromptSwitch;
    private SparseArray<String> alarmPromptSwitchLabels;

    @SerializedName("PreRecordSupport")
    private int preRecordSupport;
    private SparseArray<String> preRecordSupportLabels;

    @SerializedName("DirectUploadSupport")
    private int directUploadSupport;
    private SparseArray<String> directUploadSupportLabels;

    @SerializedName("StreamVideoQuality")
    private int streamVideoQuality;
    private SparseArray<String> streamVideoQualityLabels;

    @SerializedName("SubStreamVideoQuality")
    private int subStreamVideoQuality;
    private SparseArray<String> subStreamVideoQualityLabels;

    @SerializedName("AlarmSwitch")
    private int alarmSwitch;
    private SparseArray<String> alarmSwitchLabels;

    @SerializedName("MotionDetectSensitivity")
    private int motionDetectSensitivity;
    private SparseArray<String> motionDetectSensitivityLabels;

    @SerializedName("AlarmFrequencyLevel")
    private int alarmFrequencyLevel;
    private SparseArray<String> alarmFrequencyLevelLabels;

    @SerializedName("ImageFlipState")
    private int imageFlipState;
    private SparseArray<String> imageFlipStateLabels;

    @SerializedName("MicSwitch")
    private int micSwitch;
    private SparseArray<String> micSwitchLabels;

    @SerializedName("SpeakerSwitch")
    private int speakerSwitch;
    private SparseArray<String> speakerSwitchLabels;

    /**
     * Held as double rather than int, so fractional capacities in the JSON keep their decimals.
     */
    @SerializedName("StorageTotalCapacity")
    private double storageTotalCapacity;
    private DeviceInfo2 storageTotalCapacityInfo;

    @SerializedName("StorageRemainCapacity")
    private double storageRemainCapacity;
    private DeviceInfo2 storageRemainCapacityInfo;

    @SerializedName("VoiceIntercomType")
    private int voiceIntercomType;// 语音对讲
    private DeviceInfo2 voiceIntercomTypeInfo;

    @SerializedName("IpcVersion")
    private int ipcVersion;
    private DeviceInfo2 ipcVersionInfo;

    @SerializedName("VoiceDetectionSensitivity")
    private int voiceDetectionSensitivity;
    private SparseArray<String> voiceDetectionSensitivityLabels;
}
