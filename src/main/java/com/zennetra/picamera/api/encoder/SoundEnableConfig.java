/*
 * Wraps one int under the key sounden, with the same shape as AudioSwitchConfig, SoundSwitchConfig
 * and SpeakerSwitchConfig but no shared supertype.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class SoundEnableConfig {
    @JCPSerializedName("sounden")
    private int soundEnable;

    public int getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(int soundEnable) {
        this.soundEnable = soundEnable;
    }
}
