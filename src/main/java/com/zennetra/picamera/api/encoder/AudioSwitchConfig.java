/*
 * Wraps one int under the key sounden; SoundEnableConfig, SoundSwitchConfig and
 * SpeakerSwitchConfig have this exact shape but share no common type.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class AudioSwitchConfig {
    @JCPSerializedName("sounden")
    private int soundEnable;

    public int getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(int soundEnable) {
        this.soundEnable = soundEnable;
    }
}
