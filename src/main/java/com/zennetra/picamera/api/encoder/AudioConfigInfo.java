/*
 * Carries audio settings as three ints, a codec type code plus input and output volume, each bound
 * to a JCPSerializedName key, with plain accessors and a debug string.
 */
package com.zennetra.picamera.api.encoder;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class AudioConfigInfo  {
    @JCPSerializedName("codetype")
    private  int codeType;
    //音频输入音量
    @JCPSerializedName("involume")
    private  int inVolume;
    //音频输出音量
    @JCPSerializedName("outvolume")
    private  int outVolume;

    public int getCodeType() {
        return codeType;
    }

    public int getInVolume() {
        return inVolume;
    }

    public int getOutVolume() {
        return outVolume;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setInVolume(int inVolume) {
        this.inVolume = inVolume;
    }

    public void setOutVolume(int outVolume) {
        this.outVolume = outVolume;
    }

    @Override
    public String toString() {
        return "JCPAudioConfigInfo{" +
                "audioType=" + codeType +
                ", inVolume=" + inVolume +
                ", outVolume=" + outVolume +
                '}';
    }
}
