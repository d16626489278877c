/*
 * Keeps one camera's reported properties as wrapper objects, one field per JSON key, and registers
 * each key with its wrapper and value class through the inherited addFieldInfo. Every field is an
 * IntProperty, a DoubleProperty or a GenericProperty: its JSON key comes from @SerializedName, and
 * where present @AutoCopyAction names the copier class attached to it. ensureFieldInfoList fills
 * the shared fieldInfoList while holding its lock, then calls the superclass version inside that
 * lock. hasAnyDetectEnabled reads the seven detection wrappers' timestamps and values to decide
 * whether any reported alarm is switched on. The many getters and setters only read or replace the
 * wrapper references.
 */
package com.zennetra.picamera.data.capacity;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.bean.BrightnessConfig;
import com.zennetra.picamera.bean.CountryInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.bean.ScheduleTime;
import com.zennetra.picamera.bean.ScreenPosition;
import com.zennetra.picamera.bean.SimInfo;
import com.zennetra.picamera.bean.StreamConfig;
import com.zennetra.picamera.bean.VideoEncodeConfig;
import com.zennetra.picamera.bean.VoiceCallStatus;
import com.zennetra.picamera.bean.alarm.AlarmVoiceSource;
import com.zennetra.picamera.bean.alarm.DetectVoiceConfig;
import com.zennetra.picamera.bean.alarm.GuardPosition;
import com.zennetra.picamera.bean.alarm.RebootPlanItem;
import com.zennetra.picamera.bean.alarm.RecordDurationConfig;
import com.zennetra.picamera.bean.alarm.SmartWhiteLightConfig;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.copier.AuthInfoCopier;
import com.zennetra.picamera.copier.ConfigBeanCopier;
import com.zennetra.picamera.copier.IntArrayCopier;
import com.zennetra.picamera.copier.ItemArrayCopier;
import com.zennetra.picamera.copier.NodeCopyAction;
import com.zennetra.picamera.copier.PairConfigCopyAction;
import com.zennetra.picamera.copier.RecordConfigCopyAction;
import com.zennetra.picamera.copier.RecordCopier;
import com.zennetra.picamera.copier.StringCopier;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.query.app.DoubleProperty;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;

/**
 * Accessors store and return the wrapper objects themselves, not copies. A caller that changes a
 * returned wrapper therefore changes what this instance holds. A field left unset stays null, and
 * hasAnyDetectEnabled reads a null detection wrapper as not enabled.
 */
@TargetJsonORM
public class DeviceProperties extends IPCPropertyValue {

    private static final String PROPERTY_VALUE_TAG = "SkyIPCPropertyValue";

    /**
     * Int-valued properties use IntProperty and are registered with int.class. Capacities use
     * DoubleProperty with double.class. Everything else is a GenericProperty registered with its
     * value class, so a wrapper change here needs the matching change in ensureFieldInfoList.
     */
    @SerializedName("StorageRecordMode")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty storageRecordMode;

    /**
     * The key "FillLight" is registered with ModeSetting as its value class. This is one of the
     * few fields using PairConfigCopyAction; most other object-valued fields use a config-specific
     * copy action or none at all.
     */
    @SerializedName("FillLight")
    @AutoCopyAction(PairConfigCopyAction.class)
    private GenericProperty<ModeSetting> fillLight;

    //	/* SD卡总容量 */
    @SerializedName("StorageTotalCapacity")
    @AutoCopyAction(NodeCopyAction.class)
    private DoubleProperty storageTotalCapacity;

    @SerializedName("StorageRecordDuration")
    private GenericProperty<RecordDurationConfig> storageRecordDuration;

    /**
     * Plan fields hold arrays of TimePeriod, and each is registered with TimePeriod[].class. A
     * plan may be null or empty whatever the state of the matching detection config.
     * hasAnyDetectEnabled never reads plans; it looks only at the configs' enable flags.
     */
    @SerializedName("MotionDetectPlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> motionDetectPlan;

    /**
     * Most int switches and levels, this one included, pair IntProperty with RecordCopier and are
     * registered with int.class.
     */
    @SerializedName("StorageStatus")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty storageStatus;

    /**
     * The rectangle-region detector is split over three independent wrappers: this plan,
     * vgRectDetect and vgRectDetectVoice. Each has its own key and setter, so replacing one leaves
     * the other two as they were.
     */
    @SerializedName("VGRectDetectPlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> vgRectDetectPlan;

    /**
     * The key "DayNightMode" is registered with int.class. Its schedule lives separately in
     * nightModePlan.
     */
    @SerializedName("DayNightMode")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty dayNightMode;

    /**
     * String-valued properties such as this one use GenericProperty<String> with StringCopier and
     * are registered with String.class rather than a primitive class.
     */
    @SerializedName("SN")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> sn;

    @SerializedName("HumanDetectPlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> humanDetectPlan;

    /* 该摄像机支持的加密方式 */
    @SerializedName("EncryptTypeList")
    @AutoCopyAction(IntArrayCopier.class)
    private GenericProperty<int[]> encryptTypeList;

    /**
     * This is the line-crossing detector's schedule. Its config is vgLineDetect and its voice
     * settings are vgLineDetectVoice.
     */
    @SerializedName("VGLineDetectPlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> vgLineDetectPlan;

    /**
     * Pairs with encryptTypeList. This one is a single int switch, while the list is registered as
     * int[].class.
     */
    @SerializedName("EncryptSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty encryptSwitch;

    /**
     * The occlusion detector's schedule. hasAnyDetectEnabled checks only occlusionDetect's enable
     * flag, not this plan.
     */
    @SerializedName("OcclusionDetectPlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> occlusionDetectPlan;

    /**
     * The key "AlarmPromptSwitch" is registered as IntProperty with int.class.
     */
    @SerializedName("AlarmPromptSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty alarmPromptSwitch;

    /**
     * Declared with the fully qualified ImageSettings, which is the same class as the import. The
     * registration and the getImage/setImage signatures use the short name.
     */
    @SerializedName("Image")
    @AutoCopyAction(RecordConfigCopyAction.class)
    private GenericProperty<com.zennetra.picamera.bean.ImageSettings> image;

    /**
     * Registered with int.class. RecordCopier is named as its copier, as for the other int flags.
     */
    @SerializedName("PreRecordSupport")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty preRecordSupport;

    /**
     * Has no copy action. It is registered under "Light" with BrightnessConfig as its value class.
     */
    @SerializedName("Light")
    private GenericProperty<com.zennetra.picamera.bean.BrightnessConfig> light;

    /**
     * Registered with int.class under "DirectUploadSupport".
     */
    @SerializedName("DirectUploadSupport")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty directUploadSupport;

    /**
     * Holds an array of VideoEncodeConfig and is registered with VideoEncodeConfig[].class. Its
     * setter's parameter is named videoResolution, but it is assigned to this field.
     */
    @SerializedName("Video")
    private GenericProperty<com.zennetra.picamera.bean.VideoEncodeConfig[]> video;

    @SerializedName("MonitoringMode")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty monitoringMode;

    /**
     * Holds an array of StreamConfig, registered with StreamConfig[].class. It has no copy action,
     * unlike the TimePeriod[] plans.
     */
    @SerializedName("VideoOption")
    private GenericProperty<com.zennetra.picamera.bean.StreamConfig[]> videoOption;

    @SerializedName("LensCover")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty lensCover;

    /**
     * The key "SimCard" is registered with the fully qualified SimInfo class, which is the same
     * type as this field's import.
     */
    @SerializedName("SimCard")
    private GenericProperty<SimInfo> simCard;

    @SerializedName("NetworkType")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty networkType;

    /**
     * Registered with VoiceCallStatus as its value class. It has no copy action.
     */
    @SerializedName("VoiceCallStatus")
    private GenericProperty<com.zennetra.picamera.bean.VoiceCallStatus> voiceCallStatus;

    /**
     * The key "WifiSSID" keeps its upper-case SSID in both the annotation and the registration.
     * Java naming applies only to the field and its accessors.
     */
    @SerializedName("WifiSSID")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> wifiSsid;

    //    /* SD卡设备可用大小 */
    @SerializedName("StorageRemainCapacity")
    @AutoCopyAction(NodeCopyAction.class)
    private DoubleProperty storageRemainCapacity;

    @SerializedName("SimCardSelected")
    private IntProperty simCardSelected;

    @SerializedName("WifiQuality")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty wifiQuality;

    @SerializedName("SimCardSmartSwitch")
    private IntProperty simCardSmartSwitch;

    /**
     * The shutdown schedule, registered with TimePeriod[].class. Its on/off state is the separate
     * shutdownSwitch.
     */
    @SerializedName("ShutdownPlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> shutdownPlan;

    /**
     * The five detector voice fields all share DetectVoiceConfig as their value class. Each is
     * registered separately under its own "...DetectVoice" key.
     */
    @SerializedName("HumanDetectVoice")
    private GenericProperty<DetectVoiceConfig> humanDetectVoice;

    /**
     * Holds a single RebootPlanItem, not an array, unlike the TimePeriod[] plans. It is registered
     * with RebootPlanItem.class.
     */
    @SerializedName("RebootPlan")
    private GenericProperty<RebootPlanItem> rebootPlan;

    @SerializedName("VGRectDetectVoice")
    private GenericProperty<DetectVoiceConfig> vgRectDetectVoice;

    /**
     * Registered under "NightModePlan" with TimePeriod[].class and copied by ArrayCopyAction.
     */
    @SerializedName("NightModePlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> nightModePlan;

    @SerializedName("MotionDetectVoice")
    private GenericProperty<DetectVoiceConfig> motionDetectVoice;

    /**
     * The cruise schedule. Together with cruisePath, cruiseMode, cruiseInterval and cruisesSwitch,
     * it makes up the cruise settings, each held in its own wrapper.
     */
    @SerializedName("CruisePlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> cruisePlan;

    @SerializedName("VGLineDetectVoice")
    private GenericProperty<DetectVoiceConfig> vgLineDetectVoice;

    /**
     * The key "IpV4" is a String property with StringCopier, registered with String.class.
     */
    @SerializedName("IpV4")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> ipV4;

    @SerializedName("OcclusionDetectVoice")
    private GenericProperty<DetectVoiceConfig> occlusionDetectVoice;

    /**
     * The JSON key is "CruisesSwitch", with an s after Cruise. The registration uses the same
     * spelling, and the two must stay identical.
     */
    @SerializedName("CruisesSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty cruisesSwitch;

    /**
     * A plain string registered with String.class. It sits beside customedVoice, which is an array
     * of AlarmVoiceSource.
     */
    @SerializedName("CustomedVoiceOption")
    private GenericProperty<String> customedVoiceOption;

    /**
     * Registered with RegionItem as its value class. It is the only field that names
     * AuthInfoCopier.
     */
    @SerializedName("NewTimeZone")
    @AutoCopyAction(AuthInfoCopier.class)
    private GenericProperty<com.zennetra.picamera.bean.RegionItem> newTimeZone;

    /**
     * Registered with AlarmVoiceSource[].class. It has no copy action.
     */
    @SerializedName("CustomedVoice")
    private GenericProperty<AlarmVoiceSource[]> customedVoice;

    /**
     * Registered with int.class under "CruiseMode".
     */
    @SerializedName("CruiseMode")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty cruiseMode;

    // 守卫位置
    @SerializedName("GuardPosition")
    private GenericProperty<GuardPosition> guardPosition;

    /**
     * Registered with int.class under "PtzStepInterval", next to the other PTZ fields.
     */
    @SerializedName("PtzStepInterval")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty ptzStepInterval;

    /**
     * The key "DaylightTime" is registered with CountryInfo as its value class.
     */
    @SerializedName("DaylightTime")
    private GenericProperty<com.zennetra.picamera.bean.CountryInfo> daylightTime;

    /**
     * Registered with int.class under "AlarmSoundLevel".
     */
    @SerializedName("AlarmSoundLevel")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty alarmSoundLevel;

    /**
     * Declared with the fully qualified ScheduleTime. getDateTimeCfg uses the short imported name
     * for the same type.
     */
    @SerializedName("DateTimeCfg")
    private GenericProperty<com.zennetra.picamera.bean.ScheduleTime> dateTimeCfg;

    /**
     * Holds an array of PtzLocation from the query package, registered with PtzLocation[].class.
     * It is copied by ItemArrayCopier rather than ArrayCopyAction.
     */
    @SerializedName("CruisePath")
    @AutoCopyAction(ItemArrayCopier.class)
    private GenericProperty<com.zennetra.picamera.query.PtzLocation[]> cruisePath;

    /**
     * Has no copy action. It is registered with int.class under "VoiceCallRingtone".
     */
    @SerializedName("VoiceCallRingtone")
    private IntProperty voiceCallRingtone;

    /**
     * A String property under "DeviceId", registered with String.class.
     */
    @SerializedName("DeviceId")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> deviceId;

    /**
     * audioOut and audioIn are plain int properties with no copy action, both registered with
     * int.class.
     */
    @SerializedName("AudioOut")
    private IntProperty audioOut;

    @SerializedName("AudioIn")
    private IntProperty audioIn;

    /**
     * A String property under "DeviceType" with StringCopier.
     */
    @SerializedName("DeviceType")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> deviceType;

    /**
     * The key is the all-caps "MTU". addFieldInfo must receive exactly the same string for this
     * field to be registered under its JSON name.
     */
    @SerializedName("MTU")
    private IntProperty mtu;

    /**
     * A String property under "Model", registered with String.class.
     */
    @SerializedName("Model")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> model;

    /**
     * Registered with SmartWhiteLightConfig as its value class. It has no copy action.
     */
    @SerializedName("SmartWhiteLight")
    private GenericProperty<SmartWhiteLightConfig> smartWhiteLight;

    /**
     * The key "WDRswitch" mixes cases: upper-case WDR and a lower-case s. The registration repeats
     * that exact spelling, while the Java names use wdrSwitch.
     */
    @SerializedName("WDRswitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty wdrSwitch;

    /**
     * Registered with int.class under "MovingObjectTracking".
     */
    @SerializedName("MovingObjectTracking")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty movingObjectTracking;

    /**
     * This field is also reached through getPetTrackingSwitchAlias and setPetTrackingSwitchAlias.
     * A value stored by either setter is what both getters return.
     */
    @SerializedName("PetTrackingSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty petTrackingSwitch;

    /**
     * Has no copy action, unlike petTrackingSwitch. It is registered with int.class.
     */
    @SerializedName("VehicleTrackingSwitch")
    private IntProperty vehicleTrackingSwitch;

    /**
     * micVolume and speakerVolume are separate int levels. Their on/off states are micSwitch and
     * speakerSwitch.
     */
    @SerializedName("MicVolume")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty micVolume;

    @SerializedName("SpeakerVolume")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty speakerVolume;

    /**
     * Registered with int.class under "CruiseInterval".
     */
    @SerializedName("CruiseInterval")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty cruiseInterval;

    /**
     * Registered with int.class under "FaceFrameSwitch".
     */
    @SerializedName("FaceFrameSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty faceFrameSwitch;

    //    * 云台当前坐标
    @SerializedName("PTZCurrentLocation")
    @AutoCopyAction(ConfigBeanCopier.class)
    private GenericProperty<com.zennetra.picamera.bean.ScreenPosition> ptzCurrentLocation;

    /**
     * One of three OTA fields (status, status code, burn progress). All are int properties with
     * RecordCopier, registered with int.class.
     */
    @SerializedName("OtaStatus")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty otaStatus;

    //    * 具体升级状态标识
    @SerializedName("OtaStatusCode")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty otaStatusCode;

    /**
     * The four sensitivity fields (infant cry, people, face, voice) are separate int properties.
     * Each is registered under its own key.
     */
    @SerializedName("InfantCryDetectSensitivity")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty infantCryDetectSensitivity;

    /**
     * Registered with int.class. Its value is read through getOtaBurnProgress like the other int
     * properties.
     */
    @SerializedName("OtaBurnProgress")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty otaBurnProgress;

    @SerializedName("PeopleDetectSensitivity")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty peopleDetectSensitivity;

    /**
     * Registered with int.class under "PtzOperationMode".
     */
    @SerializedName("PtzOperationMode")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty ptzOperationMode;

    @SerializedName("FaceDetectSensitivity")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty faceDetectSensitivity;

    /**
     * The on/off counterpart of shutdownPlan. It is registered as its own int property.
     */
    @SerializedName("ShutdownSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty shutdownSwitch;

    @SerializedName("VoiceDetectionSensitivity")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty voiceDetectionSensitivity;

    /**
     * Registered with int.class. The setter for this field takes a parameter named status.
     */
    @SerializedName("DeviceStatus")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty deviceStatus;

    /**
     * Registered with int.class under "StatusLightSwitch".
     */
    @SerializedName("StatusLightSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty statusLightSwitch;

    @SerializedName("MicSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty micSwitch;

    /**
     * A String property under "DeviceAbility", registered with String.class.
     */
    @SerializedName("DeviceAbility")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> deviceAbility;

    @SerializedName("SpeakerSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty speakerSwitch;

    /**
     * This is one of the seven detection configs that hasAnyDetectEnabled reads. It counts only
     * when its timestamp is above zero and its getEnable() returns 1. Each of these configs names
     * its own copy action.
     */
    @SerializedName("HumanDetect")
    @AutoCopyAction(com.zennetra.picamera.copier.HumanConfigCopyAction.class)
    private GenericProperty<com.zennetra.picamera.bean.DetectHumanConfig> humanDetect;

    /**
     * Holds a RegionAlarmConfig and uses CameraConfigCopyAction. hasAnyDetectEnabled reads its
     * getEnable().
     */
    @SerializedName("VGRectDetect")
    @AutoCopyAction(com.zennetra.picamera.copier.CameraConfigCopyAction.class)
    private GenericProperty<com.zennetra.picamera.bean.RegionAlarmConfig> vgRectDetect;

    /**
     * Registered with int.class under "VoiceIntercomType".
     */
    @SerializedName("VoiceIntercomType")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty voiceIntercomType;

    /**
     * Holds a DetectMotionConfig and uses MotionConfigCopyAction. It is the second config checked
     * in hasAnyDetectEnabled.
     */
    @SerializedName("MotionDetect")
    @AutoCopyAction(com.zennetra.picamera.copier.MotionConfigCopyAction.class)
    private GenericProperty<com.zennetra.picamera.bean.DetectMotionConfig> motionDetect;

    /**
     * A String property under "IpcVersion", registered with String.class.
     */
    @SerializedName("IpcVersion")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> ipcVersion;

    /**
     * Holds a DetectSimpleConfig and uses ConfigPartCopyAction. hasAnyDetectEnabled reads its
     * getEnable().
     */
    @SerializedName("OcclusionDetect")
    @AutoCopyAction(com.zennetra.picamera.copier.ConfigPartCopyAction.class)
    private GenericProperty<com.zennetra.picamera.bean.DetectSimpleConfig> occlusionDetect;

    /**
     * Registered with TimePeriod[].class under "AlarmNotifyPlan". Like the other plans, it plays
     * no part in hasAnyDetectEnabled.
     */
    @SerializedName("AlarmNotifyPlan")
    @AutoCopyAction(com.zennetra.picamera.copier.ArrayCopyAction.class)
    private GenericProperty<TimePeriod[]> alarmNotifyPlan;

    /**
     * Holds a DetectPetConfig and has no copy action. hasAnyDetectEnabled tests its
     * getAlarmEnable() rather than getEnable().
     */
    @SerializedName("PetDetect")
    private GenericProperty<com.zennetra.picamera.bean.DetectPetConfig> petDetect;

    /**
     * Holds a PetDetectConfig, a different class from petDetect's DetectPetConfig. The field, its
     * getter and setter, and the "VehicleDetect" registration all name PetDetectConfig and must
     * change together. Its flag is also read with getAlarmEnable().
     */
    @SerializedName("VehicleDetect")
    private GenericProperty<com.zennetra.picamera.bean.PetDetectConfig> vehicleDetect;

    /**
     * Holds a DetectHumanConfig2, a separate class from humanDetect's DetectHumanConfig, with
     * ExtendedConfigCopyAction. hasAnyDetectEnabled reads its getEnable().
     */
    @SerializedName("VGLineDetect")
    @AutoCopyAction(com.zennetra.picamera.copier.ExtendedConfigCopyAction.class)
    private GenericProperty<com.zennetra.picamera.bean.DetectHumanConfig2> vgLineDetect;

    /**
     * Each getter returns the stored wrapper reference, or null when nothing has been set.
     */
    public IntProperty getLensCover() {
        return lensCover;
    }

    public IntProperty getWifiQuality() {
        return wifiQuality;
    }

    /**
     * Each setter only replaces the field reference. It does not touch fieldInfoList, which
     * ensureFieldInfoList fills by key name.
     */
    public void setMtu(IntProperty mtu) {
        this.mtu = mtu;
    }

    public IntProperty getMicSwitch() {
        return micSwitch;
    }

    public GenericProperty<String> getWifiSsid() {
        return wifiSsid;
    }

    /**
     * A null argument clears the property, so getNetworkType returns null afterwards.
     */
    public void setNetworkType(IntProperty networkType) {
        this.networkType = networkType;
    }

    public IntProperty getMicVolume() {
        return micVolume;
    }

    /**
     * Returns the same DetectVoiceConfig wrapper that setVgLineDetectVoice stored.
     */
    public GenericProperty<DetectVoiceConfig> getVgLineDetectVoice() {
        return vgLineDetectVoice;
    }

    /**
     * The parameter's RegionItem is the class ensureFieldInfoList registers for "NewTimeZone".
     */
    public void setNewTimeZone(GenericProperty<com.zennetra.picamera.bean.RegionItem> newTimeZone) {
        this.newTimeZone = newTimeZone;
    }

    public GenericProperty<String> getModel() {
        return model;
    }

    public GenericProperty<DetectVoiceConfig> getVgRectDetectVoice() {
        return vgRectDetectVoice;
    }

    public void setOcclusionDetectPlan(GenericProperty<TimePeriod[]> occlusionDetectPlan) {
        this.occlusionDetectPlan = occlusionDetectPlan;
    }

    public IntProperty getMonitoringMode() {
        return monitoringMode;
    }

    public void setOcclusionDetectVoice(GenericProperty<DetectVoiceConfig> occlusionDetectVoice) {
        this.occlusionDetectVoice = occlusionDetectVoice;
    }

    /**
     * hasAnyDetectEnabled reads this same field, so a wrapper set here with timestamp above zero
     * and enable 1 makes that method return true.
     */
    public GenericProperty<com.zennetra.picamera.bean.DetectMotionConfig> getMotionDetect() {
        return motionDetect;
    }

    public void setAlarmNotifyPlan(GenericProperty<TimePeriod[]> alarmNotifyPlan) {
        this.alarmNotifyPlan = alarmNotifyPlan;
    }

    public void setOtaBurnProgress(IntProperty otaBurnProgress) {
        this.otaBurnProgress = otaBurnProgress;
    }

    public GenericProperty<TimePeriod[]> getMotionDetectPlan() {
        return motionDetectPlan;
    }

    public void setAlarmPromptSwitch(IntProperty alarmPromptSwitch) {
        this.alarmPromptSwitch = alarmPromptSwitch;
    }

    public void setOtaStatus(IntProperty otaStatus) {
        this.otaStatus = otaStatus;
    }

    public GenericProperty<DetectVoiceConfig> getMotionDetectVoice() {
        return motionDetectVoice;
    }

    public void setAlarmSoundLevel(IntProperty alarmSoundLevel) {
        this.alarmSoundLevel = alarmSoundLevel;
    }

    public void setOtaStatusCode(IntProperty otaStatusCode) {
        this.otaStatusCode = otaStatusCode;
    }

    public IntProperty getMovingObjectTracking() {
        return movingObjectTracking;
    }

    /**
     * Replacing this wrapper changes the third check in hasAnyDetectEnabled.
     */
    public void setVgRectDetect(GenericProperty<com.zennetra.picamera.bean.RegionAlarmConfig> vgRectDetect) {
        this.vgRectDetect = vgRectDetect;
    }

    public void setPtzCurrentLocation(GenericProperty<com.zennetra.picamera.bean.ScreenPosition> ptzCurrentLocation) {
        this.ptzCurrentLocation = ptzCurrentLocation;
    }

    public IntProperty getMtu() {
        return mtu;
    }

    public void setAudioIn(IntProperty audioIn) {
        this.audioIn = audioIn;
    }

    public void setPeopleDetectSensitivity(IntProperty peopleDetectSensitivity) {
        this.peopleDetectSensitivity = peopleDetectSensitivity;
    }

    public IntProperty getNetworkType() {
        return networkType;
    }

    public void setAudioOut(IntProperty audioOut) {
        this.audioOut = audioOut;
    }

    /**
     * Replacing this wrapper changes the pet check in hasAnyDetectEnabled, which reads
     * getAlarmEnable().
     */
    public void setPetDetect(GenericProperty<com.zennetra.picamera.bean.DetectPetConfig> petDetect) {
        this.petDetect = petDetect;
    }

    public GenericProperty<com.zennetra.picamera.bean.RegionItem> getNewTimeZone() {
        return newTimeZone;
    }

    public void setLight(GenericProperty<com.zennetra.picamera.bean.BrightnessConfig> light) {
        this.light = light;
    }

    public void setPetTrackingSwitch(IntProperty petTrackingSwitch) {
        this.petTrackingSwitch = petTrackingSwitch;
    }

    public GenericProperty<TimePeriod[]> getOcclusionDetectPlan() {
        return occlusionDetectPlan;
    }

    /**
     * The argument type must be PetDetectConfig, matching the field and its registration.
     */
    public void setVehicleDetect(GenericProperty<com.zennetra.picamera.bean.PetDetectConfig> vehicleDetect){
        this.vehicleDetect = vehicleDetect;
    }

    /**
     * Writes the same petTrackingSwitch field as setPetTrackingSwitch. Whichever of the two
     * setters runs last decides the value both getters return.
     */
    public void setPetTrackingSwitchAlias(IntProperty petTrackingSwitch) {
        this.petTrackingSwitch = petTrackingSwitch;
    }

    public GenericProperty<DetectVoiceConfig> getOcclusionDetectVoice() {
        return occlusionDetectVoice;
    }

    /**
     * Takes DetectHumanConfig2, the class registered under "VGLineDetect".
     */
    public void setVgLineDetect(GenericProperty<com.zennetra.picamera.bean.DetectHumanConfig2> vgLineDetect){
        this.vgLineDetect = vgLineDetect;
    }

    public void setPreRecordSupport(IntProperty preRecordSupport) {
        this.preRecordSupport = preRecordSupport;
    }

    public GenericProperty<TimePeriod[]> getAlarmNotifyPlan() {
        return alarmNotifyPlan;
    }

    public IntProperty getOtaBurnProgress() {
        return otaBurnProgress;
    }

    public void setCruiseInterval(IntProperty cruiseInterval) {
        this.cruiseInterval = cruiseInterval;
    }

    public void setPtzOperationMode(IntProperty ptzOperationMode) {
        this.ptzOperationMode = ptzOperationMode;
    }

    public IntProperty getAlarmPromptSwitch() {
        return alarmPromptSwitch;
    }

    public IntProperty getOtaStatus() {
        return otaStatus;
    }

    public void setCruiseMode(IntProperty cruiseMode) {
        this.cruiseMode = cruiseMode;
    }

    public void setPtzStepInterval(IntProperty ptzStepInterval) {
        this.ptzStepInterval = ptzStepInterval;
    }

    public IntProperty getAlarmSoundLevel() {
        return alarmSoundLevel;
    }

    public IntProperty getOtaStatusCode() {
        return otaStatusCode;
    }

    /**
     * Stores the whole PtzLocation array wrapper. The array is not copied, so later edits to it
     * show through getCruisePath.
     */
    public void setCruisePath(GenericProperty<com.zennetra.picamera.query.PtzLocation[]> cruisePath) {
        this.cruisePath = cruisePath;
    }

    /**
     * Stores a single RebootPlanItem wrapper.
     */
    public void setRebootPlan(GenericProperty<RebootPlanItem> rebootPlan){
        this.rebootPlan = rebootPlan;
    }

    public GenericProperty<com.zennetra.picamera.bean.RegionAlarmConfig> getVgRectDetect() {
        return vgRectDetect;
    }

    public GenericProperty<com.zennetra.picamera.bean.ScreenPosition> getPtzCurrentLocation() {
        return ptzCurrentLocation;
    }

    public void setCruisePlan(GenericProperty<TimePeriod[]> cruisePlan) {
        this.cruisePlan = cruisePlan;
    }

    public void setShutdownPlan(GenericProperty<TimePeriod[]> shutdownPlan) {
        this.shutdownPlan = shutdownPlan;
    }

    public IntProperty getAudioIn() {
        return audioIn;
    }

    public IntProperty getPeopleDetectSensitivity() {
        return peopleDetectSensitivity;
    }

    public void setCruisesSwitch(IntProperty cruisesSwitch) {
        this.cruisesSwitch = cruisesSwitch;
    }

    public void setShutdownSwitch(IntProperty shutdownSwitch) {
        this.shutdownSwitch = shutdownSwitch;
    }

    public IntProperty getAudioOut() {
        return audioOut;
    }

    /**
     * Returns the DetectPetConfig wrapper that hasAnyDetectEnabled reads.
     */
    public GenericProperty<com.zennetra.picamera.bean.DetectPetConfig> getPetDetect() {
        return petDetect;
    }

    public void setCustomedVoice(GenericProperty<AlarmVoiceSource[]> customedVoice) {
        this.customedVoice = customedVoice;
    }

    public void setSimCard(GenericProperty<SimInfo> simCard) {
        this.simCard = simCard;
    }

    public GenericProperty<com.zennetra.picamera.bean.BrightnessConfig> getLight() {
        return light;
    }

    public IntProperty getPetTrackingSwitch() {
        return petTrackingSwitch;
    }

    public void setCustomedVoiceOption(GenericProperty<String> customedVoiceOption) {
        this.customedVoiceOption = customedVoiceOption;
    }

    public void setSimCardSelected(IntProperty simCardSelected) {
        this.simCardSelected = simCardSelected;
    }

    /**
     * Returns the PetDetectConfig wrapper stored under "VehicleDetect".
     */
    public GenericProperty<com.zennetra.picamera.bean.PetDetectConfig> getVehicleDetect(){
        return vehicleDetect;
    }
    /**
     * Returns the same object as getPetTrackingSwitch, since both read petTrackingSwitch.
     */
    public IntProperty getPetTrackingSwitchAlias() {
        return petTrackingSwitch;
    }

    public void setDateTimeCfg(GenericProperty<com.zennetra.picamera.bean.ScheduleTime> dateTimeCfg) {
        this.dateTimeCfg = dateTimeCfg;
    }

    public void setSimCardSmartSwitch(IntProperty simCardSmartSwitch) {
        this.simCardSmartSwitch = simCardSmartSwitch;
    }

    public GenericProperty<com.zennetra.picamera.bean.DetectHumanConfig2> getVgLineDetect() {
        return vgLineDetect;
    }

    public IntProperty getPreRecordSupport() {
        return preRecordSupport;
    }

    public void setDayNightMode(IntProperty dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    public void setSmartWhiteLight(GenericProperty<SmartWhiteLightConfig> smartWhiteLight) {
        this.smartWhiteLight = smartWhiteLight;
    }

    public IntProperty getCruiseInterval() {
        return cruiseInterval;
    }

    public IntProperty getPtzOperationMode() {
        return ptzOperationMode;
    }

    public void setDaylightTime(GenericProperty<com.zennetra.picamera.bean.CountryInfo> daylightTime) {
        this.daylightTime = daylightTime;
    }

    public void setSn(GenericProperty<String> sn) {
        this.sn = sn;
    }

    public IntProperty getCruiseMode() {
        return cruiseMode;
    }

    public IntProperty getPtzStepInterval() {
        return ptzStepInterval;
    }

    public void setDeviceAbility(GenericProperty<String> deviceAbility) {
        this.deviceAbility = deviceAbility;
    }

    public void setSpeakerSwitch(IntProperty speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }

    public GenericProperty<com.zennetra.picamera.query.PtzLocation[]> getCruisePath() {
        return cruisePath;
    }

    public GenericProperty<RebootPlanItem> getRebootPlan(){
        return rebootPlan;
    }

    public void setDeviceId(GenericProperty<String> deviceId) {
        this.deviceId = deviceId;
    }

    public void setSpeakerVolume(IntProperty speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public GenericProperty<TimePeriod[]> getCruisePlan() {
        return cruisePlan;
    }

    public GenericProperty<TimePeriod[]> getShutdownPlan() {
        return shutdownPlan;
    }

    /**
     * The parameter is named status, but it is assigned to deviceStatus.
     */
    public void setDeviceStatus(IntProperty status) {
        this.deviceStatus = status;
    }

    public void setStatusLightSwitch(IntProperty statusLightSwitch) {
        this.statusLightSwitch = statusLightSwitch;
    }

    public IntProperty getCruisesSwitch() {
        return cruisesSwitch;
    }

    public IntProperty getShutdownSwitch() {
        return shutdownSwitch;
    }

    public void setDeviceType(GenericProperty<String> deviceType) {
        this.deviceType = deviceType;
    }

    public void setStorageRecordDuration(GenericProperty<RecordDurationConfig> storageRecordDuration) {
        this.storageRecordDuration = storageRecordDuration;
    }

    public GenericProperty<AlarmVoiceSource[]> getCustomedVoice() {
        return customedVoice;
    }

    public GenericProperty<SimInfo> getSimCard() {
        return simCard;
    }

    public void setDirectUploadSupport(IntProperty directUploadSupport) {
        this.directUploadSupport = directUploadSupport;
    }

    public void setStorageRecordMode(IntProperty storageRecordMode) {
        this.storageRecordMode = storageRecordMode;
    }

    public GenericProperty<String> getCustomedVoiceOption() {
        return customedVoiceOption;
    }

    public IntProperty getSimCardSelected() {
        return simCardSelected;
    }

    public void setEncryptSwitch(IntProperty encryptSwitch) {
        this.encryptSwitch = encryptSwitch;
    }

    public void setStorageRemainCapacity(DoubleProperty storageRemainCapacity) {
        this.storageRemainCapacity = storageRemainCapacity;
    }


    /* 登记每个属性的名称、包装类型和值类型 */
    @Override
    protected void ensureFieldInfoList() {
        // Locks on the shared fieldInfoList. The flag check, all registrations and the superclass
        // call then happen while one thread holds it, and a second caller waits until the first
        // has finished adding entries.
        synchronized (fieldInfoList) {
            // Once the flag reads true, the method returns without adding anything. This keeps the
            // same keys from being registered again on later calls.
            if (fieldInfoListReady) {
                return;
            }
            // Each call pairs a JSON key, which must equal that field's @SerializedName string,
            // with the wrapper class and the value class. For example, "VoiceDetectionSensitivity"
            // maps to IntProperty holding int, matching the field declared with IntProperty.
            addFieldInfo("VoiceDetectionSensitivity", IntProperty.class, int.class);
            addFieldInfo("FaceDetectSensitivity", IntProperty.class, int.class);
            addFieldInfo("PeopleDetectSensitivity", IntProperty.class, int.class);
            addFieldInfo("InfantCryDetectSensitivity", IntProperty.class, int.class);
            addFieldInfo("MonitoringMode", IntProperty.class, int.class);
            addFieldInfo("SpeakerSwitch", IntProperty.class, int.class);
            addFieldInfo("StorageStatus", IntProperty.class, int.class);
            // The two storage capacities are the only DoubleProperty entries, and both use
            // double.class. Changing either field's wrapper type requires changing this line too.
            addFieldInfo("StorageTotalCapacity", DoubleProperty.class, double.class);
            addFieldInfo("StorageRemainCapacity", DoubleProperty.class, double.class);
            addFieldInfo("StorageRecordMode", IntProperty.class, int.class);
            addFieldInfo("VoiceIntercomType", IntProperty.class, int.class);
            addFieldInfo("LensCover", IntProperty.class, int.class);
            addFieldInfo("NetworkType", IntProperty.class, int.class);
            // String properties register GenericProperty with String.class. The generic argument
            // is erased at runtime, so the value class passed here is what records the String
            // type.
            addFieldInfo("WifiSSID", GenericProperty.class, String.class);
            addFieldInfo("WifiQuality", IntProperty.class, int.class);
            addFieldInfo("IpV4", GenericProperty.class, String.class);
            // Array values are registered by their array class. Here it is int[].class, and later
            // TimePeriod[].class, PtzLocation[].class and others.
            addFieldInfo("EncryptTypeList", GenericProperty.class, int[].class);
            addFieldInfo("EncryptSwitch", IntProperty.class, int.class);
            addFieldInfo("AlarmPromptSwitch", IntProperty.class, int.class);
            addFieldInfo("PreRecordSupport", IntProperty.class, int.class);
            addFieldInfo("DirectUploadSupport", IntProperty.class, int.class);
            addFieldInfo("IpcVersion", GenericProperty.class, String.class);

            // Four plan keys are registered here with TimePeriod[].class. The five detector plans
            // follow further down.
            addFieldInfo("AlarmNotifyPlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("ShutdownPlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("NightModePlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("CruisePlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("DayNightMode", IntProperty.class, int.class);
            addFieldInfo("CruiseMode", IntProperty.class, int.class);
            addFieldInfo("PtzStepInterval", IntProperty.class, int.class);

            addFieldInfo("AlarmSoundLevel", IntProperty.class, int.class);
            // PtzLocation[] here is the query-package class used by the cruisePath field.
            addFieldInfo("CruisePath", GenericProperty.class, PtzLocation[].class);

            addFieldInfo("DeviceId", GenericProperty.class, String.class);
            addFieldInfo("SN", GenericProperty.class, String.class);
            addFieldInfo("DeviceType", GenericProperty.class, String.class);
            addFieldInfo("Model", GenericProperty.class, String.class);
            addFieldInfo("MovingObjectTracking", IntProperty.class, int.class);
            addFieldInfo("MicVolume", IntProperty.class, int.class);
            addFieldInfo("SpeakerVolume", IntProperty.class, int.class);
            // Object-valued properties register their bean class, here RegionItem for
            // "NewTimeZone".
            addFieldInfo("NewTimeZone", GenericProperty.class, RegionItem.class);
            addFieldInfo("WDRswitch", IntProperty.class, int.class);
            addFieldInfo("CruiseInterval", IntProperty.class, int.class);
            addFieldInfo("FaceFrameSwitch", IntProperty.class, int.class);
            // The key "PTZCurrentLocation" must keep this exact upper-case PTZ to match the
            // field's annotation.
            addFieldInfo("PTZCurrentLocation", GenericProperty.class, ScreenPosition.class);
            addFieldInfo("OtaStatus", IntProperty.class, int.class);
            addFieldInfo("OtaStatusCode", IntProperty.class, int.class);
            addFieldInfo("OtaBurnProgress", IntProperty.class, int.class);
            addFieldInfo("CruisesSwitch", IntProperty.class, int.class);
            addFieldInfo("PtzOperationMode", IntProperty.class, int.class);
            addFieldInfo("StatusLightSwitch", IntProperty.class, int.class);
            addFieldInfo("ShutdownSwitch", IntProperty.class, int.class);
            addFieldInfo("MicSwitch", IntProperty.class, int.class);
            addFieldInfo("DeviceStatus", IntProperty.class, int.class);
            addFieldInfo("DeviceAbility", GenericProperty.class, String.class);
            // The detection configs are registered with the same classes their fields declare:
            // DetectHumanConfig, RegionAlarmConfig, DetectHumanConfig2, DetectMotionConfig and
            // DetectSimpleConfig.
            addFieldInfo("HumanDetect", GenericProperty.class, DetectHumanConfig.class);
            addFieldInfo("VGRectDetect", GenericProperty.class, RegionAlarmConfig.class);
            addFieldInfo("VGLineDetect", GenericProperty.class, DetectHumanConfig2.class);
            addFieldInfo("MotionDetect", GenericProperty.class, DetectMotionConfig.class);
            addFieldInfo("OcclusionDetect", GenericProperty.class, DetectSimpleConfig.class);
            addFieldInfo("FillLight", GenericProperty.class, ModeSetting.class);

            // These are the detector schedules, registered with TimePeriod[].class like the plans
            // above.
            addFieldInfo("MotionDetectPlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("VGRectDetectPlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("HumanDetectPlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("VGLineDetectPlan", GenericProperty.class, TimePeriod[].class);
            addFieldInfo("OcclusionDetectPlan", GenericProperty.class, TimePeriod[].class);

            addFieldInfo("Image", GenericProperty.class, ImageSettings.class);
            addFieldInfo("Light", GenericProperty.class, BrightnessConfig.class);
            // Video and VideoOption register array classes, since their fields hold arrays of
            // beans.
            addFieldInfo("Video", GenericProperty.class, VideoEncodeConfig[].class);
            addFieldInfo("VideoOption", GenericProperty.class, StreamConfig[].class);
            addFieldInfo("SimCard", GenericProperty.class, com.zennetra.picamera.bean.SimInfo.class);
            addFieldInfo("VoiceCallStatus", GenericProperty.class, VoiceCallStatus.class);
            addFieldInfo("SimCardSelected", IntProperty.class, int.class);
            addFieldInfo("SimCardSmartSwitch", IntProperty.class, int.class);


            // The five detector voice keys all share DetectVoiceConfig as their value class.
            addFieldInfo("HumanDetectVoice", GenericProperty.class, DetectVoiceConfig.class);
            addFieldInfo("VGRectDetectVoice", GenericProperty.class, DetectVoiceConfig.class);
            addFieldInfo("MotionDetectVoice", GenericProperty.class, DetectVoiceConfig.class);
            addFieldInfo("VGLineDetectVoice", GenericProperty.class, DetectVoiceConfig.class);
            addFieldInfo("OcclusionDetectVoice", GenericProperty.class, DetectVoiceConfig.class);

            addFieldInfo("CustomedVoiceOption", GenericProperty.class, String.class);
            addFieldInfo("CustomedVoice", GenericProperty.class, AlarmVoiceSource[].class);
            addFieldInfo("GuardPosition", GenericProperty.class, GuardPosition.class);
            addFieldInfo("DaylightTime", GenericProperty.class, CountryInfo.class);
            addFieldInfo("DateTimeCfg", GenericProperty.class, com.zennetra.picamera.bean.ScheduleTime.class);
            addFieldInfo("VoiceCallRingtone", IntProperty.class, int.class);
            addFieldInfo("AudioOut", IntProperty.class, int.class);
            addFieldInfo("AudioIn", IntProperty.class, int.class);
            // VehicleDetect registers PetDetectConfig and PetDetect registers DetectPetConfig,
            // matching their field declarations one for one.
            addFieldInfo("VehicleDetect", GenericProperty.class, PetDetectConfig.class);
            addFieldInfo("PetDetect", GenericProperty.class, DetectPetConfig.class);
            addFieldInfo("PetTrackingSwitch", IntProperty.class, int.class);
            addFieldInfo("VehicleTrackingSwitch", IntProperty.class, int.class);


            // RebootPlan registers a single RebootPlanItem, not an array class.
            addFieldInfo("RebootPlan", GenericProperty.class, RebootPlanItem.class);

            // "MTU" keeps the all-caps spelling used by the field's annotation.
            addFieldInfo("MTU", IntProperty.class, int.class);
            addFieldInfo("SmartWhiteLight", GenericProperty.class, SmartWhiteLightConfig.class);
            addFieldInfo("StorageRecordDuration", GenericProperty.class, RecordDurationConfig.class);


            // Runs after all of this class's keys have been added and while the lock is still
            // held. The superclass version therefore sees this class's entries already in
            // fieldInfoList.
            super.ensureFieldInfoList();
        }
    }

    /**
     * ScheduleTime here is the imported name for the same type the field declares with its full
     * package.
     */
    public GenericProperty<ScheduleTime> getDateTimeCfg() {
        return dateTimeCfg;
    }

    public IntProperty getSimCardSmartSwitch() {
        return simCardSmartSwitch;
    }

    public void setEncryptTypeList(GenericProperty<int[]> encryptTypeList) {
        this.encryptTypeList = encryptTypeList;
    }

    public void setStorageStatus(IntProperty storageStatus) {
        this.storageStatus = storageStatus;
    }

    public IntProperty getDayNightMode() {
        return dayNightMode;
    }

    public GenericProperty<SmartWhiteLightConfig> getSmartWhiteLight() {
        return smartWhiteLight;
    }

    public void setFaceDetectSensitivity(IntProperty faceDetectSensitivity) {
        this.faceDetectSensitivity = faceDetectSensitivity;
    }

    public void setStorageTotalCapacity(DoubleProperty storageTotalCapacity) {
        this.storageTotalCapacity = storageTotalCapacity;
    }

    public GenericProperty<CountryInfo> getDaylightTime() {
        return daylightTime;
    }

    public GenericProperty<String> getSn() {
        return sn;
    }

    public void setFaceFrameSwitch(IntProperty faceFrameSwitch) {
        this.faceFrameSwitch = faceFrameSwitch;
    }

    public void setVehicleTrackingSwitch(IntProperty vehicleTrackingSwitch) {
        this.vehicleTrackingSwitch = vehicleTrackingSwitch;
    }

    public GenericProperty<String> getDeviceAbility() {
        return deviceAbility;
    }

    public IntProperty getSpeakerSwitch() {
        return speakerSwitch;
    }

    public void setFillLight(GenericProperty<ModeSetting> fillLight) {
        this.fillLight = fillLight;
    }

    public void setVgLineDetectPlan(GenericProperty<TimePeriod[]> vgLineDetectPlan) {
        this.vgLineDetectPlan = vgLineDetectPlan;
    }

    public GenericProperty<String> getDeviceId() {
        return deviceId;
    }

    public IntProperty getSpeakerVolume() {
        return speakerVolume;
    }

    public void setGuardPosition(GenericProperty<GuardPosition> guardPosition) {
        this.guardPosition = guardPosition;
    }

    public void setVgRectDetectPlan(GenericProperty<TimePeriod[]> vgRectDetectPlan) {
        this.vgRectDetectPlan = vgRectDetectPlan;
    }

    public IntProperty getDeviceStatus() {
        return deviceStatus;
    }

    public IntProperty getStatusLightSwitch() {
        return statusLightSwitch;
    }

    /**
     * Replacing this wrapper changes the first check hasAnyDetectEnabled performs.
     */
    public void setHumanDetect(GenericProperty<DetectHumanConfig> humanDetect) {
        this.humanDetect = humanDetect;
    }

    /**
     * The parameter name videoResolution aside, this stores the wrapper for the "Video" key.
     */
    public void setVideo(GenericProperty<VideoEncodeConfig[]> videoResolution) {
        this.video = videoResolution;
    }

    public GenericProperty<String> getDeviceType() {
        return deviceType;
    }

    public GenericProperty<RecordDurationConfig> getStorageRecordDuration() {
        return storageRecordDuration;
    }

    public void setHumanDetectPlan(GenericProperty<TimePeriod[]> humanDetectPlan) {
        this.humanDetectPlan = humanDetectPlan;
    }

    public void setVideoOption(GenericProperty<StreamConfig[]> videoOption) {
        this.videoOption = videoOption;
    }

    public IntProperty getDirectUploadSupport() {
        return directUploadSupport;
    }

    public IntProperty getStorageRecordMode() {
        return storageRecordMode;
    }

    public void setHumanDetectVoice(GenericProperty<DetectVoiceConfig> humanDetectVoice) {
        this.humanDetectVoice = humanDetectVoice;
    }

    /**
     * Replacing this wrapper changes the occlusion check in hasAnyDetectEnabled.
     */
    public void setOcclusionDetect(GenericProperty<DetectSimpleConfig> occlusionDetect) {
        this.occlusionDetect = occlusionDetect;
    }

    public IntProperty getEncryptSwitch() {
        return encryptSwitch;
    }

    /**
     * Returns the DoubleProperty wrapper, the only double-valued kind besides the total capacity.
     */
    public DoubleProperty getStorageRemainCapacity() {
        return storageRemainCapacity;
    }

    public void setImage(GenericProperty<ImageSettings> image) {
        this.image = image;
    }

    public void setVoiceCallRingtone(IntProperty voiceCallRingtone) {
        this.voiceCallRingtone = voiceCallRingtone;
    }

    /**
     * Returns the wrapper around the int array itself. Edits to that array show through later
     * reads.
     */
    public GenericProperty<int[]> getEncryptTypeList() {
        return encryptTypeList;
    }

    public IntProperty getStorageStatus() {
        return storageStatus;
    }

    public void setInfantCryDetectSensitivity(IntProperty infantCryDetectSensitivity) {
        this.infantCryDetectSensitivity = infantCryDetectSensitivity;
    }

    public void setVoiceCallStatus(GenericProperty<VoiceCallStatus> voiceCallStatus) {
        this.voiceCallStatus = voiceCallStatus;
    }

    public IntProperty getFaceDetectSensitivity() {
        return faceDetectSensitivity;
    }

    public DoubleProperty getStorageTotalCapacity() {
        return storageTotalCapacity;
    }

    public void setNightModePlan(GenericProperty<TimePeriod[]> nightModePlan) {
        this.nightModePlan = nightModePlan;
    }

    public void setVoiceDetectionSensitivity(IntProperty voiceDetectionSensitivity) {
        this.voiceDetectionSensitivity = voiceDetectionSensitivity;
    }

    public IntProperty getFaceFrameSwitch() {
        return faceFrameSwitch;
    }

    public IntProperty getVehicleTrackingSwitch() {
        return vehicleTrackingSwitch;
    }

    public void setIpV4(GenericProperty<String> ipV4) {
        this.ipV4 = ipV4;
    }

    public void setVoiceIntercomType(IntProperty voiceIntercomType) {
        this.voiceIntercomType = voiceIntercomType;
    }

    public GenericProperty<ModeSetting> getFillLight() {
        return fillLight;
    }

    public GenericProperty<TimePeriod[]> getVgLineDetectPlan() {
        return vgLineDetectPlan;
    }

    public void setIpcVersion(GenericProperty<String> ipcVersion) {
        this.ipcVersion = ipcVersion;
    }

    public void setWdrSwitch(IntProperty wdrSwitch) {
        this.wdrSwitch = wdrSwitch;
    }

    public GenericProperty<GuardPosition> getGuardPosition() {
        return guardPosition;
    }

    public GenericProperty<TimePeriod[]> getVgRectDetectPlan() {
        return vgRectDetectPlan;
    }

    public void setLensCover(IntProperty lensCover) {
        this.lensCover = lensCover;
    }

    public void setWifiQuality(IntProperty wifiQuality) {
        this.wifiQuality = wifiQuality;
    }

    public GenericProperty<DetectHumanConfig> getHumanDetect() {
        return humanDetect;
    }

    public GenericProperty<VideoEncodeConfig[]> getVideo() {
        return video;
    }

    public void setMicSwitch(IntProperty micSwitch) {
        this.micSwitch = micSwitch;
    }

    public void setWifiSsid(GenericProperty<String> wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public GenericProperty<TimePeriod[]> getHumanDetectPlan() {
        return humanDetectPlan;
    }

    public GenericProperty<StreamConfig[]> getVideoOption() {
        return videoOption;
    }

    public void setMicVolume(IntProperty micVolume) {
        this.micVolume = micVolume;
    }

    public void setVgLineDetectVoice(GenericProperty<DetectVoiceConfig> vgLineDetectVoice) {
        this.vgLineDetectVoice = vgLineDetectVoice;
    }

    public GenericProperty<DetectVoiceConfig> getHumanDetectVoice() {
        return humanDetectVoice;
    }

    public GenericProperty<DetectSimpleConfig> getOcclusionDetect() {
        return occlusionDetect;
    }

    public void setModel(GenericProperty<String> model) {
        this.model = model;
    }

    public void setVgRectDetectVoice(GenericProperty<DetectVoiceConfig> vgRectDetectVoice) {
        this.vgRectDetectVoice = vgRectDetectVoice;
    }

    public GenericProperty<ImageSettings> getImage() {
        return image;
    }

    public IntProperty getVoiceCallRingtone() {
        return voiceCallRingtone;
    }

    public void setMonitoringMode(IntProperty monitoringMode) {
        this.monitoringMode = monitoringMode;
    }

    public IntProperty getInfantCryDetectSensitivity() {
        return infantCryDetectSensitivity;
    }

    public GenericProperty<VoiceCallStatus> getVoiceCallStatus() {
        return voiceCallStatus;
    }

    /**
     * Replacing this wrapper changes the motion check in hasAnyDetectEnabled.
     */
    public void setMotionDetect(GenericProperty<DetectMotionConfig> motionDetect) {
        this.motionDetect = motionDetect;
    }

    public GenericProperty<TimePeriod[]> getNightModePlan() {
        return nightModePlan;
    }

    public IntProperty getVoiceDetectionSensitivity() {
        return voiceDetectionSensitivity;
    }

    public void setMotionDetectPlan(GenericProperty<TimePeriod[]> motionDetectPlan) {
        this.motionDetectPlan = motionDetectPlan;
    }

    public GenericProperty<String> getIpV4() {
        return ipV4;
    }

    public IntProperty getVoiceIntercomType() {
        return voiceIntercomType;
    }

    public void setMotionDetectVoice(GenericProperty<DetectVoiceConfig> motionDetectVoice) {
        this.motionDetectVoice = motionDetectVoice;
    }

    public GenericProperty<String> getIpcVersion() {
        return ipcVersion;
    }

    public IntProperty getWdrSwitch() {
        return wdrSwitch;
    }

    public void setMovingObjectTracking(IntProperty movingObjectTracking) {
        this.movingObjectTracking = movingObjectTracking;
    }

    /* 是否有已上报且已开启的侦测告警 */
    public boolean hasAnyDetectEnabled() {
        // Each check needs all of the following: a non-null wrapper, a timestamp above zero, a
        // non-null value, and an enable flag equal to exactly 1. The && operators short-circuit,
        // so getValue().getEnable() is reached only after both null checks pass. For example,
        // timestamp 0 with enable 1 is skipped, while timestamp 12 with enable 1 returns true at
        // once.
        if (humanDetect != null && humanDetect.getTimestamp() > 0
                && humanDetect.getValue() != null
                && humanDetect.getValue().getEnable() == 1) {
            return true;
        }
        // Same test for the motion config. An enable value of 0 or 2 is not treated as on.
        if (motionDetect != null && motionDetect.getTimestamp() > 0
                && motionDetect.getValue() != null
                && motionDetect.getValue().getEnable() == 1) {
            return true;
        }
        // Same test for the rectangle-region config, a RegionAlarmConfig.
        if (vgRectDetect != null && vgRectDetect.getTimestamp() > 0
                && vgRectDetect.getValue() != null
                && vgRectDetect.getValue().getEnable() == 1) {
            return true;
        }
        // Same test for the line config, read through DetectHumanConfig2's getEnable.
        if (vgLineDetect != null && vgLineDetect.getTimestamp() > 0
                && vgLineDetect.getValue() != null
                && vgLineDetect.getValue().getEnable() == 1) {
            return true;
        }
        // Same test for the occlusion config, a DetectSimpleConfig.
        if (occlusionDetect != null && occlusionDetect.getTimestamp() > 0
                && occlusionDetect.getValue() != null
                && occlusionDetect.getValue().getEnable() == 1) {
            return true;
        }
        // Pet detection is tested with getAlarmEnable() instead of getEnable(), still requiring
        // exactly 1 and a timestamp above zero.
        if (petDetect != null && petDetect.getTimestamp() > 0
                && petDetect.getValue() != null
                && petDetect.getValue().getAlarmEnable() == 1) {
            return true;
        }
        // Vehicle detection is also tested with getAlarmEnable(), on its PetDetectConfig value.
        if (vehicleDetect != null && vehicleDetect.getTimestamp() > 0
                && vehicleDetect.getValue() != null
                && vehicleDetect.getValue().getAlarmEnable() == 1) {
            return true;
        }
        // Reached only when none of the seven checks passed. This covers every wrapper being null,
        // every timestamp being zero or negative, and every flag being something other than 1.
        return false;
    }
}
