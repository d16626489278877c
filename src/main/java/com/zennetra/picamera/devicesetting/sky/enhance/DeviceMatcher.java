package com.zennetra.picamera.devicesetting.sky.enhance;

import android.text.TextUtils;

import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;

/**
 * Compares two matchers by the key that their shared type selects.
 */
public class DeviceMatcher {
    public static final int TYPE_BY_NAME = 1;
    public static final int TYPE_BY_CODE = 2;
    public static final int TYPE_BY_ID = 3;
    public static final int TYPE_OTHER = 4;

    private int type;
    private String name;
    private AlarmVoiceInfo device;
    /**
     * Keeps this value until setCode is called.
     */
    private int code = -10000;
    private String fallbackValue = "";

    public DeviceMatcher() {
    }

    public DeviceMatcher(int type) {
        this.type = type;
    }

    /**
     * Different types never match. Two matchers with the same type that is none of the three
     * checked below always match, including TYPE_OTHER and the unset type 0.
     */
    public boolean matches(DeviceMatcher other) {
        if (other == null) {
            return false;
        }
        if (type != other.getType()) {
            return false;
        }
        if (type == TYPE_BY_CODE) {
            return other.getCode() == code;
        } else if (type == TYPE_BY_ID) {
            // By id, both sides need a device, otherwise there is no match.
            if (other.getDevice() == null) {
                return false;
            }
            if (device == null) {
                return false;
            }
            return TextUtils.equals(device.getId(), other.getDevice().getId());
        } else if (type == TYPE_BY_NAME) {
            // Both sides are compared by getName(), and getName() prefers the device voice name
            // when a device is set.
            return TextUtils.equals(getName(), other.getName());
        }
        return true;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        // TYPE_BY_ID needs device to be set. Every other type except TYPE_BY_CODE returns
        // fallbackValue, which no shown code changes, so those matchers all share one key.
        return type == TYPE_BY_ID ? device.getId() : type == TYPE_BY_CODE ? String.valueOf(code) : fallbackValue;
    }

    public AlarmVoiceInfo getDevice() {
        return device;
    }

    public String getName() {
        // A set device overrides the name field.
        return device != null ? device.getVoiceName() : name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(AlarmVoiceInfo device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }
}
