/*
 * Audio settings response: besides the BaseResponse envelope it holds an encoding string and, for
 * the speaker and the microphone, an int switch and an int volume.
 */
package com.zennetra.picamera.bean.config;

import com.google.gson.annotations.SerializedName;

public class AudioConfig extends BaseResponse {

    @SerializedName("encode")
    private String encode;

    @SerializedName("speakerswitch")
    private int speakerSwitch;

    @SerializedName("speakervolume")
    private int speakerVolume;

    @SerializedName("micswitch")
    private int micSwitch;

    @SerializedName("micvolume")
    private int micVolume;

    public String getEncode() {
        return encode;
    }

    public int getMicSwitch() {
        return micSwitch;
    }

    public int getMicVolume() {
        return micVolume;
    }

    public int getSpeakerSwitch() {
        return speakerSwitch;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setMicSwitch(int micSwitch) {
        this.micSwitch = micSwitch;
    }

    public void setMicVolume(int micVolume) {
        this.micVolume = micVolume;
    }

    public void setSpeakerSwitch(int speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }
}
