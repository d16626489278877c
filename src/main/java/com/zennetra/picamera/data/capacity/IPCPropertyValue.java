/*
 * Declares the camera property set as six IntProperty holders and one
 * GenericProperty<DeviceInfo2>, each keyed by its @SerializedName name. It registers all seven
 * keys so the base class parse methods fill these fields. Registration order is the order in which
 * parseFields processes the entries.
 */
package com.zennetra.picamera.data.capacity;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copier.RecordCopier;
import com.zennetra.picamera.query.DeviceInfo2;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;

public class IPCPropertyValue extends BasePropertyValue {
    private static final String CLASS_TAG = "BaseIPCPropertyValue";

    /**
     * Each IntProperty entry is registered with int.class, so its value must be a JSON number and
     * the setter builds the holder from the whole item object.
     */
    @SerializedName("StreamVideoQuality")
    @AutoCopyAction(RecordCopier.class)
    // 视频分辨率
    private IntProperty streamVideoQuality;

    @SerializedName("SubStreamVideoQuality")
    @AutoCopyAction(RecordCopier.class)
    // 视频子分辨率
    private IntProperty subStreamVideoQuality;

    @SerializedName("AlarmSwitch")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty alarmSwitch;

    @SerializedName("ImageFlipState")
    @AutoCopyAction(RecordCopier.class)
    // 翻转
    private IntProperty imageFlipState;

    @SerializedName("AlarmFrequencyLevel")
    @AutoCopyAction(RecordCopier.class)
    // 告警间隔
    private IntProperty alarmFrequencyLevel;

    @SerializedName("MotionDetectSensitivity")
    @AutoCopyAction(RecordCopier.class)
    // 移动侦测 灵敏度
    private IntProperty motionDetectSensitivity;

    /**
     * Registered with raw GenericProperty to match the field's erased type, so it takes the
     * two-step object path; unlike the other fields, it has no copy action.
     */
    @SerializedName("DeviceInfo")
    private GenericProperty<DeviceInfo2> deviceInfo;

    public IntProperty getAlarmFrequencyLevel() {
        return alarmFrequencyLevel;
    }

    public IntProperty getAlarmSwitch() {
        return alarmSwitch;
    }

    public GenericProperty<DeviceInfo2> getDeviceInfo() {
        return deviceInfo;
    }

    public IntProperty getImageFlipState() {
        return imageFlipState;
    }

    public IntProperty getMotionDetectSensitivity() {
        return motionDetectSensitivity;
    }

    public IntProperty getStreamVideoQuality() {
        return streamVideoQuality;
    }

    public IntProperty getSubStreamVideoQuality() {
        return subStreamVideoQuality;
    }

    public void setAlarmFrequencyLevel(IntProperty alarmFrequencyLevel) {
        this.alarmFrequencyLevel = alarmFrequencyLevel;
    }

    public void setAlarmSwitch(IntProperty alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public void setDeviceInfo(GenericProperty<DeviceInfo2> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setImageFlipState(IntProperty imageFlipState) {
        this.imageFlipState = imageFlipState;
    }

    public void setMotionDetectSensitivity(IntProperty motionDetectSensitivity) {
        this.motionDetectSensitivity = motionDetectSensitivity;
    }

    public void setStreamVideoQuality(IntProperty streamVideoQuality) {
        this.streamVideoQuality = streamVideoQuality;
    }

    public void setSubStreamVideoQuality(IntProperty subStreamVideoQuality) {
        this.subStreamVideoQuality = subStreamVideoQuality;
    }

    @Override
    protected void ensureFieldInfoList() {
        synchronized (fieldInfoList) {
            if (fieldInfoListReady) {
                return;
            }

            addFieldInfo("StreamVideoQuality", IntProperty.class, int.class);
            addFieldInfo("SubStreamVideoQuality", IntProperty.class, int.class);
            addFieldInfo("ImageFlipState", IntProperty.class, int.class);
            addFieldInfo("AlarmFrequencyLevel", IntProperty.class, int.class);
            addFieldInfo("AlarmSwitch", IntProperty.class, int.class);
            addFieldInfo("MotionDetectSensitivity", IntProperty.class, int.class);
            addFieldInfo("DeviceInfo", GenericProperty.class, DeviceInfo2.class);

            super.ensureFieldInfoList();
        }
    }
}
