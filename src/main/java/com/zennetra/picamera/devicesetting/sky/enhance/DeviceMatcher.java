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
    private AlarmVoiceInfo voice;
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
            // By id, both sides need a voice, otherwise there is no match.
            if (other.getVoice() == null) {
                return false;
            }
            if (voice == null) {
                return false;
            }
            return TextUtils.equals(voice.getId(), other.getVoice().getId());
        } else if (type == TYPE_BY_NAME) {
            // Both sides are compared by getName(), and getName() prefers the voice name
            // when a voice is set.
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
        // TYPE_BY_ID needs voice to be set. Every other type except TYPE_BY_CODE returns
        // fallbackValue, which no shown code changes, so those matchers all share one key.
        return type == TYPE_BY_ID ? voice.getId() : type == TYPE_BY_CODE ? String.valueOf(code) : fallbackValue;
    }

    public AlarmVoiceInfo getVoice() {
        return voice;
    }

    public String getName() {
        // A set voice overrides the name field.
        return voice != null ? voice.getVoiceName() : name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVoice(AlarmVoiceInfo voice) {
        this.voice = voice;
    }

    public void setName(String name) {
        this.name = name;
    }
}
